/*
 * A callback that carries a key, an integer code and optional JSON.
 */
package proj.unions.general;

import org.json.JSONObject;

public interface OnMyCallBack {
	void onReceive(String key, int what, JSONObject value);
}
