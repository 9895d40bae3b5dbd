/*
 * Draws a live wallpaper frame by frame: a background image from the app's assets, cropped to the
 * surface's aspect ratio, with the animation from the shared AnimationClassInterface drawn on top.
 * Service and engine lifecycle callbacks reach it through WallpaperServiceInterface.
 * onInitialization and onWallpaperServiceCreated must run before any drawing, because drawFrame
 * reads both engineInterface and sAnimationClassInterface. drawFrame locks the surface canvas,
 * paints, posts it, and reposts itself through a Handler: every 40 ms while the wallpaper is
 * visible and the animation is unfinished, otherwise after an hour. Touch events go to the
 * animation first, and it decides whether a frame is redrawn at once.
 */
package com.obretia.controller;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.obretia.controller.animation.WallpaperAnimation;
import com.obretia.service.CustomWallpaperService;
import com.obretia.utility.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class HandleWallpaper implements CustomWallpaperService.WallpaperServiceInterface {

	private EngineInterface engineInterface;
	private boolean mVisible;
	private int surfaceWidth;
	private int surfaceHeight;
	
	/**
	 * Set in onWallpaperServiceCreated; every drawing and touch path dereferences it without a
	 * null check.
	 */
	AnimationClassInterface sAnimationClassInterface;

	// ---------------------------PARALLEX BACKGROUND---------------------
	private Bitmap selectedBg = null;
	private final Paint mPaint = new Paint();
	/**
	 * Pixel scroll offsets from the launcher; they are only updated while parallax is on, and a
	 * preference change resets them to zero when it is off.
	 */
	private float offsetX;
	private float offsetY;

	private final static String TAG = "hc";

	/**
	 * Starts false and nothing in this class sets it, so drawBackground takes the surface-based
	 * branch and onOffsetsChanged draws nothing.
	 */
	private AtomicBoolean mIsEnableParallax = new AtomicBoolean( false );

	/**
	 * Bound to the looper of the thread that builds this object; removeCallbacks runs before every
	 * repost, so at most one frame is pending.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mDrawPattern = new Runnable() {
		public void run() {
			drawFrame();
		}
	};

	@Override
	public void onOffsetsChanged(Context context, float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		printFunctionCall("onOffsetsChanged");
		if (mIsEnableParallax.get()) {
			this.offsetX = xPixelOffset;
			this.offsetY = yPixelOffset;
			drawFrame();
		}
	}

	private void printFunctionCall( String tmpMethodName ){
		Log.d(TAG, "====Called "+tmpMethodName+" method =======");
	}
	
	/**
	 * Crops a centred region of selectedBg with the surface's aspect ratio and stretches it over
	 * the whole canvas; selectedBg must already be loaded, as it is used without a null check.
	 */
	private void drawBackground( Canvas c ){
		Bitmap backBg = this.selectedBg;
		int desiredBgX;
		int desiredBgY;
		int desiredScreenWidth;
		int desiredScreenHeight;
		float mBgScreenRatio;
		
		WallpaperManager mWpm;
		Rect bgRect;
		Rect desRect;
		if ( mIsEnableParallax.get() ) {
			mWpm = WallpaperManager.getInstance(engineInterface.getAppContext());
			desiredScreenWidth = mWpm.getDesiredMinimumWidth();
			desiredScreenHeight = mWpm.getDesiredMinimumHeight();

			// Parallax mode scales against the launcher's desired wallpaper size instead of the
			// surface; taking the smaller ratio keeps the crop inside the bitmap in both
			// directions, and subtracting the scaled pixel offsets slides the crop window as the
			// user scrolls.
			mBgScreenRatio = Math.min((float) backBg.getWidth()
					/ desiredScreenWidth,
					(float) backBg.getHeight() / desiredScreenHeight);

			// Calculating a margin so the center of the image is center of the
			// screen
			// We are not creating bitmap , instead we are adding Margin
			desiredBgX = (int) ((backBg.getWidth() - (mBgScreenRatio * desiredScreenWidth)) / 2);
			desiredBgY = (int) ((backBg.getHeight() - (mBgScreenRatio * desiredScreenHeight)) / 2);

			// Applying Scrolling while Drawing the bitmap
			bgRect = new Rect(
					desiredBgX - (int) (offsetX * mBgScreenRatio),
					desiredBgY - (int) (offsetY * mBgScreenRatio),
					desiredBgX + (int) ((-offsetX + surfaceWidth) * mBgScreenRatio),
					desiredBgY + (int) ((-offsetY + surfaceHeight) * mBgScreenRatio));
		} else {
			// Example: a 2000x1200 bitmap on a 1000x800 surface gives ratios 2.0 and 1.5, so the
			// ratio is 1.5; the crop is 1500x1200 and the margins are (2000-1500)/2 = 250 and 0,
			// giving the source rect 250,0 to 1750,1200.
			mBgScreenRatio = Math.min( (float) backBg.getWidth()
					/ surfaceWidth,
					(float) backBg.getHeight() / surfaceHeight);

			desiredBgX = (int) ((backBg.getWidth() - (mBgScreenRatio * surfaceWidth)) / 2);
			desiredBgY = (int) ((backBg.getHeight() - (mBgScreenRatio * surfaceHeight)) / 2);

			bgRect = new Rect(
					desiredBgX,
					desiredBgY,
					desiredBgX + (int) (surfaceWidth * mBgScreenRatio),
					desiredBgY + (int) (surfaceHeight * mBgScreenRatio));
		}
		// The destination is always the full surface, so the cropped region is stretched to fill
		// it.
		desRect = new Rect( 0, 0, surfaceWidth, surfaceHeight);
		c.drawBitmap(backBg, bgRect, desRect, mPaint);
	}
	
	/**
	 * The animation's pre-logic, draw and post-logic run in that order, after the background, and
	 * only when a canvas was obtained.
	 */
	private void drawFrame(){
		final SurfaceHolder holder = engineInterface.getWPSurfaceHolder();
		Canvas c = null;
		try{
			c = holder.lockCanvas();
			// When lockCanvas returns null, nothing is drawn, but the rescheduling below still
			// runs.
			if ( c != null ) {
				drawBackground(c);
				WallpaperAnimation claz = sAnimationClassInterface.getAnimationClassInstance();
				if ( claz != null ){
					Log.d(TAG, "===animation != null === ");
					claz.updatePreLogic();
					claz.animate(c);
					claz.updatePostLogic();
				}
			}
		}finally{
			// Posting in finally means a throwing draw still releases the canvas instead of
			// leaving the surface locked.
			if ( c != null ){
				holder.unlockCanvasAndPost(c);
			}
		}
		// Reschedule the next frame
		mHandler.removeCallbacks(mDrawPattern);
		// With no animation registered, nothing is reposted, and only later callbacks trigger
		// further frames.
		WallpaperAnimation claz = sAnimationClassInterface.getAnimationClassInstance();
		Log.d("h" , "===animation === "+claz );
		if ( claz != null ) {
			// 40 ms is about 25 frames per second; a hidden wallpaper or a finished animation
			// drops the loop to one frame per hour (3600000 ms) rather than stopping it.
			if ( engineInterface.isWallpaperVisiable() && !claz.isAnimateComplete() ) {
				mHandler.postDelayed(mDrawPattern, 40 );
			} else {
				Log.d("h" , "==========Long delayed executed===========");
				mHandler.postDelayed(mDrawPattern, 3600000L );
			}
		}
	}
	
	private void recycleBitmap(Bitmap mBitmap) {
		if (mBitmap != null)
			mBitmap.recycle();
	}

	@Override
	public void onWallpaperServiceCreated( Context context ){
		printFunctionCall("onWallpaperServiceCreated");
		sAnimationClassInterface = AnimationClassInterface.getInstance();
	}
	
	@Override
	public void onWallpaperServiceDestroyed(){
		printFunctionCall("onWallpaperServiceDestroyed");
		// Recycles the background and clears the shared holder, so another animation has to be set
		// through setAnimationClass before any more animation is drawn.
		recycleBitmap(selectedBg);
		sAnimationClassInterface.clean();
	}
	
	@Override
	public void onEngineCreated( Context context, SurfaceHolder surfaceHolder ){
		printFunctionCall("onEngineCreated");
	}
	
	@Override
	public void onEngineDestroyed(){
		printFunctionCall("onEngineDestroyed");
		mHandler.removeCallbacks(mDrawPattern);
	}
	
	@Override
	public void onSurfaceCreated( Context context, SurfaceHolder holder ){
		printFunctionCall("onSurfaceCreated");
	}
	
	@Override
	public void onSurfaceChanged( Context context, SurfaceHolder surfaceHolder,
			int format, int width, int height) {
		printFunctionCall("onSurfaceChanged");
		// Stores the size that drawBackground scales and crops against, then draws straight away.
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		drawFrame();
	}
	
	@Override
	public void onSurfaceDestroyed( Context context, SurfaceHolder surfaceHolder ){
		printFunctionCall("onSurfaceDestroyed");
		// mVisible is only written; drawFrame asks the engine's isWallpaperVisiable instead.
		mVisible = false;
		mHandler.removeCallbacks(mDrawPattern);
		WallpaperAnimation claz = sAnimationClassInterface.getAnimationClassInstance();
		if( claz != null ){
			// The animation stays registered after clean, so the same instance is used if frames
			// are drawn again.
			claz.clean();	
		}
		
	}
	
	@Override
	public void onVisibilityChanged( Context context, boolean visible) {
		printFunctionCall("onVisibilityChanged");
		mVisible = visible;
		// Becoming visible restarts the frame loop through drawFrame; hiding cancels the pending
		// frame.
		if (mVisible) {
			drawFrame();
		} else {
			mHandler.removeCallbacks(mDrawPattern);
		}
	}
	
	@Override
	public void onTouchEvent( Context context, MotionEvent event ){
		printFunctionCall("onTouchEvent");
		WallpaperAnimation claz = sAnimationClassInterface.getAnimationClassInstance();
		Log.d( TAG, "====WallpaperAnimation======="+claz);
		if ( claz != null ) {
			// Down, move and up are each given to the animation first, and a frame is drawn only
			// if it asks for one; other actions such as cancel are ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				claz.onTouchActionDown(context, event);
				if ( claz.isNeedToDrawOnDown()) {
					Log.d(TAG, "====isNeedToDrawOnDown=======");
					drawFrame();
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				claz.onTouchActionMove(context, event);
				if ( claz.isNeedToDrawOnMove()) {
					drawFrame();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				claz.onTouchActionUp(context, event);
				if ( claz.isNeedToDrawOnUp()) {
					drawFrame();
				}
			}
		}
	}
	
	/**
	 * Implemented by the engine so this class can reach its surface holder, the application
	 * context and visibility.
	 */
	public interface EngineInterface{
		SurfaceHolder getWPSurfaceHolder();
		Context getAppContext();
		boolean isWallpaperVisiable();
	}
	
	@Override
	public void onSharedPreferenceChanged(
			Context context, SharedPreferences sharedPreferences,
			String key) {
		
		// The old background is recycled before loading, so a failed load leaves selectedBg null.
		if (selectedBg != null) {
			selectedBg.recycle();
			selectedBg = null;
		}
		try {
			WallpaperManager wmMan = WallpaperManager.getInstance(context);
			AssetManager assetManager = context.getAssets();
			// The asset is opened twice: the first stream gives a sample size against the desired
			// wallpaper size, and a fresh stream is then decoded at that size.
			InputStream istr = assetManager.open( "bg.jpg" );
			int sampleSize = BitmapLoader.getSampleSizeFromInputStream( istr, wmMan.getDesiredMinimumWidth(), wmMan.getDesiredMinimumHeight() );
			istr.close();
			istr = assetManager.open( "bg.jpg" );
			selectedBg = BitmapLoader.decodeSampledBitmapFromInputStream( istr, sampleSize);
			istr.close();
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked exception, so this callback ends
			// without drawing.
			throw new IllegalStateException("Could not find background image");
		}
		if ( !mIsEnableParallax.get() ) {
			offsetX = offsetY = 0.0f;
		}
		drawFrame();
	}

	@Override
	public void onInitialization( EngineInterface baseEngine) {
		// Always holds the last engine passed in; CustomWallpaperEngine passes itself on
		// construction and on every touch event.
		this.engineInterface = baseEngine;
	}
	
}
