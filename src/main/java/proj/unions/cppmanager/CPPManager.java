/*
 * Bridges the Cocos2d-x C++ game and the Java platform code using string message keys, where C2J
 * keys come from C++ and J2C keys go to it. Incoming messages reach recv, which picks a branch by
 * key and then by bundleKey, with payloads in bundleKey text or a JSONObject. Synchronous queries
 * from C++ are answered by returnResultToCPP, and every outgoing message goes through send to
 * Cocos2dxHelper.sendMsgToCPlusPlus. The single shared instance keeps the player uuid and name
 * from the role-info message, and the creation handshake must arrive first so C++ gets the login
 * address and phone info.
 */
package proj.unions.cppmanager;

import android.app.Activity;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.game.MainActivity;
import proj.unions.game.ThirdLogin;
import proj.unions.game.ThirdPay;
import proj.unions.general.L;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;

public class CPPManager {
	/*C++ to Java*/
	public final String Third_Install_Apk_Zip_Dir_C2J="Third_Install_Apk_Zip_Dir_C2J";
	public final String Third_Install_Apk_Zip_Filter_C2J="Third_Install_Apk_Zip_Filter_C2J";
	public final String Third_Test="Third_Test";
	public final String Third_ThirdPlatformManager_Has_Created_C2J="Third_ThirdPlatformManager_Has_Created_C2J";
	public final String Third_Log_Debug_C2J="Third_Log_Debug_C2J";
	public final String Third_RoleInfo_Has_Finished_C2J="Third_RoleInfo_Has_Finished_C2J";
	public final String Third_Login_UserName_C2J="Third_Login_UserName_C2J";
	public final String Third_Login_UserPassword_C2J="Third_Login_UserPassword_C2J";
	public final String Third_Login_IP_C2J="Third_Login_IP_C2J";
	public final String Third_Login_Port_C2J="Third_Login_Port_C2J";
	public final String Third_Login_UniondId_C2J="Third_Login_UniondId_C2J";
	public final String Third_GameRes_Path_C2J="Third_GameRes_Path_C2J";
	public final String Third_Show_Login_C2J="Third_Show_Login_C2J";
	public final String Third_Show_Payment_C2J="Third_Show_Payment_C2J";
	public final String Third_Mobile_Model_C2J="Third_Mobile_Model_C2J";
	public final String Third_Local_Service_C2J="Third_Local_Service_C2J";
	
	/*Java to C++*/
	public final String Third_CPPPlarformManager_Has_Created_J2C="Third_CPPPlarformManager_Has_Created_J2C";
	public final String Third_Enter_Second_J2C="Third_Enter_Second_J2C";
	public final String Third_Exit_Game_J2C="Third_Exit_Game_J2C";
	
	/*Sound Route*/
	public final String Third_Sound_StartRecord="Third_Sound_StartRecord";
	public final String Third_Sound_StopRecord="Third_Sound_StopRecord";
	public final String Third_Sound_PlayRecord="Third_Sound_PlayRecord";
	public final String Third_Sound_URL_TEXT="Third_Sound_URL_TEXT";
	/*----GameRoleInfo----*/
	public final String Third_RoleInfo_Sound_C2J="Third_RoleInfo_Sound_C2J";
	public final String Third_Set_BackSound_C2J="Third_Set_BackSound_C2J";
	
	/*Recharge*/
	public final String Third_Recharge_C2J="Third_Recharge_C2J";
	public final String Third_Recharge_J2C="Third_Recharge_J2C";
	public final String Third_SetLoginServiceAddress_J2C="Third_SetLoginServiceAddress_J2C";
	public final String Third_SavePhoneInfo_J2C="Third_SavePhoneInfo_J2C";
	
	public final String Third_GetPhoneNetworkType_C2J="Third_GetPhoneNetworkType_C2J";
	public final String Third_GetPhoneNetworkIsConn_C2J="Third_GetPhoneNetworkIsConn_C2J";
	public final String Third_UnionId_J2C="Third_UnionId_J2C";
	
