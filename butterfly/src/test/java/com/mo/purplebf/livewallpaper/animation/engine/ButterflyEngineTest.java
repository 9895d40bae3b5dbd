/*
 * The rules the butterflies' frame loop rests on: wing state from direction, the frame step,
 * off-screen removal and completion.
 */
package com.mo.purplebf.livewallpaper.animation.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.mo.purplebf.livewallpaper.animation.sprite.Sprite;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs at 480x800 dp, the screen size that the off-screen cases measure against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ButterflyEngineTest {

	final ButterflyEngine engine = new ButterflyEngine();
	List<Sprite> sprites;

	@Before
	@SuppressWarnings("unchecked")
	public void fourSprites() throws ReflectiveOperationException {
		// Each case starts from the same four sprites, spawned by one press at the screen centre.
		engine.initialize(RuntimeEnvironment.getApplication());
		engine.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
		Field field = ButterflyEngine.class.getDeclaredField("sprites");
		field.setAccessible(true);
		// The engine's live private list, so edits made through it act on the engine itself.
		sprites = (List<Sprite>) field.get(engine);
	}

	@Test
	public void wingStateFollowsTheEdgeTheSpeedPointsAt() {
		int[][] speeds = { { 1, 1 }, { -1, -1 }, { -1, 1 }, { 1, -1 } };
		// right and down glides, left and up idles, left and down flaps, right and up rests
		int[] states = { 2, 0, 1, 3 };
		for (int i = 0; i < 4; i++) {
			sprites.get(i).getSpeed().setDx(speeds[i][0]);
			sprites.get(i).getSpeed().setDy(speeds[i][1]);
		}
		// One advance recomputes each wing state from the new speeds.
		engine.advance();
		for (int i = 0; i < 4; i++) {
			assertEquals(states[i], sprites.get(i).getCoordinates().wingState);
		}
	}

	@Test
	public void frameChangesEverySecondStepAndWrapsAfterSix() {
		for (int step = 1; step <= 13; step++) {
			engine.advance();
			// The step is halved, then wrapped: step 3 gives 1, step 11 gives 5, and step 12 gives
			// 6 % 6 = 0.
			assertEquals((step / 2) % 6, engine.frameIndex);
		}
	}

	@Test
	public void offScreenSpritesLeaveOneAStepUntilComplete() {
		// Left of the screen, right edge past it, inside, bottom edge past it; sprites are 64 px.
		int[][] at = { { -100, 400 }, { 420, 400 }, { 240, 400 }, { 240, 750 } };
		for (int i = 0; i < 4; i++) {
			Sprite s = sprites.get(i);
			// A zero speed keeps each position fixed across advances.
			s.getSpeed().setDx(0);
			s.getSpeed().setDy(0);
			s.getCoordinates().setX(at[i][0]);
			s.getCoordinates().setY(at[i][1]);
		}
		Sprite inside = sprites.get(2);
		for (int left = 3; left >= 1; left--) {
			engine.advance();
			assertEquals(left, engine.countSprites());
		}
		// A fourth advance keeps the sprite that is inside, so the engine goes on running.
		engine.advance();
		assertEquals(1, engine.countSprites());
		assertFalse(engine.isAnimationComplete());
		assertTrue(engine.animating.get());

		// At y -70 the 64 px sprite ends at -6, fully above the top edge, so the last sprite
		// leaves and the animation completes.
		inside.getCoordinates().setY(-70);
		engine.advance();
		assertTrue(engine.isAnimationComplete());
		assertFalse(engine.animating.get());
	}
}
