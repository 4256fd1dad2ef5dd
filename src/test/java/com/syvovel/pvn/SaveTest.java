/*
 * Starts a game with the tutorial prompt turned off, then checks two things. The pause settings
 * persist and hold the pause, and leaving then restarting restores the saved game paused. Restart
 * closes and reopens the app, so asserts after it read the reloaded state.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class SaveTest extends Driver {
	void StartGame() {
		Start();
		// Clearing _bViewTutorial before NewGame stops the tutorial dialog, so the game opens
		// directly.
		UI()._bViewTutorial = false;
		NewGame(667, 2);
	}

	@Test
	public void pauseOpensSettingsThatLastAndClosingHoldsThePauseASecond() {
		StartGame();
		Tap(165, 20);
		assertEquals(7, UI()._iAppState);
		assertNotNull(shadowOf(Run()).getOptionsMenu());
		shadowOf(Run()).clickMenuItem(AbstractRun.CST_MENU_ZOOM);
		Run().closeOptionsMenu();
		// A tap right after closing the menu stays at 7; after 1000 ms idle the same tap reaches
		// 6.
		Tap(400, 240);
		assertEquals(7, UI()._iAppState);
		Idle(1000);
		Tap(400, 240);
		assertEquals(6, UI()._iAppState);
		assertEquals(0xFF2060C0, Shot().getPixel(440, 60));

		Restart();
		assertEquals(2, UI()._iZoomSetting);
	}

	@Test
	public void leavingSavesTheGameAndContinueOpensItPausedWithAWorkingPauseButton() {
		StartGame();
		Drag(750, 420, 300, 250);
		Drag(750, 420, 400, 150);
		// Lives set to a value checked after reload, so 12 must come from the save.
		Game()._iLives = 12;
		Tap(60, 20);
		Idle(2500);
		Restart();
		// Zeroes the static spawn timer and count so spawning after the load starts from a known
		// point.
		Unit.__dTimer = 0;
		Unit.__iUnitsSpawned = 0;
		Tap(400, 400);
		assertEquals(7, UI()._iAppState);
		assertEquals(2, Game()._oMap._oTowerList.size());
		assertEquals(820 - 400, Game()._iMoney);
		assertEquals(12, Game()._iLives);
		assertEquals(1, Game()._oMap._iWave);
		assertEquals(3, Game()._oMap._oUnitList.size());
		Tap(400, 240);
		assertEquals(6, UI()._iAppState);
		// After 8000 ms of play the unit list reaches CST_UNITS_PER_WAVE, showing the restored
		// wave keeps spawning.
		Idle(8000);
		assertEquals(Unit.CST_UNITS_PER_WAVE, Game()._oMap._oUnitList.size());
		Tap(165, 20);
		assertEquals(7, UI()._iAppState);
	}
}
