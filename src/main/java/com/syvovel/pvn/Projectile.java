package com.syvovel.pvn;

import java.io.Serializable;

/**
 * A shot from a tower that flies at its target unit and hurts it on arrival.
 */
public class Projectile implements Serializable {
	public static final int CST_BITMAP = 56;
	// Map units per ms at DPI ratio 1.
	public static final double CST_SPEED = 0.3;
	
	public int 
		_iMapX,
		_iMapY,
		_iDamage;
	public Sprite _oSprite = new Sprite();
	public Unit _oTarget;
	public GameEngine _oGame;
	
	public Projectile(Tower i_oTower, Unit i_oTarget, int i_iDamage) {
		this._oGame = i_oTower._oGame;
		this._iMapX = (int)i_oTower._dMapX;
		this._iMapY = (int)i_oTower._dMapY;
		this._oTarget = i_oTarget;
		this._iDamage = i_iDamage;
		this._oSprite._bCenter = true;
	}//End constructor
	
	public void SetBitmap()
	{
		this._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(CST_BITMAP);
	}//End SetBitmap
	
	/**
	 * Flies toward the target by the frame time. False once it hits, or when the target is dead or
	 * has left the map.
	 */
	public boolean IterateProjectile(UserInterfaceController i_oUI)
	{
		if ( this._oTarget.IsDead() || !this._oGame._oMap._oUnitList.contains(this._oTarget) )
		{
			return false;
		}//End if no target
		
		double 
			dDX = this._oTarget._dMapX - this._iMapX,
			dDY = this._oTarget._dMapY - this._iMapY,
			dDistance = Math.hypot(dDX, dDY),
			dStep = CST_SPEED * i_oUI._dUsedDpiRatio * i_oUI._iLastInterval;
		
		if ( dDistance <= dStep )
		{
			this._oTarget._iHP -= this._iDamage;
			return false;
		}//End if hit
		
		this._iMapX += (int)Math.round(dDX / dDistance * dStep);
		this._iMapY += (int)Math.round(dDY / dDistance * dStep);
		return true;
	}//End IterateProjectile
}//End Projectile
