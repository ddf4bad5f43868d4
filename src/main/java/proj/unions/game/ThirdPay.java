/*
 * Builds a purchase from game-supplied details, asks an order server for an order number, and then
 * starts payment through the U8 pay plugin. run fills a PayParams and stores it in mParams. It
 * then starts a background thread that calls getOrder, which posts a form signed by generateSign.
 * parseOrderResult returns the response's data object only when its state is 1, and pay then hands
 * the updated params to U8Pay on the main thread. Separately, setExtData reports role data to
 * U8User with fallback values, and openShopSDK opens an external store for the logged-in account.
 */
package proj.unions.game;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalvodor.lytoutstorelib.LYTOutStore;
import com.dalvodor.lytoutstorelib.LYTOutStoreParams;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.verify.UToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OrderIdCreator;
import proj.unions.general.PropertiesData;

public class ThirdPay {
    /**
     * Log tag shared by the order and sign messages in this class.
     */
    private static final String U8SDK_TAG = "U8SDK";

    // 正在支付
    private PayParams mParams;

    /**
     * Each call returns a new instance with no pending params.
     */
    public static ThirdPay create() {
        return new ThirdPay();
    }

    /**
     * Joins the fields as key=value pairs separated by &, in a fixed order, with null text fields
     * written as empty strings. It then appends the app key, URL-encodes the whole string as UTF-8
     * and returns the lowercase MD5 hex digest. Any change to field order, spelling or null
     * handling changes the digest.
     */
    private static String generateSign(UToken token, PayParams params) throws UnsupportedEncodingException {
        final StringBuilder sb = new StringBuilder();

        sb.append("userID=").append(token != null ? token.getUserID() : "").append("&");
        sb.append("productID=").append(params.getProductId() == null ? "" : params.getProductId()).append("&");
        sb.append("productName=").append(params.getProductName() == null ? "" : params.getProductName()).append("&");
        sb.append("productDesc=").append(params.getProductDesc() == null ? "" : params.getProductDesc()).append("&");
        // Price is multiplied by 100 as an int, so a price of 6 gives money=600, the same value
        // getOrder sends.
        sb.append("money=").append(params.getPrice() * 100).append("&");
        sb.append("roleID=").append(params.getRoleId() == null ? "" : params.getRoleId()).append("&");
        sb.append("roleName=").append(params.getRoleName() == null ? "" : params.getRoleName()).append("&");
        sb.append("roleLevel=").append(params.getRoleLevel()).append("&");
        sb.append("serverID=").append(params.getServerId() == null ? "" : params.getServerId()).append("&");
        sb.append("serverName=").append(params.getServerName() == null ? "" : params.getServerName()).append("&");
        sb.append("extension=").append(params.getExtension() == null ? "" : params.getExtension());

        // The notifyUrl pair is added only when the URL is non-empty, and run always sets it to
        // "", so on that path the pair is left out.
        if (!TextUtils.isEmpty(params.getPayNotifyUrl())) {
            sb.append("&notifyUrl=").append(params.getPayNotifyUrl());
        }

        // The app key is appended directly after the last value, with no & or key name.
        sb.append(U8SDK.getInstance().getAppKey());
        // The whole string is encoded, including its = and & separators, before hashing.
        String url = URLEncoder.encode(sb.toString(), "UTF-8");
        String sign = EncryptUtils.md5(url).toLowerCase();
        Log.d(U8SDK_TAG, "The getOrderID sign is " + sign);
        return sign;
    }

