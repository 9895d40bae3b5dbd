/*
 * The butterfly wallpaper's jobs, through the real service, receiver, engine and renderer as the
 * app joins them, on the host stand-in in stubs/.
 */
package com.mo.purplebf.livewallpaper.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.mo.purplebf.livewallpaper.animation.engine.ButterflyEngine;
import com.mo.purplebf.livewallpaper.animation.sprite.Sprite;
import com.obretia.render.AnimationManager;
import com.obretia.render.WallpaperRenderer;
import com.obretia.render.animation.Animation;
import com.obretia.service.CustomWallpaperService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import wallpaperhost.WallpaperHost;

/**
 * Runs each case in Robolectric at 480x800 dp, the same size the host surface is given below, so
 * the cropped background and the sprite positions checked here line up with what the engine draws
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ButterflyWallpaperTest {

	// Colours of bg.jpg's ground and sun, and of the idle frames.
	static final int SKY = 0xFF9FD4F0, SUN = 0xFFF2D23C, IDLE = 0xFF1E5AC8;
	/**
	 * One hour in milliseconds, the delay the cases wait out to show that a frame deferred that
	 * long does arrive, or that no frame is pending at all.
	 */
	static final long HOUR = 3600000;

	/**
	 * Kept so a case can destroy the service later; the setup only creates it.
	 */
	ServiceController<CustomWallpaperService> controller;
	WallpaperHost host;

	@Before
	public void start() {
		// Creating the service runs its onCreate, whose broadcast installs the butterfly animation
		// in the AnimationManager singleton before any engine exists.
		controller = Robolectric.buildService(CustomWallpaperService.class).create();
		// The host receives the service's engine and a 480x800 surface, so host.bitmap holds
		// whatever the engine drew last.
		host = new WallpaperHost(controller.get().onCreateEngine(), 480, 800);
	}

	@Test
	public void serviceStartInstallsAttachedButterflies() {
		// Takes the animation straight from the manager and drives it without any engine, to check
		// what the broadcast installed.
		Animation animation = AnimationManager.getInstance().getAnimation();
		assertTrue(animation instanceof ButterflyWallpaper);
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// A press at (100, 200) with down time, event time and meta state all 0.
		MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
		animation.onTouch(press);
		animation.drawFrame(new Canvas(frame));
		assertEquals(4, ((ButterflyWallpaper) animation).engine.countSprites());
		// The 48 px placeholder's oval ends at x 44; scaled to 64 it reaches past x 54.
		assertColor(IDLE, frame.getPixel(100 + 54, 200 + 32));
		// A new ARGB_8888 bitmap starts all zero, so a 0 at x 162 means no sprite pixel reached
		// it; 44 * 64 / 48 is about 58.7, which puts x 154 inside the scaled oval and x 162
		// outside it.
		assertEquals(0, frame.getPixel(100 + 62, 200 + 32));
	}

	@Test
	public void engineDrawsTheBackgroundCentreCroppedAndReloadsOnAnyPreferenceChange() {
		// The sun, a third of bg.jpg's width, fills the width of the tall surface once cropped.
		assertColor(SUN, host.bitmap.getPixel(240, 400));
		// Finding the sun at x 40, near the left edge, shows the image was scaled to fill the
		// height and cropped at the sides rather than fitted inside the surface.
		assertColor(SUN, host.bitmap.getPixel(40, 400));
		assertColor(SKY, host.bitmap.getPixel(240, 100));
		// With the surface blacked out first, the sun can only come back through a redraw caused
		// by the preference write.
		host.bitmap.eraseColor(Color.BLACK);
		// The key and value are arbitrary, since any change is enough to reload.
		controller.get().getSharedPreferences("livewallpapersettings", Context.MODE_PRIVATE).edit().putInt("any", 1).commit();
		assertColor(SUN, host.bitmap.getPixel(40, 400));
	}

	@Test
	public void missingBackgroundEndsInIllegalStateException() {
		// The system's assets hold no background image, so the load has nothing to open.
		Context withoutBackground = new ContextWrapper(controller.get()) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		// A fresh renderer loads against this context, which leaves the service's own renderer
		// untouched.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> new WallpaperRenderer().loadBackground(withoutBackground));
		assertEquals("Could not find background image", e.getMessage());
	}

	@Test
	public void pressSpawnsFourAtThePointAndSpeedsUpTheOthers() {
		host.touch(MotionEvent.ACTION_DOWN, 100, 200);
		// Copied, because the reflected list is the engine's live one and the second press adds to
		// it.
		List<Sprite> first = new ArrayList<>(sprites());
		assertEquals(4, first.size());
		// The first four sprites' speeds, with dx at index 2i and dy at 2i+1.
		int[] speeds = new int[8];
		for (int i = 0; i < 4; i++) {
			Sprite s = first.get(i);
			// The press draws at once, which moves each sprite one step from the point.
			assertEquals(100 + s.getSpeed().getDx(), s.getCoordinates().getX());
			assertEquals(200 + s.getSpeed().getDy(), s.getCoordinates().getY());
			speeds[2 * i] = s.getSpeed().getDx();
			speeds[2 * i + 1] = s.getSpeed().getDy();
		}
		host.touch(MotionEvent.ACTION_DOWN, 300, 500);
		assertEquals(8, sprites().size());
		for (int i = 0; i < 4; i++) {
			// Each component moves 5 further from zero, and 0 counts as positive: dx -3 becomes
			// -8, dx 0 becomes 5.
			assertEquals(speeds[2 * i] >= 0 ? speeds[2 * i] + 5 : speeds[2 * i] - 5, first.get(i).getSpeed().getDx());
			assertEquals(speeds[2 * i + 1] >= 0 ? speeds[2 * i + 1] + 5 : speeds[2 * i + 1] - 5, first.get(i).getSpeed().getDy());
		}
		// Neither move nor up changes posts, so neither one adds sprites or triggers a draw.
		int posts = host.posts;
		host.touch(MotionEvent.ACTION_MOVE, 10, 10);
		host.touch(MotionEvent.ACTION_UP, 10, 10);
		assertEquals(8, sprites().size());
		assertEquals(posts, host.posts);
	}

	@Test
	public void eachFrameAdvancesAndPaintsTheSpritesAndTheNextComesIn40ms() {
		host.show(true);
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		Sprite sprite = sprites().get(0);
		int x = sprite.getCoordinates().getX();
		int posts = host.posts;
		// After 39 ms there is no new draw; the 40th ms brings exactly one, which moves the sprite
		// by one speed step.
		host.idle(39);
		assertEquals(posts, host.posts);
		host.idle(1);
		assertEquals(posts + 1, host.posts);
		assertEquals(x + sprite.getSpeed().getDx(), sprite.getCoordinates().getX());
		// Samples the centre of the 64 px sprite, 32 px in from its top-left coordinate; a green
		// channel more than 40 away from the sun's shows that the sprite was painted over the
		// background.
		int painted = host.bitmap.getPixel(sprite.getCoordinates().getX() + 32, sprite.getCoordinates().getY() + 32);
		assertTrue(Math.abs(Color.green(painted) - Color.green(SUN)) > 40);
	}

	@Test
	public void nextFrameWaitsAnHourWhenFinishedOrHiddenAndNeverWithoutAnimation() {
		// With no press there are no sprites and the animation counts as finished, so ten frames
		// post nothing and the next draw waits a full hour.
		host.show(true);
		int posts = host.posts;
		host.frames(10);
		assertEquals(posts, host.posts);
		host.idle(HOUR);
		assertEquals(posts + 1, host.posts);

		// Being hidden also gives the one-hour delay, even while sprites are running.
		host.show(false);
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		posts = host.posts;
		host.frames(10);
		assertEquals(posts, host.posts);
		host.idle(HOUR);
		assertEquals(posts + 1, host.posts);

		// Once the animation is released, no draw comes even after two hours.
		AnimationManager.getInstance().release();
		host.show(true);
		posts = host.posts;
		host.idle(2 * HOUR);
		assertEquals(posts, host.posts);
	}

	@Test
	public void showingDrawsAtOnceAndHidingCancelsThePendingFrame() {
		host.show(true);
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		// The press leaves a frame pending 40 ms ahead; hiding has to cancel it, because two idle
		// hours then bring no draw.
		int posts = host.posts;
		host.show(false);
		host.idle(2 * HOUR);
		assertEquals(posts, host.posts);
		host.show(true);
		assertEquals(posts + 1, host.posts);
		host.frames(1);
		assertEquals(posts + 2, host.posts);
	}

	@Test
	public void surfaceLossResetsTheAnimationAndServiceDestroyReleasesAll() throws Exception {
		host.show(true);
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		// The engine is taken before the surface ends, so its sprites can still be counted
		// afterwards.
		ButterflyEngine butterflies = ((ButterflyWallpaper) AnimationManager.getInstance().getAnimation()).engine;
		host.end();
		assertEquals(0, butterflies.countSprites());
		int posts = host.posts;
		host.idle(2 * HOUR);
		assertEquals(posts, host.posts);

		// Destroy clears the manager's animation and recycles the renderer's background, which is
		// read through its renderer and background fields.
		controller.destroy();
		assertNull(AnimationManager.getInstance().getAnimation());
		assertTrue(((Bitmap) field(field(controller.get(), "renderer"), "background")).isRecycled());
	}

	/**
	 * Allows each RGB channel to be up to 11 off and requires full opacity, which absorbs the
	 * small colour shifts from decoding and scaling bg.jpg.
	 */
	static void assertColor(int expected, int actual) {
		assertTrue(String.format("expected %08x, got %08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12 && Color.alpha(actual) == 255);
	}

	@SuppressWarnings("unchecked")
	static List<Sprite> sprites() {
		// Returns the engine's live private list, so later changes in the engine appear in it.
		return (List<Sprite>) field(((ButterflyWallpaper) AnimationManager.getInstance().getAnimation()).engine, "sprites");
	}

	/**
	 * Finds only fields declared on the owner's own class, not inherited ones, and rethrows any
	 * reflection failure unchecked so callers need no throws clause.
	 */
	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
