/*
 * Stand-in for the U8 channel SDK's payment parameters: the fields the game and U8Verify use, and
 * their JSON form read by setJsonString.
 */
package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParams {
	private String productId;
	private String productName;
	private String productDesc;
	private int price;
	private int ratio;
	private int buyNum;
	private int coinNum;
	private String currencyType;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String vip;
	private String payNotifyUrl;
	private String orderID;
	private String extension;
	private String cpExtension;

	public void setJsonString(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		productId = json.optString("productId");
		productName = json.optString("productName");
		productDesc = json.optString("productDesc");
		price = json.optInt("price");
		ratio = json.optInt("ratio");
		buyNum = json.optInt("buyNum");
		coinNum = json.optInt("coinNum");
		currencyType = json.optString("currencyType");
		serverId = json.optString("serverId");
		serverName = json.optString("serverName");
		roleId = json.optString("roleId");
		roleName = json.optString("roleName");
		roleLevel = json.optInt("roleLevel");
		vip = json.optString("vip");
		payNotifyUrl = json.optString("payNotifyUrl");
		orderID = json.optString("orderID");
		extension = json.optString("extension");
		cpExtension = json.optString("cpExtension");
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getRatio() {
		return ratio;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getCPExtension() {
		return cpExtension;
	}

	public void setCPExtension(String cpExtension) {
		this.cpExtension = cpExtension;
	}
}
