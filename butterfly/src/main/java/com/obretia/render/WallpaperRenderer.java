/*
 * Draws each wallpaper frame. The background image is scaled to fill the surface, then the current
 * animation from AnimationManager is painted over it. The engine forwards its lifecycle events
 * here, and surface size, visibility, offsets and background loads each trigger draw(). draw()
 * reschedules itself through a Handler and a RedrawTask: every 40 ms while the host is visible and
 * the animation is not finished, otherwise once an hour. onServiceCreated must run before any draw
 * or touch, because it fetches the manager they read. setHost must come first too, since it
 * supplies the surface and context.
 */
package com.obretia.render;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.obretia.render.animation.Animation;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WallpaperRenderer {

	private RenderHost host;
	
	/**
	 * Filled in onServiceCreated with the same singleton the receiver stores the animation in.
	 */
	AnimationManager animationManager = null;
	
	private boolean visible;
	private Bitmap background = null;
	private final Paint paint = new Paint();
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Last pixel offsets from the launcher. They change only in parallax mode and are reset to 0
	 * on a background load when parallax is off.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Private and only read in this class, so it stays false: draw uses the centered crop and
	 * setOffsets ignores offsets.
	 */
	private AtomicBoolean parallaxEnabled = new AtomicBoolean(false);
		/**
		 * A Handler with no arguments binds to the constructing thread's Looper, so every redraw
		 * runs on that thread.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawTask = new RedrawTask(this);

	private final static void logCall(final String method) {
		Log.d("hc", "====Called " + method + " method =======");
	}
	public final static void logEngineCreated() {
		logCall("onEngineCreated");
	}
	public final static void logSurfaceCreated() {
		logCall("onSurfaceCreated");
	}

	final void draw() {
		final SurfaceHolder surfaceHolder = host.getSurfaceHolder();
		Canvas c = null;
		try {
			c = surfaceHolder.lockCanvas();
			// lockCanvas returns null when no surface is ready; then nothing is painted, but the
			// next redraw is still scheduled below.
			if (c != null) {
				if (parallaxEnabled.get()) {
					final WallpaperManager wallpaperManager = WallpaperManager.getInstance(host.getContext());
					final int desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
					final int desiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();

					// Takes the largest window with the desired wallpaper aspect that fits in the
					// bitmap. For example, a 2000x1000 bitmap with a desired 1000x500 gives scale
					// 2 and margins xPixels = yPixels = 0.
					final float scale = Math.min((float) background.getWidth() / desiredMinimumWidth, (float) background.getHeight() / desiredMinimumHeight);

					final int xPixels = (int) (background.getWidth() - scale * desiredMinimumWidth) / 2;
					final int yPixels = (int) (background.getHeight() - scale * desiredMinimumHeight) / 2;

					// Offsets are subtracted, so with offsetX = -250, scale 2 and a 500 px wide
					// surface, the source spans x 500 to 1500.
					final int left = xPixels + (int) ((0 - offsetX) * scale);
					final int top = yPixels + (int) ((0 - offsetY) * scale);

					final int right = xPixels + (int) ((surfaceWidth - offsetX) * scale);
					final int bottom = yPixels + (int) ((surfaceHeight - offsetY) * scale);

					final Rect targetRect = new Rect(left, top, right, bottom);

					final Rect destRect = new Rect(0, 0, surfaceWidth, surfaceHeight);

					c.drawBitmap(background, targetRect, destRect, paint);
				} else {

					// Center-crop: a 1000x800 bitmap on a 500x500 surface gives scales 2 and 1.6,
					// so scale is 1.6. The source rect is (100, 0, 900, 800), which fills the
					// surface without distortion.
					final float widthScale = (float) background.getWidth() / surfaceWidth;
					final float heightScale = (float) background.getHeight() / surfaceHeight;

					final float scale = Math.min(widthScale, heightScale);

					final int xPixels = (int) (background.getWidth() - scale * surfaceWidth) / 2;
					final int yPixels = (int) (background.getHeight() - scale * surfaceHeight) / 2;

					final Rect srcRect = new Rect(xPixels, yPixels, xPixels + (int) (surfaceWidth * scale), yPixels + (int) (surfaceHeight * scale));

					final Rect destRect = new Rect(0, 0, surfaceWidth, surfaceHeight);

					c.drawBitmap(background, srcRect, destRect, paint);
				}

				// The animation steps forward once per painted frame and draws over the
				// background.
				Animation animation = animationManager.getAnimation();
				if (animation != null) {
					Log.d("hc", "===animation != null === ");
					animation.advance();
					animation.drawFrame(c);
				}
			}
		} finally {
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
		// Removing any pending task first keeps at most one redraw queued, whichever caller
		// reached draw.
		handler.removeCallbacks(drawTask);
		final Animation animation = animationManager.getAnimation();
		Log.d("h", "===animation === " + animation);
		if (animation != null) {
			// 40 ms gives about 25 frames per second. When the host is hidden or the animation is
			// finished, the hour-long delay keeps one wake-up queued without steady redrawing.
			// With no animation, nothing more is scheduled.
			if (host.isVisible() && !animation.isFinished()) {
				handler.postDelayed(drawTask, 40);
			}else {
				Log.d("h", "==========Long delayed executed===========");
				handler.postDelayed(drawTask, 3600000);
			}
		}
	}
	
	
	// WallpaperService Engine Methods
	
	public final void onServiceCreated() {
		logCall("onWallpaperServiceCreated");
		animationManager = AnimationManager.getInstance();
	}
	
	/**
	 * Offsets count only in parallax mode; otherwise the call just logs.
	 */
	public final void setOffsets(final int xPixels, final int yPixels) {
		logCall("onOffsetsChanged");
		if (parallaxEnabled.get()) {
			offsetX = xPixels;
			offsetY = yPixels;
			draw();
		}
	}

	public final void loadBackground(final Context context) {
		if (background != null) {
			background.recycle();
			background = null;
		}
		try {
			final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
			final AssetManager assetManager = context.getAssets();
			InputStream istream = assetManager.open("bg.jpg");

			final int desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
			final int desiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();

			BitmapFactory.Options options = new BitmapFactory.Options();

			// The first pass reads only the image dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(istream, null, options);

			final int outHeight = options.outHeight;

			final int outWidth = options.outWidth;

			// The subsample factor is the larger rounded size ratio, never below 1. For a
			// 2000x1500 image and a desired 1000x800, the ratios round to 2 and 2, so inSampleSize
			// is 2.
			final int scale = Math.max(1, Math.max(Math.round((float) outHeight / desiredMinimumHeight), Math.round((float) outWidth / desiredMinimumWidth)));

			istream.close();

			// The bounds pass used up the stream, so the asset is opened again for the real
			// decode.
			istream = assetManager.open("bg.jpg");

			options = new BitmapFactory.Options();

			options.inJustDecodeBounds = false;

			options.inSampleSize = scale;

			background = BitmapFactory.decodeStream(istream, null, options);

			istream.close();

		} catch (IOException e) {
			// A missing or unreadable asset ends in an unchecked exception rather than drawing
			// with no background.
			throw new IllegalStateException("Could not find background image");
		}
		if (!parallaxEnabled.get()) {
			offsetX = offsetY = 0;
		}

		draw();
	}

	public final void onTouch(final MotionEvent event) {
		logCall("onTouchEvent");
		Animation animation = animationManager.getAnimation();
		Log.d("hc", "====WallpaperAnimation=======" + animation);
		if (animation != null) {
			// Only ACTION_DOWN reaches the animation, and it forces an immediate redraw; move and
			// up events change nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				animation.onTouch(event);
				Log.d("hc", "====isNeedToDrawOnDown=======");
				draw();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

			}
		}
	}
	
	public final void setHost(RenderHost h) {
		host = h;
	}
	
	public final void setVisible(final boolean visible) {
		logCall("onVisibilityChanged");
		this.visible = visible;
		// Showing draws at once, which restarts the redraw cycle; hiding cancels the pending
		// redraw.
		if (visible) {
			draw();
		} else {
			handler.removeCallbacks(drawTask);
		}
	}
	
	public final void destroy() {
		logCall("onWallpaperServiceDestroyed");
		// Runs when the service is destroyed: recycles the bitmap and clears the shared animation
		// and manager.
		if (background != null) {
			background.recycle();
		}
		animationManager.release();
	}
	
	public final void setSurfaceSize(final int width, final int height) {
		logCall("onSurfaceChanged");
		surfaceWidth = width;
		surfaceHeight = height;
		draw();
	}
	
	public final void releaseEngine() {
		logCall("onEngineDestroyed");
		handler.removeCallbacks(drawTask);
	}
	
	public final void surfaceDestroyed() {
		logCall("onSurfaceDestroyed");
		visible = false;
		// With no surface nothing can be drawn, so the pending redraw is cancelled and the
		// animation's reset() is called.
		handler.removeCallbacks(drawTask);
		final Animation animation = animationManager.getAnimation();
		if (animation != null) {
			animation.reset();
		}
	}
	
}
