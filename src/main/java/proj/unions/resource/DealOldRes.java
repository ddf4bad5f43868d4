/*
 * Prepares the local resource folder when the app starts. When run, it compares the version code
 * recorded in a "ver" file with the installed app's version code. If the record is missing or
 * older and the assets ship a data folder, it deletes and recreates the APK path. It then records
 * the new version and clears the recorded resource version. Next it copies the assets under
 * data/music and data/face into the APK path when the matching download folders had to be created,
 * and finally calls back with an empty status and -1.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;

public class DealOldRes implements Runnable, RMConstDefine {
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	/**
	 * Path of the file holding the version code seen on the previous run.
	 */
	private String mVer = "";

	public DealOldRes(Activity activity, OnMyCallBack callBack) {
		this.mActivity = activity;
		this.mOnMyCallBack = callBack;
		mVer = SuperTools.getInstance().getAPKPath() + "ver";
	}

	// Clears old unpacked resources when the installed app version is newer than the recorded one
	private void check() {
		String localVersion = "";
		try {
			// A missing or unreadable file leaves localVersion empty, which counts as a first run.
			localVersion = readVersionCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String curVersion = SuperTools.getInstance().getVersionCode();
		L.d("==========localVersion:" + localVersion);
		L.d("==========curVersion:" + curVersion);

		// A non-numeric record is also reset to empty, so it never reaches the comparison below.
		try {
			Integer.valueOf(localVersion);
		} catch(NumberFormatException e){
			e.printStackTrace();
			localVersion = "";
		}

		if (localVersion.equals("") || Integer.valueOf(localVersion) < Integer.valueOf(curVersion)) {
			int findData = 0;
			try {
				String[] dirList = mActivity.getAssets().list("");
				for (String dirFileName : dirList) {
					// Only a top-level asset folder named data counts; without it the old files
					// are kept.
					if (dirFileName.equals("data") && dirFileName.length() == 4) {
						findData = 1;
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (findData == 1) {
				String apkPath = SuperTools.getInstance().getAPKPath();
				SuperTools.getInstance().deleteFile(apkPath);
				File newFile = new File(apkPath);
				newFile.mkdirs();
			}

			// The version is rewritten and the resource record cleared even when nothing was
			// deleted; with an empty record, CheckGameResVersion records the bundled resource
			// version again.
			try {
				writeVersionCode(curVersion);
				SuperTools.getInstance().writeLocalFile("clientVersion_res", "");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each of the two download folders is created if absent, and only a folder created on this run
	 * gets its asset contents copied.
	 */
	private void checkMusicFile() {
		boolean createMusic = false;
		boolean createOther = false;
		String musicRootDir = SuperTools.getInstance().getDownloadResPath() + "music/";
		String faceRootDir = SuperTools.getInstance().getDownloadResPath() + "face/";

		File musicFile = new File(musicRootDir);
		if(!musicFile.exists()){
			musicFile.mkdirs();
			createMusic = true;
			L.d("fuck create newFile music success");
		}

		File otherFile = new File(faceRootDir);
		if(!otherFile.exists()){
			otherFile.mkdirs();
			createOther = true;
			L.d("fuck create newFile other success");
		}

		if(createMusic == true || createOther == true) {
			try {
				String[] dirList = mActivity.getAssets().list("");
				for (String dirFileName : dirList) {
					if (dirFileName.equals("data") && dirFileName.length() == 4) {
						L.d("=======what the fuck music? fileName:" + dirFileName);
						if (createMusic == true) {
							String[] subList = mActivity.getAssets().list(dirFileName + "/music");
							traverseFile(dirFileName + "/music", subList);
						}

						if (createOther == true) {
							String[] subList = mActivity.getAssets().list(dirFileName + "/face");
							traverseFile(dirFileName + "/face", subList);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				L.d("=======checkMusicFile error");
			}
		}
	}

	private void copyFileFromAssets(String fullFileName, String outFile) throws IOException {
		File file = new File(outFile);
		if(file.exists()) {
			file.delete();
		}
		if(!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		InputStream is = null;
		FileOutputStream fos = null;
		byte[] bytes = new byte[2048];
		int len = 0;

		file.createNewFile();
		is = mActivity.getAssets().open(fullFileName);
		if(is != null) {
			try {
				fos = new FileOutputStream(file);
				// Reads in 2048-byte chunks until read returns -1; a read of 0 writes nothing.
				do {
					try {
						len = is.read(bytes);
					} catch (IOException e) {
						try {
							throw new NetworkErrorException(e);
						} catch (NetworkErrorException e1) {
							e1.printStackTrace();
						}
						// The error is logged in wrapped form and then rethrown, so traverseFile
						// reports the file as not copied.
						throw e;
					}
					if (len > 0) {
						fos.write(bytes, 0, len);
					}
					fos.flush();
				} while (len != -1);
			} finally {
				if (fos != null) {
					fos.close();
				}
				is.close();
			}
		}
	}

	/**
	 * Reads the whole file as text in the platform's default charset; a missing file throws, and
	 * check catches it.
	 */
	private String readVersionCode() throws IOException {
		File local=new File(mVer);
		InputStream in = new FileInputStream(local);
		ByteArrayOutputStream bas=new ByteArrayOutputStream();
		byte[] temp=new byte[1024];
		int len = -1;
		while((len=in.read(temp))!=-1){
			bas.write(temp, 0, len);
		}
		in.close();
		String version = bas.toString();
		bas.close();
		return version;
	}

	// Copies asset files recursively; names containing a dot are treated as files, the rest as directories
	private void traverseFile(String basePath, String[] srcList) throws IOException {
		if(srcList == null || srcList.length <= 0){
			return;
		}

		String outPath = SuperTools.getInstance().getAPKPath();
		for(String fullFileName : srcList){
			// Given data/music with entries bgm.mp3 and sub, bgm.mp3 is copied to the APK path
			// plus data/music/bgm.mp3 and sub is listed and walked in turn; a failed copy is
			// logged and the loop goes on.
			if(fullFileName.indexOf(".") >= 0){
				try {
					copyFileFromAssets(basePath + "/" + fullFileName, outPath + basePath + "/" + fullFileName);
					L.d("文件 :" + basePath + "/" + fullFileName + "拷贝成功");
				} catch (IOException e) {
					e.printStackTrace();
					L.d("文件 :" + basePath + "/" + fullFileName + "拷贝不成功");
				}
			} else {
				traverseFile(basePath + "/" + fullFileName, mActivity.getAssets().list(basePath + "/" + fullFileName));
			}
		}
	}

	private void writeVersionCode(String temp) throws IOException {
		File local=new File(mVer);
		// The old file is removed first, so the new version replaces the content rather than being
		// appended.
		SuperTools.getInstance().deleteFile(mVer);
		local.createNewFile();
		FileOutputStream fos=new FileOutputStream(local);
		try {
			fos.write(temp.getBytes());
			fos.flush();
		} finally {
			fos.close();
		}
	}
	
	@Override
	public void run() {
		// check runs first, so any deletion of the APK path happens before assets are copied into
		// it, and the callback fires only after both steps.
		check();

		L.init();

		checkMusicFile();

		mOnMyCallBack.onReceive("", -1, null);
	}
}
