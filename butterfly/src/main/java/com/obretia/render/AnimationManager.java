/*
 * Holds the one current Animation. The broadcast receiver sets it and the renderer reads it for
 * every frame and touch. getInstance creates the holder lazily on first use.
 */
package com.obretia.render;

import android.content.Context;

import com.obretia.render.animation.Animation;

public final class AnimationManager {

	static AnimationManager instance = null;
	private AnimationManager () {
		
	}
	
	public static AnimationManager getInstance() {
		if (instance == null) {
			instance = new AnimationManager();
		}
		return instance;
	}
	
	Animation animation;
	
	public final void setAnimation(Context cxt, final Animation newAnimation) {
		animation = newAnimation;
		animation.attach(cxt);
	}

	public final Animation getAnimation() {
		return animation;
	}
	
	/**
	 * Clearing instance as well means the next getInstance call builds a new, empty manager.
	 */
	public final void release() {
		animation = null;
		instance = null;
	}
	
}
