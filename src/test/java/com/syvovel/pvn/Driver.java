/*
 * Base for the Robolectric tests: it holds the FullRun activity controller and helpers that
 * advance the main looper's clock so that UserInterfaceController's posted frames run. The touch
 * and key helpers dispatch events to the view or activity, then give the frame loop time to react.
 */
package com.syvovel.pvn;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives FullRun under Robolectric as a user would: touches, keys and time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Driver {
	ActivityController<FullRun> _oController;

	FullRun Run() {
		return _oController.get();
	}

	UserInterfaceController UI() {
		return Run()._oUI;
	}

	GameEngine Game() {
		return UI()._oGameEngine;
	}

	void Start() {
		_oController = Robolectric.buildActivity(FullRun.class).setup();
		// Half a second of looper time lets the view be laid out and the first frames pick and
		// load a screen before any test acts.
		Idle(500);
	}

	void Restart() {
		_oController.pause().stop().destroy();
		Start();
	}

	static void Idle(long i_iMs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i_iMs));
	}

	void Touch(int i_iAction, float i_fX, float i_fY) {
		long iNow = SystemClock.uptimeMillis();
		UI().dispatchTouchEvent(MotionEvent.obtain(iNow, iNow, i_iAction, i_fX, i_fY, 0));
		// Idling one frame interval lets the next frame apply what the touch changed before the
		// caller asserts.
		Idle(GameEngine.CST_GAME_INTERVAL);
	}

	void Tap(float i_fX, float i_fY) {
		Touch(MotionEvent.ACTION_DOWN, i_fX, i_fY);
		Touch(MotionEvent.ACTION_UP, i_fX, i_fY);
	}

	void Drag(float i_fX1, float i_fY1, float i_fX2, float i_fY2) {
		Touch(MotionEvent.ACTION_DOWN, i_fX1, i_fY1);
		// The move is split into ten equal steps, each followed by a frame, so drag handling sees
		// the points in between.
		for (int i = 1; i <= 10; i++) {
			Touch(MotionEvent.ACTION_MOVE, i_fX1 + (i_fX2 - i_fX1) * i / 10, i_fY1 + (i_fY2 - i_fY1) * i / 10);
		}
		Touch(MotionEvent.ACTION_UP, i_fX2, i_fY2);
	}

	void Key(int i_iCode) {
		Run().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, i_iCode));
		Run().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, i_iCode));
	}

	/**
	 * Picks a side (main menu column x) and a difficulty (1 to 4) through the menus.
	 */
	void NewGame(float i_fSideX, int i_iDifficulty) {
		Tap(i_fSideX, 400);
		Idle(500);
		// Difficulty columns sit 200 pixels apart starting at x 100, so difficulty 2 taps x 300.
		Tap(100 + 200 * (i_iDifficulty - 1), 400);
		Idle(100);
	}

	Bitmap Shot() {
		Bitmap oShot = Bitmap.createBitmap(UI().getWidth(), UI().getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view into a bitmap of its own size so tests can read pixels of the last redraw
		// list.
		UI().draw(new Canvas(oShot));
		return oShot;
	}

	static boolean Logged(String i_sText) {
		return ShadowLog.getLogsForTag("PVN").stream().anyMatch(oLog -> oLog.msg.contains(i_sText));
	}
}
