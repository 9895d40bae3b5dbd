/*
 * Groups one butterfly's position, speed, type and starting bitmap. Its Coordinates and Speed
 * objects are made in the constructor and never replaced.
 */
package com.mo.purplebf.livewallpaper.animation.sprite;

import android.graphics.Bitmap;

/**
 * Animatable component of the animation
 *
 */
public final class Sprite {

  // The bitmap used to draw the sprite
  private Bitmap  bitmap;  
  /**
   * Shared with callers, so changes made through getCoordinates or getSpeed act on the sprite
   * directly.
   */
  private final Coordinates coordinates; 
  private final Speed speed;   
  private int  age = 0;  
  /**
   * Stays null until setType is called; advance compares it to "m" to choose how the sprite moves.
   */
  private String type;

  public Sprite(Bitmap bmp) {
    bitmap = bmp;     
    coordinates = new Coordinates(this);
    speed = new Speed(this);  
  }
 
  /**
   * advance uses only this bitmap's size, to test the sprite against the screen edges, while
   * render draws the bitmap for the current frame.
   */
  public final Bitmap getBitmap() {
    return bitmap;
  }

public final void setType(String type) {
		this.type = type;
	}

public final Coordinates getCoordinates() {
	return coordinates;
}

public final Speed getSpeed() {
	return speed;
}

public final String getType() {
	return type;
}
  
}
