/*
 * Keeps one lazily created, process-wide holder for the current WallpaperAnimation;
 * setAnimationClass initializes the animation with a context as it stores it, and clean drops both
 * the animation and the holder, so getInstance then builds a new one.
 */
package com.obretia.controller;

import android.content.Context;

import com.obretia.controller.animation.WallpaperAnimation;

public class AnimationClassInterface {
	WallpaperAnimation claz;
	static AnimationClassInterface instance = null;
	
	private AnimationClassInterface(){
		
	}
	
	public static AnimationClassInterface getInstance(){
		
		if(instance == null){
			instance = new AnimationClassInterface();
		}
		return instance;
	}
	
	public void setAnimationClass(Context context, WallpaperAnimation claz) {
		this.claz = claz;
		this.claz.initialize(context);
	}

	public WallpaperAnimation getAnimationClassInstance() {
		return this.claz;
	}
	
	public void clean(){
		this.claz = null;
		instance = null;
	}
}
