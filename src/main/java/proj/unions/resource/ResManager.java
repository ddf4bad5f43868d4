package proj.unions.resource;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;

/**
 * Runs the resource check on one worker thread: DealOldRes, then CheckGameResVersion, then the lib
 * update the check asks for. The caller hears once, on the UI thread, what the check reported.
 */
public class ResManager {
	private Activity mActivity = null;

	public ResManager(Activity activity, RelativeLayout layout) {
		this.mActivity = activity;
	}

	public void run(final OnMyCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new DealOldRes(mActivity, new OnMyCallBack() {
					@Override
					public void onReceive(String key, int what, JSONObject value) {
					}
				}).run();
				new CheckGameResVersion(mActivity, new OnMyCallBack() {
					@Override
					public void onReceive(final String key, final int what, final JSONObject value) {
						// A check that wants an update answers on the UI thread, so the download
						// runs on a thread of its own.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (what == 1 && value.optBoolean("needUpdate_lib")) {
									updateLib(value);
								}
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										callBack.onReceive(key, what, value);
									}
								});
							}
						}).start();
					}
				}, null).run();
			}
		}).start();
	}

	private void updateLib(JSONObject value) {
		try {
			InputStream in = new URL(value.getString("soUrl")).openStream();
			if (CheckGameResVersion.unzipFile(in, SuperTools.getInstance().getSystemPath())) {
				SuperTools.getInstance().writeLocalFile("clientVersion_lib", "" + value.getInt("newestVersion_lib"));
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			L.d("lib update failed: " + e);
		}
	}
}
