/*
 * Adapts the engine to the Animation callbacks by handing each call to one ButterflyEngine. Call
 * attach first, because it measures the screen and loads the bitmaps. After that, advance,
 * drawFrame and onTouch move, draw and spawn butterflies, and isFinished and reset read or clear
 * the engine's sprite list.
 */
package com.mo.purplebf.livewallpaper.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.mo.purplebf.livewallpaper.animation.engine.ButterflyEngine;
import com.obretia.render.animation.Animation;

/**
 * 
 * Animation for Butterfly
 * 
 *
 */

public final class ButterflyWallpaper implements Animation {

	static int count = 0;
	ButterflyEngine engine = new ButterflyEngine();

	@Override
	public final void attach(Context ctxt) {
		engine.initialize(ctxt);
	}

	@Override
	public final void drawFrame(Canvas c) {
		engine.render(c);
	}

	@Override
	public final void onTouch(MotionEvent event) {
		engine.onTouch(event);
	}

	@Override
	public final boolean isFinished() {
		// Logs the live sprite count, then reports finished once the engine's sprite list is
		// empty.
		Log.d("hc",
				( "===size  === "
						+ engine.countSprites()));
		return engine.isAnimationComplete();
	}

	@Override
	public final void advance() {
		engine.advance();
	}

	@Override
	public final void reset() {
		// Empties only the sprite list; the bitmap cache, the pending spawn count and the touch
		// centre stay as they are.
		engine.clearSprites();
	}

}