    /**
     * Runs on the thread started by run and blocks on the HTTP post. If the response is not
     * usable, a toast is shown on the main thread and payment stops. On success, the local order
     * id and CP extension are replaced with the server's values before pay is called. Any
     * exception, such as a network error or a missing orderID or extension key, is only printed,
     * with no toast.
     */
    private void getOrder(final PayParams params) {
        try {
            UToken uToken = U8SDK.getInstance().getUToken();

            Map<String, String> paramsMap = new HashMap<String, String>();
            // Uses an empty user id when no token exists, matching what generateSign hashes.
            paramsMap.put("userID", "" + (uToken != null ? uToken.getUserID() : ""));

            paramsMap.put("productID", params.getProductId());
            paramsMap.put("productName", params.getProductName());
            paramsMap.put("productDesc", params.getProductDesc());
            paramsMap.put("money", "" + params.getPrice() * 100);
            paramsMap.put("roleID", "" + params.getRoleId());
            paramsMap.put("roleName", params.getRoleName());
            paramsMap.put("roleLevel", "" + params.getRoleLevel());
            paramsMap.put("serverID", params.getServerId());
            paramsMap.put("serverName", params.getServerName());

            paramsMap.put("appID", PropertiesData.getInstance().getString("U8_APPID"));
            paramsMap.put("extension", params.getExtension());

            paramsMap.put("notifyUrl", params.getPayNotifyUrl());
            paramsMap.put("clientSignData", "");
            paramsMap.put("payType", "0");

            paramsMap.put("channelID", PropertiesData.getInstance().getString("UNION_ID"));
            paramsMap.put("signType", "md5");
            // The signature is computed from the same token and params that fill this map.
            paramsMap.put("sign", generateSign(uToken, params));

            String result = U8HttpUtils.httpPost(PropertiesData.getInstance().getString("U8_ORDER_URL"),
                    paramsMap);
            Log.d(U8SDK_TAG, "The order result is " + result);

            // Null covers both a state other than 1 and a body that is not JSON.
            JSONObject object = parseOrderResult(result);
            if (object == null) {
                Log.e(U8SDK_TAG, "get order from u8server failed.");
                U8SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(U8SDK.getInstance().getContext(), "获取订单号失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                params.setOrderID(object.getString("orderID"));
                params.setCPExtension(object.getString("extension"));
                pay(params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析服务器结果
     *
     * @param result json字符串
     * @return json对象
     */
    private static JSONObject parseOrderResult(String result) {
        // Stays null unless state is 1 and a data object is present; a missing or non-integer
        // state throws, which is caught here, so null is returned.
        JSONObject data = null;
        try {
            JSONObject jsonObj = new JSONObject(result);
            int state = jsonObj.getInt("state");
            if (state != 1) { // 1代表成功获取订单信息
                Log.d(U8SDK_TAG, "get order failed. the state is " + state);
            } else {
                data = jsonObj.getJSONObject("data");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Posts the call to the main thread and returns at once, so the payment result does not come
     * back through this method.
     */
    private void pay(final PayParams params) {
        U8SDK.getInstance().runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        U8Pay.getInstance().pay(params);
                    }
                }
        );
    }

    /**
     * The id arguments must be numeric strings; otherwise parseInt or parseLong throws
     * NumberFormatException to the caller before any params are built. The locally created order
     * id fills orderID, CP extension and extension. getOrder later overwrites the first two with
     * server values, while extension keeps the local id and is sent to the server.
     */
    public void run(String server_id, String client_id, String player_id, String player_name, int game_level,
                    String good_id, String good_name, int good_price, int good_count, String ext1, String ext2, String buy_model, String vip_level) {

        final String orderId = OrderIdCreator.createOrderId(Integer.parseInt(server_id), Integer.parseInt(client_id),
                Long.parseLong(player_id), Integer.parseInt(buy_model), Integer.parseInt(good_id), good_count);
        L.d("orderId-----" + orderId);
        Log.e("payrun", "orderId = " + orderId);
        // 支付订单参数
        PayParams params = new PayParams();
        params.setBuyNum(good_count);
        /**选择购买游戏币数量**/
        params.setCoinNum(good_price * 10);
        params.setPrice(good_price);
        params.setProductId(good_id); // 商品id
        params.setProductName(good_name);
        params.setProductDesc(good_name);
        params.setRoleId(player_id);
        params.setRoleLevel(game_level);
        params.setRoleName(player_name);
        params.setServerId(server_id);
        // The server id also serves as the server name.
        params.setServerName(server_id);
        params.setVip(vip_level);

        params.setOrderID(orderId);
        params.setCPExtension(orderId);
        params.setExtension(orderId);

        params.setPayNotifyUrl("");

        mParams = params;

        // 向服务器获取订单号
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread reads the mParams field when it runs, not the local params variable.
                getOrder(mParams);
            }
        }).start();
    }

    /**
     * Reports role data to U8User and replaces absent values with fixed fallbacks. For example, a
     * level of "0" becomes "1", and a null player id becomes "1111". The server id must parse as
     * an int after substitution, or NumberFormatException is thrown before anything is submitted.
     */
    public void setExtData(int whereFrom, String player_id, String player_name, String game_level, String server_id,
                           String server_name, int timeCreate, String vip_level) {
        L.d("--setExtData()-->>" + player_id + "," + player_name + "," + game_level + "," + server_id + "," + server_name + "," + timeCreate);
        String roleId = player_id;
        String roleName = player_name;
        String roleLevel = game_level;
        String serverId = server_id;
        String zoneName = server_name;
        // A player id of "0" is treated the same as a missing one.
        if (player_id == null || player_id.equals("0")) {
            roleId = "1111";
        }
        if (player_name == null || player_name.equals("")) {
            roleName = "nonononono_roleName";
        }
        if (game_level == null || game_level.equals("0")) {
            roleLevel = "1";
        }
        if (server_id == null || server_id.equals("0")) {
            serverId = "1";
        }
        if (server_name == null || server_name.equals("")) {
            zoneName = "nonononon_zoneName";
        }
        UserExtraData data = new UserExtraData();

        data.setDataType(whereFrom);
        data.setRoleID(roleId);
        data.setRoleName(roleName);
        data.setRoleLevel(roleLevel);
        data.setServerID(Integer.parseInt(serverId));
        data.setServerName(zoneName);
        data.setRoleCreateTime(timeCreate);
        U8User.getInstance().submitExtraData(data);
    }

    /**
     * A missing key raises JSONException, which is caught, so no store opens. Before any login
     * there is no token, and no store opens either.
     */
    public void openShopSDK(JSONObject data) {
        try {
            String server_id = data.getString("serverId");
            String server_name = data.getString("serverName");
            String player_id = data.getString("uuid");//角色id
            String player_name = data.getString("roleName");//角色name
            String game_level = data.getString("roleLv");//角色等级
            String vip_level = data.getString("roleVipLv");//vip等级

            if (U8SDK.getInstance().getUToken() == null) {
                return;
            }
            String accountId = U8SDK.getInstance().getUToken().getUserID();
            Log.i("U8SDK", "accountId = " + accountId);
            LYTOutStoreParams lytOutStoreParams = new LYTOutStoreParams();
            lytOutStoreParams.setAccountId(accountId);
            lytOutStoreParams.setAppId("YOUR_LYT_APP_ID");
            lytOutStoreParams.setFlag("mobile_v");
            lytOutStoreParams.setRoleName(player_name);
            lytOutStoreParams.setRoleId(player_id);
            lytOutStoreParams.setRoleLevel(game_level);
            // Pads the server id to three digits, so "7" becomes "007" and "1234" stays "1234". A
            // non-numeric id throws NumberFormatException, which the JSONException handler does
            // not catch.
            lytOutStoreParams.setServerId(String.format("%03d", Integer.valueOf(server_id)));
            lytOutStoreParams.setServerName(server_name);
            lytOutStoreParams.setVip(vip_level);

            lytOutStoreParams.setOutStoreUrl("http://gms.game.example:21688/open_store");
            // The callback only logs the result code and message.
            LYTOutStore.getInstance().LYTOutPayInterface(U8SDK.getInstance().getContext(), lytOutStoreParams, new LYTOutStore.LYTOutPayCallback() {
                @Override
                public void onOutPayResult(int i, String s) {
                    Log.i("LYSTORE", "----------onOutPayResult----code : " + i + " msg :" + s);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
