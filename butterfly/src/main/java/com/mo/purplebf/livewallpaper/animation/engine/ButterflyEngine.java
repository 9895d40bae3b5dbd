/*
 * Runs a butterfly animation: each touch adds up to four sprites at the touch point, and each one
 * flies off in a shuffled direction. initialize reads the screen size and fills a static bitmap
 * cache keyed by drawable id. advance then picks each sprite's wing state, steps a frame counter
 * shared by all sprites, moves the sprites and drops one that leaves the screen. render draws each
 * sprite with the bitmap for its wing state at the shared frame index. pendingSpawns and the
 * animating flag track the spawned sprites that are still on screen.
 */
package com.mo.purplebf.livewallpaper.animation.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import clouds.blusky.freshleaves.birds.ladybugs.butterfly.wallpaper.R;

import com.mo.purplebf.livewallpaper.animation.sprite.Coordinates;
import com.mo.purplebf.livewallpaper.animation.sprite.Speed;
import com.mo.purplebf.livewallpaper.animation.sprite.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is where the animation happens. The instructions to draw the animation are given here.
 *
 */
public final class ButterflyEngine {

	public static boolean stopped = false;

	/**
	 * Static, so every engine shares it; loadBitmaps clears it and fills it again, and render and
	 * spawnSprite look bitmaps up in it by resource id.
	 */
	private static final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
	private final ArrayList<Sprite> sprites = new ArrayList<>();
	/**
	 * The length of this array, six, is where the shared frameIndex wraps, and that index is used
	 * for all four frame arrays.
	 */
	int[] idleFrames = new int[] { 
	R.drawable.butterfly_sm1,             //  idleFrames[0]
	 R.drawable.butterfly_sm2,           //  idleFrames[1]
	 R.drawable.butterfly_sm3,              //  idleFrames[2]
	 R.drawable.butterfly_sm8,         //  idleFrames[3]
	 R.drawable.butterfly_sm9,              //  idleFrames[4]
	 R.drawable.butterfly_sm10              //  idleFrames[5]
	};																		
	int[] flapFrames = new int[] {                                                       //flapFrames[0]-flapFrames[5]
			 R.drawable.butterfly_sm1d,									 //  flapFrames[0]
			 R.drawable.butterfly_sm2d,									 //  flapFrames[1]
			 R.drawable.butterfly_sm3d,										 //  flapFrames[2]
			 R.drawable.butterfly_sm8d,										 //  flapFrames[3]
			 R.drawable.butterfly_sm9d,										 //  flapFrames[4]
			 R.drawable.butterfly_sm10d, 									//  flapFrames[5]
			};				
	/**
	 * Has seven entries, but frameIndex wraps at six, so render reads only entries 0 to 5.
	 */
	int[] glideFrames = new int[] {                      //glideFrames[0]-glideFrames[6] 
			  R.drawable.butterfly_sm1d,                //0
			  R.drawable.butterfly_sm2d,                //1
			  R.drawable.butterfly_sm4dr,               //2
			  R.drawable.butterfly_sm5dr,              //3
			  R.drawable.butterfly_sm7dr,               //4
			  R.drawable.butterfly_sm5dr,              //5
			  R.drawable.butterfly_sm7dr,               //6
			  };	
	int[] restFrames = new int[] { 					//restFrames[0]-restFrames[6] 
			  R.drawable.butterfly_sm4tr,                 //0
			  R.drawable.butterfly_sm5tr,                 //1
			  R.drawable.butterfly_sm6tr,                 //2
			  R.drawable.butterfly_sm7tr,                 //3
			  R.drawable.butterfly_sm5tr,                 //4
			  R.drawable.butterfly_sm6tr,                 //5
			  R.drawable.butterfly_sm7tr,                 //6
			  };
		
	/**
	 * Holds the values -5 to 6, which onTouch shuffles and hands out as dx and dy pairs.
	 */
	Vector<Integer> randomOffsets = new Vector<>();
	AtomicBoolean animating = new AtomicBoolean(false);

	int scaledWidth = 64;
	int scaledHeight = 64;

	int frameIndex = 0;
	/**
	 * These values are stored in Coordinates.wingState, and render switches on them to choose a
	 * frame array.
	 */
	final int stateIdle = 0, stateFlapping = 1, stateGliding = 2, stateResting = 3;
	final int frameCount = 6;
	/**
	 * frameIndex moves on once every framesPerStep calls to advance, so each frame shows for two
	 * ticks.
	 */
	int framesPerStep = 2, stepCounter = 0;

	int screenHeight = 800, centerX, centerY;
	int screenWidth = 480;
	int pendingSpawns = 0;

	
	public ButterflyEngine() {
		Log.d("h", "==ButterflyObject===" + " construct");
	}

	

