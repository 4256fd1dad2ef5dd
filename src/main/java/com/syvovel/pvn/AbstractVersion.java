/*
 * Declares what each build variant of the game must supply: ad handling, page and error recording,
 * a tracker tied to a run, which difficulty levels are enabled, tower upgrade options, the level
 * count and the lives for each difficulty.
 */
package com.syvovel.pvn;

import java.util.HashSet;

public abstract class AbstractVersion {
	public HashSet<String> _oErrorSet = new HashSet<String>();
	/**
	 * Page codes passed as the first argument of RecordPage; the difficulty menu passes
	 * CST_RECORD_PAGE_NEW_GAME when a game starts.
	 */
	public static final int CST_RECORD_PAGE_WON = 21;
	public static final int CST_RECORD_PAGE_LOSE = 22;
	public static final int CST_RECORD_PAGE_LEAK_BOSS = 23;
	public static final int CST_RECORD_PAGE_NEW_GAME = 24;
	public static final int CST_RECORD_PAGE_BEAT_BOSS = 25;
	public boolean _bAdShown = false;

	abstract public boolean IsAdsSupportedOnScreen(UserInterfaceController oUI);
	
	//Ad Handler
	public void ManageAd(UserInterfaceController _oUI) { };
	
	/**
	 * Defaults to no space reserved for ads; variants that show ads can override it.
	 */
	public int GetAdHeight(UserInterfaceController _oUI) { return 0; }
	
	public abstract void RecordPage(int i_iPage, String i_sBrowserTitle);
	
	abstract public void StartTracker(AbstractRun i_oRun);
	abstract public void StopTracker();

	abstract public void RecordError(String sMessage, Exception oError);

	abstract public boolean IsEasyEnabled();

	abstract public boolean IsHardEnabled();

	abstract public boolean IsExpertEnabled();

	abstract public boolean IsNinjaEnabled();

	abstract public int[] GetTowerUpgradeOptions(int i_iTowerType, GameEngine i_oGame);

	abstract public int GetTotalGameLevels();
	
	abstract public int LivesEasy();
	abstract public int LivesMedium();
	abstract public int LivesHard();
	abstract public int LivesExpert();
			
}
