/*
 * Runs one play session of the tower game. The constructor resets the static Unit state, sets
 * starting lives and gold from the difficulty, builds the HUD buttons and sprites, wires each
 * button to a Runnable handler and creates the Map. Each frame the caller drives Iterate, which
 * advances projectiles, towers and units in time slices, and BuildRedrawList, which turns map
 * coordinates into screen positions and assembles the sprites, including the win, lose and pause
 * overlays. Input arrives through onTouch and KeyDown. The Map's tower, unit and projectile lists
 * are shared, and the passes that walk or change them lock on the Map object.
 */
package com.syvovel.pvn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the whole state of a running game: lives, gold, speed, the Map, and every HUD sprite and
 * button. Serializable, but the UI reference and all handler Runnables are transient, so a
 * deserialized engine has them null until _oUI is set and InitHandlers and then InitButtonHandlers
 * run again.
 */
public class GameEngine implements AbstractScreen, Serializable{
	/**
	 * Alpha given to the foreground HUD sprites: sign buttons, next-wave and fast-forward buttons,
	 * the HUD art and the too-poor overlays. Their underlay copies are created without an alpha
	 * here, so the pair shows the same bitmap twice at different opacities.
	 */
	public static final int CST_FORGROUND_OPACITY = 150;
	/**
	 * Target length in milliseconds of one simulation step. Iterate divides each frame's elapsed
	 * time by it to decide how many equal steps to run.
	 */
	public static final int CST_GAME_INTERVAL = 50;
	public static final int CST_PAUSE_COOLDOWN = 1000;
	public static final int CST_END_GAME_COUNT_UP = 2000;
	/**
	 * Added to the selection ring's rotation angle for every millisecond of frame time, so a 50 ms
	 * frame turns it by 5.
	 */
	public static final double CST_TOWER_SELECT_ROTATE_VEL = 0.1;
	
	/**
	 * Transient, so it is not saved. Almost every method here reads it, so after deserialization
	 * it must be assigned before any of them runs.
	 */
	transient public UserInterfaceController _oUI;
	/**
	 * Both sign layout values are in unscaled units and are multiplied by _dActualDpiRatio in
	 * ClearData, so they keep the same size across screen densities.
	 */
	public static final int CST_TOWER_SIGN_TOP_PADDING = 28;
	public static final int CST_TOWER_SIGN_SPACING = 5;
	
	/**
	 * Difficulty 1 to 4 chooses starting lives and gold and the analytics label easy, medium, hard
	 * or expert. _iPlayingAs 2 selects the ninja HUD bitmaps and label; any other value selects
	 * the pirate ones.
	 */
	public int 
		_iDifficulty = 1,
		_iPlayingAs = 2;
	
	/**
	 * Non-null only while a new tower is being dragged from the basic tower sign. Its click
	 * handler, _hTowerPlaceDrop, either places the tower or gives up, and sets this back to null
	 * in every branch.
	 */
	public Button _oTowerPlaceButton = null; 
	
	/**
	 * Cleared at the end of the first Iterate call, so the tutorial prompt is offered at most once
	 * per engine.
	 */
	private boolean bFirstRun = true;
	
	/**
	 * These flags latch the first time BuildRedrawList sees a loss or a win. They keep the
	 * analytics call and the save deletion from repeating every frame, and either one hides the
	 * pause button.
	 */
	private boolean 
		_bWon = false,
		_bLose = false;
	
	public Button _oNextWaveButton = new Button();
	
	public Button _oFFWDButton = new Button();
	
	public Button _oZoomInButton = new Button();
	public Button _oZoomOutButton = new Button();
	
	public Button _oPauseButton = new Button();
	
	/**
	 * Milliseconds that must pass in the paused state before a release resumes play. Iterate
	 * drains it while paused and clamps it at zero, and onTouch only resumes once it is zero or
	 * less.
	 */
	public int _iPauseCooldown = 0;
	/**
	 * Accumulates frame time once the game has ended, added in Iterate's game-over branch.
	 */
	public int _iEndGameCountUp = 0;
	
	public Button _oRestartButton = new Button();

	/**
	 * Last screen positions of the two pinch fingers. The value -1 in _iMultiTouch1x means no
	 * pinch is in progress, and onTouch only forwards a touch to the Map in that case.
	 */
	private int 
		_iMultiTouch1x = -1, 
		_iMultiTouch1y = -1, 
		_iMultiTouch2x = -1, 
		_iMultiTouch2y = -1;
	
	/**
	 * Type of the selected tower, or of the basic tower while a placeable drag is shown; otherwise
	 * -1. Each BuildRedrawList rebuilds it, and the next onTouch reads it to choose which sign
	 * buttons respond, so touch routing follows the most recently built frame.
	 */
	public int _iSelectedTowerType =- 1;
	/**
	 * onTouch sets _bMouseDown before any button is checked, so handlers see the current press
	 * state. _iGameSpeed counts the full simulation passes Iterate runs per frame: 1 normally and
	 * 3 while fast-forward is held.
	 */
	public boolean _bMouseDown = false;
	public int 
		_iMouseX = 0, 
		_iMouseY = 0, 
		_iLives = 0, 
		_iMoney = 0,
		_iGameSpeed = 1;
	
	/**
	 * Inside the anonymous Runnables below, this names the Runnable, so the handlers reach the
	 * engine through this field.
	 */
	public GameEngine _oThis = this;
	
	//Tower Upgrade Bar
	public Button _oTowerSignButton;
	public Sprite _oTowerSignTowerSprite;
	
	public Button _oTowerUpgradeSignButton1;
	public Sprite _oTowerUpgradeSign1Underlay;
	public Sprite _oTowerUpgradeSignTowerSprite1;
	public Sprite _oTowerCaption1;
	public Sprite _oTowerNoMoney1;
	
	public Button _oTowerUpgradeSignButton2;
	public Sprite _oTowerUpgradeSign2Underlay;
	public Sprite _oTowerUpgradeSignTowerSprite2;
	public Sprite _oTowerCaption2;
	public Sprite _oTowerNoMoney2;
	
	public Button _oTowerUpgradeSignButton3;
	public Sprite _oTowerUpgradeSign3Underlay;
	public Sprite _oTowerUpgradeSignTowerSprite3;
	public Sprite _oTowerCaption3;
	public Sprite _oTowerNoMoney3;
	
	public Button _oTowerUpgradeSignButton4;
	public Sprite _oTowerUpgradeSign4Underlay;
	public Sprite _oTowerUpgradeSignTowerSprite4;
	public Sprite _oTowerCaption4;
	public Sprite _oTowerNoMoney4;
	
	public Sprite _oOverlayText;
	public Sprite _oNextWaveUnderlay;
	public Sprite _oFFWDUnderlay;
	public Sprite _oHUDUnderlay;
	public Sprite _oHUDSprite;
	public Sprite _oHudTextSprite;
	public Sprite _oTowerSelectSprite;
	
	/**
	 * Holds the tower, unit and projectile lists, the map sprite and the zoom level. Its instance
	 * is also the lock shared by Iterate, BuildRedrawList, onTouch and the handlers.
	 */
	public Map _oMap;  
		
	/**
	 * Builds a fresh game rather than restoring one: it deletes any existing save, seeds lives and
	 * gold, creates every HUD object, wires the handlers, and only then builds the Map.
	 */
	public GameEngine(Context i_oContext, UserInterfaceController i_oSender, int i_iDifficulty, int i_iPlayAs)
	{
		this._iDifficulty = i_iDifficulty;
		this._iPlayingAs = i_iPlayAs;
		this._oUI = i_oSender;
		
		// Unit's timer, spawn count and waypoint cache are static and shared by every engine. They
		// are cleared here so a new game doesn't start with the previous game's values.
		Unit.__dTimer = 0;
		Unit.__iUnitsSpawned = 0;
		Unit.__oWaypointCache.clear();

		// Must run before InitButtonHandlers reads the handler fields below, or it would get
		// null.
		this.InitHandlers();
		
		//Old save exists, so forget it
		File oOldSave = new File(_oUI._oRunRef.getFilesDir() + "/PVN_Save");
		// The save is at a fixed name in the app's files directory. A failed delete is only
		// logged, so construction carries on either way.
		if ( oOldSave.exists() )
		{
			//Delete the old save
			try {
				oOldSave.delete();
			} catch (Exception e) {
				Log.e("PVN", "Error trying to delete old save");
				e.printStackTrace();
			}
		}
			
		//Set starting variables
		this._iLives = this.GetStartingLives();
		// Gold, like the lives set just above, is read from _iDifficulty and _oUI, so both calls
		// must stay after the assignments at the top of the constructor.
		this._iMoney = this.GetStartingMoney();
		
		//Tower Upgrade Signs
		this._oTowerSignButton = new Button();
			// Each sign button gets its own Sprite and uses sign bitmap key 45 for both its up and
			// down state. ClearData sets the positions, anchors and alpha later.
			this._oTowerSignButton._oSprite = new Sprite();
			this._oTowerSignButton._iDownBitmap = 45;
			this._oTowerSignButton._iUpBitmap = 45;
		this._oTowerSignTowerSprite = new Sprite();
		
		this._oTowerUpgradeSignButton1 = new Button();
			this._oTowerUpgradeSignButton1._oSprite = new Sprite();
			this._oTowerUpgradeSignButton1._iDownBitmap = 45;
			this._oTowerUpgradeSignButton1._iUpBitmap = 45;
		this._oTowerUpgradeSign1Underlay = new Sprite();
		this._oTowerUpgradeSignTowerSprite1 = new Sprite();
		this._oTowerCaption1 = new Sprite();
		this._oTowerNoMoney1 = new Sprite();
			// Each too-poor overlay gets the foreground alpha, so the tower icon under it stays
			// partly visible. ClearData sets this alpha again.
			this._oTowerNoMoney1._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
			
		this._oTowerUpgradeSignButton2 = new Button();
			this._oTowerUpgradeSignButton2._oSprite = new Sprite();
			this._oTowerUpgradeSignButton2._iDownBitmap = 45;
			this._oTowerUpgradeSignButton2._iUpBitmap = 45;
		this._oTowerUpgradeSign2Underlay = new Sprite();
		this._oTowerUpgradeSignTowerSprite2 = new Sprite();
		this._oTowerCaption2 = new Sprite();
		this._oTowerNoMoney2 = new Sprite();
			this._oTowerNoMoney2._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
			
		this._oTowerUpgradeSignButton3 = new Button();
			this._oTowerUpgradeSignButton3._oSprite = new Sprite();
			this._oTowerUpgradeSignButton3._iDownBitmap = 45;
			this._oTowerUpgradeSignButton3._iUpBitmap = 45;
		this._oTowerUpgradeSign3Underlay = new Sprite();
		this._oTowerUpgradeSignTowerSprite3 = new Sprite();	
		this._oTowerCaption3 = new Sprite();
		this._oTowerNoMoney3 = new Sprite();
			this._oTowerNoMoney3._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
			
		this._oTowerUpgradeSignButton4 = new Button();
			this._oTowerUpgradeSignButton4._oSprite = new Sprite();
			this._oTowerUpgradeSignButton4._iDownBitmap = 45;
			this._oTowerUpgradeSignButton4._iUpBitmap = 45;
		this._oTowerUpgradeSign4Underlay = new Sprite();
		this._oTowerUpgradeSignTowerSprite4 = new Sprite();	
		this._oTowerCaption4 = new Sprite();
		this._oTowerNoMoney4 = new Sprite();
			this._oTowerNoMoney4._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
		//End Tower Upgrade Signs
			
		//Init bitmaps
		this._oZoomInButton._oSprite = new Sprite();
			this._oZoomInButton._iDownBitmap = 46;
			this._oZoomInButton._iUpBitmap = 46;
		this._oZoomOutButton._oSprite = new Sprite();
			this._oZoomOutButton._iDownBitmap = 47;
			this._oZoomOutButton._iUpBitmap = 47;
			
		this._oPauseButton._oSprite = new Sprite();
			this._oPauseButton._iDownBitmap = 48;
			this._oPauseButton._iUpBitmap = 48;
			this._oPauseButton._oSprite._iAnchor = 10;
			
		this._oOverlayText = new Sprite();
		this._oRestartButton._oSprite = new Sprite();
		this._oNextWaveUnderlay = new Sprite();
			// The next-wave underlay and button share x offset 10, so the underlay sits right
			// behind the button. Their y comes from the ad height in each BuildRedrawList.
			this._oNextWaveUnderlay._x = 10;
		this._oNextWaveButton._oSprite = new Sprite();
			this._oNextWaveButton._oSprite._x = 10;
			this._oNextWaveButton._oSprite._iAlpha = CST_FORGROUND_OPACITY;
			this._oNextWaveButton._iDownBitmap = 43;
			this._oNextWaveButton._iUpBitmap = 43;
		this._oFFWDUnderlay = new Sprite();
			this._oFFWDUnderlay._x = 10;
			this._oFFWDUnderlay._y = 10;
			// The fast-forward underlay and button share x, y and anchor. Only the button is
			// translucent, so the underlay shows through it.
			this._oFFWDUnderlay._iAnchor = 18;
		this._oFFWDButton._oSprite = new Sprite();
			this._oFFWDButton._oSprite._x = 10;
			this._oFFWDButton._oSprite._y = 10;
			this._oFFWDButton._oSprite._iAnchor = 18;
			this._oFFWDButton._oSprite._iAlpha = CST_FORGROUND_OPACITY;
			this._oFFWDButton._iDownBitmap = 44;
			this._oFFWDButton._iUpBitmap = 44;
			
		this._oHUDUnderlay = new Sprite();
			this._oHUDUnderlay._x = 0;
			this._oHUDUnderlay._y = 0;
			// The HUD underlay and the HUD art share the origin and anchor 12. Both get bitmap 42
			// in BuildRedrawList, and only the art is drawn translucent.
			this._oHUDUnderlay._iAnchor = 12;
		this._oHUDSprite = new Sprite();
			this._oHUDSprite._x = 0;
			this._oHUDSprite._y = 0;
			this._oHUDSprite._iAlpha = CST_FORGROUND_OPACITY;
			this._oHUDSprite._iAnchor = 12;
		this._oHudTextSprite = new Sprite();
		
		this._oTowerSelectSprite = new Sprite();
			// The selection ring is centred on its x and y, which BuildRedrawList sets to the
			// position of the selected tower or the dragged tower.
			this._oTowerSelectSprite._bCenter = true;
		//End init bitmaps
			
		this.InitButtonHandlers();
			
		// The Map receives this engine. Its waypoint list then replaces the Unit cache cleared at
		// the top, so the static cache belongs to this game's map.
		this._oMap = new Map(i_oContext, this);
		
		Unit.__oWaypointCache = this._oMap.GetWaypointList();
	}//End constructor
	
