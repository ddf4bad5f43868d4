package proj.unions;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host's fix: Robolectric lists the files below an asset folder with their sub-paths, where
 * Android lists only the folder's own entries, each sub-folder once. Named in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListShadow extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		Set<String> entries = new LinkedHashSet<String>();
		for (String entry : ShadowArscAssetManager14.nativeList(ptr, path)) {
			entries.add(entry.split("/")[0]);
		}
		return entries.toArray(new String[0]);
	}
}
