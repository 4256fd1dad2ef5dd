/*
 * Main menu screen. LoadBitmaps decodes the background and each button's up and down images,
 * ClearData checks for the save file, and BuildRedrawList lays out background, title and buttons
 * every frame. onTouch hands each event to the buttons in order, and their click handlers either
 * set the side and _iAppState on the controller or load the saved game into it.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

/**
 * Main menu: pick a side, Ninja or Pirate, then the difficulty. Continue shows while a saved game
 * exists and opens it paused.
 */
public class MenuMain extends View implements AbstractScreen {
	UserInterfaceController _oUI;
	Button _oNinjaBtn = new Button();
	Button _oContinueBtn = new Button();
	Button _oPirateBtn = new Button();
	Sprite _oNinjaTxt = new Sprite();
	Sprite _oContinueTxt = new Sprite();
	Sprite _oPirateTxt = new Sprite();
	Sprite _oBackground = new Sprite();
	Sprite _oTitle = new Sprite();
	/**
	 * Set only in ClearData; it gates both the drawing and the touch handling of Continue, so a
	 * hidden button cannot be pressed.
	 */
	boolean _bSaveExists = false;
	
	public MenuMain(Context i_oContext, UserInterfaceController i_oSender) {
		super(i_oContext);
		_oUI = i_oSender;
		
		_oNinjaBtn._oSprite = new Sprite();
		_oNinjaBtn._oClickHandler = _hNinjaHandler;
		// These keys match the ones LoadBitmaps registers; SetBitmap picks the up or down key by
		// the button's state.
		_oNinjaBtn._iUpBitmap = 16;
		_oNinjaBtn._iDownBitmap = 36;
		_oNinjaTxt._sText = "Ninja";
		
		_oContinueBtn._oSprite = new Sprite();
		_oContinueBtn._oClickHandler = _hContinueHandler;
		_oContinueBtn._iUpBitmap = 17;
		_oContinueBtn._iDownBitmap = 37;
		_oContinueTxt._sText = "Continue";
		
		_oPirateBtn._oSprite = new Sprite();
		_oPirateBtn._oClickHandler = _hPirateHandler;
		_oPirateBtn._iUpBitmap = 18;
		_oPirateBtn._iDownBitmap = 38;
		_oPirateTxt._sText = "Pirate";
		
		_oTitle._sText = "Choose your Side:";
		_oTitle._iTextSize = 30;
		_oTitle._x = 5;
	}
	
	/**
	 * The save can only appear or go while another screen shows, so it is looked for on entry.
	 */
	public void ClearData(){
		_bSaveExists = new File(_oUI._oRunRef.getFilesDir(), AbstractRun.CST_SAVE_FILE).exists();
	}
	
	public void LoadBitmaps(){
		ArrayList<BitmapManager.ImageRequestPair> oImageList = new ArrayList<BitmapManager.ImageRequestPair>();
		
		// Canvases taller than 500 px get the HD background; both go under key 11 unscaled, since
		// BuildRedrawList scales it to the canvas height itself.
		if(_oUI._iCanvasHeight > 500){
			oImageList.add(new BitmapManager.ImageRequestPair(11, R.drawable.loading_hd, false));
		}
		else{
			oImageList.add(new BitmapManager.ImageRequestPair(11, R.drawable.loading, false));
		}
		oImageList.add(new BitmapManager.ImageRequestPair(16, R.drawable.menu_main_ninja, true));
		oImageList.add(new BitmapManager.ImageRequestPair(36, R.drawable.menu_main_ninja_down, true));
		oImageList.add(new BitmapManager.ImageRequestPair(17, R.drawable.menu_main_continue, true));
		oImageList.add(new BitmapManager.ImageRequestPair(37, R.drawable.menu_main_continue_down, true));
		oImageList.add(new BitmapManager.ImageRequestPair(18, R.drawable.menu_main_pirate, true));
		oImageList.add(new BitmapManager.ImageRequestPair(38, R.drawable.menu_main_pirate_down, true));
		
		// The clear drops the previous screen's bitmaps before these are decoded.
		BitmapManager.LoadBitmapList(_oUI._oContext, oImageList, true);
	}
	
	public void Iterate(){
	}
	
