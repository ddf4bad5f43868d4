/*
 * Holds the store request fields as strings with placeholder defaults ("-1", "0" or empty),
 * readable one by one or as a JSON string. getJsonString writes all ten fields under fixed keys
 * and setJsonString reads the same keys back, so a complete object round-trips through the two.
 */
package com.dalvodor.lytoutstorelib;

import org.json.JSONObject;

public class LYTOutStoreParams {
	private String appId = "-1";
	private String flag = "";
	private String serverId = "-1";
	private String serverName = "-1";
	private String accountId = "-1";
	private String roleId = "-1";
	private String roleName = "-1";
	private String roleLevel = "0";
	private String vip = "";

	private String outStoreUrl = "-1";

	public String getAccountId() {
		return accountId;
	}

	public String getAppId() {
		return appId;
	}

	public String getFlag() {
		return flag;
	}

	/**
	 * putOpt skips a null field and put with a null value removes the key, so any field set to
	 * null is absent from the output; on an exception the result is null.
	 */
	public String getJsonString() {
		String jsonString = null;
		try {
			JSONObject payJson = new JSONObject();

			payJson.putOpt("appId", appId);
			payJson.putOpt("serverId", serverId);
			payJson.putOpt("serverName", serverName);
			payJson.putOpt("roleId", roleId);
			payJson.putOpt("roleName", roleName);
			payJson.putOpt("vip", vip);
			payJson.put("roleLevel", roleLevel);
			payJson.putOpt("flag", flag);
			payJson.putOpt("accountId", accountId);
			payJson.putOpt("outStoreUrl", outStoreUrl);

			jsonString = payJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	public String getOutStoreUrl() {
		return outStoreUrl;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVip() {
		return vip;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * Keys are read in the listed order and getString throws on the first missing one; the catch
	 * keeps every field already read and leaves the rest unchanged. For example, JSON lacking
	 * "vip" updates appId through roleName but keeps the old vip, roleLevel, flag, accountId and
	 * outStoreUrl; unparseable input updates nothing.
	 */
	public void setJsonString(String jsonString) {
		try {
			JSONObject payJson = new JSONObject(jsonString);
			appId = payJson.getString("appId");
			serverId = payJson.getString("serverId");
			serverName = payJson.getString("serverName");
			roleId = payJson.getString("roleId");
			roleName = payJson.getString("roleName");
			vip = payJson.getString("vip");
			roleLevel = payJson.getString("roleLevel");
			flag = payJson.getString("flag");
			accountId = payJson.getString("accountId");
			outStoreUrl = payJson.getString("outStoreUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOutStoreUrl(String outStoreUrl) {
		this.outStoreUrl = outStoreUrl;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}
}