	/**
	 * Takes the sprite's size from the current idle frame, so loadBitmaps must have run first.
	 * Type and speed are set before the sprite joins the list, because advance calls getType on
	 * every sprite.
	 */
	private void spawnSprite(String type, int dx, int dy, int x, int y) {

		Sprite sprite = new Sprite(bitmapCache.get(idleFrames[frameIndex]));
		sprite.setType(type);
		sprite.getSpeed().setDx(dx);
		sprite.getSpeed().setDy(dy);
		sprite.getCoordinates().setX(x);		
		sprite.getCoordinates().setY(y);  
		sprites.add(sprite);
	}

	/**
	 * Scales every frame to a scaledWidth square, 64 by 64. Ids that appear in more than one array
	 * are decoded again and replace the earlier entry.
	 */
	private void loadBitmaps(Context ctxt) {
		bitmapCache.clear();
				
		// all frames are scaled to a square of scaledWidth
		for (int frameId : idleFrames ) {			
			Bitmap bitmap = BitmapFactory.decodeResource(ctxt.getResources(), frameId);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledWidth, true);
			bitmapCache.put(frameId, bitmap);
		}
		for (int frameId : flapFrames) {
			Bitmap bitmap = BitmapFactory.decodeResource(ctxt.getResources(), frameId);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledWidth, true);
			bitmapCache.put(frameId, bitmap);
		}
		for (int frameId : glideFrames) {
			Bitmap bitmap = BitmapFactory.decodeResource(ctxt.getResources(), frameId);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledWidth, true);
			bitmapCache.put(frameId, bitmap);
		}
		for (int frameId : restFrames) {
			Bitmap bitmap = BitmapFactory.decodeResource(ctxt.getResources(), frameId);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledWidth, true);
			bitmapCache.put(frameId, bitmap);
		}
        
	}

	


	/**
	 * Holds this engine's monitor for the whole pass, which sets states, advances the frame and
	 * moves sprites.
	 */
	public final synchronized void advance() {
		// Decide which state the butterfly should be in on screen - flap, glide or rest..
		int i = 0;
		for (i = 0; i < sprites.size(); i++) {
			Sprite spriteAt = sprites.get(i);
			Speed sp = spriteAt.getSpeed();
			Coordinates c = spriteAt.getCoordinates();
			int targetX, targetY;
			// Sprites of type "m" head for the last touch point; the others head for the screen
			// edge their speed points at, for example dx 3 and dy -2 give a target of
			// (screenWidth, 0).
			if (sprites.get(i).getType().equalsIgnoreCase("m")) {
				targetX = centerX;
				targetY = centerY;
			} else {			
				targetX = sp.getDx() > 0 ? screenWidth : 0;
				targetY = sp.getDy() > 0 ? screenHeight : 0;				
			}

			int directionState = -1;
			int verticalState = -1;
			// A 10-pixel dead zone around the target leaves a state at -1, so a sprite that close
			// keeps its previous wing state.
			if (c.getX() < targetX - 10) {
			    directionState =2;
			} else if (c.getX() > targetX + 10) {
			    directionState = 0;
			}
			if (c.getY() < targetY - 10) {
			    verticalState = 1;
			} else if (c.getY() > targetY + 10) {
			    verticalState = 3;
			    c.wingState = stateIdle;
			}
			// The target is right of the sprite when directionState is 2 and left when it is 0,
			// and below the sprite when verticalState is 1. Example: x 100, y 50 and target (480,
			// 800) give 2 and 1, so the sprite glides. A target to the right that is not below
			// gives rest, and a target to the left gives flap if it is below and idle otherwise.
			if (directionState == 0) {
		          if (verticalState == 1)
					c.wingState = stateFlapping;
				 else
				 c.wingState = stateIdle;
			} else if (directionState == 2) {
				 if (verticalState == 1)
					c.wingState = stateGliding;
				 else
				 c.wingState = stateResting;
			    
			}
		}
		// previous code written is to set the state the butterfly should be in depending
		// on where it is, and where the moveTo / center of screen is
		stepCounter++;
		// With framesPerStep 2, frameIndex runs 0,0,1,1 and so on up to 5,5, then back to 0.
		if (stepCounter >= framesPerStep) {
			stepCounter = 0;
			frameIndex++;
			if (frameIndex == idleFrames.length ) {
				frameIndex = 0;
			} 
			
		}

		// Update position and speed etc
		Sprite s;
		for (Iterator<Sprite> it = sprites.iterator(); it.hasNext();) {
			s = it.next();
			Coordinates c = s.getCoordinates();
			Speed sp = s.getSpeed();
			c.setX(c.getX() + sp.getDx());
			c.setY(c.getY() + sp.getDy());

			// Work out if butterfly is off Screen
			boolean offscreen = c.getY() + s.getBitmap().getHeight() < 0 ? true : false;
			offscreen = c.getY() + s.getBitmap().getHeight() > screenHeight ? true : offscreen;
			offscreen = c.getX() < 0 ? true : offscreen;
			offscreen = c.getX() + s.getBitmap().getWidth() > screenWidth ? true : offscreen;

			// At most one sprite leaves per call, and the loop breaks right after the removal
			// because the iterator would throw on its next step after the list changed. Each
			// removal counts one pending spawn down, and at zero or below it clears the animating
			// flag.
			if (offscreen && (!s.getType().equalsIgnoreCase("m"))) {
				sprites.remove(s);
				sprites.trimToSize();
				pendingSpawns--;			
				if (pendingSpawns <= 0) {
					Log.d("t", "for brk==");
					animating.set(false);
				}
				break;
			}
		}
	}

	/**
	 * Must run before render and onTouch: it sets the screen size and centre, clears the sprites
	 * and fills the bitmap cache.
	 */
	public final void initialize(Context ctxt) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenWidth = wm.getDefaultDisplay().getWidth();
		//create random values set
		for (int item = -5; item < 7; item++) {
			Log.d("h", "===item = " + item);
			randomOffsets.add(item);
		}
		ButterflyEngine.stopped = false;
		sprites.clear();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		loadBitmaps(ctxt);
	}

	/**
	 * Every sprite is drawn from the frame array for its wing state, at the same frameIndex. An
	 * exception is printed and ends the rest of that frame's drawing.
	 */
	public final void render(Canvas c) {
		try {
			c.drawColor(Color.TRANSPARENT);
			Sprite sp;
			for (Iterator<Sprite> it = sprites.iterator(); it.hasNext();) {
				sp = it.next();
				Coordinates coo = sp.getCoordinates();
				int bitmapId = 0;
				switch (sp.getCoordinates().wingState) {
				case stateIdle:
					bitmapId = idleFrames[frameIndex];
					break;
				case stateFlapping:					
					bitmapId = flapFrames[frameIndex];
					break;
				case stateGliding:					
					bitmapId = glideFrames[frameIndex];		
					break;
				case stateResting:					
					bitmapId = restFrames[frameIndex];
					break;
				}
					c.drawBitmap(bitmapCache.get(bitmapId), coo.getX(), coo.getY(), null);				


			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * First speeds up every existing sprite, then spawns a burst at the touch point and makes that
	 * point the new target for "m" sprites.
	 */
	public final void onTouch(MotionEvent event) {
		//update the speed of existing butterflies
		Sprite s;
		for (Iterator<Sprite> it = sprites.iterator(); it.hasNext();) {
			s = it.next();
			int x = s.getSpeed().getDx();			
			final int d = 5;
			// Adds 5 to the size of each speed component and keeps its sign, so -3 becomes -8;
			// zero counts as positive and becomes 5.
			if (x >= 0) {
				x = x + d;
			} else if (x < 0) {
				x = x - d;
			}
			s.getSpeed().setDx(x);

				int y = s.getSpeed().getDy();
				if (y >= 0) {
					y = y + d;
				} else if (y < 0) {
					y = y - d;
				}
				s.getSpeed().setDy(y);			
		}

		// The cap is checked before the four sprites are added, so 99 sprites can grow to 103.
		if (sprites.size() < 100) {
			 // After the shuffle, the first eight values give four distinct dx and dy pairs
			 // between -5 and 6.
			 Collections.shuffle(randomOffsets);

			spawnSprite("s", randomOffsets.get(0), randomOffsets.get(1), (int) event.getX(),  (int) event.getY());
			Log.d("h", "1. ===sepedX = " + randomOffsets.get(0) + "  ===sepedY = " + randomOffsets.get(1));

			spawnSprite("s", randomOffsets.get(2), randomOffsets.get(3), (int) event.getX(),  (int) event.getY());
			Log.d("h", "2. ===sepedX = " + randomOffsets.get(2) + "  ===sepedY = " + randomOffsets.get(3));

			spawnSprite("s", randomOffsets.get(4), randomOffsets.get(5), (int) event.getX(),  (int) event.getY());
			Log.d("h", "3. ===sepedX = " + randomOffsets.get(4) + "  ===sepedY = " + randomOffsets.get(5));

			spawnSprite("s", randomOffsets.get(6), randomOffsets.get(7), (int) event.getX(),  (int) event.getY());
			Log.d("h", "4. ===sepedX = " + randomOffsets.get(6) + "  ===sepedY = " + randomOffsets.get(7));

			pendingSpawns += 4;
			animating.set(true);
		}
		centerX = (int) event.getX();
		centerY = (int) event.getY();

	}

	/*
	 * The following methods are needed to help the view stop animating once complete.
	 */
	public final void clearSprites() {
		sprites.clear();
	}

	public final int countSprites() {
		return sprites.size();
	}

	/**
	 * When the list is empty it also sets pendingSpawns back to zero, so the next burst counts
	 * from four.
	 */
	public final boolean isAnimationComplete() {
		if (sprites.size() == 0) {
			pendingSpawns = 0;
			Log.d("hc", "==isAnimationComplete===" + " true");
			return true;
		} else {
			Log.d("hc", "==isAnimationComplete===" + " false");
			return false;
		}
	}

}
