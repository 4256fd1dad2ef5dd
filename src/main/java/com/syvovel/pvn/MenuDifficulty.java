/*
 * Shows the difficulty menu: a background, a sliding title and four difficulty buttons that zoom
 * in, then starts a new game when an enabled level is tapped. The constructor picks bitmap ids and
 * click handlers, with disabled levels given the same id for up and down so they never change when
 * pressed. LoadBitmaps must run before BuildRedrawList, which reads those ids, and the background
 * under id 11, from the shared bitmap dictionary. ClearData resets both animations, which
 * BuildRedrawList then advances on each redraw using the last frame interval. onTouch sends each
 * touch to the buttons, and a handler sets the difficulty, switches the app state and builds the
 * GameEngine.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MenuDifficulty extends View implements AbstractScreen {
	UserInterfaceController _oUI;
	Button _oEasyBtn = new Button();
	Button _oMediumBtn = new Button();
	Button _oHardBtn = new Button();
	Button _oExpertBtn = new Button();
	Sprite _oEasyTxt = new Sprite();
	Sprite _oMediumTxt = new Sprite();
	Sprite _oHardTxt = new Sprite();
	Sprite _oExpertTxt = new Sprite();
	Sprite _oBackground;
	Sprite _oTitle;
	/**
	 * Both flags start false and are reset by ClearData; once set, BuildRedrawList pins the
	 * buttons and the title at their final size and position.
	 */
	boolean _bDiffDoneMoving = false;
	boolean _bTitleDoneMoving = false;
	
	
	/**
	 * Buttons grow by CST_ZOOM_RATE per unit of frame interval until they pass CST_ZOOM_MAX; the
	 * title moves CST_TITLE_SLIDE_RATE per interval unit, scaled by the DPI ratio.
	 */
	public static final double CST_ZOOM_MAX = 1.1;
	public static final double	CST_ZOOM_RATE = 0.003;
	public static final double CST_TITLE_SLIDE_RATE = 0.8;
	public static final int CST_TITLE_MAX = 40;
	
	public MenuDifficulty(Context i_oContext, UserInterfaceController i_oSender) {
		super(i_oContext);
		_oUI = i_oSender;

    	
    	_oBackground = new Sprite();
    	_oTitle = new Sprite();


    	_oEasyBtn._oSprite = new Sprite();     	
    	_oEasyBtn._oClickHandler = _hEasyHandler;

    	// Only an enabled level gets a separate pressed bitmap (32, 34, 35); a disabled one reuses
    	// its up id, matching LoadBitmaps, which then loads just the unavailable image.
    	if(_oUI._oVersion.IsEasyEnabled()){
	    	_oEasyBtn._iDownBitmap = 32;
    		_oEasyBtn._iUpBitmap = 12;
    	}
    	else{
	    	_oEasyBtn._iDownBitmap = 12;
    		_oEasyBtn._iUpBitmap = 12;   		
    	}
    	
    	_oEasyTxt._sText = "Easy";
    	_oEasyTxt._bCenterText = true;
    	_oEasyTxt._iTextSize = 24;
    	

    	_oMediumBtn._oSprite = new Sprite();
    	_oMediumBtn._oClickHandler = _hMediumHandler;
    	_oMediumBtn._iUpBitmap = 13;
    	_oMediumBtn._iDownBitmap = 33;

    	_oMediumTxt._sText = "Medium";
    	_oMediumTxt._bCenterText = true;
    	_oMediumTxt._iTextSize = 24;


    	_oHardBtn._oSprite = new Sprite();     	
    	_oHardBtn._oClickHandler = _hHardHandler;

    	if(_oUI._oVersion.IsHardEnabled()){
	    	_oHardBtn._iDownBitmap = 34;
	    	_oHardBtn._iUpBitmap = 14;
    	}
    	else{
	    	_oHardBtn._iDownBitmap = 14;
	    	_oHardBtn._iUpBitmap = 14;    		
    	}
    	
    	_oHardTxt._sText = "Hard";
    	_oHardTxt._bCenterText = true;
    	_oHardTxt._iTextSize = 24;


    	_oExpertBtn._oSprite = new Sprite();     	
    	_oExpertBtn._oClickHandler = _hExpertHandler;

    	if(_oUI._oVersion.IsExpertEnabled()){
	    	_oExpertBtn._iDownBitmap = 35;
	    	_oExpertBtn._iUpBitmap = 15;
    	}
    	else{
	    	_oExpertBtn._iDownBitmap = 15;
	    	_oExpertBtn._iUpBitmap = 15;    		
    	}

    	
    	
    	_oExpertTxt._sText = "Expert";
    	_oExpertTxt._bCenterText = true;
    	_oExpertTxt._iTextSize = 24;
	}
	
	/**
	 * Puts the title 500 to the left and all four buttons at scale 0, so the next redraws replay
	 * the slide and zoom from the start.
	 */
	public void ClearData(){
		_bDiffDoneMoving = false;
    	_bTitleDoneMoving = false;
		_oTitle._x = -500;
    	_oEasyBtn._oSprite._dScaleX = _oEasyBtn._oSprite._dScaleY = 0.0;
    	_oMediumBtn._oSprite._dScaleX = _oMediumBtn._oSprite._dScaleY = 0.0;
    	_oHardBtn._oSprite._dScaleX = _oHardBtn._oSprite._dScaleY = 0.0;
    	_oExpertBtn._oSprite._dScaleX = _oExpertBtn._oSprite._dScaleY = 0.0;
	}
	

	public void LoadBitmaps(){
		ArrayList<BitmapManager.ImageRequestPair> oImageList = new ArrayList<BitmapManager.ImageRequestPair>();

		
		// Canvases taller than 500 get the HD background; either image is stored under id 11, the
		// key BuildRedrawList uses for the background.
		if(_oUI._iCanvasHeight > 500){
			oImageList.add(new BitmapManager.ImageRequestPair(11, R.drawable.loading_hd, false));
		}
		else{
			oImageList.add(new BitmapManager.ImageRequestPair(11, R.drawable.loading, false));	
		}
		
		if(_oUI._oVersion.IsEasyEnabled()){
			oImageList.add(new BitmapManager.ImageRequestPair(12, R.drawable.menu_difficulty_easy, true));
			oImageList.add(new BitmapManager.ImageRequestPair(32, R.drawable.menu_difficulty_easy_down, true));
		}
		else{
			oImageList.add(new BitmapManager.ImageRequestPair(12, R.drawable.menu_difficulty_easy_unavailable, true));
		}
		
		// Medium is never gated by the version, so both of its bitmaps are always loaded.
		oImageList.add(new BitmapManager.ImageRequestPair(13, R.drawable.menu_difficulty_medium, true));
		oImageList.add(new BitmapManager.ImageRequestPair(33, R.drawable.menu_difficulty_medium_down, true));
		
		if(_oUI._oVersion.IsHardEnabled()){
			oImageList.add(new BitmapManager.ImageRequestPair(14, R.drawable.menu_difficulty_hard, true));
			oImageList.add(new BitmapManager.ImageRequestPair(34, R.drawable.menu_difficulty_hard_down, true));
		}
		else{
			oImageList.add(new BitmapManager.ImageRequestPair(14, R.drawable.menu_difficulty_hard_unavailable, true));
		}
		
		if(_oUI._oVersion.IsExpertEnabled()){
			oImageList.add(new BitmapManager.ImageRequestPair(15, R.drawable.menu_difficulty_expert, true));
			oImageList.add(new BitmapManager.ImageRequestPair(35, R.drawable.menu_difficulty_expert_down, true));
		}
		else{
			oImageList.add(new BitmapManager.ImageRequestPair(15, R.drawable.menu_difficulty_expert_unavailable, true));
		}
		
		


		BitmapManager.LoadBitmapList(_oUI._oContext, oImageList, true);
	}
	
	/**
	 * Empty; all animation happens in BuildRedrawList, so it advances only when the screen is
	 * redrawn.
	 */
	public void Iterate	(){
	}
	
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList){
    	_oBackground._oBitmap = BitmapManager.__oBitmapDictionary.get(11);
    	_oBackground._x = _oUI._iCanvasWidth / 2;
    	_oBackground._y = _oUI._iCanvasHeight / 2;
    	_oBackground._bCenter = true;    	
    	// Scales the background to fill the canvas height and uses the same factor for width to
    	// keep its aspect ratio; for example a 480-pixel-high bitmap on a 720-pixel canvas gets
    	// scale 1.5.
    	_oBackground._dScaleY =  (_oUI._iCanvasHeight * 1.0) / _oBackground._oBitmap.getHeight();
    	_oBackground._dScaleX = _oBackground._dScaleY;
		i_oRedrawList.add(_oBackground);
		
		if(_bDiffDoneMoving){
	    	_oEasyBtn._oSprite._dScaleX = _oEasyBtn._oSprite._dScaleY = 1.0;
	    	_oMediumBtn._oSprite._dScaleX = _oMediumBtn._oSprite._dScaleY = 1.0;
	    	_oHardBtn._oSprite._dScaleX = _oHardBtn._oSprite._dScaleY = 1.0;
	    	_oExpertBtn._oSprite._dScaleX = _oExpertBtn._oSprite._dScaleY = 1.0;
		}
		else{
			// All four scales start equal after ClearData and grow by the same amount, so checking
			// Expert alone below stands for every button. If _iLastInterval is 20, each frame adds
			// 0.06: after 18 frames the scale is 1.08, and after 19 it is 1.14, which passes 1.1.
			_oEasyBtn._oSprite._dScaleX = _oEasyBtn._oSprite._dScaleY = _oEasyBtn._oSprite._dScaleY + (_oUI._iLastInterval * CST_ZOOM_RATE);
			_oMediumBtn._oSprite._dScaleX = _oMediumBtn._oSprite._dScaleY = _oMediumBtn._oSprite._dScaleY + (_oUI._iLastInterval * CST_ZOOM_RATE);
	    	_oHardBtn._oSprite._dScaleX = _oHardBtn._oSprite._dScaleY = _oHardBtn._oSprite._dScaleY + (_oUI._iLastInterval * CST_ZOOM_RATE);
	    	_oExpertBtn._oSprite._dScaleX = _oExpertBtn._oSprite._dScaleY = _oExpertBtn._oSprite._dScaleY + (_oUI._iLastInterval * CST_ZOOM_RATE);
			
	    	// The overshoot is clamped to 1.1 and the flag set, so on the next redraw every button
	    	// drops to 1.0, giving a short overshoot before it settles.
	    	if(_oExpertBtn._oSprite._dScaleX > CST_ZOOM_MAX){
		    	_oEasyBtn._oSprite._dScaleX = _oEasyBtn._oSprite._dScaleY = CST_ZOOM_MAX;
		    	_oMediumBtn._oSprite._dScaleX = _oMediumBtn._oSprite._dScaleY = CST_ZOOM_MAX;
		    	_oHardBtn._oSprite._dScaleX = _oHardBtn._oSprite._dScaleY = CST_ZOOM_MAX;
		    	_oExpertBtn._oSprite._dScaleX = _oExpertBtn._oSprite._dScaleY = CST_ZOOM_MAX;
		    	_bDiffDoneMoving = true;
	    	}
		}
		
		if(_bTitleDoneMoving){
			_oTitle._x = 5;
		}
		else{
			// With an interval of 20 and a DPI ratio of 1 the title moves 16 per frame from -500;
			// it passes 5 after 32 frames (at 12), and the next redraw snaps it to exactly 5.
			_oTitle._x = _oTitle._x + (CST_TITLE_SLIDE_RATE * _oUI._iLastInterval * _oUI._dUsedDpiRatio);
			if(_oTitle._x > 5){
				_bTitleDoneMoving = true;	
			}
		}
		
    	_oTitle._sText = "Select your Difficulty:";
    	_oTitle._iTextSize = 30;
    	_oTitle._y = _oTitle.GetHeight(_oUI);
		i_oRedrawList.add(_oTitle);


    	_oEasyBtn.SetBitmap();    	
		// The four x factors 0.125, 0.375, 0.625 and 0.875 are the centres of four equal columns
		// across the canvas width.
		_oEasyBtn._oSprite._x =  0.125 * _oUI._iCanvasWidth;
		// The button's centre is placed half its height below a 15-unit margin scaled by DPI, so
		// its top edge sits at that margin.
		_oEasyBtn._oSprite._y = ((15 * _oUI._dUsedDpiRatio) + (_oEasyBtn._oSprite.GetHeight(_oUI) / 2));
		_oEasyBtn._oSprite._iAnchor = 18;
		_oEasyBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oEasyBtn._oSprite);
		
		_oEasyTxt._x = _oEasyBtn._oSprite._x;
		// Each label is placed 10 units above the y value GetY reports for its button, using the
		// button's x, so it must be set after the button has been positioned.
		_oEasyTxt._y = _oEasyBtn._oSprite.GetY(_oUI) - 10;
		
		i_oRedrawList.add(_oEasyTxt);

		_oMediumBtn.SetBitmap();    
		_oMediumBtn._oSprite._x =  0.375 * _oUI._iCanvasWidth;
		_oMediumBtn._oSprite._y = ((15 * _oUI._dUsedDpiRatio) + (_oMediumBtn._oSprite.GetHeight(_oUI) / 2));
		_oMediumBtn._oSprite._iAnchor = 18;
		_oMediumBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oMediumBtn._oSprite);
		
		_oMediumTxt._x = _oMediumBtn._oSprite._x;
		_oMediumTxt._y = _oMediumBtn._oSprite.GetY(_oUI) - 10;
		
		i_oRedrawList.add(_oMediumTxt);

		_oHardBtn.SetBitmap();   
		_oHardBtn._oSprite._x =  0.625 * _oUI._iCanvasWidth;
		_oHardBtn._oSprite._y = ((15 * _oUI._dUsedDpiRatio) + (_oHardBtn._oSprite.GetHeight(_oUI) / 2));
		_oHardBtn._oSprite._iAnchor = 18;
		_oHardBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oHardBtn._oSprite);
		
		_oHardTxt._x = _oHardBtn._oSprite._x;
		_oHardTxt._y = _oHardBtn._oSprite.GetY(_oUI) - 10;
		
		i_oRedrawList.add(_oHardTxt);
		
		_oExpertBtn.SetBitmap();
		_oExpertBtn._oSprite._x =  0.875 * _oUI._iCanvasWidth;
		_oExpertBtn._oSprite._y = ((15 * _oUI._dUsedDpiRatio) + (_oExpertBtn._oSprite.GetHeight(_oUI) / 2));
		_oExpertBtn._oSprite._iAnchor = 18;
		_oExpertBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oExpertBtn._oSprite);
		
		_oExpertTxt._x = _oExpertBtn._oSprite._x;
		_oExpertTxt._y = _oExpertBtn._oSprite.GetY(_oUI) - 10;
		
		i_oRedrawList.add(_oExpertTxt);
		
    	return i_oRedrawList;
	}
	
	@Override
	public void onTouch(View oView, MotionEvent oEvent) {
		// Once a button has captured the touch, it stays captured for the remaining buttons
		boolean bCaptured = false;
		// The captured flag is passed on to each later button, and none of them gets a fresh,
		// uncaptured check once an earlier one has claimed the touch.
		if(_oEasyBtn.CheckClick((int)oEvent.getX(), (int)oEvent.getY(), oEvent.getAction(), _oUI, bCaptured)){
			bCaptured = true;
		}
		if(_oMediumBtn.CheckClick((int)oEvent.getX(), (int)oEvent.getY(), oEvent.getAction(), _oUI, bCaptured)){
			bCaptured = true;
		}
		if(_oHardBtn.CheckClick((int)oEvent.getX(), (int)oEvent.getY(), oEvent.getAction(), _oUI, bCaptured)){
			bCaptured = true;
		}
		// Expert is checked last, so its result is not kept.
		_oExpertBtn.CheckClick((int)oEvent.getX(), (int)oEvent.getY(), oEvent.getAction(), _oUI, bCaptured);
		
	}

    public boolean KeyDown(int keyCode, KeyEvent event){
    	// Back sets the app state to 3 and returns true to consume the key; every other key
    	// returns false and is left unhandled.
    	if(keyCode == KeyEvent.KEYCODE_BACK ){
    		_oUI._iAppState = 3;
    		return true;
    	}
    
    	return false;

    }
    /**
     * No key-up event is handled here.
     */
    public boolean KeyUp(int keyCode, KeyEvent event){
    	return false;
    }
    
    
  	/**
  	 * Each handler sets the difficulty code (1 easy, 2 medium, 3 hard, 4 expert) before building
  	 * the GameEngine, because the constructor reads _iNewGameDifficulty. A disabled level's
  	 * handler does nothing.
  	 */
  	Runnable _hEasyHandler = new Runnable() {
		@Override
		public void run() {
	    	if(_oUI._oVersion.IsEasyEnabled()){
	    		_oUI._iNewGameDifficulty = 1;
	    		_oUI._iAppState = 6;
	    		_oUI._oGameEngine = new GameEngine(_oUI._oContext, _oUI, _oUI._iNewGameDifficulty, _oUI._iNewGamePlayingAs);
	    		String sPlayer = "Pirate";
	    		// Only a playing-as value of 2 is labelled Ninja; any other value is recorded as
	    		// Pirate, giving page titles such as diff_Pirate_easy.
	    		if(_oUI._iNewGamePlayingAs == 2){
	    			sPlayer = "Ninja";
	    		}
	    		_oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_NEW_GAME, "diff_" + sPlayer + "_easy" );
	    	}
		}
  	};

  	/**
  	 * Unlike the other handlers this one has no enabled check, so medium always starts a game.
  	 */
  	Runnable _hMediumHandler = new Runnable() {
		@Override
		public void run() {
    		_oUI._iNewGameDifficulty = 2;
    		_oUI._iAppState = 6;
    		_oUI._oGameEngine = new GameEngine(_oUI._oContext, _oUI, _oUI._iNewGameDifficulty, _oUI._iNewGamePlayingAs);
    		String sPlayer = "Pirate";
    		if(_oUI._iNewGamePlayingAs == 2){
    			sPlayer = "Ninja";
    		}
    		_oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_NEW_GAME, "diff_" + sPlayer + "_medium" );
		}
  	};

  	Runnable _hHardHandler = new Runnable() {
		@Override
		public void run() {
	    	if(_oUI._oVersion.IsHardEnabled()){
	    		_oUI._iNewGameDifficulty = 3;
	    		_oUI._iAppState = 6;
	    		_oUI._oGameEngine = new GameEngine(_oUI._oContext, _oUI, _oUI._iNewGameDifficulty, _oUI._iNewGamePlayingAs);
	    		String sPlayer = "Pirate";
	    		if(_oUI._iNewGamePlayingAs == 2){
	    			sPlayer = "Ninja";
	    		}
	    		_oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_NEW_GAME, "diff_" + sPlayer + "_hard" );
    		
	    	}
		}
  	};
  	
  	Runnable _hExpertHandler = new Runnable() {
		@Override
		public void run() {
	    	if(_oUI._oVersion.IsExpertEnabled()){
	    		_oUI._iNewGameDifficulty = 4;
	    		_oUI._iAppState = 6;
	    		_oUI._oGameEngine = new GameEngine(_oUI._oContext, _oUI, _oUI._iNewGameDifficulty, _oUI._iNewGamePlayingAs);
	    		String sPlayer = "Pirate";
	    		if(_oUI._iNewGamePlayingAs == 2){
	    			sPlayer = "Ninja";
	    		}
	    		_oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_NEW_GAME, "diff_" + sPlayer + "_expert" );
	    	}
		}
  	};
}
