package proj.unions.general;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The app's settings, assets/config.properties, loaded once on first use.
 */
public class PropertiesData {
	private static PropertiesData mInstance = null;
	private Properties mProperties = new Properties();

	private PropertiesData() {
		try {
			mProperties.load(new InputStreamReader(SuperTools.getInstance().getCurActivity().getAssets().open("config.properties"), "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized PropertiesData getInstance() {
		if (mInstance == null) {
			mInstance = new PropertiesData();
		}
		return mInstance;
	}

	public String getString(String key) {
		return mProperties.getProperty(key, "");
	}

	/**
	 * The value is a format that the arguments fill in, in order.
	 */
	public String getString(String key, Object... args) {
		return String.format(getString(key), args);
	}
}
