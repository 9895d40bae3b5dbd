/*
 * The library's jobs, through its own service, engine and HandleWallpaper with the example's
 * animation, on the host stand-in in stubs/.
 */
package com.obretia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.obretia.controller.AnimationClassInterface;
import com.obretia.controller.HandleWallpaper;
import com.obretia.example.DotExample;
import com.obretia.example.DotExample.Dot;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import wallpaperhost.WallpaperHost;

/**
 * Runs at 480x800 dp to match the host surface below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CustomWallpaperServiceTest {

	// Colours of bg.jpg's ground and sun.
	static final int SKY = 0xFF9FD4F0, SUN = 0xFFF2D23C;
	static final long HOUR = 3600000;

	ServiceController<CustomWallpaperService> controller;
	WallpaperHost host;

	@Before
	public void start() {
		// The example's receiver is registered before the service is created, so the broadcast
		// from onCreate installs a Dot.
		controller = DotExample.startService();
		host = new WallpaperHost(controller.get().onCreateEngine(), 480, 800);
	}

	Dot dot() {
		// Whatever animation the singleton holds at the moment, cast to the example's Dot.
		return (Dot) AnimationClassInterface.getInstance().getAnimationClassInstance();
	}

	@Test
	public void serviceStartInstallsTheAppsAnimationInitialized() {
		// Dot sets its colour only in initialize, so a matching colour proves the installed
		// animation was initialized.
		assertEquals(DotExample.DOT_COLOR, dot().paint.getColor());
	}

	@Test
	public void engineDrawsTheBackgroundCentreCroppedAndReloadsOnAnyPreferenceChange() {
		// The sun, a third of bg.jpg's width, fills the width of the tall surface once cropped.
		assertColor(SUN, host.bitmap.getPixel(240, 400));
		assertColor(SUN, host.bitmap.getPixel(40, 400));
		assertColor(SKY, host.bitmap.getPixel(240, 100));
		host.bitmap.eraseColor(Color.BLACK);
		// Mode 0 is Context.MODE_PRIVATE; the key and value are arbitrary.
		controller.get().getSharedPreferences(CustomWallpaperService.SHARED_PREFS_NAME, 0).edit().putInt("any", 1).commit();
		assertColor(SUN, host.bitmap.getPixel(40, 400));
	}

	@Test
	public void missingBackgroundEndsInIllegalStateException() {
		Context withoutBackground = new ContextWrapper(controller.get()) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		IllegalStateException e = assertThrows(IllegalStateException.class,
				() -> new HandleWallpaper().onSharedPreferenceChanged(withoutBackground, null, null));
		assertEquals("Could not find background image", e.getMessage());
	}

	@Test
	public void eachFrameRunsTheAnimationOverTheBackground() {
		host.show(true);
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		host.frames(5);
		// Pressed at radius 10, grown by updatePreLogic before each of six draws.
		assertEquals(16, dot().radius, 0);
		// At radius 16, x 255 lies inside the dot and x 258 lies outside it.
		assertColor(DotExample.DOT_COLOR, host.bitmap.getPixel(240 + 15, 400));
		assertColor(SUN, host.bitmap.getPixel(240 + 18, 400));
	}

	@Test
	public void nextFrameComesIn40msWhileVisibleAndRunningElseInAnHour() {
		host.show(true);
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		int posts = host.posts;
		host.idle(39);
		assertEquals(posts, host.posts);
		host.idle(1);
		assertEquals(posts + 1, host.posts);

		// Lifting makes isAnimateComplete true, so ten frames post nothing and the next draw waits
		// an hour.
		host.touch(MotionEvent.ACTION_UP, 240, 400);
		posts = host.posts;
		host.frames(10);
		assertEquals(posts, host.posts);
		host.idle(HOUR);
		assertEquals(posts + 1, host.posts);

		// Being hidden while pressed gives the one-hour delay as well.
		host.show(false);
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		posts = host.posts;
		host.frames(10);
		assertEquals(posts, host.posts);
		host.idle(HOUR);
		assertEquals(posts + 1, host.posts);
	}

	@Test
	public void touchesReachTheAnimationAndRedrawWhenItAsks() {
		int posts = host.posts;
		// Dot asks for a draw on down, move and up, so each touch adds exactly one post.
		host.touch(MotionEvent.ACTION_DOWN, 100, 200);
		assertEquals(posts + 1, host.posts);
		assertColor(DotExample.DOT_COLOR, host.bitmap.getPixel(100, 200));
		host.touch(MotionEvent.ACTION_MOVE, 300, 500);
		assertEquals(posts + 2, host.posts);
		assertColor(DotExample.DOT_COLOR, host.bitmap.getPixel(300, 500));
		host.touch(MotionEvent.ACTION_UP, 300, 500);
		assertEquals(posts + 3, host.posts);
		assertTrue(dot().isAnimateComplete());
	}

	@Test
	public void touchesRedrawOnlyWhenTheAnimationAsksAndOtherActionsAreIgnored() {
		// A Dot that declines every touch-driven draw.
		Dot silent = new Dot() {
			@Override
			public boolean isNeedToDrawOnDown() {
				return false;
			}

			@Override
			public boolean isNeedToDrawOnMove() {
				return false;
			}

			@Override
			public boolean isNeedToDrawOnUp() {
				return false;
			}
		};
		// Replaces the singleton's animation with the silent Dot, already set up by the earlier
		// touches.
		AnimationClassInterface.getInstance().setAnimationClass(controller.get(), silent);
		int posts = host.posts;
		host.touch(MotionEvent.ACTION_DOWN, 100, 200);
		host.touch(MotionEvent.ACTION_MOVE, 300, 500);
		host.touch(MotionEvent.ACTION_CANCEL, 10, 10);
		// The cancel is not passed on: the point stays at x 300 from the move instead of 10.
		assertEquals(300, silent.point.x, 0);
		host.touch(MotionEvent.ACTION_UP, 300, 500);
		assertTrue(silent.isAnimateComplete());
		// Four touches and no draw.
		assertEquals(posts, host.posts);
	}

	@Test
	public void showingDrawsAtOnceAndHidingCancelsThePendingFrame() {
		host.show(true);
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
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
	public void surfaceLossCleansTheAnimationAndServiceDestroyReleasesAll() throws Exception {
		host.show(true);
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		// The Dot is taken before the surface ends, since the end cleans it.
		Dot dot = dot();
		host.end();
		assertNull(dot.point);
		int posts = host.posts;
		host.idle(2 * HOUR);
		assertEquals(posts, host.posts);

		controller.destroy();
		assertNull(AnimationClassInterface.getInstance().getAnimationClassInstance());
		// Read by reflection, because selectedBg is private; mHandleWallpaper can be reached
		// directly because this test shares its package.
		Field background = HandleWallpaper.class.getDeclaredField("selectedBg");
		background.setAccessible(true);
		assertTrue(((Bitmap) background.get(controller.get().mHandleWallpaper)).isRecycled());
	}

	static void assertColor(int expected, int actual) {
		assertTrue(String.format("expected %08x, got %08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12 && Color.alpha(actual) == 255);
	}
}
