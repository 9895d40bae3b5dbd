/*
 * The example: plays the part of an app that uses this library, and no more. Its receiver hands
 * the library a WallpaperAnimation that draws a solid dot where a finger is; its start runs the
 * library's wallpaper service with it on the host stand-in in stubs/ and writes target/dot.png.
 * mvn runs the start only when it is named, as the README shows.
 */
package com.obretia.example;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.obretia.controller.animation.WallpaperAnimation;
import com.obretia.receiver.AbsAnimationClassSettingReceiver;
import com.obretia.service.CustomWallpaperService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import wallpaperhost.WallpaperHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DotExample {

	public static final int DOT_COLOR = 0xFFD02020;

	public static class DotReceiver extends AbsAnimationClassSettingReceiver {
		@Override
		public WallpaperAnimation getAnimationClass() {
			return new Dot();
		}
	}

	/** A solid dot where the finger is; it grows while pressed, and runs only then. */
	public static class Dot implements WallpaperAnimation {
		public final Paint paint = new Paint();
		public PointF point;
		public float radius;
		boolean pressed;

		public void initialize(Context context) {
			paint.setColor(DOT_COLOR);
		}

		public void animate(Canvas c) {
			if (point != null) {
				c.drawCircle(point.x, point.y, radius, paint);
			}
		}

		public boolean isAnimateComplete() {
			return !pressed;
		}

		public void onTouchActionDown(Context context, MotionEvent event) {
			radius = 10;
			onTouchActionMove(context, event);
		}

		public void onTouchActionMove(Context context, MotionEvent event) {
			pressed = true;
			point = new PointF(event.getX(), event.getY());
		}

		public void onTouchActionUp(Context context, MotionEvent event) {
			pressed = false;
		}

		public boolean isNeedToDrawOnDown() {
			return true;
		}

		public boolean isNeedToDrawOnMove() {
			return true;
		}

		public boolean isNeedToDrawOnUp() {
			return true;
		}

		public void updatePreLogic() {
			if (pressed) {
				radius++;
			}
		}

		public void updatePostLogic() {
		}

		public void clean() {
			point = null;
		}
	}

	/** Registers the receiver for WP_ACTION, as an app would, then creates the library's service. */
	public static ServiceController<CustomWallpaperService> startService() {
		RuntimeEnvironment.getApplication().registerReceiver(new DotReceiver(), new IntentFilter(CustomWallpaperService.WP_ACTION));
		return Robolectric.buildService(CustomWallpaperService.class).create();
	}

	/** Each -Dtouches point is pressed, held for -Dframes frames, dragged 20 px right and lifted. */
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		WallpaperHost host = new WallpaperHost(startService().get().onCreateEngine(), 480, 800);
		host.show(true);
		for (String point : System.getProperty("touches", "").trim().split("\\s+")) {
			if (point.isEmpty()) {
				continue;
			}
			String[] xy = point.split(",");
			float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
			host.touch(MotionEvent.ACTION_DOWN, x, y);
			host.frames(Integer.getInteger("frames", 10));
			host.touch(MotionEvent.ACTION_MOVE, x + 20, y);
			host.touch(MotionEvent.ACTION_UP, x + 20, y);
		}
		File png = new File("target/dot.png").getAbsoluteFile();
		host.save(png);
		System.out.println("Wrote " + png);
	}
}
