/*
 * Contract for an animation drawn over the wallpaper background: HandleWallpaper calls
 * updatePreLogic, animate and updatePostLogic in that order each frame, and the isNeedToDrawOn
 * methods decide whether a touch redraws at once.
 */
package com.obretia.controller.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

public interface WallpaperAnimation {
	void initialize( Context context );
	void animate(Canvas c);
	boolean isAnimateComplete();
	void onTouchActionUp( Context context , MotionEvent event );
	void onTouchActionDown( Context context , MotionEvent event );
	void onTouchActionMove( Context context , MotionEvent event );
	boolean isNeedToDrawOnMove();
	boolean isNeedToDrawOnUp();
	boolean isNeedToDrawOnDown();
	void updatePreLogic();
	void updatePostLogic();
	void clean();
}
