package com.syvovel.pvn;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tower on the map. Pirates build cannons, ninjas shuriken towers; each basic tower can become
 * one of two upgrades, and every tower can be sold (option -100) for half its type's cost.
 */
public class Tower implements Serializable {
	public static final int CST_CANNON = 1;
	public static final int CST_MORTAR = 2;
	public static final int CST_MUSKET = 3;
	public static final int CST_SHURIKEN = 11;
	public static final int CST_BOMB = 12;
	public static final int CST_ARCHER = 13;
	public static final int CST_SELL = -100;
	public static final int CST_SELL_BITMAP = 58;
	
	// Type, cost, range (scaled pixels), damage, reload (ms), bitmap key, drawable
	private static final int[][] CST_TOWER_TABLE = {
		{ CST_CANNON, 200, 100, 20, 1000, 61, R.drawable.tower_cannon },
		{ CST_MORTAR, 350, 130, 70, 2000, 62, R.drawable.tower_mortar },
		{ CST_MUSKET, 300, 170, 25, 600, 63, R.drawable.tower_musket },
		{ CST_SHURIKEN, 200, 100, 20, 1000, 71, R.drawable.tower_shuriken },
		{ CST_BOMB, 350, 130, 70, 2000, 72, R.drawable.tower_bomb },
		{ CST_ARCHER, 300, 170, 25, 600, 73, R.drawable.tower_archer }
	};
	private static final String[] CST_TOWER_NAMES = { "Cannon", "Mortar", "Musket", "Shuriken", "Bomb", "Archer" };
	
	public int _iType;
	public double 
		_dMapX = 0,
		_dMapY = 0,
		_dReload = 0;
	public Button _oTowerButton = new Button();
	public boolean _bSelected = false;
	public GameEngine _oGame;
	
	public Tower(GameEngine i_oGame) {
		this._oGame = i_oGame;
		this._iType = GetBasicTowerConst(i_oGame);
		this._oTowerButton._oSprite = new Sprite();
		this._oTowerButton._oSprite._bCenter = true;
	}//End constructor
	
	private static int GetTableRow(int i_iType)
	{
		for( int iRow = 0; iRow < CST_TOWER_TABLE.length; iRow++ )
		{
			if ( CST_TOWER_TABLE[iRow][0] == i_iType )
			{
				return iRow;
			}//End if found
		}//End for each row
		
		return -1;
	}//End GetTableRow
	
	private static int GetTableValue(int i_iType, int i_iColumn)
	{
		int iRow = GetTableRow(i_iType);
		return iRow == -1 ? 0 : CST_TOWER_TABLE[iRow][i_iColumn];
	}//End GetTableValue
	
	private static int GetSellValue(int i_iType)
	{
		return GetTableValue(i_iType, 1) / 2;
	}//End GetSellValue
	
	public static int GetBasicTowerConst(GameEngine i_oGame)
	{
		return i_oGame._iPlayingAs == 2 ? CST_SHURIKEN : CST_CANNON;
	}//End GetBasicTowerConst
	
	public static int GetBasicTowerBitmapConst(GameEngine i_oGame)
	{
		return GetTowerBitmapConst(GetBasicTowerConst(i_oGame), 0, 100, i_oGame);
	}//End GetBasicTowerBitmapConst
	
	/**
	 * Sell shows what selling the selected tower pays.
	 */
	public static int GetTowerCost(int i_iType, GameEngine i_oGame)
	{
		if ( i_iType == CST_SELL )
		{
			return GetSellValue(i_oGame._iSelectedTowerType);
		}//End if sell
		
		return GetTableValue(i_iType, 1);
	}//End GetTowerCost
	
	public static int GetTowerRange(int i_iType, GameEngine i_oGame)
	{
		return GetTableValue(i_iType, 2);
	}//End GetTowerRange
	
	public static String GetTowerName(int i_iType, GameEngine i_oGame)
	{
		if ( i_iType == CST_SELL )
		{
			return "Sell";
		}//End if sell
		
		int iRow = GetTableRow(i_iType);
		return iRow == -1 ? "" : CST_TOWER_NAMES[iRow];
	}//End GetTowerName
	
	/**
	 * One image per type; the angle and percentage the callers pass don't change it.
	 */
	public static int GetTowerBitmapConst(int i_iType, int i_iAngle, int i_iPercent, GameEngine i_oGame)
	{
		if ( i_iType == CST_SELL )
		{
			return CST_SELL_BITMAP;
		}//End if sell
		
		return GetTableValue(i_iType, 5);
	}//End GetTowerBitmapConst
	
	/**
	 * Adds the towers of the player's side and the Sell icon.
	 */
	public static ArrayList<BitmapManager.ImageRequestPair> LoadBitmaps(ArrayList<BitmapManager.ImageRequestPair> i_oImageList, GameEngine i_oGame)
	{
		for( int[] iRow : CST_TOWER_TABLE )
		{
			if ( ( iRow[0] > 10 ) == ( i_oGame._iPlayingAs == 2 ) )
			{
				i_oImageList.add(new BitmapManager.ImageRequestPair(iRow[5], iRow[6], true));
			}//End if this side
		}//End for each tower type
		i_oImageList.add(new BitmapManager.ImageRequestPair(CST_SELL_BITMAP, R.drawable.tower_sell, true));
		
		return i_oImageList;
	}//End LoadBitmaps
	
