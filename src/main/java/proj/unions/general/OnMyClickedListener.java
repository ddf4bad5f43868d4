/*
 * The answer to a two-choice prompt; SCDialog passes null JSON.
 */
package proj.unions.general;

import org.json.JSONObject;

public interface OnMyClickedListener {
	void onPositive(JSONObject json);

	void onNegative(JSONObject json);
}
