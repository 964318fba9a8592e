/*
 * Account data for a logged-in user; the USERTYPE constants name account kinds, such as facebook
 * or guest, for comparison with getUserType.
 */
package com.garnetix.entity;

import com.garnetix.utils.NotProguard;

public interface User extends NotProguard {

  String USERTYPE_FACEBOOK = "facebook";
  String USERTYPE_GARNETIX = "garnetix";
  String USERTYPE_GUEST = "garnetix_guest";
  String USERTYPE_GOOGLE = "googlegame";

  String getToken();

  String getUserId();

  String getDisplayName();

  String getUserType();

  String getThirdPlatfromUserId();

  String getThirdPlatformName();

  String getExtraData();
}