	/**
	 * Creates every handler Runnable and stores it in the transient fields below. It binds nothing
	 * to buttons itself; InitButtonHandlers does that, and _oRestartButton is bound later in
	 * BuildRedrawList.
	 */
	public void InitHandlers() 
	{
		// Starts a drag only if the gold covers the basic tower's cost. With 90 gold and a cost of
		// 100, nothing happens and the sign keeps its state.
		this._hBasicTowerSignTouch = new Runnable(){
			public void run(){
				try
				{
					if ( _iMoney >= Tower.GetTowerCost(Tower.GetBasicTowerConst(_oThis), _oThis) )
					{
						Log.v("PVN", "GameEngine._hBasicTowerSignTouch().  Placing new tower");
						
						_oTowerPlaceButton = new Button();
						
						_oTowerPlaceButton._bDragable = true;
						_oTowerPlaceButton._oClickHandler = _hTowerPlaceDrop;
						_oTowerPlaceButton._oSprite = new Sprite();
						_oTowerPlaceButton._iButtnState = 2;
						_oTowerPlaceButton._bSelected = true;
						_oTowerPlaceButton._iDownBitmap = Tower.GetBasicTowerBitmapConst(_oThis);
						_oTowerPlaceButton._iUpBitmap = Tower.GetBasicTowerBitmapConst(_oThis);
						// The drag sprite starts at the sign's on-screen position and is scaled by
						// the map zoom, so it appears at the same size as placed towers.
						_oTowerPlaceButton._oSprite._x = _oTowerSignButton._oSprite.GetX(_oUI);
						_oTowerPlaceButton._oSprite._y = _oTowerSignButton._oSprite.GetY(_oUI);
						_oTowerPlaceButton._oSprite._dScaleX = _oMap._dZoomLevel;
						_oTowerPlaceButton._oSprite._dScaleY = _oMap._dZoomLevel;
						_oTowerPlaceButton._oSprite._bCenter = true;
						_oTowerPlaceButton._bLockToMapGrid = true;
						
						// If the finger was already lifted, the new drag is dropped at once.
						// onTouch updates _bMouseDown before the sign's CheckClick runs, so this
						// test sees the current event.
						if ( !_bMouseDown )
						{
							_oTowerPlaceButton = null;
						}//End if mouse not down
						
						_oTowerSignButton._iButtnState = 1;
					}//End if enough money
				}catch(Exception ex){
					Log.e("PVN", "Error in _hBasicTowerSignTouch: " + ex.getMessage());
					ex.printStackTrace();
					_oUI._oVersion.RecordError("GameEngine._hBasicTowerSignTouch()", ex);
				}//End catch
			}//End run
		};//End _hBasicTowerSignTouch 
		
		// Runs as the drag button's click handler when the dragged tower is released. It holds the
		// Map lock because it adds to the tower list that Iterate and BuildRedrawList walk under
		// the same lock.
		this._hTowerPlaceDrop = new Runnable(){
			public void run(){
				try
				{
					synchronized(_oMap)
					{
						// Gold is checked again because it can change during the drag, for example
						// from kill prizes in Iterate. If it is now short, the drag ends without
						// placing a tower.
						if ( _iMoney < Tower.GetTowerCost(Tower.GetBasicTowerConst(_oThis), _oThis) )
						{
							_oTowerPlaceButton = null;
						}else{
							// Snapping comes before the placement test, so the position tested is
							// the one the tower will occupy.
							_oTowerPlaceButton.LockToGrid(_oUI);
							
							boolean bPlace = Tower.IsPlaceable(_oMap, (int)_oTowerPlaceButton._oSprite._x, (int)_oTowerPlaceButton._oSprite._y);
							
							if ( !bPlace )
							{
								_oTowerPlaceButton = null;
							}else{
								Log.v("PVN", "GameEnvine._hTowerPlaceDrop().  Dropping new tower");
								// The cost is taken only after both the gold check and the
								// placement check have passed, so a refused drop costs nothing.
								_iMoney -= Tower.GetTowerCost(Tower.GetBasicTowerConst(_oThis), _oThis);
								
								Tower oTower = new Tower(_oThis);
									// Converts the screen position to map units by removing the
									// map offset and the zoom. At sprite x 300, map sprite x -100
									// and zoom 0.5: 600 - (-200) = 800. BuildRedrawList reverses
									// this: 800 * 0.5 - 100 = 300.
									oTower._dMapX = _oTowerPlaceButton._oSprite._x / _oMap._dZoomLevel - _oMap._oMapSprite._x / _oMap._dZoomLevel;
									oTower._dMapY = _oTowerPlaceButton._oSprite._y / _oMap._dZoomLevel - _oMap._oMapSprite._y / _oMap._dZoomLevel;
								oTower._oTowerButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetBasicTowerBitmapConst(_oThis));
								_oMap._oTowerList.add(oTower);
								
								_oTowerPlaceButton = null;
							}//End if can place
						}//End if enough money
					}//End synch block				
				}catch(Exception ex){
					Log.e("PVN", "Error in _hTowerPlaceDrop: " + ex.getMessage());
					ex.printStackTrace();
					_oUI._oVersion.RecordError("GameEngine._hTowerPlaceDrop()", ex);
				}//End catch
			}//End run
		};//End _hTowerPlaceDrop
		
		// Upgrade handlers 1 to 4 are identical except for the option index they pass, 0 to 3.
		// Each finds the selected tower under the Map lock and hands the index to
		// Tower.UpgradeTower, or -1 when no tower is selected.
		this._hUpgradeTowerSignClick1 = new Runnable(){
			public void run(){
				try
				{
					int iSelectedIndex = -1;

					synchronized(_oMap)
					{
						// The loop stops at the first selected tower. onTouch leaves exactly one
						// tower selected after a tower is tapped.
						for( int iTower = 0; iTower < _oMap._oTowerList.size(); iTower++ )
						{
							if ( _oMap._oTowerList.get(iTower)._bSelected )
							{
								iSelectedIndex = iTower;
								break;
							}//End if selected
						}//End for each tower
						
						// Option index 0 matches the first sign, which BuildRedrawList labels with
						// the first entry of GetTowerUpgradeOptions.
						Tower.UpgradeTower(_oThis, 0, iSelectedIndex);
					}//End synch block
				}catch(Exception ex){
					Log.e("PVN", "Error in _hUpgradeTowerSignClick1: " + ex.getMessage());
					ex.printStackTrace();
					_oUI._oVersion.RecordError("GameEngine._hUpgradeTowerSignClick1()", ex);
				}//End catch
			}//End run
		};//End _hUpgradeTowerSignClick1
		
		this._hUpgradeTowerSignClick2 = new Runnable(){
			public void run(){
				try
				{
					int iSelectedIndex = -1;

					synchronized(_oMap)
					{
						for( int iTower = 0; iTower < _oMap._oTowerList.size(); iTower++ )
						{
							if ( _oMap._oTowerList.get(iTower)._bSelected )
							{
								iSelectedIndex = iTower;
								break;
							}//End if selected
						}//End for each tower
						
						// Index 1 matches the second sign and the second upgrade option.
						Tower.UpgradeTower(_oThis, 1, iSelectedIndex);
					}//End synch block
				}catch(Exception ex){
					Log.e("PVN", "Error in _hUpgradeTowerSignClick2: " + ex.getMessage());
					ex.printStackTrace();
					_oUI._oVersion.RecordError("GameEngine._hUpgradeTowerSignClick2()", ex);
				}//End catch
			}//End run
		};//End _hUpgradeTowerSignClick2
		
		this._hUpgradeTowerSignClick3 = new Runnable(){
			public void run(){
				try
				{
					int iSelectedIndex = -1;

					synchronized(_oMap)
					{
						for( int iTower = 0; iTower < _oMap._oTowerList.size(); iTower++ )
						{
							if ( _oMap._oTowerList.get(iTower)._bSelected )
							{
								iSelectedIndex = iTower;
								break;
							}//End if selected
						}//End for each tower
						
						// Index 2 matches the third sign and the third upgrade option.
						Tower.UpgradeTower(_oThis, 2, iSelectedIndex);
					}//End synch block
				}catch(Exception ex){
					Log.e("PVN", "Error in _hUpgradeTowerSignClick3: " + ex.getMessage());
					ex.printStackTrace();
					_oUI._oVersion.RecordError("GameEngine._hUpgradeTowerSignClick3()", ex);
				}//End catch
			}//End run
		};//End _hUpgradeTowerSignClick3
		
		this._hUpgradeTowerSignClick4 = new Runnable(){
			public void run(){
				try
				{
					int iSelectedIndex = -1;

					synchronized(_oMap)
					{
						for( int iTower = 0; iTower < _oMap._oTowerList.size(); iTower++ )
						{
							if ( _oMap._oTowerList.get(iTower)._bSelected )
							{
								iSelectedIndex = iTower;
								break;
							}//End if selected
						}//End for each tower
						
						// Index 3 matches the fourth sign and the fourth upgrade option.
						Tower.UpgradeTower(_oThis, 3, iSelectedIndex);
					}//End synch block
				}catch(Exception ex){
					Log.e("PVN", "Error in _hUpgradeTowerSignClick4: " + ex.getMessage());
					ex.printStackTrace();
					_oUI._oVersion.RecordError("GameEngine._hUpgradeTowerSignClick4()", ex);
				}//End catch
			}//End run
		};//End _hUpgradeTowerSignClick4
		
		// Shifts the map sprite up and left by bitmap size * zoom * 0.1 before raising the zoom by
		// 0.1. For a 500-wide bitmap at zoom 0.5, x moves by 25.
		this._hZoomIn = new Runnable(){
			public void run(){
				try
				{
					synchronized(_oMap)
					{
						double dCacheX = _oMap._oMapSprite._x;
						double dCacheY = _oMap._oMapSprite._y;
						
						_oMap._oMapSprite._x -= _oMap._oMapSprite._oBitmap.getWidth() * 2 * _oMap._dZoomLevel * 0.1 / 2;
						_oMap._oMapSprite._y -= _oMap._oMapSprite._oBitmap.getHeight() * 2 * _oMap._dZoomLevel * 0.1 / 2;
						_oMap._dZoomLevel += 0.1;
						
						// Past 1.0 the zoom is clamped, and the cached position is restored so the
						// shift made above is undone.
						if ( _oMap._dZoomLevel > 1.0 )
						{
							_oMap._dZoomLevel = 1.0;
							_oMap._oMapSprite._x = dCacheX;
							_oMap._oMapSprite._y = dCacheY;
						}//End if too zoomed in
						
						// The map sprite is always drawn at twice the zoom level, the same rule
						// BuildRedrawList reapplies each frame. ConstrainMap then runs on the new
						// size.
						_oMap._oMapSprite._dScaleX = 2 * _oMap._dZoomLevel;
						_oMap._oMapSprite._dScaleY = 2 * _oMap._dZoomLevel;
						
						_oMap.ConstrainMap();
					}//End synch block
				}catch(Exception ex){
					Log.e("PVN", "Error in _hZoomIn: " + ex.getMessage());
					ex.printStackTrace();
				}//End catch
			}//End run
		};//End _hZoomIn
		
