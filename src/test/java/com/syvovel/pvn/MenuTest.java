/*
 * Drives the app under Robolectric through the Driver helpers and checks what the start menu leads
 * to: the app state, game fields, a pixel of a loaded bitmap and a logged page line. Each test
 * calls Start first. The tutorial test also clicks inside the dialog Robolectric captured and
 * reads the stored "tutorial" preference. It then restarts the app to show that the prompt stays
 * away.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends Driver {
	@Test
	public void pirateHardStartsGameWithHardLivesGoldArtAndPage() {
		Start();
		NewGame(667, 3);
		assertEquals(6, UI()._iAppState);
		assertEquals(1, Game()._iPlayingAs);
		assertEquals(10, Game()._iLives);
		assertEquals(600, Game()._iMoney);
		assertEquals(0xFF5A3A1A, BitmapManager.__oBitmapDictionary.get(42).getPixel(75, 40));
		assertTrue(Logged("Page 24: diff_Pirate_hard"));
	}

	@Test
	public void tutorialYesOpensHelpPagesThenGameAndCheckboxStopsThePrompt() {
		Start();
		NewGame(133, 2);
		AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
		oDialog.findViewById(R.id.tutorial_checkbox).performClick();
		oDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle(100);
		assertEquals(8, UI()._iAppState);
		// One tap per help page after the first keeps the state at 8; the next tap leaves help for
		// state 6. For example, with 5 pages, 4 taps stay in help and the fifth returns to the
		// game.
		for (int iPage = 1; iPage < Help.CST_PAGES.length; iPage++) {
			Tap(400, 240);
		}
		assertEquals(8, UI()._iAppState);
		Tap(400, 240);
		assertEquals(6, UI()._iAppState);
		assertFalse(Run().getSharedPreferences(UserInterfaceController.CST_SETTINGS, 0).getBoolean("tutorial", true));

		// Clearing the captured dialog lets the later assertNull prove that no new prompt opened
		// after Restart, rather than seeing the earlier one.
		ShadowAlertDialog.reset();
		Restart();
		NewGame(133, 2);
		assertEquals(6, UI()._iAppState);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void helpBackReturnsToTheGame() {
		Start();
		NewGame(667, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle(100);
		Tap(400, 240);
		Key(KeyEvent.KEYCODE_BACK);
		assertEquals(6, UI()._iAppState);
	}

	@Test
	public void ninjaDoesNothingWhileNotEnabled() {
		Start();
		// The anonymous FullVersion reports ninja as disabled, so the tap at (133, 400) must leave
		// the state at 3.
		UI()._oVersion = new FullVersion() {
			public boolean IsNinjaEnabled() {
				return false;
			}
		};
		Tap(133, 400);
		assertEquals(3, UI()._iAppState);
	}
}
