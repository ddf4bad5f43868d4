/*
 * Keeps the game's native library and resources in step with a server. When run, it first unpacks
 * a library bundled in the assets if none is installed or the bundled one is newer, and records a
 * bundled resource version if none is recorded. It then sends the recorded library and resource
 * versions to a server, parses the XML reply into a JSONObject and compares the server's newest
 * versions with the local ones. Each outcome is reported through the callback: "yes" with -1 on
 * network or parse failure, "yes" with 0 on an incomplete reply, "no" with -1 when up to date, and
 * "yes" with 1 on the UI thread when an update is needed.
 */
package proj.unions.resource;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;

public class CheckGameResVersion implements Runnable, RMConstDefine {
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	/**
	 * Static, so it is set again by every constructor call, and all instances see the path set by
	 * the latest one.
	 */
	private static String MD5FileName = null;

	public CheckGameResVersion(Activity activity, OnMyCallBack callBack, JSONObject params) {
		this.mActivity = activity;
		this.mOnMyCallBack = callBack;
		MD5FileName = SuperTools.getInstance().getDownloadResPath() + "versions.txt";
	}

	/**
	 * Runs on the calling thread and blocks on the HTTP request; on a 200 reply the whole result
	 * is handed to parse, which calls compare and the callback.
	 */
	private void check() {
		HttpGet get = null;
		HttpResponse response = null;
		int code = -1;
		InputStream inputStream;
		String urlStr = "";

		String hostUrl = PropertiesData.getInstance().getString("HOST_URL");
		String clientVersion = SuperTools.getInstance().getVersionCode();
		String UNID = PropertiesData.getInstance().getString("UNION_ID");

		String curLibVersion = SuperTools.getInstance().readLocalFile("clientVersion_lib");
		String curResVersion = SuperTools.getInstance().readLocalFile("clientVersion_res");

		// An empty record is sent as "-1", so the server still gets a number for a first run.
		if(curLibVersion.equals("")){
			curLibVersion = "-1";
		}
		if(curResVersion.equals("")){
			curResVersion = "-1";
		}

		// The CHECK_RES_URL property is passed the host, library version, resource version and
		// union id, in that order.
		urlStr = PropertiesData.getInstance().getString("CHECK_RES_URL", hostUrl, curLibVersion, curResVersion, UNID);

		try {
			get = new HttpGet(urlStr);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			response = httpClient.execute(get);

			code = response.getStatusLine().getStatusCode();

			if (code == 200) {
				inputStream = response.getEntity().getContent();

				// Returning here skips the failure callback; any exception from parse or compare
				// is caught below and falls through to it, and the connection manager is shut down
				// either way.
				try {
					parse(inputStream);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on a non-200 status, an I/O error or a failed parse; code is still -1 when no
		// response arrived at all.
		L.d("网络连接异常，请联系管理员! Error:" + code);
		mOnMyCallBack.onReceive("yes", -1, null);
	}

	// Unpacks the native library bundled in the assets when it is missing or newer than the installed one
	private void checkAssertLibAndRes() throws IOException,
			PackageManager.NameNotFoundException {
		ApplicationInfo appInfo = mActivity.getPackageManager()
				.getApplicationInfo(mActivity.getPackageName(),
						PackageManager.GET_META_DATA);
		Bundle bundle = appInfo.metaData;

		String sysLibPath = SuperTools.getInstance().getSystemPath();
		// The library name comes from the manifest metadata android.app.lib_name, so a name of
		// game gives libgame.so.
		String libRealFileName = "lib" + bundle.getString("android.app.lib_name") + ".so";
		String sysLibDir = sysLibPath + libRealFileName;
		String curLibVersion = SuperTools.getInstance().readLocalFile("clientVersion_lib");

		// A recorded value that getStringType does not report as 0 is treated as missing and
		// replaced by the default below.
		if(SuperTools.getStringType(curLibVersion) != 0){
			curLibVersion = "";
		}

		int curClientVersion_lib = 1509161500;
		if(curLibVersion.equals("")){
			curClientVersion_lib = 1509161500;
		} else {
			curClientVersion_lib = Integer.valueOf(curLibVersion);
		}

		L.d("=======curClientVersion_lib:" + curClientVersion_lib);

		String[] dirList = mActivity.getAssets().list("");
		for (String dirFileName : dirList) {
			// An asset folder of "lib" plus ten characters carries its version in the tail, so
			// "lib1600000000" gives "1600000000".
			if (dirFileName.startsWith("lib") && dirFileName.length() == 13) {
				L.d("=======what the fuck lib? fileName:" + dirFileName);
				// With no installed .so, the bundled one is unpacked whatever its version; the
				// version is recorded only when unzipFile returns true.
				if(!SuperTools.getInstance().isExistFile(sysLibDir)){
					String serVer = dirFileName.substring(3);
					String libSubPath = dirFileName + "/" + "lib" + bundle.getString("android.app.lib_name") + ".zip";
					if (unzipFile(mActivity.getAssets().open(libSubPath), SuperTools.getInstance().getSystemPath())) {
						SuperTools.getInstance().writeLocalFile("clientVersion_lib", "" + serVer);
					}
				} else {
					String serVer = dirFileName.substring(3);
					// With a library installed, it is replaced only when the asset version passes
					// the getStringType check and is strictly greater; an equal version leaves it
					// as is.
					if(SuperTools.getStringType(serVer) == 0) {
						if (curClientVersion_lib < Integer.valueOf(serVer)) {
							String libSubPath = dirFileName + "/" + "lib" + bundle.getString("android.app.lib_name") + ".zip";
							if (unzipFile(mActivity.getAssets().open(libSubPath), SuperTools.getInstance().getSystemPath())) {
								SuperTools.getInstance().writeLocalFile("clientVersion_lib", "" + serVer);
							}
						}
					}
				}
			} else if (dirFileName.startsWith("res")) {
				L.d("=======what the fuck res? fileName:" + dirFileName);
				String serVer = dirFileName.substring(3);
				String curResVersion = SuperTools.getInstance().readLocalFile("clientVersion_res");
				if(curResVersion.equals("")){
					SuperTools.getInstance().writeLocalFile("clientVersion_res", serVer);
				}
			}
		}
	}

	/**
	 * Local versions that fail the getStringType check fall back to the default constant, so with
	 * no record the server must offer a higher number before an update is reported.
	 */
	private void compare(final JSONObject jsonObject) {
		String curLibVersion = "";
		String curResVersion = "";

		int curClientVersion_lib = 1509161500;
		int curClientVersion_res = 1509161500;

		int serClientVersion_lib = 0;
		int serClientVersion_res = 0;
		try {
			// If cdnUrl, soUrl or needUpdate is absent or null, the reply is passed on unchanged
			// with code 0 and no versions are compared.
			if(!jsonObject.isNull("cdnUrl") && !jsonObject.isNull("soUrl") && !jsonObject.isNull("needUpdate")){
			} else {
				mOnMyCallBack.onReceive("yes", 0, jsonObject);
				return;
			}
			curLibVersion = SuperTools.getInstance().readLocalFile("clientVersion_lib");
			curResVersion = SuperTools.getInstance().readLocalFile("clientVersion_res");

			if(SuperTools.getStringType(curLibVersion) != 0){
				curLibVersion = "";
			}

			if(SuperTools.getStringType(curResVersion) != 0){
				curResVersion = "";
			}

			if(curLibVersion.equals("")) {
				curClientVersion_lib = 1509161500;
			} else {
				curClientVersion_lib = Integer.valueOf(curLibVersion);
			}

			if(curResVersion.equals("")) {
				curClientVersion_res = 1509161500;
			} else {
				curClientVersion_res = Integer.valueOf(curResVersion);
			}

			// getInt and getBoolean throw JSONException when the key is missing, which ends in the
			// code 0 callback below.
			serClientVersion_lib = jsonObject.getInt("newestVersion_lib");
			serClientVersion_res = jsonObject.getInt("newestVersion_res");

			boolean serNeedUpdate = jsonObject.getBoolean("needUpdate");

			boolean needUpdate_lib = false;
			boolean needUpdate_res = false;

			// Local 100 against server 120 sets the flag; equal or higher local versions leave it
			// false.
			if(curClientVersion_lib < serClientVersion_lib) {
				needUpdate_lib = true;
			}

			jsonObject.put("needUpdate_lib", needUpdate_lib);

			if(curClientVersion_res < serClientVersion_res) {
				needUpdate_res = true;
			}

			jsonObject.put("needUpdate_res", needUpdate_res);

			// The "no" result is delivered on the calling thread, while the update result is
			// posted to the UI thread.
			if (needUpdate_res == false && needUpdate_lib == false) {
				mOnMyCallBack.onReceive("no", -1, jsonObject);
			}
			else {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mOnMyCallBack.onReceive("yes", 1, jsonObject);
					}
				});
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			mOnMyCallBack.onReceive("yes", 0, jsonObject);
		}
	}

	/**
	 * The whole reply is buffered in memory first, then pull-parsed; only attributes of update and
	 * file tags are read, and the result always goes to compare, even when neither tag appears.
	 */
	private void parse(InputStream inputStream) throws Exception {
		byte[] buf = new byte[1024];
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int len = -1;
		while ((len = inputStream.read(buf)) != -1) {
			byteArrayOutputStream.write(buf, 0, len);
		}
		byte[] data = byteArrayOutputStream.toByteArray();
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				data);
		JSONObject jsonObject = new JSONObject();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(byteArrayInputStream, "UTF-8");
		for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
				.next()) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG: {
				String tagName = xmlPullParser.getName();
				if (tagName.equals("update")) {
					int count = xmlPullParser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String key = xmlPullParser.getAttributeName(i);
						String value = xmlPullParser.getAttributeValue(i)
								.trim();
						if (key.equals("newestVersion")) {
							// "lib,res" version pair
							String[] splitStr = value.split(",");
							// For "120,130" this stores 120 as newestVersion_lib and 130 as
							// newestVersion_res.
							jsonObject.put("newestVersion_lib", Integer.valueOf(splitStr[0]));
							jsonObject.put("newestVersion_res", Integer.valueOf(splitStr[1]));
						} else if (key.equals("clientVersion")) {
							String[] splitStr = value.split(",");
						} else if (key.equals("needUpdate")) {
							jsonObject.put("needUpdate", Boolean.valueOf(value));
						} else if (key.equals("cdn")) {
							jsonObject.put("cdnUrl", value);
						}
					}
					break;
				} else if (tagName.equals("file")) {
					int count = xmlPullParser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String key = xmlPullParser.getAttributeName(i);
						String value = xmlPullParser.getAttributeValue(i)
								.trim();
						if (key.equals("type")) {
							if (value.equals("apk")) {
							} else if (value.equals("lib")) {
							} else if (value.equals("res")) {
							}
						} else if (key.equals("url")) {
							// Each file tag's url overwrites the previous one, so the last file
							// tag wins.
							jsonObject.put("soUrl", value);
						} else if (key.equals("dmp")) {
						} else if (key.equals("ver")) {
						}
					}
					break;
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				break;
			}
			case XmlPullParser.END_DOCUMENT:
				break;
			}
		}
		compare(jsonObject);
	}

	/**
	 * Extracts only the first zip entry, writing it beside its final name with an "_tp" suffix and
	 * then renaming it.
	 */
	public static boolean unzipFile(InputStream inputStream,
			String extractPath) {
		boolean result = false;
		try {
			ZipInputStream inZip = new ZipInputStream(inputStream);
			ZipEntry zipEntry = inZip.getNextEntry();
			// extractPath is joined directly to the entry name, so it must end with a separator.
			String outFilePath = extractPath + zipEntry.getName();
			String outFilePathTp = extractPath + zipEntry.getName() + "_tp";
			File file = new File(outFilePathTp);
			if (file.exists()) {
				file.delete();
			}
			byte[] buf = new byte[1024 * 10];
			int len = -1;
			FileOutputStream fileOutputStream = null;
			try {
				// Write to a temporary file first, then rename it into place
				fileOutputStream = new FileOutputStream(outFilePathTp);
				while ((len = inZip.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, len);
					fileOutputStream.flush();
				}
				fileOutputStream.close();

				File newFile = new File(outFilePathTp);
				// The result is true only when the rename succeeds; an IOException anywhere is
				// logged and leaves it false.
				result = newFile.renameTo(new File(outFilePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				inZip.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void run() {
		// Without an activity nothing can run; "error" is reported only if a callback exists to
		// receive it.
		if (mActivity == null || mOnMyCallBack == null) {
			if (mOnMyCallBack != null) {
				mOnMyCallBack.onReceive("error", 0, null);
			}
			return;
		}

		try {
			// Asset errors are logged only, so the server check still runs.
			checkAssertLibAndRes();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		check();
	}
}