		// Mirrors zoom-in: shifts the map right and down by the amount computed at the current
		// zoom, then lowers the zoom by 0.1. At zoom 0.6 with a 500-wide bitmap, x grows by 30.
		// The new level then passes through Map.CheckScale and ConstrainMap.
		this._hZoomOut = new Runnable(){
			public void run(){
				try
				{
					synchronized(_oMap)
					{
						_oMap._oMapSprite._x += _oMap._oMapSprite._oBitmap.getWidth() * 2 * _oMap._dZoomLevel * 0.1 / 2;
						_oMap._oMapSprite._y += _oMap._oMapSprite._oBitmap.getHeight() * 2 * _oMap._dZoomLevel * 0.1 / 2;
						_oMap._dZoomLevel -= 0.1;
						
						_oMap.CheckScale();
						
						_oMap.ConstrainMap();
					}//End synch block
				}catch(Exception ex){
					Log.e("PVN", "Error in _hZoomOut: " + ex.getMessage());
					ex.printStackTrace();
				}//End catch
			}//End run
		};//End _hZoomOut
		
		// Pauses through the same path as the menu key: KeyDown sets app state 7. A null event is
		// passed, which KeyDown never reads. The options menu is then opened.
		this._hPause = new Runnable(){
			public void run() {
				try
				{
					_oThis.KeyDown(KeyEvent.KEYCODE_MENU, null);
					_oUI._oRunRef.openOptionsMenu();
				}catch(Exception ex){
					Log.e("PVN", "Error in _hPause: " + ex.getMessage());
					ex.printStackTrace();
				}//End catch
			}//End run
		};//End _hPause
		
		// Only changes the app state. BuildRedrawList binds it to the restart button when the win
		// or lose overlay is drawn.
		this._hRestartGame = new Runnable(){
			public void run() {
				_oUI._iAppState = 3;
			}};
			
		// Accepts a new wave while the wave number is within the level count, except on a wave one
		// past a multiple of ten (11, 21, ...) while units are still alive. BuildRedrawList hides
		// the button under the same condition.
		this._hNextWave = new Runnable(){
			public void run() {
				if ( _oMap._iWave <= _oUI._oVersion.GetTotalGameLevels() && !(_oMap._iWave % 10 == 1 && _oMap._oUnitList.size() > 0) )
				{
					_oMap._bNextWave = true;
				}//End if not already done with the game
			}//End run
		};//End _hNextWave
		
		// Fast-forward lasts only while held: touching sets speed 3, and a click or untouch sets
		// it back to 1. BuildRedrawList also resets it to 1 whenever no units remain.
		this._hFfwdDown = new Runnable(){
			public void run(){
				_iGameSpeed = 3;
			}
		};
		