	/*广告*/
	public final String Third_PopAd_C2J="Third_PopAd_C2J";	//弹出广告
	
	/*返回键*/
	public final String Third_NoticeBackBtnEvent_C2J="Third_NoticeBackBtnEvent_C2J";	//游戏真正返回
	public final String Third_APK_Account_C2J="Third_APK_Account_C2J";	//apk默认用户名
	public final String Third_APK_Password_C2J="Third_APK_Password_C2J";	//apk默认密码
	
	public final String Third_NoticeReLogin_C2J="Third_NoticeReLogin_C2J";	//通知服务端重连
	public final String Third_NoticeReLogin_J2C="Third_NoticeReLogin_J2C";	//重恋完成后通知C++
	public final String Third_NoticeLogin_J2C="Third_NoticeLogin_J2C";	//通知自动登录
	public final String Third_OperateLoginBtn_J2C="Third_OperateLoginBtn_J2C";	//操作登录按钮
	public final String Third_NoticeGameStatus_C2J="Third_NoticeGameStatus_C2J";	//游戏状态
	public final String Third_PlayerStatus_C2J="Third_PlayerStatus_C2J";	//玩家状态
	public final String Third_UseAndroidHttp_C2J="Third_UseAndroidHttp_C2J";	//启用Android的Http
    public final String Third_InputWhiteList_C2J="Third_InputWhiteList_C2J";   //加入白名单
    
    public final String Third_OpenShop_C2J="Third_OpenShop_C2J";   //打开商店
    
	/**
	 * Lazily created shared instance returned by getInstance; other classes reach the bridge
	 * through it.
	 */
	private static CPPManager mTPM=null;
	private static int loginCount=0;
	/**
	 * Set only by the Third_RoleInfo_Sound_C2J branch of recv; until then getUuid returns an empty
	 * string.
	 */
	private String playerUuid="";
	private String playerName="";
	/**
	 * Becomes true once C++ reports that its platform manager exists, and nothing here resets it.
	 */
	private boolean isInitCPPManager=false;
	
	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static CPPManager getInstance(){
		if(mTPM==null){mTPM=new CPPManager();}
		return mTPM;
	}
	
