package com.syvovel.pvn;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The screen. Runs one frame every GameEngine.CST_GAME_INTERVAL ms on the main thread: picks the
 * screen for _iAppState, iterates it and draws its redraw list. App states: 3 main menu, 5
 * difficulty, 6 game, 7 paused game, 8 help.
 */
public class UserInterfaceController extends View {
	public static final String CST_SETTINGS = "PiratesVsNinjas";
	
	public AbstractRun _oRunRef;
	public Context _oContext;
	public AbstractVersion _oVersion;
	
	public int _iAppState = 3;
	public int 
		_iCanvasWidth = 0,
		_iCanvasHeight = 0;
	// Milliseconds since the last frame.
	public long _iLastInterval = GameEngine.CST_GAME_INTERVAL;
	public double 
		_dActualDpiRatio = 1.0,
		_dUsedDpiRatio = 1.0;
	
	//Settings: video quality 1 is low, zoom setting 1 is pinch and 2 on-screen buttons
	public int 
		_iVideoQuality = 2,
		_iZoomSetting = 1;
	public boolean _bViewTutorial = true;
	
	public Help _oHelp;
	public GameEngine _oGameEngine;
	public MenuMain _oMenuMain;
	public MenuDifficulty _oMenuDifficulty;
	public int 
		_iNewGameDifficulty = 1,
		_iNewGamePlayingAs = 1;
	
	private AbstractScreen _oLastScreen = null;
	private ArrayList<Sprite> _oRedrawList = new ArrayList<Sprite>();
	private long _iLastFrameTime = 0;
	private Handler _oHandler = new Handler(Looper.getMainLooper());
	
	public UserInterfaceController(AbstractRun i_oRun, AbstractVersion i_oVersion) {
		super(i_oRun);
		this._oRunRef = i_oRun;
		this._oContext = i_oRun;
		this._oVersion = i_oVersion;
		
		// Scaled bitmaps are decoded at the display density, so both ratios are that density.
		this._dActualDpiRatio = this.getResources().getDisplayMetrics().density;
		this._dUsedDpiRatio = this._dActualDpiRatio;
		
		SharedPreferences oSettings = i_oRun.getSharedPreferences(CST_SETTINGS, 0);
		this._bViewTutorial = oSettings.getBoolean("tutorial", true);
		this._iZoomSetting = oSettings.getInt("zoom", 1);
		this._iVideoQuality = oSettings.getInt("video", 2);
		
		this._oMenuMain = new MenuMain(i_oRun, this);
		this._oMenuDifficulty = new MenuDifficulty(i_oRun, this);
		this.setFocusable(true);
	}//End constructor
	
	public AbstractScreen GetScreen()
	{
		switch( this._iAppState )
		{
			case 5:
				return this._oMenuDifficulty;
			case 6:
			case 7:
				return this._oGameEngine;
			case 8:
				return this._oHelp;
			default:
				return this._oMenuMain;
		}//End switch app state
	}//End GetScreen
	
	private Runnable _hFrame = new Runnable() {
		public void run() {
			long iNow = SystemClock.uptimeMillis();
			_iLastInterval = iNow - _iLastFrameTime;
			_iLastFrameTime = iNow;
			
			try
			{
				if ( _iCanvasWidth > 0 )
				{
					AbstractScreen oScreen = GetScreen();
					if ( oScreen != _oLastScreen )
					{
						oScreen.LoadBitmaps();
						oScreen.ClearData();
						_oLastScreen = oScreen;
						_oVersion.ManageAd(UserInterfaceController.this);
					}//End if new screen
					
					oScreen.Iterate();
					_oRedrawList = oScreen.BuildRedrawList(new ArrayList<Sprite>());
					invalidate();
				}//End if laid out
			}catch(Exception ex){
				_oVersion.RecordError("UserInterfaceController.Frame()", ex);
			}//End catch
			
			_oHandler.postDelayed(this, GameEngine.CST_GAME_INTERVAL);
		}//End run
	};//End _hFrame
	
	public void Start()
	{
		this._iLastFrameTime = SystemClock.uptimeMillis();
		this._oHandler.removeCallbacks(this._hFrame);
		this._oHandler.postDelayed(this._hFrame, GameEngine.CST_GAME_INTERVAL);
	}//End Start
	
	public void Stop()
	{
		this._oHandler.removeCallbacks(this._hFrame);
	}//End Stop
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this._iCanvasWidth = w;
		this._iCanvasHeight = h;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		for( Sprite oSprite : this._oRedrawList )
		{
			oSprite.Draw(canvas, this);
		}//End for each sprite
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.GetScreen().onTouch(this, event);
		return true;
	}
}//End UserInterfaceController