	private static double DistanceToSegment(double i_dX, double i_dY, double[] i_dStart, double[] i_dEnd)
	{
		double 
			dDX = i_dEnd[0] - i_dStart[0],
			dDY = i_dEnd[1] - i_dStart[1],
			dLength = dDX * dDX + dDY * dDY,
			dT = dLength == 0 ? 0 : ((i_dX - i_dStart[0]) * dDX + (i_dY - i_dStart[1]) * dDY) / dLength;
		
		dT = Math.max(0, Math.min(1, dT));
		return Math.hypot(i_dX - (i_dStart[0] + dT * dDX), i_dY - (i_dStart[1] + dT * dDY));
	}//End DistanceToSegment
	
	/**
	 * A canvas point can take a tower when it lies on the map, off the path's cells and off every
	 * other tower's cell.
	 */
	public static boolean IsPlaceable(Map i_oMap, int i_iX, int i_iY)
	{
		double 
			dHalfCell = Map.CST_GRID_SIZE * i_oMap._oGame._oUI._dUsedDpiRatio / 2,
			dMapX = (i_iX - i_oMap._oMapSprite._x) / i_oMap._dZoomLevel,
			dMapY = (i_iY - i_oMap._oMapSprite._y) / i_oMap._dZoomLevel;
		
		if ( dMapX < 0 || dMapY < 0 || dMapX > i_oMap._oMapSprite._oBitmap.getWidth() * 2 || dMapY > i_oMap._oMapSprite._oBitmap.getHeight() * 2 )
		{
			return false;
		}//End if off the map
		
		ArrayList<double[]> oPath = i_oMap.GetWaypointList();
		for( int iPoint = 1; iPoint < oPath.size(); iPoint++ )
		{
			if ( DistanceToSegment(dMapX, dMapY, oPath.get(iPoint - 1), oPath.get(iPoint)) < dHalfCell )
			{
				return false;
			}//End if on the path
		}//End for each path segment
		
		for( Tower oTower : i_oMap._oTowerList )
		{
			if ( Math.abs(oTower._dMapX - dMapX) < dHalfCell && Math.abs(oTower._dMapY - dMapY) < dHalfCell )
			{
				return false;
			}//End if on a tower
		}//End for each tower
		
		return true;
	}//End IsPlaceable
	
	/**
	 * Turns the tower at i_iTowerIndex into its upgrade option i_iOption, or sells it for option
	 * -100. Index -1 or an option the type lacks does nothing.
	 */
	public static void UpgradeTower(GameEngine i_oGame, int i_iOption, int i_iTowerIndex)
	{
		if ( i_iTowerIndex == -1 )
		{
			return;
		}//End if no tower
		
		Tower oTower = i_oGame._oMap._oTowerList.get(i_iTowerIndex);
		int[] iOptions = i_oGame._oUI._oVersion.GetTowerUpgradeOptions(oTower._iType, i_oGame);
		if ( i_iOption >= iOptions.length )
		{
			return;
		}//End if no such option
		
		if ( iOptions[i_iOption] == CST_SELL )
		{
			i_oGame._iMoney += GetSellValue(oTower._iType);
			i_oGame._oMap._oTowerList.remove(i_iTowerIndex);
		}else if ( i_oGame._iMoney >= GetTowerCost(iOptions[i_iOption], i_oGame) ){
			i_oGame._iMoney -= GetTowerCost(iOptions[i_iOption], i_oGame);
			oTower._iType = iOptions[i_iOption];
		}//End if sell or upgrade
	}//End UpgradeTower
	
	public void SetBitmap()
	{
		this._oTowerButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(GetTowerBitmapConst(this._iType, 0, 100, this._oGame));
	}//End SetBitmap
	
	/**
	 * Reloads by the frame time, then fires at the first live unit in range. The unit list is kept
	 * furthest along first.
	 */
	public void IterateTower()
	{
		this._dReload -= this._oGame._oUI._iLastInterval;
		if ( this._dReload > 0 )
		{
			return;
		}//End if reloading
		
		double dRange = GetTowerRange(this._iType, this._oGame) * this._oGame._oUI._dUsedDpiRatio;
		for( Unit oUnit : this._oGame._oMap._oUnitList )
		{
			if ( !oUnit.IsDead() && Math.hypot(oUnit._dMapX - this._dMapX, oUnit._dMapY - this._dMapY) <= dRange )
			{
				this._oGame._oMap._oProjectileList.add(new Projectile(this, oUnit, GetTableValue(this._iType, 3)));
				this._dReload = GetTableValue(this._iType, 4);
				return;
			}//End if target
		}//End for each unit
	}//End IterateTower
}//End Tower
