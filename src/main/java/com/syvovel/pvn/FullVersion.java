package com.syvovel.pvn;

import android.util.Log;

/**
 * The full build: every difficulty and Ninja unlocked, no ads. Its tracker writes pages and
 * errors to the log.
 */
public class FullVersion extends AbstractVersion {
	private boolean _bTracking = false;
	
	public boolean IsAdsSupportedOnScreen(UserInterfaceController oUI) {
		return false;
	}
	
	public void RecordPage(int i_iPage, String i_sBrowserTitle) {
		if ( this._bTracking )
		{
			Log.i("PVN", "Page " + i_iPage + ": " + i_sBrowserTitle);
		}//End if tracking
	}
	
	public void StartTracker(AbstractRun i_oRun) {
		this._bTracking = true;
	}
	
	public void StopTracker() {
		this._bTracking = false;
	}
	
	/**
	 * Each message is reported once.
	 */
	public void RecordError(String sMessage, Exception oError) {
		if ( this._oErrorSet.add(sMessage) )
		{
			Log.e("PVN", "Error in " + sMessage, oError);
		}//End if new error
	}
	
	public boolean IsEasyEnabled() {
		return true;
	}
	
	public boolean IsHardEnabled() {
		return true;
	}
	
	public boolean IsExpertEnabled() {
		return true;
	}
	
	public boolean IsNinjaEnabled() {
		return true;
	}
	
	/**
	 * Up to four tower types a tower can become; -100 is Sell. Empty for -1 and any non-tower.
	 */
	public int[] GetTowerUpgradeOptions(int i_iTowerType, GameEngine i_oGame) {
		switch( i_iTowerType )
		{
			case Tower.CST_CANNON:
				return new int[] { Tower.CST_MORTAR, Tower.CST_MUSKET, Tower.CST_SELL };
			case Tower.CST_SHURIKEN:
				return new int[] { Tower.CST_BOMB, Tower.CST_ARCHER, Tower.CST_SELL };
			case Tower.CST_MORTAR:
			case Tower.CST_MUSKET:
			case Tower.CST_BOMB:
			case Tower.CST_ARCHER:
				return new int[] { Tower.CST_SELL };
			default:
				return new int[0];
		}//End switch tower type
	}
	
	public int GetTotalGameLevels() {
		return 30;
	}
	
	public int LivesEasy() {
		return 20;
	}
	
	public int LivesMedium() {
		return 15;
	}
	
	public int LivesHard() {
		return 10;
	}
	
	public int LivesExpert() {
		return 5;
	}
}//End FullVersion
