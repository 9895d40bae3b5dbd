/*
 * The start: runs the butterfly wallpaper as Android would, on the host stand-in in stubs/. It
 * creates the real service (whose broadcast installs the animation), hands its engine a 480x800
 * surface, shows it, presses at each -Dtouches point, runs -Dframes frames and writes the surface
 * to target/butterfly.png. Not a test: mvn runs it only when named, as the README shows.
 */
package com.mo.purplebf.livewallpaper;

import android.view.MotionEvent;

import com.obretia.service.CustomWallpaperService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import wallpaperhost.WallpaperHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ButterflyStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		CustomWallpaperService service = Robolectric.buildService(CustomWallpaperService.class).create().get();
		WallpaperHost host = new WallpaperHost(service.onCreateEngine(), 480, 800);
		host.show(true);
		for (String point : System.getProperty("touches", "").trim().split("\\s+")) {
			if (point.isEmpty()) {
				continue;
			}
			String[] xy = point.split(",");
			host.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			host.touch(MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		}
		host.frames(Integer.getInteger("frames", 4));
		File png = new File("target/butterfly.png").getAbsoluteFile();
		host.save(png);
		System.out.println("Wrote " + png);
	}
}
