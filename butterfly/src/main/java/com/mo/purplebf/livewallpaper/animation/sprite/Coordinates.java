/*
 * Holds a sprite's pixel position and the wing state that advance writes and render reads. The
 * position starts at (0, 0) and the wing state starts at idle.
 */
package com.mo.purplebf.livewallpaper.animation.sprite;

/**
 * Coordinates and methods on them
 * 
 */
public final class Coordinates{
	private int x;
	private int y;
	public int wingState;
	/**
	 * A link back to the sprite that owns these coordinates.
	 */
	final Sprite sprite;

	public Coordinates(Sprite sprite){
		this.sprite = sprite;
		this.x = 0;
		this.y = 0;
		this.wingState = 0;		//idle frames
	}

	public final int getX() {
		return x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getY() {
		return y;
	}

	public final void setY(int y) {
		this.y = y;
	}

	@Override
	public final String toString(){
		return "Coordinates: (" + x + "/" + y + ")";
	}

}