	/**
	 * Places a button in its column at the bottom, with its label above it.
	 */
	private void AddButton(ArrayList<Sprite> i_oRedrawList, Button i_oButton, Sprite i_oLabel, double i_dColumn){
		i_oButton.SetBitmap();
		i_oButton._oSprite._x = i_dColumn * _oUI._iCanvasWidth;
		// Anchor 18 counts _y from the bottom and _bCenter makes it the middle, so the button's
		// bottom edge sits 15 scaled px above the canvas bottom: at DPI ratio 1.5 and height 60,
		// _y is 22.5 + 30 = 52.5.
		i_oButton._oSprite._y = ((15 * _oUI._dUsedDpiRatio) + (i_oButton._oSprite.GetHeight(_oUI) / 2));
		i_oButton._oSprite._iAnchor = 18;
		i_oButton._oSprite._bCenter = true;
		i_oRedrawList.add(i_oButton._oSprite);
		
		i_oLabel._bCenterText = true;
		i_oLabel._iTextSize = 24;
		i_oLabel._x = i_oButton._oSprite._x;
		// The label's first baseline lands 10 px above the button's top edge, centred on the same
		// x.
		i_oLabel._y = i_oButton._oSprite.GetY(_oUI) - 10;
		i_oRedrawList.add(i_oLabel);
	}
	
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList){
		_oBackground._oBitmap = BitmapManager.__oBitmapDictionary.get(11);
		_oBackground._x = _oUI._iCanvasWidth / 2;
		_oBackground._y = _oUI._iCanvasHeight / 2;
		_oBackground._bCenter = true;
		// Width follows the same scale to keep the aspect ratio: a 320 px tall bitmap on a 480 px
		// canvas gets 1.5 both ways and stays centred.
		_oBackground._dScaleY = (_oUI._iCanvasHeight * 1.0) / _oBackground._oBitmap.getHeight();
		_oBackground._dScaleX = _oBackground._dScaleY;
		i_oRedrawList.add(_oBackground);
		
		// Uncentred text has its first baseline at _y, so one line height keeps the title just
		// inside the top edge.
		_oTitle._y = _oTitle.GetHeight(_oUI);
		i_oRedrawList.add(_oTitle);
		
		// Three columns, as the difficulty menu splits its four.
		AddButton(i_oRedrawList, _oNinjaBtn, _oNinjaTxt, 1.0 / 6);
		if(_bSaveExists){
			AddButton(i_oRedrawList, _oContinueBtn, _oContinueTxt, 3.0 / 6);
		}
		AddButton(i_oRedrawList, _oPirateBtn, _oPirateTxt, 5.0 / 6);
		
		return i_oRedrawList;
	}
	
	@Override
	public void onTouch(View oView, MotionEvent oEvent) {
		// Once a button takes the press, later buttons see it as captured and ignore it; move and
		// release events still reach each button, which acts only if it holds the press.
		boolean bCaptured = false;
		if(_oNinjaBtn.CheckClick((int)oEvent.getX(), (int)oEvent.getY(), oEvent.getAction(), _oUI, bCaptured)){
			bCaptured = true;
		}
		if(_bSaveExists && _oContinueBtn.CheckClick((int)oEvent.getX(), (int)oEvent.getY(), oEvent.getAction(), _oUI, bCaptured)){
			bCaptured = true;
		}
		_oPirateBtn.CheckClick((int)oEvent.getX(), (int)oEvent.getY(), oEvent.getAction(), _oUI, bCaptured);
	}
	
	public boolean KeyDown(int keyCode, KeyEvent event){
		// Back is left to the activity, which leaves the app.
		return false;
	}
	
	public boolean KeyUp(int keyCode, KeyEvent event){
		return false;
	}
	
	Runnable _hNinjaHandler = new Runnable() {
		@Override
		public void run() {
			// When Ninja is not enabled the click does nothing; otherwise Ninja sets side 2,
			// Pirate side 1, and both go to state 5.
			if(_oUI._oVersion.IsNinjaEnabled()){
				_oUI._iNewGamePlayingAs = 2;
				_oUI._iAppState = 5;
			}
		}
	};
	
	Runnable _hPirateHandler = new Runnable() {
		@Override
		public void run() {
			_oUI._iNewGamePlayingAs = 1;
			_oUI._iAppState = 5;
		}
	};
	
	Runnable _hContinueHandler = new Runnable() {
		@Override
		public void run() {
			// The loaded game opens paused: a tap resumes it.
			GameEngine oGame = _oUI._oRunRef.LoadGame();
			// LoadGame records the error and returns null on a failed read, so the menu just stays
			// up.
			if(oGame != null){
				_oUI._oGameEngine = oGame;
				_oUI._iAppState = 7;
			}
		}
	};
}
