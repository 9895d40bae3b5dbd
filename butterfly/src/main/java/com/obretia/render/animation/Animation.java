/*
 * Contract the renderer drives: attach once, then advance and drawFrame per frame, onTouch on
 * press, reset on surface loss.
 */
package com.obretia.render.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

public interface Animation {

	void	attach(final Context context);
	void	advance();		
	boolean isFinished();
	
	void	onTouch(final MotionEvent touch);
	void	drawFrame(final Canvas canvas);
	
	void 	reset();

}