	/**
	 * 充值：从数据中读取订单信息并调用支付
	 * @param bundleKey
	 * @param data 订单数据
	 */
	private void recharge(String bundleKey, JSONObject data){
		// Any missing or non-numeric field throws JSONException before ThirdPay is reached, so a
		// malformed order starts no payment and is only printed; bundleKey is not read.
		try {
			
			String serverId = data.getString("serverId");
			String loginId = data.getString("loginId");
			String uuid = data.getString("uuid");
			String roleName = data.getString("roleName");
			int roleLv = data.getInt("roleLv");
			String itemId = data.getString("itemId");
			String itemName = data.getString("itemName");
			int itemPrice = data.getInt("itemPrice");
			int itemNum = data.getInt("itemNum");
			String extraMsg = data.getString("extraMsg");
			String paymentType = data.getString("paymentType");
			int roleVipLv = data.getInt("roleVipLv");
			
			// The union id comes from the properties data, not from the order JSON.
			String mUnionId=PropertiesData.getInstance().getString("UNION_ID");
			
			// roleVipLv is passed as text, so a VIP level of 5 arrives as "5".
			ThirdPay.create().run(serverId, loginId, uuid, roleName, roleLv, itemId, itemName, itemPrice, itemNum, extraMsg, paymentType, mUnionId, roleVipLv+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 获得昵称
	 * @return
	 */
	public String getName(){return playerName;}
	
	/**
	 * 执行cpp方法，并返回结果
	 * @param mMapKey //cpp镜像映射关键字
	 * @param bundleKey //cpp镜像映射参数
	 * @param bundleContent //cpp镜像映射内容
	 * @return
	 */
	public String getResultFromCPP(final String mMapKey,final String bundleKey,final String bundleContent)
	{
		// Blocks until the C++ side returns its string, so the caller gets the answer directly
		// rather than through a later message.
		return Cocos2dxHelper.getResultFromCPP(mMapKey, bundleKey, bundleContent);
	}
	
	/**
	 * 获得uuid
	 * @return
	 */
	public String getUuid(){return playerUuid;}
	/**
	 * 通知cpp重连
	 */
	public void noticeGameReLogin(){
		// Carries no payload, so C++ learns only that a reconnect finished.
		send(Third_NoticeReLogin_J2C,"","");
	}
	
	public void noticeLoginGame(String data){
		try {
			System.out.println("u8sdk:noticeLoginGame()--data1->" + data);
			// URL-encodes the account before it goes into JSON, so "a b" becomes "a+b"; if
			// encoding throws, the raw text is sent instead.
			data = URLEncoder.encode(data,"UTF-8");
			System.out.println("u8sdk:noticeLoginGame()--data2->" + data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The payload holds account and psw, and C++ receives it as an auto-login request.
		JSONObject json=new JSONObject();
		try {
			json.put("account", data);
			json.put("psw", "888888");
			send(Third_NoticeLogin_J2C,"",json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 接收消息
	 * @param key
	 * @param bundleKey
	 * @param bundleContent
	 */
	public void recv(String key,String bundleKey,JSONObject bundleContent){
		// Handshake: mark the bridge ready, reply with the J2C created key, then push the login
		// address and phone info in that order.
		if(key.equals(Third_ThirdPlatformManager_Has_Created_C2J)){
			isInitCPPManager=true;
			// Calls Cocos2dxHelper directly instead of send, with bundleKey "2" and an empty JSON
			// object as content.
			Cocos2dxHelper.sendMsgToCPlusPlus(Third_CPPPlarformManager_Has_Created_J2C, "2", new JSONObject().toString());
			sendLoginAddress();
			sendPhoneInfo();
		}else if(key.equals(Third_RoleInfo_Has_Finished_C2J)){
			L.d("role data:"+bundleKey);
		}else if(key.equals(Third_Log_Debug_C2J)){
			L.d("debug:"+bundleKey);
		}
		else if(key.equals(Third_Sound_StartRecord)){
		}
		else if(key.equals(Third_Sound_StopRecord)){
		}
		else if(key.equals(Third_Sound_PlayRecord)){
		}
		else if(key.equals(Third_RoleInfo_Sound_C2J)){//游戏角色信息
			L.d("debug:"+bundleKey);
			try {
				// Here the role data arrives as JSON text in bundleKey, not in bundleContent; if
				// either uuid or name is missing, JSONException skips the rest of the block, so
				// name keeps its old value.
				JSONObject js=new JSONObject(bundleKey);
				playerUuid=js.getString("uuid");
				playerName=js.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(key.equals(Third_Recharge_C2J)){//充值
			// The order data is read from bundleContent.
			recharge(bundleKey, bundleContent);
		}
		else if(key.equals(Third_PopAd_C2J)){//弹出广告
		}
		else if(key.equals(Third_NoticeBackBtnEvent_C2J)){//返回键
			// The back-key message from C++ exits the game outright.
			MainActivity.exitGame();
		}
		
		else if(key.equals(Third_NoticeReLogin_C2J)){//重新登陆
			L.d("===from login eventParam:"+bundleKey);
			// bundleKey names the login UI event; any value not listed is ignored.
			if(bundleKey.equals("OpenLoginUI")){
				ThirdLogin.fromOpenLoginUI(false);
			}else if(bundleKey.equals("CloseLoginUI")){
				ThirdLogin.fromCloseLoginUI();
			}else if(bundleKey.equals("ClickLoginBtn")){
				ThirdLogin.fromClickLoginBtn();
			}else if(bundleKey.equals("LoginSuccess")){
				ThirdLogin.fromLoginStatus(true);
			}else if(bundleKey.equals("LoginFailed")){
				ThirdLogin.fromLoginStatus(false);
			}
		}
		
		else if(key.equals(Third_NoticeGameStatus_C2J)){//游戏状态
			L.d("==================GameStatus:"+bundleKey);
            System.out.println("u8sdk:--GameStatus->" + bundleKey);
			try {
				// Every field is read before any branch runs, so one missing field makes the
				// exception handler skip all three actions, including showLoadResBg.
				int serverId = bundleContent.getInt("serverId");
				String serverName = bundleContent.getString("serverName");
				String loginId = bundleContent.getString("loginId");
				String uuid = bundleContent.getString("uuid");
				String roleName = bundleContent.getString("roleName");
				int roleLv = bundleContent.getInt("roleLv");
				int roleVipLv = bundleContent.getInt("roleVipLv");
				String createTimeStr = bundleContent.getString("createTime");
				// Fixed creation time used by the selectServer branch, and by entryGame when the
				// server sends an empty string.
				int createTime = 1;
                System.out.println("u8sdk:-Third_NoticeGameStatus_C2J---createTime->"+createTime);
				
				// A uuid of "0" is only left out of the log line; the branches below still run.
				if(!uuid.equals("0")){
					L.d("-->>"+uuid+roleName+String.valueOf(roleLv)+String.valueOf(serverId)+serverName+String.valueOf(roleVipLv));
					
				}
				if(bundleKey.equals("entryGame")){
					
					int dataType = 3;
					// 进入游戏时使用服务端给出的创建时间，为空时用默认值
					int entryCreateTime = !createTimeStr.equals("") ? Integer.parseInt(createTimeStr) : createTime;
					ThirdPay.create().setExtData(dataType, uuid, roleName, String.valueOf(roleLv), String.valueOf(serverId), serverName, entryCreateTime, String.valueOf(roleVipLv));
					
				}else if(bundleKey.equals("showLoadResBg")){
                    MainActivity.closeOverUi();
                    System.out.println("u8sdk:MainActivity.closeOverUi()");
				}else if(bundleKey.equals("selectServer")){
					// Data type 1 goes with server selection; 2 marks name creation, 3 entering
					// the game and 4 a level-up.
					ThirdPay.create().setExtData(1, uuid, roleName, String.valueOf(roleLv), String.valueOf(serverId), serverName, createTime, String.valueOf(roleVipLv));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(key.equals(Third_PlayerStatus_C2J)){//玩家状态
			L.d("==================GPlayerStatus:"+bundleKey);

            try {
                // Unlike the game-status branch, loginId and createTime are not read here, and
                // only JSONException is caught.
                int serverId = bundleContent.getInt("serverId");
                String serverName = bundleContent.getString("serverName");
                String uuid = bundleContent.getString("uuid");
                String roleName = bundleContent.getString("roleName");
                int roleLv = bundleContent.getInt("roleLv");
                int roleVipLv = bundleContent.getInt("roleVipLv");
                int createTime = 1;
                System.out.println("u8sdk:--Third_PlayerStatus_C2J----createTime->"+createTime);

                if(bundleKey.equals("upgradeRoleLv")){


                    int dataType = 4;
                    ThirdPay.create().setExtData(dataType, uuid, roleName, String.valueOf(roleLv), String.valueOf(serverId),
                            serverName, createTime, String.valueOf(roleVipLv));

                }else if(bundleKey.equals("createName")){
                    int dataType = 2;
                    ThirdPay.create().setExtData(dataType, uuid, roleName, String.valueOf(roleLv), String.valueOf(serverId),
                            serverName, createTime, String.valueOf(roleVipLv));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(key.equals(Third_InputWhiteList_C2J)){//加入白名单
            // Resets the whitelist first, so each message replaces the earlier list instead of
            // adding to it.
            Cocos2dxGLSurfaceView.isAllUse = false;
            Cocos2dxGLSurfaceView.mLocalWhiteList.clear();
			if (bundleKey.equals("All")) {//全都启用
				Cocos2dxGLSurfaceView.isAllUse = true;
			}else{
				// Ids are separated by '#': "a#b" adds "a" and "b", while an empty bundleKey adds
				// one empty id.
				String[] mLocalIds = bundleKey.split("#");
				for (int i = 0; i < mLocalIds.length; i++) {
					Cocos2dxGLSurfaceView.mLocalWhiteList.add(mLocalIds[i]);
				}
			}
            try{
            	// Both timings are optional; a missing key keeps the current value, while a
            	// non-integer value throws and leaves later settings unchanged.
            	if (bundleContent.has("hideGameUITime")) {
            		Cocos2dxGLSurfaceView.hideGameUITime = bundleContent.getInt("hideGameUITime");
				}
            	if (bundleContent.has("showGameUITime")) {
            		Cocos2dxGLSurfaceView.showGameUITime = bundleContent.getInt("showGameUITime");
				}
            }
            catch(JSONException e){
            	e.printStackTrace();
            }
            
        }else if(key.equals(Third_OpenShop_C2J)){
        	// Logs the payload under the message key as its tag, then passes the JSON object
        	// unchanged to the shop SDK.
        	Log.i(Third_OpenShop_C2J, bundleContent.toString());
        	ThirdPay.create().openShopSDK(bundleContent);
        }
	}
	
	/**
	 * 返回值
	 * @param mMapKey
	 * @param bdkey1
	 * @param bdkey2
	 * @return
	 */
	public String returnResultToCPP(String mMapKey,String bdkey1,String bdkey2){
		// Keys that match no branch, plus Third_Test and Third_Login_UniondId_C2J, return this
		// empty string.
		String resultContent="";
		if(mMapKey.equals(Third_Test)){
			resultContent="";
		}
		else if(mMapKey.equals(Third_Install_Apk_Zip_Dir_C2J)){//Install_Apk_Zip_Dir
			// Returns the path of the installed APK file from the current activity's application
			// info.
			resultContent=SuperTools.getInstance().getCurActivity().getApplicationInfo().sourceDir;
		}
		else if(mMapKey.equals(Third_Install_Apk_Zip_Filter_C2J)){//Install_Apk_Zip_Filter
			resultContent="pkm";
		}

		else if(mMapKey.equals(Third_Login_UserName_C2J)){//登录账号
			// Reads the saved login name from the private login_data preferences; if it was never
			// saved, the result is "".
			resultContent=SuperTools.getInstance().getCurActivity().getSharedPreferences("login_data", Activity.MODE_PRIVATE).getString("name", "");
		}
		else if(mMapKey.equals(Third_Login_UserPassword_C2J)){//登录密码
			resultContent=SuperTools.getInstance().getCurActivity().getSharedPreferences("login_data", Activity.MODE_PRIVATE).getString("pw", "");
		}
		else if(mMapKey.equals(Third_APK_Account_C2J)){ // 默认账号
			resultContent = MainActivity.gAccount;
			L.d("==========_APK_Account_C2J");
		}
		else if(mMapKey.equals(Third_APK_Password_C2J)){ // 默认密码
			resultContent = MainActivity.gPassword;
		}
		
		else if(mMapKey.equals(Third_Login_UniondId_C2J)){//UnionId
		}
		else if(mMapKey.equals(Third_GameRes_Path_C2J)){//GamePath
			// This branch and the two network branches return at once; all other branches fall
			// through to the shared return below.
			return SuperTools.getInstance().getAPKPath();
		}
		
		else if(mMapKey.equals(Third_GetPhoneNetworkType_C2J)){//手机网络类型
			// Converts the number and boolean results to text, because C++ only receives strings.
			return String.valueOf(SuperTools.getInstance().getPhoneNetworkType());
		}
		else if(mMapKey.equals(Third_GetPhoneNetworkIsConn_C2J)){//手机网络是否连接
			return String.valueOf(SuperTools.getInstance().getPhoneIsConnected());
		}
		
		return resultContent;
	}
	
	/**
	 * 消息发送
	 * @param key
	 * @param bundleKey
	 * @param bundleContent
	 */
	public void send(String key,String bundleKey,String bundleContent){
		// All J2C traffic goes through this method, which passes its three strings to C++ without
		// any check.
		Cocos2dxHelper.sendMsgToCPlusPlus(key, bundleKey, bundleContent);
	}
	
	/*发送登陆服务器地址*/
	public void sendLoginAddress(){
		// Both values are read from the properties data and sent as strings under the keys IP and
		// Port.
		String ip=PropertiesData.getInstance().getString("LOGIN_SERVER_IP");
		String port=PropertiesData.getInstance().getString("LOGIN_SERVER_PORT");
		JSONObject json=new JSONObject();
		try {
			json.put("IP", ip);
			json.put("Port", port);
			send(Third_SetLoginServiceAddress_J2C, "", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*发送手机信息*/
	public void sendPhoneInfo(){
		JSONObject json=new JSONObject();
		try {
			json.put("MODEL", SuperTools.getInstance().getModel());
			json.put("IMEI", SuperTools.getInstance().getIMEI());
			// U8_UNION_ID must hold a decimal integer; otherwise Integer.valueOf throws
			// NumberFormatException, which the JSONException handler does not catch.
			json.put("UnionId", Integer.valueOf(PropertiesData.getInstance().getString("U8_UNION_ID")));
			// Library and resource versions are read from local files named clientVersion_lib and
			// clientVersion_res.
			String clientVersion_lib = SuperTools.getInstance().readLocalFile("clientVersion_lib");
			String clientVersion_res = SuperTools.getInstance().readLocalFile("clientVersion_res");
			json.put("LibVersion", clientVersion_lib);
			json.put("ResVersion", clientVersion_res);
			json.put("APKVersionCode", SuperTools.getInstance().getVersionCode());
			json.put("APKVersionName", SuperTools.getInstance().getVersionName());
			json.put("isThirdLogin", true);
			json.put("isShowUILoginBtn", false);
			L.d("=====eventJson:"+json.toString());
			
			send(Third_SavePhoneInfo_J2C, "", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*发送充值结果*/
	public void sendRechargeResult(){
		send(Third_Recharge_J2C, "", "");
	}
	
	/**
	 * 发送声音信息
	 * @param roomExt
	 * @param voiceUrl
	 * @param readText
	 */
	public void sendSoundInfoToCpp(String roomExt,String voiceUrl,String readText){
		try{
			JSONObject json = new JSONObject();
			json.put("RoomExt", roomExt);
			json.put("voiceUrl", voiceUrl);
			json.put("readText", readText);
			// The voice URL goes both as the bundleKey and inside the JSON; any failure is logged
			// with roomExt as the tag, and no message is sent.
			send(Third_Sound_URL_TEXT, voiceUrl, json.toString());
		}catch (Exception e) {
			Log.d(roomExt, "send sendSoundInfoToCpp failed");
		}
	}
	
	/*操作登陆按钮*/
	public void setLoginBtnStatus(boolean b){
		// The flag is sent as the bundleKey text "true" or "false", with empty content.
		send(Third_OperateLoginBtn_J2C, String.valueOf(b), "");
	}
	
	/**
	 * 设置主界面背景音乐
	 * @param isPlay 是否启动
	 */
	public void setPlayBgSound(boolean isPlay){
		// Sends through the shared instance using the C2J background-sound key, with isPlay as
		// "true" or "false".
		CPPManager.getInstance().send(Third_Set_BackSound_C2J, String.valueOf(isPlay), "");
	}
	
}