		this._hFfwdUp = new Runnable(){
			public void run() {
				_iGameSpeed = 1;
			}
		};
	}//End InitHandlers
	
	/**
	 * Must run after InitHandlers, since it copies the handler fields onto the buttons and they
	 * would be null before. The drag button's handler is attached when the drag starts, not here.
	 */
	public void InitButtonHandlers() {
		this._oTowerSignButton._oTouchHandler = this._hBasicTowerSignTouch;
		
		this._oTowerUpgradeSignButton1._oTouchHandler = this._hUpgradeTowerSignClick1;
		this._oTowerUpgradeSignButton2._oTouchHandler = this._hUpgradeTowerSignClick2;
		this._oTowerUpgradeSignButton3._oTouchHandler = this._hUpgradeTowerSignClick3;
		this._oTowerUpgradeSignButton4._oTouchHandler = this._hUpgradeTowerSignClick4;
		
		this._oNextWaveButton._oClickHandler = this._hNextWave;
		
		this._oFFWDButton._oTouchHandler = this._hFfwdDown; 
		this._oFFWDButton._oClickHandler = this._hFfwdUp;
		this._oFFWDButton._oUntouchHandler = this._hFfwdUp;
		
		this._oZoomInButton._oClickHandler = this._hZoomIn;
		this._oZoomOutButton._oClickHandler = this._hZoomOut;
		this._oPauseButton._oClickHandler = this._hPause;
	}//End InitButtonHandlers
	
	/**
	 * Transient, so these are null after deserialization until InitHandlers and InitButtonHandlers
	 * run again.
	 */
	transient Runnable _hFfwdUp;
	transient Runnable _hNextWave;
	transient Runnable _hZoomOut;
	transient Runnable _hZoomIn;
	transient Runnable _hTowerPlaceDrop;
	transient Runnable _hUpgradeTowerSignClick4;
	transient Runnable _hUpgradeTowerSignClick3;
	transient Runnable _hUpgradeTowerSignClick2;
	transient Runnable _hUpgradeTowerSignClick1;
	transient Runnable _hBasicTowerSignTouch;
	transient Runnable _hPause;
	transient Runnable _hRestartGame;
	transient Runnable _hFfwdDown;
	
	/**
	 * Maps difficulty 1 to 4 onto the version's lives values. Any other value logs an error and
	 * returns 0, which makes Iterate treat the game as already over.
	 */
	public int GetStartingLives()
	{
		int iLivesPerVersion = 0;
		
		switch( this._iDifficulty )
		{
			case 1:
				iLivesPerVersion = this._oUI._oVersion.LivesEasy();
				break;
			case 2:
				iLivesPerVersion = this._oUI._oVersion.LivesMedium();
				break;
			case 3:
				iLivesPerVersion = this._oUI._oVersion.LivesHard();
				break;
			case 4:
				iLivesPerVersion = this._oUI._oVersion.LivesExpert();
				break;
			default:
				Log.e("PVN", "GameEngine.GetStartingLives().  Could not find difficulty");
				break;
		}//End switch difficulty
		
		return iLivesPerVersion;
	}//End GetStartingLives
	
	/**
	 * Fixed starting gold per difficulty: 1 gives 1200, 2 gives 820, and 3 and 4 both give 600.
	 * Any other value logs an error and gives 0.
	 */
	public int GetStartingMoney()
	{
		int iValue = 0;
		
		switch( this._iDifficulty )
		{
			case 1:
				iValue = 1200;
				break;
			case 2:
				iValue = 820;
				break;
			case 3:
				iValue = 600;
				break;
			case 4:
				iValue = 600;
				break;
			default:
				Log.e("PVN", "GameEngine.GetStartingMoney().  Could not find difficulty");
				break;
		}//End switch difficulty
		
		return iValue;
	}//End GetStartingMoney
	
	/**
	 * Lays out the basic tower sign and the four upgrade signs along the top edge, with their
	 * underlays, icons, captions and too-poor overlays. The basic tower bitmap must already be in
	 * BitmapManager's dictionary, or the getWidth call used for the icon scale throws.
	 */
	public void ClearData() {
		this._oTowerSignButton._oSprite._x = 0;
		this._oTowerSignButton._oSprite._y = 0;
		this._oTowerSignButton._oSprite._iAnchor = 20;
		this._oTowerSignButton._oSprite._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
		this._oTowerSignButton._iDownBitmap = 45; 
		this._oTowerSignButton._iUpBitmap = 45;
		// SetBitmap runs before any GetWidth or GetHeight on this button below, which size the
		// icon from the sign.
		this._oTowerSignButton.SetBitmap();
	
			this._oTowerSignTowerSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetBasicTowerBitmapConst(this));
			// The icon sits at half the sign's width and 28 * dpi above its bottom. With a
			// 120-high sign and dpi 1.5, y = 120 - 42 = 78.
			this._oTowerSignTowerSprite._x = this._oTowerSignButton._oSprite.GetWidth(this._oUI) / 2;
			this._oTowerSignTowerSprite._y = this._oTowerSignButton._oSprite.GetHeight(this._oUI) - CST_TOWER_SIGN_TOP_PADDING * this._oUI._dActualDpiRatio;
			this._oTowerSignTowerSprite._iAnchor = 20;
			this._oTowerSignTowerSprite._bCenter = true;
			
			// Scales the icon to half the sign width. A 100-wide sign and a 64-wide bitmap give
			// 100 / 64 * 0.5 = 0.78125, used for both axes.
			this._oTowerSignTowerSprite._dScaleX = this._oTowerSignButton._oSprite.GetWidth(this._oUI) / this._oTowerSignTowerSprite._oBitmap.getWidth() * 0.5;
			this._oTowerSignTowerSprite._dScaleY = this._oTowerSignTowerSprite._dScaleX;
			
			this._oTowerSignTowerSprite._x = this._oTowerSignButton._oSprite.GetWidth(this._oUI) / 2;
			this._oTowerSignTowerSprite._y = this._oTowerSignButton._oSprite.GetHeight(this._oUI) - CST_TOWER_SIGN_TOP_PADDING * this._oUI._dActualDpiRatio;
			
		this._oTowerUpgradeSignButton1._oSprite._x = 0;
		this._oTowerUpgradeSignButton1._oSprite._y = 0;
		this._oTowerUpgradeSignButton1._iDownBitmap = 45;
		this._oTowerUpgradeSignButton1._iUpBitmap = 45;
		this._oTowerUpgradeSignButton1._oSprite._iAnchor = 20;
		this._oTowerUpgradeSignButton1._oSprite._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
		this._oTowerUpgradeSignButton1.SetBitmap();
		
			// The underlay uses the same sign bitmap and position as the button. BuildRedrawList
			// draws it even on low video quality, when the button sprite itself is skipped.
			this._oTowerUpgradeSign1Underlay._oBitmap = BitmapManager.__oBitmapDictionary.get(45);
			this._oTowerUpgradeSign1Underlay._x = this._oTowerUpgradeSignButton1._oSprite._x;
			this._oTowerUpgradeSign1Underlay._y = this._oTowerUpgradeSignButton1._oSprite._y;
			this._oTowerUpgradeSign1Underlay._iAnchor = 20;
		
			this._oTowerUpgradeSignTowerSprite1._x = this._oTowerUpgradeSignButton1._oSprite.GetWidth(this._oUI) / 2;
			this._oTowerUpgradeSignTowerSprite1._y = this._oTowerUpgradeSignButton1._oSprite.GetHeight(this._oUI) - CST_TOWER_SIGN_TOP_PADDING * this._oUI._dActualDpiRatio;
			this._oTowerUpgradeSignTowerSprite1._iAnchor = 20;
			this._oTowerUpgradeSignTowerSprite1._bCenter = true;
			
			// Captions are centred on their x and y and split on spaces, so a tower name and its
			// price can wrap into separate lines.
			this._oTowerCaption1._sSplit = " ";
			this._oTowerCaption1._bCenter = true;
			this._oTowerCaption1._bCenterText = true;
			this._oTowerCaption1._bCenterTextVert = true;
			
			this._oTowerNoMoney1._iAnchor = 20;
			this._oTowerNoMoney1._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
			// The too-poor overlay is placed on the icon's position. BuildRedrawList copies the
			// icon's scale onto it when the option can't be afforded.
			this._oTowerNoMoney1._x = this._oTowerUpgradeSignTowerSprite1._x;
			this._oTowerNoMoney1._y = this._oTowerUpgradeSignTowerSprite1._y;
			this._oTowerNoMoney1._bCenter = true;
			this._oTowerNoMoney1._oBitmap = BitmapManager.__oBitmapDictionary.get(59);
		
		this._oTowerUpgradeSignButton2._iDownBitmap = 45;
		this._oTowerUpgradeSignButton2._iUpBitmap = 45;
		this._oTowerUpgradeSignButton2.SetBitmap();
			
			// Signs are laid out left to right with a dpi-scaled gap. With 100-wide signs and dpi
			// 1.5, the gap is 7.5 and the x positions are 0, 107.5, 215 and 322.5.
			this._oTowerUpgradeSignButton2._oSprite._x = this._oTowerUpgradeSignButton1._oSprite.GetWidth(this._oUI) + CST_TOWER_SIGN_SPACING * this._oUI._dActualDpiRatio;
			this._oTowerUpgradeSignButton2._oSprite._y = 0;
			this._oTowerUpgradeSignButton2._oSprite._iAnchor = 20;
			this._oTowerUpgradeSignButton2._oSprite._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
		
			this._oTowerUpgradeSign2Underlay._oBitmap = BitmapManager.__oBitmapDictionary.get(45);
			this._oTowerUpgradeSign2Underlay._x = this._oTowerUpgradeSignButton2._oSprite._x;
			this._oTowerUpgradeSign2Underlay._y = this._oTowerUpgradeSignButton2._oSprite._y;
			this._oTowerUpgradeSign2Underlay._iAnchor = 20;
		
			// Signs after the first add their own x to half their width to centre the icon,
			// because they don't start at zero.
			this._oTowerUpgradeSignTowerSprite2._x = this._oTowerUpgradeSignButton2._oSprite._x + this._oTowerUpgradeSignButton2._oSprite.GetWidth(this._oUI)/ 2;
			this._oTowerUpgradeSignTowerSprite2._y = this._oTowerUpgradeSignButton2._oSprite.GetHeight(this._oUI) - CST_TOWER_SIGN_TOP_PADDING * this._oUI._dActualDpiRatio;
			this._oTowerUpgradeSignTowerSprite2._iAnchor = 20;
			this._oTowerUpgradeSignTowerSprite2._bCenter = true;
			
			this._oTowerCaption2._sSplit = " ";
			this._oTowerCaption2._bCenter = true;
			this._oTowerCaption2._bCenterText = true;
			this._oTowerCaption2._bCenterTextVert = true;
			
			this._oTowerNoMoney2._iAnchor = 20;
			this._oTowerNoMoney2._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
			this._oTowerNoMoney2._x = this._oTowerUpgradeSignTowerSprite2._x;
			this._oTowerNoMoney2._y = this._oTowerUpgradeSignTowerSprite2._y;
			this._oTowerNoMoney2._bCenter = true;
			this._oTowerNoMoney2._oBitmap = BitmapManager.__oBitmapDictionary.get(59);
		
		this._oTowerUpgradeSignButton3._iDownBitmap = 45;
		this._oTowerUpgradeSignButton3._iUpBitmap = 45;
		this._oTowerUpgradeSignButton3.SetBitmap();
			
			// Each later sign is placed after the previous one by adding a sign width and the gap.
			// This uses the sign's own width, which matches because all four share bitmap 45.
			this._oTowerUpgradeSignButton3._oSprite._x = this._oTowerUpgradeSignButton2._oSprite._x + this._oTowerUpgradeSignButton3._oSprite.GetWidth(this._oUI) + CST_TOWER_SIGN_SPACING * this._oUI._dActualDpiRatio;
			this._oTowerUpgradeSignButton3._oSprite._y = 0;
			this._oTowerUpgradeSignButton3._oSprite._iAnchor = 20;
			this._oTowerUpgradeSignButton3._oSprite._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
		
			this._oTowerUpgradeSign3Underlay._oBitmap = BitmapManager.__oBitmapDictionary.get(45);
			this._oTowerUpgradeSign3Underlay._x = this._oTowerUpgradeSignButton3._oSprite._x;
			this._oTowerUpgradeSign3Underlay._y = this._oTowerUpgradeSignButton3._oSprite._y;
			this._oTowerUpgradeSign3Underlay._iAnchor = 20;
		
			this._oTowerUpgradeSignTowerSprite3._x = this._oTowerUpgradeSignButton3._oSprite._x + this._oTowerUpgradeSignButton3._oSprite.GetWidth(this._oUI) / 2;
			this._oTowerUpgradeSignTowerSprite3._y = this._oTowerUpgradeSignButton3._oSprite.GetHeight(this._oUI) - CST_TOWER_SIGN_TOP_PADDING * this._oUI._dActualDpiRatio;
			this._oTowerUpgradeSignTowerSprite3._iAnchor = 20;
			this._oTowerUpgradeSignTowerSprite3._bCenter = true;
			
			this._oTowerCaption3._sSplit = " ";
			this._oTowerCaption3._bCenter = true;
			this._oTowerCaption3._bCenterText = true;
			this._oTowerCaption3._bCenterTextVert = true;
			
			this._oTowerNoMoney3._iAnchor = 20;
			this._oTowerNoMoney3._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
			this._oTowerNoMoney3._x = this._oTowerUpgradeSignTowerSprite3._x;
			this._oTowerNoMoney3._y = this._oTowerUpgradeSignTowerSprite3._y;
			this._oTowerNoMoney3._bCenter = true;
			this._oTowerNoMoney3._oBitmap = BitmapManager.__oBitmapDictionary.get(59);
			
		this._oTowerUpgradeSignButton4._iDownBitmap = 45;
		this._oTowerUpgradeSignButton4._iUpBitmap = 45;
		this._oTowerUpgradeSignButton4.SetBitmap();
			
			this._oTowerUpgradeSignButton4._oSprite._x = this._oTowerUpgradeSignButton3._oSprite._x + this._oTowerUpgradeSignButton4._oSprite.GetWidth(this._oUI) + CST_TOWER_SIGN_SPACING * this._oUI._dActualDpiRatio;
			this._oTowerUpgradeSignButton4._oSprite._y = 0;
			this._oTowerUpgradeSignButton4._oSprite._iAnchor = 20;
			this._oTowerUpgradeSignButton4._oSprite._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
		
			this._oTowerUpgradeSign4Underlay._oBitmap = BitmapManager.__oBitmapDictionary.get(45);
			this._oTowerUpgradeSign4Underlay._x = this._oTowerUpgradeSignButton4._oSprite._x;
			this._oTowerUpgradeSign4Underlay._y = this._oTowerUpgradeSignButton4._oSprite._y;
			this._oTowerUpgradeSign4Underlay._iAnchor = 20;
		
			this._oTowerUpgradeSignTowerSprite4._x = this._oTowerUpgradeSignButton4._oSprite._x + this._oTowerUpgradeSignButton4._oSprite.GetWidth(this._oUI) / 2;
			this._oTowerUpgradeSignTowerSprite4._y = this._oTowerUpgradeSignButton4._oSprite.GetHeight(this._oUI) - CST_TOWER_SIGN_TOP_PADDING * this._oUI._dActualDpiRatio;
			this._oTowerUpgradeSignTowerSprite4._iAnchor = 20;
			this._oTowerUpgradeSignTowerSprite4._bCenter = true;
			
			this._oTowerCaption4._sSplit = " ";
			this._oTowerCaption4._bCenter = true;
			this._oTowerCaption4._bCenterText = true;
			this._oTowerCaption4._bCenterTextVert = true;
			
			this._oTowerNoMoney4._iAnchor = 20;
			this._oTowerNoMoney4._iAlpha = GameEngine.CST_FORGROUND_OPACITY;
			this._oTowerNoMoney4._x = this._oTowerUpgradeSignTowerSprite4._x;
			this._oTowerNoMoney4._y = this._oTowerUpgradeSignTowerSprite4._y;
			this._oTowerNoMoney4._bCenter = true;
			this._oTowerNoMoney4._oBitmap = BitmapManager.__oBitmapDictionary.get(59);
	}//End ClearData
	
	/**
	 * Queues every bitmap the game screen uses, keyed by the numeric IDs the rest of the code
	 * looks up in BitmapManager's dictionary, then loads the whole list in one call.
	 */
	public void LoadBitmaps()
	{
		ArrayList<BitmapManager.ImageRequestPair> oImageList = new ArrayList<BitmapManager.ImageRequestPair>();
		
		//Add images
		oImageList.add(new BitmapManager.ImageRequestPair(51, R.drawable.paused_foreground, false));
		oImageList.add(new BitmapManager.ImageRequestPair(46, R.drawable.game_zoom_in, true));
		oImageList.add(new BitmapManager.ImageRequestPair(47, R.drawable.game_zoom_out, true));
		oImageList.add(new BitmapManager.ImageRequestPair(105, R.drawable.win, true));
		oImageList.add(new BitmapManager.ImageRequestPair(104, R.drawable.died, true));
		oImageList.add(new BitmapManager.ImageRequestPair(48, R.drawable.game_pause, true));
		oImageList.add(new BitmapManager.ImageRequestPair(106, R.drawable.game_restart, true));
		oImageList.add(new BitmapManager.ImageRequestPair(102, R.drawable.game_tower_select, true));
		oImageList.add(new BitmapManager.ImageRequestPair(59, R.drawable.game_tower_no_money, true));
		oImageList.add(new BitmapManager.ImageRequestPair(101, R.drawable.game_tower_cant_place, true));
		oImageList.add(new BitmapManager.ImageRequestPair(49, R.drawable.health_border, true));
		oImageList.add(new BitmapManager.ImageRequestPair(50, R.drawable.health_fill, true));
		
		//Load each image for the selection
		if ( this._iPlayingAs == 2 )
		{
			// Both sides fill the same keys 42 to 45 with their own HUD art. The rest of the
			// engine can use those keys without checking which side is playing.
			oImageList = this.LoadNinjaBitmaps(oImageList);
		}else{
			oImageList = this.LoadPirateBitmaps(oImageList);
		}//End if playing as a ninja
		
		//Get map bitmaps
		if ( this._oMap != null )
		{
			// The Map adds its own requests when it exists. The constructor creates it, so after
			// construction this branch always runs.
			oImageList = this._oMap.LoadBitmaps(oImageList);
		}//End if map
		
		BitmapManager.LoadBitmapList(this._oUI._oContext, oImageList, true);
	}//End LoadBitmaps
	
	/**
	 * Adds the ninja HUD, fast-forward, next-wave and sign art under keys 42, 44, 43 and 45, and
	 * returns the same list it was given.
	 */
	private ArrayList<BitmapManager.ImageRequestPair> LoadNinjaBitmaps(ArrayList<BitmapManager.ImageRequestPair> i_oImageList) {
		i_oImageList.add(new BitmapManager.ImageRequestPair(42, R.drawable.game_ninja_hud, true));
		i_oImageList.add(new BitmapManager.ImageRequestPair(44, R.drawable.game_ninja_hud_ffwd, true));
		i_oImageList.add(new BitmapManager.ImageRequestPair(43, R.drawable.game_ninja_hud_next, true));
		i_oImageList.add(new BitmapManager.ImageRequestPair(45, R.drawable.game_ninja_hud_sign, true));
		
		return i_oImageList;
	}//End LoadNinjaBitmaps

	/**
	 * Same keys as LoadNinjaBitmaps, filled with the pirate art.
	 */
	private ArrayList<BitmapManager.ImageRequestPair> LoadPirateBitmaps(ArrayList<BitmapManager.ImageRequestPair> i_oImageList) {
		i_oImageList.add(new BitmapManager.ImageRequestPair(42, R.drawable.game_pirate_hud, true));
		i_oImageList.add(new BitmapManager.ImageRequestPair(44, R.drawable.game_pirate_hud_ffwd, true));
		i_oImageList.add(new BitmapManager.ImageRequestPair(43, R.drawable.game_pirate_hud_next, true));
		i_oImageList.add(new BitmapManager.ImageRequestPair(45, R.drawable.game_pirate_hud_sign, true));

		return i_oImageList;
	}//End LoadPirateBitmaps
	
	/**
	 * Advances the game by one frame using _oUI._iLastInterval. It offers the tutorial on the
	 * first call, runs the simulation under the Map lock while the game is running and not paused,
	 * drains the pause cooldown while paused, and counts time after the game has ended. Any
	 * exception is recorded and the rest of the frame is skipped.
	 */
	public void Iterate() {
		
		try
		{
			if ( this.bFirstRun )
			{
				// The tutorial dialog is inflated from a layout. Both buttons honour the
				// don't-show-again checkbox by saving the tutorial flag to shared preferences, so
				// it applies whichever answer is chosen.
				if ( this._oUI._bViewTutorial )
				{        
					Context mContext = this._oUI._oContext;
					LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate( R.layout.tutorial, (ViewGroup) this._oUI._oRunRef.findViewById(R.id.tutorial_root));
					
					final CheckBox cb = (CheckBox) layout.findViewById(R.id.tutorial_checkbox);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("View the Tutorial?");
					builder.setView(layout);
				    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   if ( cb.isChecked() )
				        	   {
				        		   _oUI._bViewTutorial = false;
				        		   SharedPreferences settings = _oUI._oRunRef.getSharedPreferences("PiratesVsNinjas", 0);
				        	  	   SharedPreferences.Editor editor = settings.edit();
				        	  	   editor.putBoolean("tutorial", _oUI._bViewTutorial);
				        	  	   editor.commit();
				        	   }//End if don't show again
				        	   
				        	   // Yes opens Help and records the current app state in it, so Help
				        	   // has a state to return to.
				        	   _oUI._oHelp = new Help(_oUI._oContext, _oUI);
				        	   _oUI._oHelp._iLastAppState = _oUI._iAppState;
				        	   _oUI._iAppState = 8;
				           }
				       });
				    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   if ( cb.isChecked() )
				        	   {
				        		   _oUI._bViewTutorial = false;
				        		   SharedPreferences settings = _oUI._oRunRef.getSharedPreferences("PiratesVsNinjas", 0);
				        	  	   SharedPreferences.Editor editor = settings.edit();
				        	  	   editor.putBoolean("tutorial", _oUI._bViewTutorial);
				        	  	   editor.commit();
				        	   }//End if don't show again
				           }
				       });
				    AlertDialog alert = builder.create();
				    
				    alert.show();
				}//End if view tutorial
				
				// Cleared whether or not the dialog was shown, so the tutorial check runs once per
				// engine.
				bFirstRun = false;
			}//End if first run
			
			// The map bitmap is attached lazily on the first frame that finds it missing.
			// CheckScale then runs, and the map is centred horizontally: with an 800-wide canvas
			// and a 1000-wide map, x = -100.
			if ( this._oMap._oMapSprite._oBitmap == null )
			{
				this._oMap._oMapSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(41);
				this._oMap.CheckScale();
				this._oMap._oMapSprite._x = (this._oUI._iCanvasWidth - this._oMap._oMapSprite.GetWidth(this._oUI)) / 2;
			}//End if no map yet
			
			// Play continues while lives remain and either waves are left to start or units are
			// still on the field. After the final wave is launched, the game runs on until its
			// units are gone.
			if ( 
				this._iLives > 0 && 
				( 
					this._oMap._iWave <= this._oUI._oVersion.GetTotalGameLevels() 
					||
					this._oMap._oUnitList.size() != 0
				)
			)
			{
				if ( this._oUI._iAppState != 7 )
				{
					synchronized(this._oMap)
					{
						// While a tower is being dragged, BumpMap runs each frame before SlideMap.
						if ( this._oTowerPlaceButton != null && this._oTowerPlaceButton._bSelected )
						{
							this._oMap.BumpMap();
						}//End if tower select and dragging is locking to grid
						
						this._oMap.SlideMap();
						
						// Walks the unit list backwards so removing a dead unit doesn't shift an
						// unvisited index.
						for( int iDeadUnit = this._oMap._oUnitList.size() - 1; iDeadUnit >= 0; iDeadUnit-- )
						{
							if ( this._oMap._oUnitList.get(iDeadUnit).IsDead() )
							{
								// The kill prize depends on the unit's type and is paid before the
								// unit is removed.
								this._iMoney += Unit.GetUnitKillPrize(this._oMap._oUnitList.get(iDeadUnit)._iType, this);
								
								//Analytics check here too
								if ( this._oMap._oUnitList.get(iDeadUnit)._iWave % 10 == 0 )
								{     
									// Analytics fire for units from waves that are multiples of
									// ten, with a label such as _Ninja_hard_wave_20.
									String 
										sDiff = "easy",
										sPlayer = "Pirate";
									
									switch(this._iDifficulty)
									{
										case 2:
											sDiff = "medium";
											break;
										case 3:
											sDiff = "hard";
											break;
										case 4:
											sDiff = "expert";
											break;
									}//End switch difficulty
									
									if ( this._iPlayingAs == 2 )
									{
										sPlayer = "Ninja";
									}//End if ninja
									
									
									this._oUI._oVersion.RecordPage(25, "_" + sPlayer + "_" + sDiff + "_wave_" + this._oMap._oUnitList.get(iDeadUnit)._iWave);
								}//End if boss unit
								
								// GiveWavePrize runs on both exits from the field, killed here or
								// escaped in the inner loop below.
								this._oMap._oUnitList.get(iDeadUnit).GiveWavePrize();
								this._oMap._oUnitList.remove(iDeadUnit);
							}//End if unit died
						}//End for each dead unit
						
						// Splits the frame time into steps of about CST_GAME_INTERVAL ms. A 120 ms
						// frame gives round(2.4) = 2 steps of 60 ms each. Fast-forward repeats the
						// whole set _iGameSpeed times, so at speed 3 that frame simulates 360 ms.
						// A frame shorter than half a step still takes one step.
						int iIterations = Math.max(1, (int)Math.round(1.0 * this._oUI._iLastInterval / GameEngine.CST_GAME_INTERVAL));
						// The real frame time is kept aside, because the loop below temporarily
						// replaces _iLastInterval with the step length.
						long iCacheLastInterval = this._oUI._iLastInterval;
						
						for( int iIteration = 0; iIteration < this._iGameSpeed; iIteration++ )
						{
							
							// Every object called in the inner loop reads the shortened interval.
							// With 120 ms and 2 steps, each step sees 60.
							this._oUI._iLastInterval = this._oUI._iLastInterval / iIterations;
							
							for( int iFraction = 0; iFraction < iIterations; iFraction++ )
							{
								// Projectiles whose IterateProjectile returns false are dropped.
								// The walk is backwards so removals don't skip entries.
								for( int iProjectile = this._oMap._oProjectileList.size() - 1; iProjectile >= 0; iProjectile-- )
								{
									if ( !this._oMap._oProjectileList.get(iProjectile).IterateProjectile(this._oUI) )
									{
										this._oMap._oProjectileList.remove(iProjectile);
									}//End if delete
								}//End for each projectile
								
								for( int iTower = 0; iTower < this._oMap._oTowerList.size(); iTower++ )
								{
									this._oMap._oTowerList.get(iTower).IterateTower();
								}//End for each tower
								
								// Units are sorted before each step, so Unit must be Comparable,
								// and the list order changes each step.
								Collections.sort(this._oMap._oUnitList);
								for( int iUnit = this._oMap._oUnitList.size() -1 ; iUnit >= 0; iUnit-- )
								{
									// A false result removes the unit as escaped. It still gets
									// its wave prize but no kill prize.
									if ( !this._oMap._oUnitList.get(iUnit).IterateUnit() )
									{
										//Unit escaped
										this._oMap._oUnitList.get(iUnit).GiveWavePrize();
										this._oMap._oUnitList.remove(iUnit);
									}//End if unit died
								}//End for each unit
							}//End for each fraction
							
							// Restoring before the next speed pass matters. Otherwise the second
							// pass would divide an already divided value, for example 120 to 60
							// and then to 30.
							this._oUI._iLastInterval = iCacheLastInterval;
							
							//Spawning units for this iteration
							Unit.SpawnUnit(this);
						}//End for each iteration
						
					}//End SYNCHRONIZE
				}else{
					// While paused, the cooldown drains by frame time and is floored at zero. A
					// 1000 ms cooldown at 50 ms frames clears after 20 frames.
					this._iPauseCooldown -= this._oUI._iLastInterval;
					if ( this._iPauseCooldown < 0 )
					{
						this._iPauseCooldown = 0;
					}//End if too small
				}//End if not paused
			}else{
				//End of game
				this._iEndGameCountUp += this._oUI._iLastInterval;
			}//End if game over
		}catch(Exception ex){
			// Errors are reported through the version object rather than rethrown, so one bad
			// frame doesn't stop the game loop.
			this._oUI._oVersion.RecordError("GameEngine.Iterate()", ex);
		}//End catch
	}//End Iterate

	/**
	 * Appends this frame's sprites to the list, positions each one from map coordinates and the
	 * zoom, and returns the same list. It also sets _iSelectedTowerType, sets _iGameSpeed to 1
	 * when the field is empty, clamps lives at zero and latches _bWon or _bLose. Any exception is
	 * recorded and the partly built list is returned.
	 */
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList) 
	{
		
		try
		{
			// The map sprite's scale is set again every frame to twice the zoom, so pinch and
			// button zooms only need to change _dZoomLevel.
			this._oMap._oMapSprite._dScaleX = 2 * this._oMap._dZoomLevel;
			this._oMap._oMapSprite._dScaleY = 2 * this._oMap._dZoomLevel;
			i_oRedrawList.add(this._oMap._oMapSprite);
			
			
			//synchronize the sections that can change when a tower is dropped
			this._iSelectedTowerType = -1;
			
			// The selection type was reset to -1 just before this; the tower loop below sets it
			// again if a tower is selected. The lock keeps the drop and upgrade handlers from
			// changing the lists mid-walk.
			synchronized(this._oMap)
			{
				//Draw each unit
				for( int iUnit = 0; iUnit < this._oMap._oUnitList.size(); iUnit++ )
				{
					this._oMap._oUnitList.get(iUnit).SetBitmap();
					this._oMap._oUnitList.get(iUnit)._oSprite._dScaleX = this._oMap._dZoomLevel;
					this._oMap._oUnitList.get(iUnit)._oSprite._dScaleY = this._oMap._dZoomLevel;
					// Map units become screen pixels as map * zoom + map sprite offset. A unit at
					// map x 800 with zoom 0.5 and offset -100 is drawn at 300.
					this._oMap._oUnitList.get(iUnit)._oSprite._x = this._oMap._oUnitList.get(iUnit)._dMapX * this._oMap._dZoomLevel + this._oMap._oMapSprite._x;
					this._oMap._oUnitList.get(iUnit)._oSprite._y = this._oMap._oUnitList.get(iUnit)._dMapY * this._oMap._dZoomLevel + this._oMap._oMapSprite._y;
					i_oRedrawList.add(this._oMap._oUnitList.get(iUnit)._oSprite);
					
					// Health bars appear only for units with HP left.
					if ( this._oMap._oUnitList.get(iUnit)._iHP > 0 )
					{
						//Set their position before displaying them
						this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill._dScaleX = this._oMap._oUnitList.get(iUnit)._oSpriteHealthBorder._dScaleX = this._oMap._dZoomLevel;
						this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill._dScaleY = this._oMap._oUnitList.get(iUnit)._oSpriteHealthBorder._dScaleY = this._oMap._dZoomLevel;
						
						this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill._x = this._oMap._oUnitList.get(iUnit)._oSpriteHealthBorder._x = this._oMap._oUnitList.get(iUnit)._oSprite._x;
						// The bars sit directly above the unit sprite, raised by the border's
						// height.
						this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill._y = this._oMap._oUnitList.get(iUnit)._oSpriteHealthBorder._y = this._oMap._oUnitList.get(iUnit)._oSprite.GetY(this._oUI) - this._oMap._oUnitList.get(iUnit)._oSpriteHealthBorder.GetHeight(this._oUI);
						
						// Centring is switched on just long enough for GetX to turn the unit's
						// centre x into the bar's left edge. It is then switched off, so the bar
						// drawn from that left edge shrinks to the right.
						this._oMap._oUnitList.get(iUnit)._oSpriteHealthBorder._bCenter = this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill._bCenter = true;
						this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill._x = this._oMap._oUnitList.get(iUnit)._oSpriteHealthBorder._x = this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill.GetX(this._oUI);
						this._oMap._oUnitList.get(iUnit)._oSpriteHealthBorder._bCenter = this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill._bCenter = false;
						
						// The fill's width shrinks in proportion to remaining health. At 30 of 120
						// HP and zoom 0.5, its x scale is 0.5 * 0.25 = 0.125.
						this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill._dScaleX *= 1.0 * this._oMap._oUnitList.get(iUnit)._iHP / this._oMap._oUnitList.get(iUnit)._iMaxHP;
						
						i_oRedrawList.add(this._oMap._oUnitList.get(iUnit)._oSpriteHealthFill);
						// Video quality 1 drops the border sprites and other foreground
						// decorations throughout this method.
						if ( this._oUI._iVideoQuality != 1 )
						{
							i_oRedrawList.add(this._oMap._oUnitList.get(iUnit)._oSpriteHealthBorder);
						}//End if not low video quality
					}//End if unit has health
				}//End for each unit
				
				//Draw each projectile
				for( int iProjectile = 0; iProjectile < this._oMap._oProjectileList.size(); iProjectile++ )
				{
					this._oMap._oProjectileList.get(iProjectile).SetBitmap();
					this._oMap._oProjectileList.get(iProjectile)._oSprite._dScaleX = this._oMap._dZoomLevel;
					this._oMap._oProjectileList.get(iProjectile)._oSprite._dScaleY = this._oMap._dZoomLevel;
					// Projectiles use the same map-to-screen rule as units, but from integer map
					// coordinates.
					this._oMap._oProjectileList.get(iProjectile)._oSprite._x = this._oMap._oProjectileList.get(iProjectile)._iMapX * this._oMap._dZoomLevel + this._oMap._oMapSprite._x;
					this._oMap._oProjectileList.get(iProjectile)._oSprite._y = this._oMap._oProjectileList.get(iProjectile)._iMapY * this._oMap._dZoomLevel + this._oMap._oMapSprite._y;
					i_oRedrawList.add(this._oMap._oProjectileList.get(iProjectile)._oSprite);
				}//End for each projectile
				
				//Draw each tower
				for( int iTower = 0; iTower < this._oMap._oTowerList.size(); iTower++ )
				{
					this._oMap._oTowerList.get(iTower).SetBitmap();
					this._oMap._oTowerList.get(iTower)._oTowerButton._oSprite._dScaleX = this._oMap._dZoomLevel;
					this._oMap._oTowerList.get(iTower)._oTowerButton._oSprite._dScaleY = this._oMap._dZoomLevel;
					this._oMap._oTowerList.get(iTower)._oTowerButton._oSprite._x = this._oMap._oTowerList.get(iTower)._dMapX * this._oMap._dZoomLevel + this._oMap._oMapSprite._x;
					this._oMap._oTowerList.get(iTower)._oTowerButton._oSprite._y = this._oMap._oTowerList.get(iTower)._dMapY * this._oMap._dZoomLevel + this._oMap._oMapSprite._y;
					
					// With more than one selected tower, the last one in the list decides
					// _iSelectedTowerType.
					if ( this._oMap._oTowerList.get(iTower)._bSelected )
					{
						this._iSelectedTowerType = this._oMap._oTowerList.get(iTower)._iType;
						
						if ( this._oUI._iVideoQuality != 1 )
						{
							// The ring spins with frame time. On low video quality it is held at
							// angle 0.
							this._oTowerSelectSprite._dRotateAng += GameEngine.CST_TOWER_SELECT_ROTATE_VEL * this._oUI._iLastInterval;
						}else{
							this._oTowerSelectSprite._dRotateAng = 0.0;
						}//End if low video quality
						
						this._oTowerSelectSprite._x = this._oMap._oTowerList.get(iTower)._oTowerButton._oSprite._x;
						this._oTowerSelectSprite._y = this._oMap._oTowerList.get(iTower)._oTowerButton._oSprite._y;
						this._oTowerSelectSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(102);
						// Sizes the ring so its on-screen diameter is twice the tower range,
						// scaled by dpi and zoom. With range 100, dpi 1.5, a 300-wide ring bitmap
						// and zoom 0.5, the scale is 300 / 300 * 0.5 = 0.5. Both axes divide by
						// the bitmap's width, so the two scales are equal.
						this._oTowerSelectSprite._dScaleX = 2 * Tower.GetTowerRange(this._oMap._oTowerList.get(iTower)._iType, this) * this._oUI._dUsedDpiRatio / this._oTowerSelectSprite._oBitmap.getWidth() * this._oMap._dZoomLevel;
						this._oTowerSelectSprite._dScaleY = 2 * Tower.GetTowerRange(this._oMap._oTowerList.get(iTower)._iType, this) * this._oUI._dUsedDpiRatio / this._oTowerSelectSprite._oBitmap.getWidth() * this._oMap._dZoomLevel;
						
						i_oRedrawList.add(this._oTowerSelectSprite);
					}//End if selected
					
					// The tower sprite is appended after its ring.
					i_oRedrawList.add(this._oMap._oTowerList.get(iTower)._oTowerButton._oSprite);
				}//End for each tower
			}
			
			// With nothing selected, only the basic tower sign is shown. Its caption and too-poor
			// overlay use the basic tower's name and cost.
			if ( this._iSelectedTowerType == -1 )
			{
				
				this._oTowerSignButton.SetBitmap();
				if ( this._oUI._iVideoQuality != 1 )
				{
					i_oRedrawList.add(this._oTowerSignButton._oSprite);
				}//End if not low video quality
				// Underlays are inserted at index 1 instead of appended, so they sit ahead of
				// everything added after that slot. Each later underlay goes in front of the
				// earlier ones.
				i_oRedrawList.add(1, this._oTowerUpgradeSign1Underlay);
				
				this._oTowerSignTowerSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetBasicTowerBitmapConst(this));
				i_oRedrawList.add(this._oTowerSignTowerSprite);
				
				// The caption reads the tower name, a space, a dollar sign and the cost, and it
				// splits on spaces as set in ClearData.
				this._oTowerCaption1._sText = Tower.GetTowerName(Tower.GetBasicTowerConst(this), this) + " $" + Tower.GetTowerCost(Tower.GetBasicTowerConst(this), this);
				this._oTowerCaption1._x = this._oTowerSignTowerSprite.GetX(this._oUI) + this._oTowerSignTowerSprite.GetWidth(this._oUI) / 2;
				// The caption is centred on the icon and placed 1.45 icon heights below the icon's
				// top.
				this._oTowerCaption1._y = this._oTowerSignTowerSprite.GetY(this._oUI) + this._oTowerSignTowerSprite.GetHeight(this._oUI) * 1.45;
				i_oRedrawList.add(this._oTowerCaption1);
				
				// The overlay appears only when the cost is strictly above the gold held; exactly
				// enough gold counts as affordable.
				if ( Tower.GetTowerCost(Tower.GetBasicTowerConst(this), this) > this._iMoney )
				{
					this._oTowerNoMoney1._dScaleX = this._oTowerSignTowerSprite._dScaleX;
					this._oTowerNoMoney1._dScaleY = this._oTowerSignTowerSprite._dScaleY;
					i_oRedrawList.add(this._oTowerNoMoney1);
				}//End if too poor
				
			}else{
				//Draw each tower upgrade sign
				int[] iTowerUpgradeOptions = this._oUI._oVersion.GetTowerUpgradeOptions(this._iSelectedTowerType, this);
				
				// One sign is drawn per upgrade option, up to four. Options beyond the fourth have
				// no sign.
				if ( iTowerUpgradeOptions.length > 0 )
				{
					if ( this._oUI._iVideoQuality != 1 )
					{
						i_oRedrawList.add(this._oTowerUpgradeSignButton1._oSprite);
					}//End if not low video quality
					i_oRedrawList.add(1, this._oTowerUpgradeSign1Underlay);
					
					this._oTowerUpgradeSignTowerSprite1._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetTowerBitmapConst(iTowerUpgradeOptions[0], 0, 100, this));
					// The option icon is sized to half the sign width, the same rule ClearData
					// uses for the basic icon, but recomputed each frame because the option's
					// bitmap can differ.
					this._oTowerUpgradeSignTowerSprite1._dScaleX = this._oTowerUpgradeSignButton1._oSprite.GetWidth(this._oUI) / this._oTowerUpgradeSignTowerSprite1._oBitmap.getWidth() * 0.5;
					this._oTowerUpgradeSignTowerSprite1._dScaleY = this._oTowerUpgradeSignTowerSprite1._dScaleX;
					i_oRedrawList.add(this._oTowerUpgradeSignTowerSprite1);
					
					this._oTowerCaption1._sText = Tower.GetTowerName(iTowerUpgradeOptions[0], this) + " $" + Tower.GetTowerCost(iTowerUpgradeOptions[0], this);
					this._oTowerCaption1._x = this._oTowerUpgradeSignTowerSprite1.GetX(this._oUI) + this._oTowerUpgradeSignTowerSprite1.GetWidth(this._oUI) / 2;
					this._oTowerCaption1._y = this._oTowerUpgradeSignTowerSprite1.GetY(this._oUI) + this._oTowerUpgradeSignTowerSprite1.GetHeight(this._oUI) * 1.45;
					i_oRedrawList.add(this._oTowerCaption1);
					
					// Sell never gets the too-poor overlay, whatever its cost.
					if ( Tower.GetTowerCost(iTowerUpgradeOptions[0], this) > this._iMoney && iTowerUpgradeOptions[0] != Tower.CST_SELL )
					{
						this._oTowerNoMoney1._dScaleX = this._oTowerUpgradeSignTowerSprite1._dScaleX;
						this._oTowerNoMoney1._dScaleY = this._oTowerUpgradeSignTowerSprite1._dScaleY;
						i_oRedrawList.add(this._oTowerNoMoney1);
					}//End if too poor
				}//End if first
				
				// The second sign repeats the first sign's steps with option index 1.
				if ( iTowerUpgradeOptions.length > 1 )
				{
					if ( this._oUI._iVideoQuality != 1 )
					{
						i_oRedrawList.add(this._oTowerUpgradeSignButton2._oSprite);
					}//End if not low video quality
					i_oRedrawList.add(1, this._oTowerUpgradeSign2Underlay);
					
					this._oTowerUpgradeSignTowerSprite2._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetTowerBitmapConst(iTowerUpgradeOptions[1], 0, 100, this));
					this._oTowerUpgradeSignTowerSprite2._dScaleX = this._oTowerUpgradeSignButton2._oSprite.GetWidth(this._oUI) / this._oTowerUpgradeSignTowerSprite2._oBitmap.getWidth() * 0.5;
					this._oTowerUpgradeSignTowerSprite2._dScaleY = this._oTowerUpgradeSignTowerSprite2._dScaleX;
					i_oRedrawList.add(this._oTowerUpgradeSignTowerSprite2);
					
					this._oTowerCaption2._sText = Tower.GetTowerName(iTowerUpgradeOptions[1], this) + " $" + Tower.GetTowerCost(iTowerUpgradeOptions[1], this);					
					this._oTowerCaption2._x = this._oTowerUpgradeSignTowerSprite2.GetX(this._oUI) + this._oTowerUpgradeSignTowerSprite2.GetWidth(this._oUI) / 2;
					this._oTowerCaption2._y = this._oTowerUpgradeSignTowerSprite2.GetY(this._oUI) + this._oTowerUpgradeSignTowerSprite2.GetHeight(this._oUI) * 1.45;
					i_oRedrawList.add(this._oTowerCaption2);
					
					if ( Tower.GetTowerCost(iTowerUpgradeOptions[1], this) > this._iMoney && iTowerUpgradeOptions[1] != Tower.CST_SELL )
					{
						this._oTowerNoMoney2._dScaleX = this._oTowerUpgradeSignTowerSprite2._dScaleX;
						this._oTowerNoMoney2._dScaleY = this._oTowerUpgradeSignTowerSprite2._dScaleY;
						i_oRedrawList.add(this._oTowerNoMoney2);
					}//End if too poor
				}//End if second
				
				// The third sign repeats the same steps with option index 2.
				if ( iTowerUpgradeOptions.length > 2 )
				{
					if ( this._oUI._iVideoQuality != 1 )
					{
						i_oRedrawList.add(this._oTowerUpgradeSignButton3._oSprite);
					}//End if not low video quality
					i_oRedrawList.add(1, this._oTowerUpgradeSign3Underlay);
					
					this._oTowerUpgradeSignTowerSprite3._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetTowerBitmapConst(iTowerUpgradeOptions[2], 0, 100, this));
					this._oTowerUpgradeSignTowerSprite3._dScaleX = this._oTowerUpgradeSignButton3._oSprite.GetWidth(this._oUI) / this._oTowerUpgradeSignTowerSprite3._oBitmap.getWidth() * 0.5;
					this._oTowerUpgradeSignTowerSprite3._dScaleY = this._oTowerUpgradeSignTowerSprite3._dScaleX;
					i_oRedrawList.add(this._oTowerUpgradeSignTowerSprite3);
					
					this._oTowerCaption3._sText = Tower.GetTowerName(iTowerUpgradeOptions[2], this) + " $" + Tower.GetTowerCost(iTowerUpgradeOptions[2], this);
					this._oTowerCaption3._x = this._oTowerUpgradeSignTowerSprite3.GetX(this._oUI) + this._oTowerUpgradeSignTowerSprite3.GetWidth(this._oUI) / 2;
					this._oTowerCaption3._y = this._oTowerUpgradeSignTowerSprite3.GetY(this._oUI) + this._oTowerUpgradeSignTowerSprite3.GetHeight(this._oUI) * 1.45;
					i_oRedrawList.add(this._oTowerCaption3);
					
					
					if ( Tower.GetTowerCost(iTowerUpgradeOptions[2], this) > this._iMoney && iTowerUpgradeOptions[2] != Tower.CST_SELL )
					{
						this._oTowerNoMoney3._dScaleX = this._oTowerUpgradeSignTowerSprite3._dScaleX;
						this._oTowerNoMoney3._dScaleY = this._oTowerUpgradeSignTowerSprite3._dScaleY;
						i_oRedrawList.add(this._oTowerNoMoney3);
					}//End if too poor
				}//End if third
				
				// The fourth sign repeats the same steps with option index 3.
				if ( iTowerUpgradeOptions.length > 3 )
				{
					if ( this._oUI._iVideoQuality != 1 )
					{
						i_oRedrawList.add(this._oTowerUpgradeSignButton4._oSprite);
					}//End if not low video quality
					i_oRedrawList.add(1, this._oTowerUpgradeSign4Underlay);
					
					this._oTowerUpgradeSignTowerSprite4._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetTowerBitmapConst(iTowerUpgradeOptions[3], 0, 100, this));
					this._oTowerUpgradeSignTowerSprite4._dScaleX = this._oTowerUpgradeSignButton4._oSprite.GetWidth(this._oUI) / this._oTowerUpgradeSignTowerSprite4._oBitmap.getWidth() * 0.5;
					this._oTowerUpgradeSignTowerSprite4._dScaleY = this._oTowerUpgradeSignTowerSprite4._dScaleX;
					i_oRedrawList.add(this._oTowerUpgradeSignTowerSprite4);
					
					this._oTowerCaption4._sText = Tower.GetTowerName(iTowerUpgradeOptions[3], this) + " $" + Tower.GetTowerCost(iTowerUpgradeOptions[3], this);
					this._oTowerCaption4._x = this._oTowerUpgradeSignTowerSprite4.GetX(this._oUI) + this._oTowerUpgradeSignTowerSprite4.GetWidth(this._oUI) / 2;
					this._oTowerCaption4._y = this._oTowerUpgradeSignTowerSprite4.GetY(this._oUI) + this._oTowerUpgradeSignTowerSprite4.GetHeight(this._oUI) * 1.45;
					i_oRedrawList.add(this._oTowerCaption4);
					
					if ( Tower.GetTowerCost(iTowerUpgradeOptions[3], this) > this._iMoney && iTowerUpgradeOptions[3] != Tower.CST_SELL )
					{
						this._oTowerNoMoney4._dScaleX = this._oTowerUpgradeSignTowerSprite4._dScaleX;
						this._oTowerNoMoney4._dScaleY = this._oTowerUpgradeSignTowerSprite4._dScaleY;
						i_oRedrawList.add(this._oTowerNoMoney4);
					}//End if too poor
				}//End if fourth
			}//End if not selecting a tower
			
			//On screen zoom buttons
			if ( this._oUI._iZoomSetting == 2 )
			{
				// Zoom setting 2 shows on-screen zoom buttons. The zoom-in button sits at the
				// horizontal centre, 52 * dpi down, and onTouch only tests these buttons under the
				// same setting.
				this._oZoomInButton.SetBitmap();
				this._oZoomInButton._oSprite._x = this._oUI._iCanvasWidth / 2;
				this._oZoomInButton._oSprite._y = 52 * this._oUI._dUsedDpiRatio;
				i_oRedrawList.add(this._oZoomInButton._oSprite);
				
				this._oZoomOutButton.SetBitmap();
				// The zoom-out button goes right of zoom-in, by that button's width plus 10
				// pixels.
				this._oZoomOutButton._oSprite._x = this._oZoomInButton._oSprite._x + this._oZoomInButton._oSprite.GetWidth(this._oUI) + 10;
				this._oZoomOutButton._oSprite._y = 52 * this._oUI._dUsedDpiRatio;
				i_oRedrawList.add(this._oZoomOutButton._oSprite);
			}//End if on screen zoom
			
			//Start wave button
			
			if ( 
				!this._oMap._bNextWave 
					&&
				this._oMap._iWave <= this._oUI._oVersion.GetTotalGameLevels()
					&&
				!( this._oMap._iWave % 10 == 1 && this._oMap._oUnitList.size() > 0 )
			)
			{
				// Same condition as _hNextWave, so the button is hidden exactly when a press would
				// be ignored. It sits just below the ad height.
				this._oNextWaveUnderlay._y = this._oUI._oVersion.GetAdHeight(this._oUI) * this._oUI._dActualDpiRatio;
				this._oNextWaveButton._oSprite._y = this._oUI._oVersion.GetAdHeight(this._oUI) * this._oUI._dActualDpiRatio;
				
				this._oNextWaveButton.SetBitmap();
				if ( this._oUI._iVideoQuality != 1 )
				{
					i_oRedrawList.add(this._oNextWaveButton._oSprite);
				}//End if not low video quality
				
				this._oNextWaveUnderlay._oBitmap = BitmapManager.__oBitmapDictionary.get(43);
				i_oRedrawList.add(1, this._oNextWaveUnderlay);
			}//End if not already clicked
			
			//Only show if units are there
			if ( this._oMap._oUnitList.size() > 0 )
			{
				// Fast-forward is offered only while units are on the field.
				this._oFFWDButton.SetBitmap();
				if ( this._oUI._iVideoQuality != 1 )
				{
					i_oRedrawList.add(this._oFFWDButton._oSprite);
				}//End if not low video quality
				
				this._oFFWDUnderlay._oBitmap = BitmapManager.__oBitmapDictionary.get(44);
				i_oRedrawList.add(1, this._oFFWDUnderlay);
			}else{
				// With an empty field, the speed drops back to 1 even if the button was never
				// released.
				this._iGameSpeed = 1;
			}//End if units on the field

			if ( this._oUI._iVideoQuality != 1 )
			{
				// The translucent HUD art is skipped on low video quality, while its underlay copy
				// is always drawn.
				this._oHUDSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(42);
				i_oRedrawList.add(this._oHUDSprite);	
			}//End if not low video quality
				
			this._oHUDUnderlay._oBitmap = BitmapManager.__oBitmapDictionary.get(42);
			i_oRedrawList.add(1, this._oHUDUnderlay);
			
			// Lives are clamped at zero here before display, so the HUD never shows a negative
			// count.
			if ( this._iLives < 0 )
			{
				this._iLives = 0;
			}//End if less than zero
			// Until the next wave has been requested, the HUD shows one less than _iWave. With
			// _iWave 5 and no request it shows 4; after a request it shows 5.
			int iWave = this._oMap._iWave - (this._oMap._bNextWave ? 0 : 1);
			this._oHudTextSprite._x = this._oHUDSprite._x + 10 * this._oUI._dUsedDpiRatio;
			this._oHudTextSprite._y = this._oHUDSprite._y + 20 * this._oUI._dUsedDpiRatio;
			this._oHudTextSprite._iAnchor = 12;
			this._oHudTextSprite._sSplit = "\n";
			this._oHudTextSprite._sText = this._iLives + " Lives\n" + this._iMoney + " Gold\n" + iWave + " Wave";
			i_oRedrawList.add(this._oHudTextSprite);
			
			// Once the game is won or lost, the pause button is no longer drawn. It is placed
			// right of the next-wave button, whether or not that button is shown.
			if ( !this._bWon && !this._bLose )
			{
				this._oPauseButton.SetBitmap();
				this._oPauseButton._oSprite._x = this._oNextWaveButton._oSprite._x + this._oNextWaveButton._oSprite.GetWidth(this._oUI) + 10 * this._oUI._dUsedDpiRatio;
				this._oPauseButton._oSprite._y = this._oNextWaveButton._oSprite._y;
				i_oRedrawList.add(this._oPauseButton._oSprite);
			}//End if just showing pause
			
			//Dragable tower
			if ( this._oTowerPlaceButton != null )
			{  
				// The dragged tower snaps to the grid every frame, so the placement test and
				// preview match what the drop handler will check.
				this._oTowerPlaceButton.LockToGrid(this._oUI);
				
				boolean bPlace = Tower.IsPlaceable(this._oMap, (int)this._oTowerPlaceButton._oSprite._x, (int)this._oTowerPlaceButton._oSprite._y);
				
				if ( bPlace )
				{
					this._oTowerPlaceButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetBasicTowerBitmapConst(this));
					// A placeable drag reports the basic tower type as selected. The next onTouch
					// then treats the basic sign as inactive and reads the basic tower's upgrade
					// options.
					this._iSelectedTowerType = Tower.GetBasicTowerConst(this);

					if ( this._oUI._iVideoQuality != 1 )
					{
						this._oTowerSelectSprite._dRotateAng += GameEngine.CST_TOWER_SELECT_ROTATE_VEL * this._oUI._iLastInterval;
					}else{
						this._oTowerSelectSprite._dRotateAng = 0.0;
					}//End if low video quality
					
					this._oTowerSelectSprite._x = this._oTowerPlaceButton._oSprite._x;
					this._oTowerSelectSprite._y = this._oTowerPlaceButton._oSprite._y;
					this._oTowerSelectSprite._bCenter = true;
					this._oTowerSelectSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(102);
					this._oTowerSelectSprite._dScaleX = 2 * Tower.GetTowerRange(this._iSelectedTowerType, this) * this._oUI._dUsedDpiRatio / this._oTowerSelectSprite._oBitmap.getWidth() * this._oMap._dZoomLevel;
					this._oTowerSelectSprite._dScaleY = 2 * Tower.GetTowerRange(this._iSelectedTowerType, this) * this._oUI._dUsedDpiRatio / this._oTowerSelectSprite._oBitmap.getWidth() * this._oMap._dZoomLevel;
					
					i_oRedrawList.add(this._oTowerSelectSprite);
				}else{
					// An unplaceable spot swaps the preview to the cant-place bitmap, and no range
					// ring is drawn.
					this._oTowerPlaceButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(101);
				}//End if drop location is proper
				
				i_oRedrawList.add(this._oTowerPlaceButton._oSprite);  
			}//End if tower to place
			
			// Loss is checked before win, so losing the last life on the final wave counts as a
			// loss.
			if ( 
					this._iLives <= 0
				)
			{
				// Runs once per game. It records the wave reached, deletes the save so a lost game
				// can't be resumed, and latches _bLose.
				if ( !this._bLose )
				{  
					String 
						sDiff = "easy",
						sPlayer = "Pirate";
					
					switch(this._iDifficulty)
					{
						case 2:
							sDiff = "medium";
							break;
						case 3:
							sDiff = "hard";
							break;
						case 4:
							sDiff = "expert";
							break;
					}//End switch difficulty
					
					if ( this._iPlayingAs == 2 )
					{
						sPlayer = "Ninja";
					}//End if ninja
					
					// Computed like the HUD wave, so analytics report the same wave number the
					// player sees.
					int iWvl = this._oMap._iWave - (this._oMap._bNextWave ? 0 : 1);
					this._oUI._oVersion.RecordPage(22, "_" + sPlayer + "_" + sDiff + "_wave_" + iWvl);
					
					//Delete the old save
					File oOldSave = new File(this._oUI._oRunRef.getFilesDir() + "/PVN_Save");
					if ( oOldSave.exists() )
					{
						try {
							oOldSave.delete();
						} catch (Exception e) {
							Log.e("PVN", "Error trying to delete old save");
							e.printStackTrace();
						}
					}
					
					this._bLose = true;
				}//End if just finished      
				
				// The overlay is drawn every frame after the loss, centred horizontally a third of
				// the way down.
				this._oOverlayText._oBitmap = BitmapManager.__oBitmapDictionary.get(104);
				this._oOverlayText._x = this._oUI._iCanvasWidth / 2;
				this._oOverlayText._y = this._oUI._iCanvasHeight / 3;
				this._oOverlayText._bCenter = true;
				i_oRedrawList.add(this._oOverlayText);
				
				this._oRestartButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(106);
				this._oRestartButton._oSprite._x = this._oUI._iCanvasWidth / 2;
				// The restart button goes below the overlay. With overlay top 100, height 80 and a
				// 40-high button: 100 + 80 + 20 + 10 = 210 for its centre.
				this._oRestartButton._oSprite._y = this._oOverlayText.GetY(this._oUI) + this._oOverlayText.GetHeight(this._oUI) + this._oRestartButton._oSprite.GetHeight(this._oUI) / 2 + 10;
				this._oRestartButton._oSprite._bCenter = true;
				// The restart handler is attached only here, and onTouch tests this button only
				// once the game is no longer running.
				this._oRestartButton._oTouchHandler = this._hRestartGame;
				i_oRedrawList.add(this._oRestartButton._oSprite);
			}else if (
				this._oMap._iWave > this._oUI._oVersion.GetTotalGameLevels()
				&& 
				this._oMap._oUnitList.size() == 0
			){
				// Runs once when every wave has been started and the field is clear. It records
				// the side and difficulty, deletes the save and latches _bWon.
				if ( !this._bWon )
				{
					String 
						sDiff = "easy",
						sPlayer = "Pirate";
					
					switch(this._iDifficulty)
					{
						case 2:
							sDiff = "medium";
							break;
						case 3:
							sDiff = "hard";
							break;
						case 4:
							sDiff = "expert";
							break;
					}//End switch difficulty
					
					if ( this._iPlayingAs == 2 )
					{
						sPlayer = "Ninja";
					}//End if ninja
					
					this._oUI._oVersion.RecordPage(21, "_" + sPlayer + "_" + sDiff);
					
					//Delete the old save
					File oOldSave = new File(this._oUI._oRunRef.getFilesDir() + "/PVN_Save");
					if ( oOldSave.exists() )
					{
						try {
							oOldSave.delete();
						} catch (Exception e) {
							Log.e("PVN", "Error trying to delete old save");
							e.printStackTrace();
						}
					}
					
					this._bWon = true;
				}//End if just won
				
				this._oOverlayText._oBitmap = BitmapManager.__oBitmapDictionary.get(105);
				this._oOverlayText._x = this._oUI._iCanvasWidth / 2;
				this._oOverlayText._y = this._oUI._iCanvasHeight / 3;
				this._oOverlayText._bCenter = true;
				i_oRedrawList.add(this._oOverlayText);
				
				this._oRestartButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(106);
				this._oRestartButton._oSprite._x = this._oUI._iCanvasWidth / 2;
				this._oRestartButton._oSprite._y = this._oOverlayText.GetY(this._oUI) + this._oOverlayText.GetHeight(this._oUI) + this._oRestartButton._oSprite.GetHeight(this._oUI) / 2 + 10;
				this._oRestartButton._oSprite._bCenter = true;
				this._oRestartButton._oTouchHandler = this._hRestartGame;
				i_oRedrawList.add(this._oRestartButton._oSprite);
			}else{
				// The pause overlay appears only while the game is still running, centred on the
				// screen.
				if ( this._oUI._iAppState == 7 )
				{
					this._oOverlayText._oBitmap = BitmapManager.__oBitmapDictionary.get(51);
					this._oOverlayText._x = this._oUI._iCanvasWidth / 2;
					this._oOverlayText._y = this._oUI._iCanvasHeight / 2;
					this._oOverlayText._bCenter = true;
					i_oRedrawList.add(this._oOverlayText);
				}//End if paused
			}//End if not end game
		}catch(Exception ex){
			this._oUI._oVersion.RecordError("GameEngine.BuildRedrawList()", ex);
		}//End catch
		
		return i_oRedrawList;
	}//End BuildRedrawList

	/**
	 * Routes one touch. While paused, a release resumes play once the cooldown has run out. While
	 * the game runs, the event goes to the drag tower, signs, HUD buttons and towers, then to
	 * pinch zoom or the Map. After the game ends, only the restart button is tested.
	 */
	public void onTouch(View view, MotionEvent event)
	{
		try {
			// Resuming sets app state 6 on a release only; presses and moves while paused do
			// nothing.
			if ( this._oUI._iAppState == 7 )
			{
				if ( this._iPauseCooldown <= 0 )
				{
					if ( event.getAction() == MotionEvent.ACTION_UP )
					{
						this._oUI._iAppState = 6;
					}//End if ACTION UP
				}//End if finished cooldown
			}else{
				// Any action other than release counts as the finger being down. The position is
				// stored before the buttons run, so handlers can rely on it.
				if ( event.getAction() != MotionEvent.ACTION_UP )
				{
					this._bMouseDown = true;
					this._iMouseX = (int)event.getX();
					this._iMouseY = (int)event.getY();
				}else{
					this._bMouseDown = false;
				}//End if touching screen
				
				boolean bCaptured = false;
				
				// Same running test as Iterate, so touches reach game controls exactly when the
				// simulation is running.
				if (
					this._iLives > 0
						&&
					(
						this._oMap._iWave <= this._oUI._oVersion.GetTotalGameLevels()
							||
						this._oMap._oUnitList.size() != 0
					)
				)
				{
					//Tower tap
					if ( this._oTowerPlaceButton != null )
					{
						// Each CheckClick receives the running bCaptured flag, and any true result
						// sets it, so later checks and the Map see that a control took the touch.
						boolean bResult = this._oTowerPlaceButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
						if ( bResult )
						{
							bCaptured = true;
						}//End if captured
					}//End if a tower placement
					
					// The basic sign responds only when nothing is selected, which BuildRedrawList
					// decided in the last frame.
					if ( this._iSelectedTowerType == -1 )
					{
						boolean bResult = this._oTowerSignButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
						if ( bResult )
						{
							bCaptured = true;
						}//End if captured
					}//End if not selecting a tower
					
					if ( this._oUI._iZoomSetting == 2 )
					{
						boolean bResult = this._oZoomInButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
						if ( bResult )
						{
							bCaptured = true;
						}//End if captured
						
						bResult = this._oZoomOutButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
						if ( bResult )
						{
							bCaptured = true;
						}//End if captured
					}//End if on screen zoom buttons
					
					// The next-wave, fast-forward and pause buttons are tested on every touch,
					// whether or not they were drawn in the last frame.
					boolean bResult = this._oNextWaveButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
					if ( bResult )
					{
						bCaptured = true;
					}//End if captured
					
					bResult = this._oFFWDButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
					if ( bResult )
					{
						bCaptured = true;
					}//End if captured
					
					bResult = this._oPauseButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
					if ( bResult )
					{
						bCaptured = true;
					}//End if captured
					
					//Tower upgrade sign clicks
					boolean bUpgradeSelected = false;
					// The options come from the type set by the last BuildRedrawList, including -1
					// when nothing is selected.
					int[] iTowerUpgradeOptions = this._oUI._oVersion.GetTowerUpgradeOptions(this._iSelectedTowerType, this);
					if ( iTowerUpgradeOptions.length > 0 )
					{
						bResult = this._oTowerUpgradeSignButton1.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
						if ( bResult )
						{
							bCaptured = true;
							bUpgradeSelected = true;
						}//End if first
					}//End if first
					
					if ( iTowerUpgradeOptions.length > 1 )
					{
						bResult = this._oTowerUpgradeSignButton2.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
						if ( bResult )
						{
							bCaptured = true;
							bUpgradeSelected = true;
						}//End if second
					}//End if second upgrade sign
					
					if ( iTowerUpgradeOptions.length > 2 )
					{
						bResult = this._oTowerUpgradeSignButton3.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
						if ( bResult )
						{
							bCaptured = true;
							bUpgradeSelected = true;
						}//End if third
					}//End if third upgrade sign
					
					if ( iTowerUpgradeOptions.length > 3 )
					{
						bResult = this._oTowerUpgradeSignButton4.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
						if ( bResult )
						{
							bCaptured = true;
							bUpgradeSelected = true;
						}//End if fourth
					}//End if fourth upgrade sign
					
					// Tower selection is skipped when an upgrade sign took the touch, so a sign
					// press doesn't clear the tower its handler looks for.
					if ( !bUpgradeSelected )
					{
						synchronized(_oMap)
						{
							// A press clears every selection first, so tapping empty ground leaves
							// nothing selected. A release leaves the selection as it is.
							if ( event.getAction() != MotionEvent.ACTION_UP )
							{
								for( int iTower = 0; iTower < this._oMap._oTowerList.size(); iTower++ )
								{
									this._oMap._oTowerList.get(iTower)._bSelected = false;
								}//End if each tower
							}//End if mouse is pressed
							// A tower that takes the touch becomes the only selected tower.
							for( int iTower = 0; iTower < this._oMap._oTowerList.size(); iTower++ )
							{
								bResult = this._oMap._oTowerList.get(iTower)._oTowerButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, bCaptured);
								if ( bResult )
								{
									for( int iOtherTower = 0; iOtherTower < this._oMap._oTowerList.size(); iOtherTower++ )
									{
										if ( iOtherTower != iTower )
										{
											this._oMap._oTowerList.get(iOtherTower)._bSelected = false;
										}else{
											this._oMap._oTowerList.get(iOtherTower)._bSelected = true;
										}//End if this tower
									}//End for each other tower
								}//End if captured
							}//End for each tower
						}//End synch block
					}//End if not selecting upgrades
					
					// Zoom setting 1 enables pinch zoom.
					if ( this._oUI._iZoomSetting == 1 )
					{
						// The pointer count is read through TouchHelper only on SDK level 5 and
						// above; older devices always report one pointer.
						boolean hasMultiTouch = Integer.parseInt(Build.VERSION.SDK) >= 5;
						int pointerCount = 1;
						if (hasMultiTouch) {
							pointerCount = TouchHelper.getPointerCount(event);
						}//End if has multitouch
						if ( pointerCount == 2 )
						{
							// The first two-finger event only records the finger positions;
							// scaling starts with the second.
							if ( this._iMultiTouch1x != -1 )
							{
								int
									iOldDX = this._iMultiTouch1x - this._iMultiTouch2x,
									iOldDY = this._iMultiTouch1y - this._iMultiTouch2y,
									iNewDX = (int)(TouchHelper.getX(event, 0) - TouchHelper.getX(event, 1)),
									iNewDY = (int)(TouchHelper.getY(event, 0) - TouchHelper.getY(event, 1));
								double 
									dOldDist = Math.sqrt(Math.pow(iOldDX, 2) + Math.pow(iOldDY, 2)),
									dNewDist = Math.sqrt(Math.pow(iNewDX, 2) + Math.pow(iNewDY, 2)),
									dPercentChange = (dNewDist - dOldDist) / dOldDist;
								
								int 
									iOldWidth = (int)this._oMap._oMapSprite.GetWidth(this._oUI),
									iOldHeight = (int)this._oMap._oMapSprite.GetHeight(this._oUI);
								
								// The zoom grows by the relative change in finger distance. From
								// 100 to 120 pixels is +0.2, so zoom 0.5 becomes 0.6 and a
								// 400-wide map becomes 480, shifting x left by 40.
								this._oMap._dZoomLevel *= 1 + dPercentChange;
								this._oMap.CheckScale();
								this._oMap._oMapSprite._dScaleX = 2 * this._oMap._dZoomLevel;
								this._oMap._oMapSprite._dScaleY = 2 * this._oMap._dZoomLevel;
								
								int 
									iNewWidth = (int)this._oMap._oMapSprite.GetWidth(this._oUI),
									iNewHeight = (int)this._oMap._oMapSprite.GetHeight(this._oUI);
								
								//Keep the map centred while scaling
								this._oMap._oMapSprite._x -= (iNewWidth - iOldWidth) / 2;
								this._oMap._oMapSprite._y -= (iNewHeight - iOldHeight) / 2;
								
								this._oMap.ConstrainMap();
							}//End if not first

							// The current finger positions become the reference for the next
							// two-finger event.
							this._iMultiTouch1x = (int)TouchHelper.getX(event, 0);
							this._iMultiTouch1y = (int)TouchHelper.getY(event, 0);
							this._iMultiTouch2x = (int)TouchHelper.getX(event, 1);
							this._iMultiTouch2y = (int)TouchHelper.getY(event, 1);
						}//End if two fingers
						
						// A release clears the pinch sentinel, so the next single touch can reach
						// the Map again.
						if ( event.getAction() == MotionEvent.ACTION_UP )
						{
							this._iMultiTouch1x = -1;
							this._iMultiTouch1y = -1;
							this._iMultiTouch2x = -1;
							this._iMultiTouch2y = -1;
						}//End if release pinch zoom
					}//End if pinch to zoom
					
					// The Map gets the touch only when no pinch is active and no control captured
					// it.
					if ( this._iMultiTouch1x == -1 && !bCaptured )
					{
						this._oMap.onTouch(view, event);
					}//End if no pinch on the screen
				}else{
					//End of game
					this._oRestartButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), this._oUI, false);
				}//End if game running
			}//End if paused
		} catch (Exception ex) {
			this._oUI._oVersion.RecordError("GameEngine.onTouch()", ex);
		}//End catch
	}//End onTouch

	/**
	 * Back is reported as handled and does nothing else. Menu switches to app state 7, the paused
	 * state Iterate and onTouch check, and still returns false.
	 */
	public boolean KeyDown(int keyCode, KeyEvent msg) {
		boolean bReturn = false;
		
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			bReturn = true;
		}else if ( keyCode == KeyEvent.KEYCODE_MENU ){
			this._oUI._iAppState = 7;
		}//End if back
		
		return bReturn;
	}//End KeyDown

	/**
	 * Key releases are never handled here.
	 */
	public boolean KeyUp(int keyCode, KeyEvent event) {
		return false;
	}//End KeyUp
}//End GameEngine
