/*
 * A Runnable posted to the renderer's Handler that calls draw() once for each scheduled frame.
 */
package com.obretia.render;

final class RedrawTask implements Runnable {

	final WallpaperRenderer renderer;
	
	RedrawTask(WallpaperRenderer wr) {
		renderer = wr;
	}

	public final void run() {
		renderer.draw();
	}

}
