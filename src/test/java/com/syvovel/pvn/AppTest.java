/*
 * Checks the app end to end through Driver on an 800 by 480 canvas: menu taps and keys that move
 * between app states, the frame loop stopping while the activity is paused, the tracker's logging,
 * and the Sprite and Button geometry and touch rules. Each test starts a fresh activity with
 * Start, then drives it with taps, keys and looper time before asserting on controller fields, the
 * log or a drawn pixel.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppTest extends Driver {
	@Test
	public void startsOnDrawnMainMenuWhereButtonsReact() {
		Start();
		assertEquals(3, UI()._iAppState);
		// The drawn main menu must show this colour under the left side column, so an undrawn
		// frame fails here.
		assertEquals(0xFF303080, Shot().getPixel(133, 400));
		// A tap between the two side columns must leave the app in the main menu.
		Tap(400, 400);
		assertEquals(3, UI()._iAppState);
		Tap(667, 400);
		assertEquals(5, UI()._iAppState);
		assertEquals(1, UI()._iNewGamePlayingAs);
	}

	@Test
	public void backReturnsFromDifficultyIsSwallowedInGameAndLeavesFromMainMenu() {
		Start();
		UI()._bViewTutorial = false;
		Tap(133, 400);
		Key(KeyEvent.KEYCODE_BACK);
		assertEquals(3, UI()._iAppState);
		NewGame(133, 2);
		Key(KeyEvent.KEYCODE_BACK);
		assertEquals(6, UI()._iAppState);
		assertFalse(Run().isFinishing());
		// Forced straight to the main menu, since back during a game is swallowed and leaves state
		// 6.
		UI()._iAppState = 3;
		Key(KeyEvent.KEYCODE_BACK);
		assertTrue(Run().isFinishing());
	}

	@Test
	public void menuKeyInGamePausesAndOpensOptionsMenu() {
		Start();
		UI()._bViewTutorial = false;
		NewGame(667, 1);
		Key(KeyEvent.KEYCODE_MENU);
		assertEquals(7, UI()._iAppState);
		assertNotNull(shadowOf(Run()).getOptionsMenu());
	}

	@Test
	public void framesRunEveryIntervalAndStopWhilePaused() {
		Start();
		// Robolectric's looper advances the clock exactly, so each frame measures an interval
		// equal to the posting delay.
		assertEquals(GameEngine.CST_GAME_INTERVAL, UI()._iLastInterval);
		_oController.pause();
		// Setting the difficulty state while paused must not load that screen's bitmaps (key 13),
		// showing that no frame ran; after resume, the next frame sees a new screen and loads
		// them.
		UI()._iAppState = 5;
		Idle(500);
		assertFalse(BitmapManager.__oBitmapDictionary.containsKey(13));
		_oController.resume();
		Idle(100);
		assertTrue(BitmapManager.__oBitmapDictionary.containsKey(13));
	}

	@Test
	public void trackerLogsPagesWhileStartedAndEachErrorOnce() {
		Start();
		UI()._oVersion.RecordPage(24, "diff_Pirate_easy");
		_oController.pause();
		UI()._oVersion.RecordPage(21, "_Pirate_easy");
		// Recorded twice with the same place and message, yet the log must hold it only once.
		UI()._oVersion.RecordError("Here", new Exception("x"));
		UI()._oVersion.RecordError("Here", new Exception("x"));
		assertTrue(Logged("Page 24: diff_Pirate_easy"));
		assertFalse(Logged("Page 21"));
		assertEquals(1, ShadowLog.getLogsForTag("PVN").stream().filter(oLog -> oLog.msg.contains("Here")).count());
	}

	@Test
	public void spriteAnchorsCentringAndText() {
		Start();
		Sprite oSprite = new Sprite();
		oSprite._oBitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		oSprite._x = 10;
		oSprite._y = 5;
		// Each row is anchor, expected X and expected Y for a 40 by 20 bitmap at offset 10, 5: for
		// anchor 12, X is 800 - 10 - 40 = 750, and for anchor 18, Y is 480 - 5 - 20 = 455.
		int[][] iExpected = { {10, 10, 5}, {12, 750, 5}, {18, 10, 455}, {20, 750, 455} };
		for (int[] iCase : iExpected) {
			oSprite._iAnchor = iCase[0];
			assertEquals(iCase[1], oSprite.GetX(UI()), 0.01);
			assertEquals(iCase[2], oSprite.GetY(UI()), 0.01);
		}
		// Still under anchor 20 from the loop, centring with scale 2 doubles the width to 80 and
		// moves the point by half the scaled size: X is 710 + 40 = 750 and Y is 455 + 10 = 465.
		oSprite._bCenter = true;
		oSprite._dScaleX = 2;
		assertEquals(80, oSprite.GetWidth(UI()), 0.01);
		assertEquals(800 - 10 - 40, oSprite.GetX(UI()), 0.01);
		assertEquals(480 - 5 - 10, oSprite.GetY(UI()), 0.01);

		Sprite oText = new Sprite();
		oText._sText = "One\nTwo";
		oText._sSplit = "\n";
		oText._y = 100;
		double dHeight = oText.GetHeight(UI());
		// Without vertical centring, the two-line text's Y lies above 100, but by less than half
		// its height.
		assertTrue(oText.GetY(UI()) < 100 && oText.GetY(UI()) > 100 - dHeight / 2);
		oText._bCenterTextVert = true;
		oText._bCenterText = true;
		assertEquals(100 - dHeight / 2, oText.GetY(UI()), 0.01);
		assertEquals(-oText.GetWidth(UI()) / 2, oText.GetX(UI()), 0.01);
	}

	@Test
	public void buttonPressSlideOffReleaseCaptureAndDrag() {
		Start();
		int[] iRuns = new int[3];
		Button oButton = new Button();
		oButton._oSprite = new Sprite();
		oButton._oSprite._oBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		oButton._oSprite._x = 100;
		oButton._oSprite._y = 100;
		oButton._oTouchHandler = () -> iRuns[0]++;
		oButton._oClickHandler = () -> iRuns[1]++;
		oButton._oUntouchHandler = () -> iRuns[2]++;

		// With the last argument true the press is not taken, and a press outside the 40 by 40
		// bitmap at 100, 100 misses.
		assertFalse(oButton.CheckClick(110, 110, MotionEvent.ACTION_DOWN, UI(), true));
		assertFalse(oButton.CheckClick(10, 10, MotionEvent.ACTION_DOWN, UI(), false));
		assertTrue(oButton.CheckClick(110, 110, MotionEvent.ACTION_DOWN, UI(), false));
		assertEquals(2, oButton._iButtnState);
		assertTrue(oButton.CheckClick(120, 120, MotionEvent.ACTION_MOVE, UI(), false));
		// Sliding off the bitmap drops the state back to 1 and runs the untouch handler, so the
		// later release clicks nothing: the touch, click and untouch counts are 1, 0, 1.
		assertFalse(oButton.CheckClick(300, 300, MotionEvent.ACTION_MOVE, UI(), false));
		assertEquals(1, oButton._iButtnState);
		assertFalse(oButton.CheckClick(110, 110, MotionEvent.ACTION_UP, UI(), false));
		assertEquals("[1, 0, 1]", java.util.Arrays.toString(iRuns));

		oButton.CheckClick(110, 110, MotionEvent.ACTION_DOWN, UI(), false);
		assertTrue(oButton.CheckClick(110, 110, MotionEvent.ACTION_UP, UI(), false));
		assertEquals("[2, 1, 1]", java.util.Arrays.toString(iRuns));

		// A dragable button moves its sprite with the finger and still clicks on release, even
		// when released away from its start.
		oButton._bDragable = true;
		oButton.CheckClick(110, 110, MotionEvent.ACTION_DOWN, UI(), false);
		oButton.CheckClick(300, 200, MotionEvent.ACTION_MOVE, UI(), false);
		assertEquals(300, oButton._oSprite._x, 0.01);
		oButton.CheckClick(500, 400, MotionEvent.ACTION_UP, UI(), false);
		assertEquals("[3, 2, 1]", java.util.Arrays.toString(iRuns));
	}
}
