package com.syvovel.pvn;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An enemy walking the map's path. Pirates face ninjas and ninjas face pirates; every tenth wave
 * is a single boss.
 */
public class Unit implements Serializable, Comparable<Unit> {
	public static final int CST_PIRATE = 1;
	public static final int CST_PIRATE_BOSS = 2;
	public static final int CST_NINJA = 11;
	public static final int CST_NINJA_BOSS = 12;
	public static final int CST_UNITS_PER_WAVE = 10;
	public static final int CST_SPAWN_GAP = 1000;
	// Map units per ms at DPI ratio 1.
	public static final double CST_SPEED = 0.06;
	public static final double CST_BOSS_SPEED = 0.04;
	public static final int CST_BOSS_LIVES = 5;
	public static final int CST_WAVE_PRIZE = 50;
	
	//Spawning state of the wave being sent, and the path of the current map
	public static double __dTimer = 0;
	public static int __iUnitsSpawned = 0;
	public static ArrayList<double[]> __oWaypointCache = new ArrayList<double[]>();
	
	public int 
		_iType,
		_iWave,
		_iHP,
		_iMaxHP;
	public double 
		_dMapX = 0,
		_dMapY = 0,
		// How far along the path the unit has walked
		_dDistance = 0;
	public Sprite _oSprite = new Sprite();
	public Sprite _oSpriteHealthFill = new Sprite();
	public Sprite _oSpriteHealthBorder = new Sprite();
	public GameEngine _oGame;
	
	public Unit(GameEngine i_oGame, int i_iType, int i_iWave) {
		this._oGame = i_oGame;
		this._iType = i_iType;
		this._iWave = i_iWave;
		this._iMaxHP = 30 + 15 * i_iWave;
		if ( this.IsBoss() )
		{
			this._iMaxHP *= 5;
		}//End if boss
		this._iHP = this._iMaxHP;
		this._oSprite._bCenter = true;
		this.MoveAlongPath();
	}//End constructor
	
	public boolean IsBoss()
	{
		return this._iType == CST_PIRATE_BOSS || this._iType == CST_NINJA_BOSS;
	}//End IsBoss
	
	public boolean IsDead()
	{
		return this._iHP <= 0;
	}//End IsDead
	
	public static int GetUnitKillPrize(int i_iType, GameEngine i_oGame)
	{
		if ( i_iType == CST_PIRATE_BOSS || i_iType == CST_NINJA_BOSS )
		{
			return 150;
		}//End if boss
		
		return 10;
	}//End GetUnitKillPrize
	
	/**
	 * Sends one unit of wave _iWave every CST_SPAWN_GAP ms while that wave is requested. After its
	 * last unit the next wave waits for the button.
	 */
	public static void SpawnUnit(GameEngine i_oGame)
	{
		Map oMap = i_oGame._oMap;
		if ( !oMap._bNextWave )
		{
			return;
		}//End if no wave requested
		
		__dTimer -= i_oGame._oUI._iLastInterval;
		if ( __dTimer > 0 )
		{
			return;
		}//End if waiting
		
		boolean bBoss = oMap._iWave % 10 == 0;
		int iType = i_oGame._iPlayingAs == 2 ? CST_PIRATE : CST_NINJA;
		if ( bBoss )
		{
			iType++;
		}//End if boss
		
		oMap._oUnitList.add(new Unit(i_oGame, iType, oMap._iWave));
		__iUnitsSpawned++;
		__dTimer = CST_SPAWN_GAP;
		
		if ( __iUnitsSpawned >= ( bBoss ? 1 : CST_UNITS_PER_WAVE ) )
		{
			oMap._iWave++;
			oMap._bNextWave = false;
			__iUnitsSpawned = 0;
			__dTimer = 0;
		}//End if wave sent
	}//End SpawnUnit
	
	/**
	 * Puts the unit _dDistance along the path. False once it is past the path's end.
	 */
	private boolean MoveAlongPath()
	{
		double dLeft = this._dDistance;
		for( int iPoint = 1; iPoint < __oWaypointCache.size(); iPoint++ )
		{
			double[] 
				dStart = __oWaypointCache.get(iPoint - 1),
				dEnd = __oWaypointCache.get(iPoint);
			double dLength = Math.hypot(dEnd[0] - dStart[0], dEnd[1] - dStart[1]);
			
			if ( dLeft <= dLength )
			{
				this._dMapX = dStart[0] + (dEnd[0] - dStart[0]) * dLeft / dLength;
				this._dMapY = dStart[1] + (dEnd[1] - dStart[1]) * dLeft / dLength;
				return true;
			}//End if on this segment
			dLeft -= dLength;
		}//End for each segment
		
		return false;
	}//End MoveAlongPath
	
	/**
	 * Walks by the frame time. False when the unit leaves the map's end: that costs lives.
	 */
	public boolean IterateUnit()
	{
		if ( this.IsDead() )
		{
			return true;
		}//End if dead
		
		UserInterfaceController oUI = this._oGame._oUI;
		this._dDistance += ( this.IsBoss() ? CST_BOSS_SPEED : CST_SPEED ) * oUI._dUsedDpiRatio * oUI._iLastInterval;
		if ( this.MoveAlongPath() )
		{
			return true;
		}//End if still walking
		
		if ( this.IsBoss() )
		{
			this._oGame._iLives -= CST_BOSS_LIVES;
			
			String 
				sDiff = "easy",
				sPlayer = this._oGame._iPlayingAs == 2 ? "Ninja" : "Pirate";
			switch( this._oGame._iDifficulty )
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
			oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_LEAK_BOSS, "_" + sPlayer + "_" + sDiff + "_wave_" + this._iWave);
		}else{
			this._oGame._iLives--;
		}//End if boss
		
		return false;
	}//End IterateUnit
	
	/**
	 * Called as the unit leaves play. The last unit of a wave that has been sent whole pays the
	 * wave prize.
	 */
	public void GiveWavePrize()
	{
		if ( this._iWave >= this._oGame._oMap._iWave )
		{
			return;
		}//End if wave still being sent
		
		for( Unit oUnit : this._oGame._oMap._oUnitList )
		{
			if ( oUnit != this && oUnit._iWave == this._iWave )
			{
				return;
			}//End if wave still in play
		}//End for each unit
		
		this._oGame._iMoney += CST_WAVE_PRIZE;
	}//End GiveWavePrize
	
	public void SetBitmap()
	{
		this._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(80 + this._iType);
		this._oSpriteHealthFill._oBitmap = BitmapManager.__oBitmapDictionary.get(50);
		this._oSpriteHealthBorder._oBitmap = BitmapManager.__oBitmapDictionary.get(49);
	}//End SetBitmap
	
	/**
	 * Furthest along the path first.
	 */
	public int compareTo(Unit i_oOther)
	{
		return Double.compare(i_oOther._dDistance, this._dDistance);
	}//End compareTo
}//End Unit
