/*
 * Host stand-in: does for one wallpaper engine what Android's wallpaper system does on a device.
 * It gives the engine a surface backed by a bitmap of the given size and sends onCreate,
 * onSurfaceCreated and onSurfaceChanged; shows or hides it so that isVisible() answers as on a
 * device; delivers touches; runs the main looper frame by frame or for a time; saves the surface
 * as a PNG; and ends the engine. Robolectric does none of this for an engine.
 */
package wallpaperhost;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

public final class WallpaperHost {

	public final Bitmap bitmap;
	/** How many frames the engine has posted to the surface. */
	public int posts;

	private final WallpaperService.Engine engine;
	private final SurfaceHolder holder;

	public WallpaperHost(WallpaperService.Engine engine, int width, int height) {
		this.engine = engine;
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		holder = engine.getSurfaceHolder();
		((BaseSurfaceHolder) holder).mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(bitmap);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				posts++;
			}

			@Override
			public boolean isValid() {
				return true;
			}
		};
		set("mDrawingAllowed", true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	public void show(boolean visible) {
		set("mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	/** Runs the main looper for the given number of 40 ms frames. */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			idle(40);
		}
	}

	/** Lets the given time pass on the main looper, running what falls due. */
	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public void save(File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public void end() {
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}

	private void set(String name, boolean value) {
		try {
			Field field = WallpaperService.Engine.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setBoolean(engine, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
