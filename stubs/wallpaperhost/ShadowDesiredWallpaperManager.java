/*
 * Host stand-in: on a device the system sets the desired wallpaper size; under Robolectric it
 * stays 0. This shadow answers with the display's size, as a launcher without scrolling does.
 */
package wallpaperhost;

import android.app.WallpaperManager;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class ShadowDesiredWallpaperManager extends ShadowWallpaperManager {

	private static DisplayMetrics display() {
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return display().widthPixels;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return display().heightPixels;
	}
}
