/*
 * Gives the renderer the surface holder, context and visibility of the engine it draws for.
 */
package com.obretia.render;

import android.content.Context;
import android.view.SurfaceHolder;

public interface RenderHost {

	SurfaceHolder getSurfaceHolder();
	Context getContext();
	boolean isVisible();
	
}
