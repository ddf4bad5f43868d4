/*
 * Builds signed requests to an auth server for device reporting, login and pay-order creation, and
 * turns the replies into a UToken or PayParams. Each public method puts fields into a JSONObject
 * and signs them with a lowercase MD5 of '#'-joined values that ends with U8SDK's app key. It then
 * sends the JSON as the single "data" parameter of an HTTP GET to getAuthURL() plus a fixed path,
 * and passes the reply to a private parser. payBegin reads the user ID from U8SDK's UToken, so it
 * works only after a token is set.
 */
package com.u8.sdk.verify;

import android.text.TextUtils;
import android.util.Log;

import com.u8.sdk.ClientInfo;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.utils.U8HttpUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class U8Verify {

	/**
	 * Path suffixes appended to U8SDK.getAuthURL(), one for each endpoint.
	 */
	private static String url_device = "/device";
	private static String url_login = "/login";
	private static String url_begin_pay = "/begin_pay";

	/**
	 * 发送设备信息到服务器
	 * @return 服务器返回的结果, 失败时为null
	 */
	public static String sendDeviceInfo(){

		Log.d("U8SDK", "-------------- Send device info begin.... ");
		String result = null;
		try {
			JSONObject json = new JSONObject();
			json.putOpt("appId", U8SDK.getInstance().getAppID()+"");
			json.putOpt("appVersion", U8SDK.getInstance().getSDKVersionCode());
			json.putOpt("client_info",ClientInfo.getInstance().getClientInfo());

			StringBuilder sb = new StringBuilder();
			// The signed string repeats the JSON values in a fixed order with the app key last,
			// e.g. appId 5 and version 2 give "5#2#<clientInfo>#<appKey>".
			sb.append(U8SDK.getInstance().getAppID()+"").append("#")
					.append(U8SDK.getInstance().getSDKVersionCode()).append("#")
					.append(ClientInfo.getInstance().getClientInfo()).append("#")
					.append(U8SDK.getInstance().getAppKey());

			String str = sb.toString();
			String sign = EncryptUtils.md5(str).toLowerCase();
			json.putOpt("sign", sign);

			Map<String,String> params = new HashMap<String,String>();
			params.put("data", json.toString());

			String url = U8SDK.getInstance().getAuthURL()+url_device;
			// Any exception while building or sending is caught below, leaving result null.
			result= U8HttpUtils.httpGet(url, params);

			Log.d("U8SDK", "------------ Send device info end. ");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Never returns null: a failed request, an exception or an unusable reply each yield an empty
	 * UToken.
	 */
	public static UToken auth(String account){
		Log.d("U8SDK", "---------------- Auth begin.... account:" + account);

		UToken result = null;
		try {
			JSONObject json = new JSONObject();
			json.putOpt("appId", U8SDK.getInstance().getAppID()+"");
			json.putOpt("account",account);
			json.putOpt("client_info",ClientInfo.getInstance().getClientInfo());
			json.putOpt("partner_id", U8SDK.getInstance().getCurrChannel());
			json.putOpt("partner_name", ClientInfo.getInstance().getPartnerName());

			StringBuilder sb = new StringBuilder();
			// Here the account comes first in the signed string, ahead of appId, unlike the order
			// in the JSON.
			sb.append(account).append("#")
					.append(U8SDK.getInstance().getAppID()+"").append("#")
					.append(ClientInfo.getInstance().getClientInfo()).append("#")
					.append(U8SDK.getInstance().getCurrChannel()).append("#")
					.append(ClientInfo.getInstance().getPartnerName()).append("#")
					.append(U8SDK.getInstance().getAppKey());

			String str = sb.toString();
			
			String sign = EncryptUtils.md5(str).toLowerCase();
			json.putOpt("sign", sign);

			Map<String,String> params = new HashMap<String,String>();
			params.put("data", json.toString());

			String url = U8SDK.getInstance().getAuthURL()+url_login;
			String authResult= U8HttpUtils.httpGet(url, params);

			Log.d("U8SDK", "------------- Auth end.");

			result = parseAuthResult(authResult);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get an empty UToken rather than null, so they must check its contents to
			// detect failure.
			result = new UToken();
		}

		return result;
	}

	private static UToken parseAuthResult(String authResult){
		Log.d("U8SDK", "---------------- Auth parseAuthResult. authResult:" + authResult);

		UToken token;

		// An empty or missing reply produces an empty token without any attempt to parse it.
		if( authResult == null || TextUtils.isEmpty(authResult)){
			token = new UToken();
		}else{

			try {
				JSONObject jsonObj = new JSONObject(authResult);

				int code = jsonObj.getInt("code");

				// Only code 100 counts as a successful login; any other code gives an empty token.
				if(code != 100){
					Log.d("U8SDK", "auth failed. the code is " + code);
					token = new UToken();
				}else{
					// Each getString throws JSONException if its key is absent, which falls to the
					// catch and yields an empty token, so all six fields are required.
					String userID = jsonObj.getString("userID");
					String sdkUserID = jsonObj.getString("sdkUserID");
					String username = jsonObj.getString("username");
					String sdkUserName = jsonObj.getString("sdkUserName");
					String token2 = jsonObj.getString("token");
					String extension = jsonObj.getString("extension");

					token = new UToken(userID,sdkUserID,username,sdkUserName,token2,extension);

				}

			} catch (JSONException e) {
				e.printStackTrace();
				token = new UToken();
			}
		}

		return token;
	}

	/**
	 * The caller's JSON is handed to PayParams, whose getters supply the order fields; the method
	 * returns null on any failure.
	 */
	public static PayParams payBegin(String jsonString){
		Log.d("U8SDK", "---------------- pay begin."+jsonString);
		PayParams result;
		try {

            PayParams pp = new PayParams();
            pp.setJsonString(jsonString);

			JSONObject json = new JSONObject();
			json.putOpt("appId", U8SDK.getInstance().getAppID()+"");
			// If U8SDK holds no UToken, this call throws NullPointerException, which the catch
			// turns into a null result.
			json.putOpt("account",U8SDK.getInstance().getUToken().getUserID());
			json.putOpt("role_id",pp.getRoleId());
			json.putOpt("partner_id", ClientInfo.getInstance().getPartnerId());
			json.putOpt("channel_type", ClientInfo.getInstance().getPartnerName());
			json.putOpt("commodity_id",pp.getProductId());
			json.putOpt("product_name",pp.getProductName());
			json.putOpt("role_name",pp.getRoleName());
			json.putOpt("role_level",pp.getRoleLevel());
			json.putOpt("price",pp.getPrice());
			json.putOpt("buy_num",pp.getBuyNum());
			json.putOpt("coin_num",pp.getCoinNum());
			json.putOpt("rate",pp.getRatio());
			json.putOpt("currency_type",pp.getCurrencyType());
			json.putOpt("server_id",pp.getServerId());
			json.putOpt("cp_url",pp.getPayNotifyUrl());
			json.putOpt("cp_order",pp.getOrderID());
            json.putOpt("extension",pp.getExtension());
            json.putOpt("cp_extension",pp.getCPExtension());

			// 对JSON参数进行排序, 取出json对象的key
			StringBuilder sb = new StringBuilder();
			
			// JSONObject.putOpt skips null values, so the array is sized to, and the signature
			// covers, only the fields actually set.
			String[] keys = new String[json.length()];
			int i = 0;
			
			Iterator<?> iterator = json.keys();
			while(iterator.hasNext()){
				String key = (String) iterator.next();
				keys[i] = key;
				i++;
			}
			
			// 对key进行排序
			Arrays.sort(keys);
			
			
			for(String k : keys){
				// getString renders numbers as text; each value gets a trailing '#', so values x
				// and y give "x#y#<appKey>".
				String value = json.getString(k);
				sb.append(value).append("#");
			}		

			sb.append(U8SDK.getInstance().getAppKey());

			String str = sb.toString();
			String sign = EncryptUtils.md5(str).toLowerCase();
			// The sign is added only after hashing, so it is never part of its own input.
			json.putOpt("sign", sign);

			Map<String,String> params = new HashMap<String,String>();
			params.put("data", json.toString());

			String url = U8SDK.getInstance().getAuthURL()+url_begin_pay;
			String payOrderResult= U8HttpUtils.httpGet(url, params);
			Log.d("U8SDK", "---------------- pay end."+"url:"+url+" params:"+params);
			result = parsePayOrderResult(pp, payOrderResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * On success, pp is updated in place and returned; every failure path returns null.
	 */
	private static PayParams parsePayOrderResult(PayParams pp,String result){

		Log.d("U8SDK", "---------------- pay parsePayOrderResult. result:"+result);
		PayParams data = pp;
		if( result == null || TextUtils.isEmpty(result) ){
			Log.d("U8SDK", "parsePayOrderResult. is null.");
			data = null;
		}else{

			try {
				JSONObject jsonObj = new JSONObject(result);

				int code = jsonObj.getInt("code");

				// Pay orders succeed on code 0, unlike login's 100.
				if(code != 0){
					Log.d("U8SDK", "pay order failed. result:" + result);
					data = null;
				}else{
					// cp_order must be present in the result
					jsonObj.getString("cp_order");
					String notify_url = jsonObj.getString("notify_url");
					String payid = jsonObj.getString("payid");
                    String extension = jsonObj.getString("extension");
                    String productId = jsonObj.getString("productId");

					Log.d("U8SDK", "pay order. notify_url:"+notify_url+" payid:"+payid+"  productID : "+productId);

					// The server's payid replaces the order ID that was sent as cp_order, and the
					// server's notify URL, extension and product ID likewise replace the caller's
					// values.
					data.setPayNotifyUrl(notify_url);
					data.setOrderID(payid);
                    data.setExtension(extension);
                    data.setProductId(productId);

				}

			} catch (JSONException e) {
				e.printStackTrace();
				data = null;
			}

		}

		return data;
	}

}
