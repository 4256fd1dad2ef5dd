/*
 * Splits -Dsteps on commas and turns each step into a verb plus up to four numbers parsed from its
 * arguments. It then hands the step to a Driver helper, the latest dialog or the options menu,
 * idles 100 ms and calls Show. Show saves a screenshot, prints the state and prints any new PVN
 * log lines. _iLogs persists across Show calls, so each log line is printed once.
 */
package com.syvovel.pvn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.Menu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app (FullRun under Robolectric) and plays the comma-separated steps of -Dsteps:
 * tap x y, drag x1 y1 x2 y2, wait ms, key back|menu, yes|no|check (the open dialog), menu TITLE
 * (an options-menu item), leave (close the app and open it again). After each step the screen is
 * saved as target/play/NN.png and the state printed.
 */
public class Play extends Driver {
	/**
	 * Index of the next PVN log entry not yet printed; Show advances it to the list size.
	 */
	int _iLogs = 0;

	void Show(int i_iStep, String i_sStep) throws Exception {
		// %02d pads the step number, so step 3 writes target/play/03.png and the files sort in
		// step order.
		File oFile = new File(String.format("target/play/%02d.png", i_iStep));
		// Creates target/play on first use so the stream can open the file.
		oFile.getParentFile().mkdirs();
		try (FileOutputStream oOut = new FileOutputStream(oFile)) {
			Shot().compress(Bitmap.CompressFormat.PNG, 100, oOut);
		}
		String sState = "state " + UI()._iAppState;
		GameEngine oGame = Game();
		if (oGame != null) {
			// Wave printed is _iWave minus one unless _bNextWave is set; for example, _iWave 3
			// with _bNextWave false prints wave 2.
			sState += ", lives " + oGame._iLives + ", gold " + oGame._iMoney + ", wave " + (oGame._oMap._iWave - (oGame._oMap._bNextWave ? 0 : 1));
		}
		if (Run().isFinishing()) {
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
		Start();
		Show(0, "start");
		// A missing or blank property yields no steps, so only the start shot is taken.
		String sSteps = System.getProperty("steps", "").trim();
		int iStep = 1;
		// The empty check is needed because "".split(",") returns one empty string, which would
		// reach the default case and throw.
		for (String sStep : sSteps.isEmpty() ? new String[0] : sSteps.split(",")) {
			// Limit 2 keeps everything after the verb as sArgs, so a multi-word menu title stays
			// whole.
			String[] s = sStep.trim().split("\\s+", 2);
			String sArgs = s.length > 1 ? s[1] : "";
			float[] f = new float[4];
			String[] a = sArgs.split("\\s+");
			// Parsing stops at the first non-numeric token and unset slots stay 0; "tap 100" gives
			// f = {100, 0, 0, 0}.
			for (int i = 0; i < a.length && i < 4 && a[i].matches("-?[0-9.]+"); i++) {
				f[i] = Float.parseFloat(a[i]);
			}
			// Read before the switch; yes, no and check use it, and it is null if no dialog has
			// been shown.
			AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
			switch (s[0]) {
				case "tap":
					Tap(f[0], f[1]);
					break;
				case "drag":
					Drag(f[0], f[1], f[2], f[3]);
					break;
				case "wait":
					Idle((long)f[0]);
					break;
				case "key":
					// Any argument other than "back" sends the menu key.
					Key(sArgs.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
					break;
				case "yes":
				case "no":
					oDialog.getButton(s[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
					break;
				case "check":
					oDialog.findViewById(R.id.tutorial_checkbox).performClick();
					break;
				case "menu":
					Menu oMenu = shadowOf(Run()).getOptionsMenu();
					// Every item whose title matches ignoring case is clicked; with no match or no
					// menu nothing is clicked.
					for (int i = 0; oMenu != null && i < oMenu.size(); i++) {
						if (oMenu.getItem(i).getTitle().toString().equalsIgnoreCase(sArgs)) {
							shadowOf(Run()).clickMenuItem(oMenu.getItem(i).getItemId());
						}
					}
					Run().closeOptionsMenu();
					break;
				case "leave":
					Restart();
					break;
				default:
					throw new IllegalArgumentException("Unknown step: " + sStep);
			}
			// Lets posted work and animations run before the screenshot.
			Idle(100);
			Show(iStep++, sStep.trim());
		}
	}
}
