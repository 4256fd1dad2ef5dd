package com.syvovel.pvn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app (FullRun under Robolectric) and plays the comma-separated steps of -Dsteps:
 * tap x y, drag x1 y1 x2 y2, wait ms, key back|menu, yes|no|check (the open dialog), menu TITLE
 * (an options-menu item), leave (close the app and open it again). After each step the screen is
 * saved as target/play/NN.png and the state printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	ActivityController<FullRun> _oController;
	int _iLogs = 0;

	static void Idle(long i_iMs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i_iMs));
	}

	void Touch(int i_iAction, float i_fX, float i_fY) {
		long iNow = SystemClock.uptimeMillis();
		_oController.get()._oUI.dispatchTouchEvent(MotionEvent.obtain(iNow, iNow, i_iAction, i_fX, i_fY, 0));
		Idle(GameEngine.CST_GAME_INTERVAL);
	}

	void Key(int i_iCode) {
		_oController.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, i_iCode));
		_oController.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, i_iCode));
	}

	void Show(int i_iStep, String i_sStep) throws Exception {
		UserInterfaceController oUI = _oController.get()._oUI;
		Bitmap oShot = Bitmap.createBitmap(oUI.getWidth(), oUI.getHeight(), Bitmap.Config.ARGB_8888);
		oUI.draw(new Canvas(oShot));
		File oFile = new File(String.format("target/play/%02d.png", i_iStep));
		oFile.getParentFile().mkdirs();
		try (FileOutputStream oOut = new FileOutputStream(oFile)) {
			oShot.compress(Bitmap.CompressFormat.PNG, 100, oOut);
		}
		String sState = "state " + oUI._iAppState;
		GameEngine oGame = oUI._oGameEngine;
		if (oGame != null) {
			sState += ", lives " + oGame._iLives + ", gold " + oGame._iMoney + ", wave " + (oGame._oMap._iWave - (oGame._oMap._bNextWave ? 0 : 1));
		}
		if (_oController.get().isFinishing()) {
			sState += " (app closed)";
		}
		System.out.println(oFile + "  " + i_sStep + "  ->  " + sState);
		List<ShadowLog.LogItem> oLogs = ShadowLog.getLogsForTag("PVN");
		for (; _iLogs < oLogs.size(); _iLogs++) {
			System.out.println("    log: " + oLogs.get(_iLogs).msg);
		}
	}

	@Test
	public void play() throws Exception {
		_oController = Robolectric.buildActivity(FullRun.class).setup();
		Idle(500);
		Show(0, "start");
		String sSteps = System.getProperty("steps", "").trim();
		int iStep = 1;
		for (String sStep : sSteps.isEmpty() ? new String[0] : sSteps.split(",")) {
			String[] s = sStep.trim().split("\\s+", 2);
			String sArgs = s.length > 1 ? s[1] : "";
			String[] a = sArgs.split("\\s+");
			AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
			switch (s[0]) {
				case "tap":
					Touch(MotionEvent.ACTION_DOWN, Float.parseFloat(a[0]), Float.parseFloat(a[1]));
					Touch(MotionEvent.ACTION_UP, Float.parseFloat(a[0]), Float.parseFloat(a[1]));
					break;
				case "drag":
					float[] f = new float[4];
					for (int i = 0; i < 4; i++) f[i] = Float.parseFloat(a[i]);
					Touch(MotionEvent.ACTION_DOWN, f[0], f[1]);
					for (int i = 1; i <= 10; i++) Touch(MotionEvent.ACTION_MOVE, f[0] + (f[2] - f[0]) * i / 10, f[1] + (f[3] - f[1]) * i / 10);
					Touch(MotionEvent.ACTION_UP, f[2], f[3]);
					break;
				case "wait":
					Idle(Long.parseLong(a[0]));
					break;
				case "key":
					Key(a[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
					break;
				case "yes":
				case "no":
					oDialog.getButton(s[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
					break;
				case "check":
					oDialog.findViewById(R.id.tutorial_checkbox).performClick();
					break;
				case "menu":
					Menu oMenu = shadowOf(_oController.get()).getOptionsMenu();
					for (int i = 0; i < oMenu.size(); i++) {
						if (oMenu.getItem(i).getTitle().toString().equalsIgnoreCase(sArgs)) {
							shadowOf(_oController.get()).clickMenuItem(oMenu.getItem(i).getItemId());
						}
					}
					_oController.get().closeOptionsMenu();
					break;
				case "leave":
					_oController.pause().stop().destroy();
					_oController = Robolectric.buildActivity(FullRun.class).setup();
					break;
				default:
					throw new IllegalArgumentException("Unknown step: " + sStep);
			}
			Idle(100);
			Show(iStep++, sStep.trim());
		}
	}
}
