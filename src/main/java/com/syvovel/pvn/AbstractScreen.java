package com.syvovel.pvn;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * One screen of the app. The UserInterfaceController calls LoadBitmaps then ClearData when it
 * switches to the screen, and Iterate then BuildRedrawList on every frame.
 */
public interface AbstractScreen {
	public void ClearData();
	public void LoadBitmaps();
	public void Iterate();
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList);
	public void onTouch(View oView, MotionEvent oEvent);
	public boolean KeyDown(int keyCode, KeyEvent event);
	public boolean KeyUp(int keyCode, KeyEvent event);
}
