/*
 * Collects one purchase's values in a string table under the keys the payment plugins read.
 * Setters store non-null values, and getters read some of them back. getParams hands out the live
 * table, which the platform copies before payment.
 */
package com.peltetra.framework.controller.info;

import java.util.Hashtable;

/**
 * One purchase; the values are kept under the keys the IAP plugins read (Product_Id ... EXT).
 */
public class ProductInfo {
	/**
	 * Handed out uncopied by getParams, so a change made through that table is seen by the getters
	 * too.
	 */
	private final Hashtable<String, String> mParams = new Hashtable<String, String>();

	public Hashtable<String, String> getParams() {
		return mParams;
	}

	/**
	 * A repeated key overwrites the earlier value; null never clears a value set before.
	 */
	private void put(String key, String value) {
		// Hashtable takes no null; an unset value stays absent and the plugin reports code 4
		if (value != null) {
			mParams.put(key, value);
		}
	}

	/**
	 * No getter reads back the product ID, name, type or private data; they are reachable only
	 * through getParams.
	 */
	public void setProductId(String value) { put("Product_Id", value); }
	public void setProductName(String value) { put("Product_Name", value); }
	public void setPrice(String value) { put("Product_Price", value); }
	public void setProductCount(String value) { put("Product_Count", value); }
	/**
	 * The game user ID is stored under Role_Id and the role name under Role_Name, and the zone ID
	 * under Server_Id.
	 */
	public void setGameUserId(String value) { put("Role_Id", value); }
	public void setRoleUserName(String value) { put("Role_Name", value); }
	public void setZoneId(String value) { put("Server_Id", value); }
	public void setProductType(String value) { put("Product_Type", value); }
	public void setCoinNum(String value) { put("Coin_Num", value); }
	/**
	 * The private data is stored under EXT.
	 */
	public void setPrivateData(String value) { put("EXT", value); }
	public void setRoleLevel(String value) { put("Role_Level", value); }
	public void setRoleVipLevel(String value) { put("Role_Vip_Level", value); }
	public void setCurrency(String value) { put("Currency", value); }
	public void setOther(String value) { put("Other", value); }

	/**
	 * Each getter returns null, not an empty string, for a key never set.
	 */
	public String getPrice() { return mParams.get("Product_Price"); }
	public String getProductCount() { return mParams.get("Product_Count"); }
	public String getGameUserId() { return mParams.get("Role_Id"); }
	public String getRoleUserName() { return mParams.get("Role_Name"); }
	public String getZoneId() { return mParams.get("Server_Id"); }
	public String getCoinNum() { return mParams.get("Coin_Num"); }
	public String getRoleLevel() { return mParams.get("Role_Level"); }
	public String getRoleVipLevel() { return mParams.get("Role_Vip_Level"); }
	public String getCurrency() { return mParams.get("Currency"); }
	public String getOther() { return mParams.get("Other"); }
}
