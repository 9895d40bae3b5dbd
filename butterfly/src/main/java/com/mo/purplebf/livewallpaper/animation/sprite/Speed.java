/*
 * Holds a sprite's movement per tick in pixels, which advance adds to its position and onTouch
 * makes larger. Both parts start at 1.
 */
package com.mo.purplebf.livewallpaper.animation.sprite;

/**
 * Speed of a sprite
 * 
 *
 */
public final class Speed{
  private int dx;
  private int dy;
  
  /**
   * A link back to the sprite that owns this speed.
   */
  final Sprite sprite;
  
  public Speed(Sprite s) {
	  this.sprite = s;
	  this.dx = 1;
	  this.dy = 1;
  }

  public final int getDx() {
	return dx;
  }

  public final void setDx(int dx) {
	this.dx = dx;
  }

  public final int getDy() {
	return dy;
  }

  public final void setDy(int dy) {
	this.dy = dy;
  }

  @Override
  public final String toString(){
	return "Speed: x: " + this.dx + " | y: " + this.dy;  
  }
}
