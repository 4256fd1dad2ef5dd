package com.syvovel.pvn;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The activity: shows the UserInterfaceController, hands it the keys, keeps a game under way in
 * PVN_Save while paused and holds the settings menu that the game's pause opens.
 */
public abstract class AbstractRun extends Activity {
	public static final String CST_SAVE_FILE = "PVN_Save";
	public static final int CST_MENU_ZOOM = 1;
	public static final int CST_MENU_VIDEO = 2;
	
	public AbstractVersion _oVersion;
	public UserInterfaceController _oUI;
	
	/**
	 * This build's version.
	 */
	public abstract AbstractVersion CreateVersion();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this._oVersion = this.CreateVersion();
		this._oUI = new UserInterfaceController(this, this._oVersion);
		this.setContentView(this._oUI);
		this._oUI.requestFocus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this._oVersion.StartTracker(this);
		this._oUI.Start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this._oUI.Stop();
		this.SaveGame();
		this._oVersion.StopTracker();
	}
	
	/**
	 * Writes a game under way to PVN_Save. A game that is won or lost is not kept.
	 */
	public void SaveGame()
	{
		GameEngine oGame = this._oUI._oGameEngine;
		if ( oGame == null || oGame._iLives <= 0 || ( oGame._oMap._iWave > this._oVersion.GetTotalGameLevels() && oGame._oMap._oUnitList.size() == 0 ) )
		{
			return;
		}//End if no game under way
		
		try
		{
			ObjectOutputStream oOut = new ObjectOutputStream(new FileOutputStream(new File(this.getFilesDir(), CST_SAVE_FILE)));
			synchronized(oGame._oMap)
			{
				oOut.writeObject(oGame);
				// The wave being sent goes on where it was.
				oOut.writeDouble(Unit.__dTimer);
				oOut.writeInt(Unit.__iUnitsSpawned);
			}//End synch block
			oOut.close();
		}catch(Exception ex){
			this._oVersion.RecordError("AbstractRun.SaveGame()", ex);
		}//End catch
	}//End SaveGame
	
	/**
	 * Reads PVN_Save back and sets what serialization leaves out. Null when it can't be read.
	 */
	public GameEngine LoadGame()
	{
		try
		{
			ObjectInputStream oIn = new ObjectInputStream(new FileInputStream(new File(this.getFilesDir(), CST_SAVE_FILE)));
			GameEngine oGame = (GameEngine)oIn.readObject();
			Unit.__dTimer = oIn.readDouble();
			Unit.__iUnitsSpawned = oIn.readInt();
			oIn.close();
			
			oGame._oUI = this._oUI;
			oGame.InitHandlers();
			oGame.InitButtonHandlers();
			Unit.__oWaypointCache = oGame._oMap.GetWaypointList();
			return oGame;
		}catch(Exception ex){
			this._oVersion.RecordError("AbstractRun.LoadGame()", ex);
			return null;
		}//End catch
	}//End LoadGame
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( this._oUI.GetScreen().KeyDown(keyCode, event) )
		{
			return true;
		}//End if the screen took it
		
		if ( keyCode == KeyEvent.KEYCODE_MENU )
		{
			this.openOptionsMenu();
			return true;
		}//End if menu
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ( this._oUI.GetScreen().KeyUp(keyCode, event) )
		{
			return true;
		}//End if the screen took it
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, CST_MENU_ZOOM, 0, "Zoom buttons").setCheckable(true);
		menu.add(0, CST_MENU_VIDEO, 0, "Low video quality").setCheckable(true);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(CST_MENU_ZOOM).setChecked(this._oUI._iZoomSetting == 2);
		menu.findItem(CST_MENU_VIDEO).setChecked(this._oUI._iVideoQuality == 1);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == CST_MENU_ZOOM )
		{
			this._oUI._iZoomSetting = this._oUI._iZoomSetting == 2 ? 1 : 2;
		}else if ( item.getItemId() == CST_MENU_VIDEO ){
			this._oUI._iVideoQuality = this._oUI._iVideoQuality == 1 ? 2 : 1;
		}else{
			return super.onOptionsItemSelected(item);
		}//End if item
		
		this.getSharedPreferences(UserInterfaceController.CST_SETTINGS, 0).edit()
			.putInt("zoom", this._oUI._iZoomSetting)
			.putInt("video", this._oUI._iVideoQuality)
			.commit();
		return true;
	}
	
	/**
	 * The touch that closes the menu must not also resume the game.
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		if ( this._oUI._oGameEngine != null )
		{
			this._oUI._oGameEngine._iPauseCooldown = GameEngine.CST_PAUSE_COOLDOWN;
		}//End if game
	}
}//End AbstractRun
