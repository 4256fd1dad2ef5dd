/*
 * Shows the how-to-play text one page at a time as a single centred text sprite, rebuilt each
 * frame in BuildRedrawList from _iPage. ClearData restarts at the first page each time the screen
 * is entered. A finger release moves to the next page, and going past the last page or pressing
 * back sets the controller's _iAppState to _iLastAppState; no bitmaps are loaded and Iterate does
 * nothing.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * How to play, a page at a time. A tap turns the page; after the last one, or on back, the app
 * returns to _iLastAppState.
 */
public class Help extends View implements AbstractScreen {
	/**
	 * The text sprite splits on "\n", so each newline starts a new drawn line and "\n\n" leaves a
	 * blank one.
	 */
	public static final String[] CST_PAGES = {
		"Building towers\n\nDrag a tower from the sign in the bottom-right corner\nonto open ground beside the path. The sign shows\nits name and cost; a red mark means too little gold.",
		"Upgrading and selling\n\nTap a tower to see its range and its upgrades.\nTap an upgrade sign to buy it, or Sell to get\nhalf the tower's cost back.",
		"Waves\n\nPress Next Wave in the top-left corner to send a wave.\nHold the fast-forward button in the bottom-left corner\nto speed up. Kills and cleared waves pay gold, each unit\nthat gets through costs a life. Every tenth wave is a boss.",
		"The map\n\nDrag the map to move it and pinch to zoom, or switch on\nthe zoom buttons in the menu. Pause opens the menu;\ntap the screen to play on."
	};
	
	UserInterfaceController _oUI;
	public int _iLastAppState = 3;
	int _iPage = 0;
	Sprite _oText = new Sprite();
	
	public Help(Context i_oContext, UserInterfaceController i_oSender) {
		super(i_oContext);
		_oUI = i_oSender;
		// Centred both ways, the block's middle sits at _x,_y, which BuildRedrawList sets to the
		// canvas centre.
		_oText._sSplit = "\n";
		_oText._bCenterText = true;
		_oText._bCenterTextVert = true;
	}
	
	public void ClearData(){
		_iPage = 0;
	}
	
	public void LoadBitmaps(){
	}
	
	public void Iterate(){
	}
	
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList){
		// The footer counts from one, so _iPage 0 of the four pages ends in "(Tap to go on: 1 of
		// 4)".
		_oText._sText = CST_PAGES[_iPage] + "\n\n(Tap to go on: " + (_iPage + 1) + " of " + CST_PAGES.length + ")";
		_oText._x = _oUI._iCanvasWidth / 2;
		_oText._y = _oUI._iCanvasHeight / 2;
		i_oRedrawList.add(_oText);
		return i_oRedrawList;
	}
	
	@Override
	public void onTouch(View oView, MotionEvent oEvent) {
		// Only the release turns a page, so one tap counts once however many move events come
		// before it.
		if(oEvent.getAction() == MotionEvent.ACTION_UP){
			_iPage++;
			if(_iPage >= CST_PAGES.length){
				_oUI._iAppState = _iLastAppState;
			}
		}
	}
	
	public boolean KeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			_oUI._iAppState = _iLastAppState;
			return true;
		}
		return false;
	}
	
	public boolean KeyUp(int keyCode, KeyEvent event){
		return false;
	}
}
