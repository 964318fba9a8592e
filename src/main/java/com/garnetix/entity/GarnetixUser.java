/*
 * Value object for one login result: the constructor sets every field, and only getters follow.
 */
package com.garnetix.entity;

/**
 * The logged-in account, built from a login result.
 */
public class GarnetixUser implements User {
    private String token;
    private String userId;
    private String displayName;
    private String userType;
    private String thirdPlatformUserId;
    private String thirdPlatformName;
    private String extraData;

    /**
     * Parameter order differs from field order: the token comes third, and the third-platform name
     * comes before its user id, which matches how EngineController.setUser passes tpName and
     * tpProfileId. Both third-party fields are null for account logins made through saveUserInfo.
     */
    public GarnetixUser(String userId, String displayName, String token, String userType,
                        String thirdPlatformName, String thirdPlatformUserId, String extraData) {
        this.userId = userId;
        this.displayName = displayName;
        this.token = token;
        this.userType = userType;
        this.thirdPlatformName = thirdPlatformName;
        this.thirdPlatformUserId = thirdPlatformUserId;
        this.extraData = extraData;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getUserType() {
        return userType;
    }

    @Override
    public String getThirdPlatfromUserId() {
        return thirdPlatformUserId;
    }

    @Override
    public String getThirdPlatformName() {
        return thirdPlatformName;
    }

    @Override
    public String getExtraData() {
        return extraData;
    }
}
