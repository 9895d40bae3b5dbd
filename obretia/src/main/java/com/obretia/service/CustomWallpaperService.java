/*
 * Hosts the live wallpaper and forwards every service and engine callback to one HandleWallpaper,
 * which does all of the drawing. On create the service also sends a WP_ACTION broadcast, which a
 * subclass of AbsAnimationClassSettingReceiver can answer by registering the animation. Each
 * engine registers itself as the handler's EngineInterface and listens to the
 * livewallpapersettings preferences until it is destroyed, loading the background once at
 * construction and again on every change.
 */
package com.obretia.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.obretia.controller.HandleWallpaper;

public class CustomWallpaperService extends WallpaperService {
    
	public static final String SHARED_PREFS_NAME = "livewallpapersettings";
    public static final String WP_ACTION = "com.wpl.init.action.tuilipbuterfly";
    
    /**
     * One handler per service, shared by every engine it creates, so its surface size, background
     * and pending frames follow whichever engine called last.
     */
    HandleWallpaper mHandleWallpaper;
    
    public CustomWallpaperService(){
    	mHandleWallpaper = new HandleWallpaper();
    }
    
    @Override
    public void onCreate() {
    	// The handler takes the shared animation holder before the broadcast asks a receiver to
    	// fill it.
    	super.onCreate();
    	mHandleWallpaper.onWallpaperServiceCreated( getApplicationContext() );
    	sendBroadcast( new Intent(CustomWallpaperService.WP_ACTION));
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Recycles the background and clears the animation holder after the framework's own
    	// teardown.
    	mHandleWallpaper.onWallpaperServiceDestroyed();
    }
    
    @Override
    public Engine onCreateEngine() {
        return new CustomWallpaperEngine();
    }

    public class CustomWallpaperEngine extends Engine implements
            HandleWallpaper.EngineInterface, SharedPreferences.OnSharedPreferenceChangeListener {

        private final SharedPreferences mPreferences;
        
        private CustomWallpaperEngine(){
        	super();
        	// This engine is registered before the preference load below because that load ends in
        	// drawFrame, which reads the engine's surface holder.
        	mHandleWallpaper.onInitialization(this);
        	// Register Shared Preferences
    		mPreferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    		mPreferences.registerOnSharedPreferenceChangeListener(this);
    		// A null key works because the handler ignores the key and reloads the background on
    		// every call.
    		onSharedPreferenceChanged( mPreferences , null );
        }
        
        @Override
        public void onCreate( SurfaceHolder surfaceHolder ) {
        	super.onCreate(surfaceHolder);
        	// Wallpaper engines get no touch events by default, so without this onTouchEvent is
        	// never called.
        	setTouchEventsEnabled(true);
        	mHandleWallpaper.onEngineCreated( getApplicationContext() , surfaceHolder );
        }
        
        @Override
        public void onDestroy() {
        	super.onDestroy();
        	mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        	mHandleWallpaper.onEngineDestroyed();
        }
        
	   	@Override
    	public void onSurfaceCreated( SurfaceHolder holder) {
    		super.onSurfaceCreated(holder);
    		mHandleWallpaper.onSurfaceCreated( getApplicationContext() , holder );
    	}
	   	
    	@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
    		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    		mHandleWallpaper.onOffsetsChanged( getApplicationContext() , xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset );
		}
    	
        @Override
    	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mHandleWallpaper.onSurfaceChanged( getApplicationContext() , holder, format, width, height );
		}
        
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
        	super.onSurfaceDestroyed(holder);
    		mHandleWallpaper.onSurfaceDestroyed( getApplicationContext(), holder );
        }
        
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mHandleWallpaper.onVisibilityChanged( getApplicationContext() , visible );
        }
        
        @Override
        public void onTouchEvent(MotionEvent event) {
        	super.onTouchEvent(event);
        	// Re-registers this engine on every touch so the shared handler draws to the engine
        	// being touched.
        	mHandleWallpaper.onInitialization(this);
        	mHandleWallpaper.onTouchEvent(getApplicationContext(), event);
        }

        @Override
        public SurfaceHolder getWPSurfaceHolder(){
        	return getSurfaceHolder();
        }
        
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			mHandleWallpaper.onSharedPreferenceChanged( getApplicationContext() , sharedPreferences, key);
		}
		
		@Override
		public Context getAppContext() {
			return getApplicationContext();
		}

		@Override
		public boolean isWallpaperVisiable() {
			// Returns the framework's visibility, which drawFrame uses to choose between the 40 ms
			// and one-hour repost.
			return isVisible();
		}
        
    }
    
    /**
     * Callbacks HandleWallpaper receives; each mirrors a service or engine callback, with the
     * application context added.
     */
    public interface WallpaperServiceInterface{
    	void onWallpaperServiceCreated( Context context );
    	void onWallpaperServiceDestroyed();
    	void onInitialization( HandleWallpaper.EngineInterface engineInterface );
    	void onEngineCreated( Context context , SurfaceHolder surfaceHolder );
    	void onEngineDestroyed();
    	void onOffsetsChanged(Context context , float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset);
    	void onSurfaceCreated( Context context , SurfaceHolder holder );
    	void onSurfaceChanged( Context context , SurfaceHolder surfaceHolder, int format, int width, int height);
    	void onSurfaceDestroyed( Context context, SurfaceHolder surfaceHolder );
    	void onVisibilityChanged( Context context , boolean visible);
    	void onTouchEvent( Context context , MotionEvent event );
    	void onSharedPreferenceChanged( Context context , SharedPreferences sharedPreferences,String key);
    }
   
}
