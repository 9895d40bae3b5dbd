/*
 * Wallpaper service that owns one WallpaperRenderer shared by all its engines. On creation it
 * first fetches the animation manager, then broadcasts a fixed action so a receiver can install
 * the animation. On destroy the renderer frees the bitmap and the animation.
 */
package com.obretia.service;

import android.content.Intent;
import android.service.wallpaper.WallpaperService;

import com.obretia.render.WallpaperRenderer;

public class CustomWallpaperService extends WallpaperService {

	WallpaperRenderer renderer = new WallpaperRenderer();
	
	@Override
	public void onCreate() {
		super.onCreate();
		renderer.onServiceCreated();
		sendBroadcast(new Intent("com.wpl.init.action.tuilipbuterfly"));
	}
	
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		renderer.destroy();
		
	}

}
