/*
 * Plays a game on the pirate side at medium difficulty through touches and looper time. The tests
 * cover tower placement, upgrade and sale, wave spawning and its prizes, game speed, zoom and
 * panning, pinch zoom, and the win and loss overlays. Each test starts with StartGame, which turns
 * the tutorial off, and then asserts on map and engine fields.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;

public class GameTest extends Driver {
	void StartGame() {
		Start();
		UI()._bViewTutorial = false;
		NewGame(667, 2);
	}

	Map Map() {
		return Game()._oMap;
	}

	@Test
	public void towerGoesOnOpenGroundOnlyAndCostsItsPrice() {
		StartGame();
		// Dragging from the tower button at 750, 420 onto open ground builds a cannon for 200 of
		// the 820 starting money.
		Drag(750, 420, 300, 250);
		assertEquals(1, Map()._oTowerList.size());
		assertEquals(820 - 200, Game()._iMoney);
		assertEquals(460, Map()._oTowerList.get(0)._dMapX, 0.01);
		assertEquals(380, Map()._oTowerList.get(0)._dMapY, 0.01);
		// This spot now holds a tower and 300, 67 is refused too; then, with 150 money, a 200
		// cannon can't be bought, so the count and money stay.
		Drag(750, 420, 300, 250);
		Drag(750, 420, 300, 67);
		Game()._iMoney = 150;
		Drag(750, 420, 400, 150);
		assertEquals(1, Map()._oTowerList.size());
		assertEquals(150, Game()._iMoney);
	}

	@Test
	public void tappedTowerUpgradesWhenAffordableAndSells() {
		StartGame();
		Drag(750, 420, 300, 250);
		Tap(307, 253);
		assertTrue(Map()._oTowerList.get(0)._bSelected);
		Game()._iMoney = 250;
		// With 250 money the 300 musket upgrade at 660, 420 is refused; with 400 it goes through
		// and leaves 100.
		Tap(660, 420);
		assertEquals(Tower.CST_CANNON, Map()._oTowerList.get(0)._iType);
		Game()._iMoney = 400;
		Tap(660, 420);
		assertEquals(Tower.CST_MUSKET, Map()._oTowerList.get(0)._iType);
		assertEquals(100, Game()._iMoney);
		// Selling pays half the musket's 300 cost: 100 + 150.
		Tap(755, 420);
		assertEquals(0, Map()._oTowerList.size());
		assertEquals(100 + 150, Game()._iMoney);
	}

	@Test
	public void wavesWalkTowersShootKillsPayAndLeaksCostLives() {
		StartGame();
		Drag(750, 420, 67, 93);
		// Requests the first wave; 1400 steps of 50 ms give 70 seconds for units to walk, be shot
		// and leak.
		Tap(60, 20);
		int iMostShots = 0;
		for (int i = 0; i < 1400; i++) {
			Idle(50);
			iMostShots = Math.max(iMostShots, Map()._oProjectileList.size());
		}
		assertTrue(iMostShots > 0);
		assertTrue(Game()._iMoney > 620);
		assertTrue(Game()._iLives < 15);
		assertEquals(0, Map()._oUnitList.size());
	}

	@Test
	public void waveSendsTenUnitsPaysWavePrizeAndTenthWaveIsOneBoss() {
		StartGame();
		Tap(60, 20);
		// Ten units at 1000 ms gaps are all out after about 9 seconds, and the wave counter moves
		// to 2.
		Idle(10500);
		assertEquals(10, Map()._oUnitList.size());
		assertEquals(2, Map()._iWave);
		assertFalse(Map()._bNextWave);
		Unit oFirst = Map()._oUnitList.get(0);
		double dWalked = oFirst._dDistance;
		UI()._iLastInterval = 16;
		Game().Iterate();
		assertTrue(oFirst._dDistance > dWalked);
		for (Unit oUnit : Map()._oUnitList) {
			oUnit._iHP = 0;
		}
		Idle(100);
		// Ten kills at 10 each, plus the wave prize paid once by the last unit of a fully sent
		// wave.
		assertEquals(820 + 10 * 10 + Unit.CST_WAVE_PRIZE, Game()._iMoney);

		// Wave 10 is a multiple of ten, so a single ninja boss is sent and the counter goes
		// straight to 11.
		Map()._iWave = 10;
		Tap(60, 20);
		Idle(3000);
		assertEquals(1, Map()._oUnitList.size());
		assertEquals(Unit.CST_NINJA_BOSS, Map()._oUnitList.get(0)._iType);
		assertEquals(11, Map()._iWave);
		Game()._hNextWave.run();
		assertFalse(Map()._bNextWave);
	}

	@Test
	public void fastForwardOnlyWhileHeld() {
		StartGame();
		Tap(60, 20);
		Idle(1000);
		// Holding at 50, 450 runs the game at speed 3; sliding off returns it to 1.
		Touch(MotionEvent.ACTION_DOWN, 50, 450);
		assertEquals(3, Game()._iGameSpeed);
		Touch(MotionEvent.ACTION_MOVE, 400, 300);
		assertEquals(1, Game()._iGameSpeed);
	}

	@Test
	public void zoomStaysInBoundsAndMapPansGlidesAndBumps() {
		StartGame();
		assertEquals(2.0 / 3, Map()._dZoomLevel, 0.001);
		UI()._iZoomSetting = 2;
		Idle(100);
		// Under the button zoom setting, a tap at 530, 70 leaves zoom at its starting 2/3, and
		// four taps at 440, 70 stop at 1.0.
		Tap(530, 70);
		assertEquals(2.0 / 3, Map()._dZoomLevel, 0.001);
		for (int i = 0; i < 4; i++) {
			Tap(440, 70);
		}
		assertEquals(1.0, Map()._dZoomLevel, 0.001);

		double dX = Map()._oMapSprite._x;
		Drag(400, 300, 300, 200);
		double dReleased = Map()._oMapSprite._x;
		assertTrue(dReleased < dX - 50);
		Idle(500);
		// After release, the map keeps gliding in the direction of the drag.
		assertTrue(Map()._oMapSprite._x < dReleased);

		Touch(MotionEvent.ACTION_DOWN, 755, 420);
		// Holding a dragged tower near the right edge keeps scrolling the map left, toward 800 -
		// 1200 within 200 pixels.
		Touch(MotionEvent.ACTION_MOVE, 790, 240);
		double dHeld = Map()._oMapSprite._x;
		Idle(300);
		assertTrue(Map()._oMapSprite._x < dHeld);
		assertEquals(800 - 1200, Map()._oMapSprite._x, 200);
	}

	@Test
	public void pinchZoomsByTheChangeInFingerDistance() {
		StartGame();
		Pinch(100);
		Pinch(110);
		// The finger gap growing from 100 to 110 scales the zoom by 1.1.
		assertEquals(2.0 / 3 * 1.1, Map()._dZoomLevel, 0.001);
	}

	void Pinch(float i_fDistance) {
		MotionEvent.PointerProperties[] oProps = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] oCoords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		oProps[1].id = 1;
		oCoords[0].x = 400;
		oCoords[0].y = oCoords[1].y = 240;
		oCoords[1].x = 400 + i_fDistance;
		long iNow = SystemClock.uptimeMillis();
		// Sent straight to the view with no idle, as one two-pointer move with the fingers
		// i_fDistance apart on the x axis.
		UI().dispatchTouchEvent(MotionEvent.obtain(iNow, iNow, MotionEvent.ACTION_MOVE, 2, oProps, oCoords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void winAndLossShowTheirOverlayRecordThePageAndRestart() throws Exception {
		StartGame();
		File oSave = new File(Run().getFilesDir(), AbstractRun.CST_SAVE_FILE);
		oSave.createNewFile();
		// Setting wave 31 must end the game as won: the win page is logged, the save file is
		// removed and a gold overlay is drawn.
		Map()._iWave = 31;
		Idle(100);
		assertTrue(Logged("Page 21: _Pirate_medium"));
		assertFalse(oSave.exists());
		assertEquals(0xFFD4AF37, Shot().getPixel(400, 160));
		Tap(400, 255);
		assertEquals(3, UI()._iAppState);

		NewGame(667, 2);
		// Zero lives loses the game, logging page 22 with the wave and drawing a dark red overlay.
		Game()._iLives = 0;
		Idle(100);
		assertTrue(Logged("Page 22: _Pirate_medium_wave_0"));
		assertEquals(0xFF8B0000, Shot().getPixel(400, 160));
	}
}
