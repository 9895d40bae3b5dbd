/*
 * Adapts the WallpaperService engine callbacks to the shared renderer and serves as its
 * RenderHost. The constructor makes this engine the renderer's host, listens to a private
 * preference file until onDestroy and loads the background at once. Surface, visibility,
 * offset and touch callbacks call super first, then forward to the renderer, which redraws. All
 * engines of one service share a renderer, so the host is whichever engine was created or touched
 * last.
 */
package com.obretia.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.obretia.render.RenderHost;
import com.obretia.render.WallpaperRenderer;

public final class WallpaperEngine extends
		WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener, RenderHost {

	final CustomWallpaperService service;
	
	WallpaperEngine(CustomWallpaperService wallpaperService) {
		wallpaperService.super();
		service = wallpaperService;
		// Each new engine takes over as host, so drawing moves to its surface.
		service.renderer.setHost(this);
		settings = service.getSharedPreferences("livewallpapersettings", Context.MODE_PRIVATE);
		settings.registerOnSharedPreferenceChangeListener(this);
		// Called directly with a null key so the background loads before any preference has
		// changed.
		onSharedPreferenceChanged(settings, null);
	}

	private final SharedPreferences settings;
	
	@Override
	public final Context getContext() {
		return service.getApplicationContext();
	}
	
	@Override
	public final void onCreate(final SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Touch events must be enabled for onTouchEvent to be delivered.
		setTouchEventsEnabled(true);
		service.renderer.logEngineCreated();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		settings.unregisterOnSharedPreferenceChangeListener(this);
		service.renderer.releaseEngine();
		
	}
	
	@Override
	public final void onOffsetsChanged(final float xOffset, final float yOffset, final float xOffsetStep, final float yOffsetStep, final int xPixels,
			final int yPixels) {
		
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixels, yPixels);
		
		// Only the pixel offsets are passed on, and the renderer ignores them unless parallax is
		// on.
		service.renderer.setOffsets(xPixels, yPixels);
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// A change to any key, whatever it is, reloads and redraws the background.
		service.renderer.loadBackground(getContext());
	}
	
	@Override
	public final void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		super.onSurfaceChanged(holder, format, width, height);
		
		// The new size becomes the target of every later draw and triggers one now.
		service.renderer.setSurfaceSize(width, height);
	}
	
	@Override
	public final void onSurfaceCreated(final SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		
		service.renderer.logSurfaceCreated();
	}
	
	@Override
	public final void onSurfaceDestroyed(final SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		
		service.renderer.surfaceDestroyed();
	}
	
	@Override
	public final void onTouchEvent(final MotionEvent event) {
		
		super.onTouchEvent(event);
		
		// Reclaims the host role, so drawing goes to the surface that was touched.
		service.renderer.setHost(this);
		
		service.renderer.onTouch(event);
	}
	
	@Override
	public final void onVisibilityChanged(final boolean visible) {
		super.onVisibilityChanged(visible);
		
		// Becoming visible restarts the frame loop; becoming hidden cancels it.
		service.renderer.setVisible(visible);
	}

	
}
