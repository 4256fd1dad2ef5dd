package com.syvovel.pvn;

import android.view.MotionEvent;

import java.io.Serializable;

/**
 * A sprite that takes touches. A press on it runs the touch handler, a release on it after a press
 * runs the click handler (a dragged button runs it wherever it is released), and a finger that
 * slides off while held runs the untouch handler.
 */
public class Button implements Serializable {
	public Sprite _oSprite = null;
	public int 
		_iUpBitmap = 0,
		_iDownBitmap = 0,
		// 1 up, 2 down
		_iButtnState = 1;
	public boolean 
		_bSelected = false,
		_bDragable = false,
		_bLockToMapGrid = false;
	
	/**
	 * Not serialized; the owner sets them again after a load.
	 */
	transient public Runnable _oTouchHandler = null;
	transient public Runnable _oClickHandler = null;
	transient public Runnable _oUntouchHandler = null;
	
	public void SetBitmap()
	{
		if ( this._iButtnState == 2 )
		{
			this._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(this._iDownBitmap);
		}else{
			this._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(this._iUpBitmap);
		}//End if down
	}//End SetBitmap
	
	private static void RunHandler(Runnable i_hHandler)
	{
		if ( i_hHandler != null )
		{
			i_hHandler.run();
		}//End if handler
	}//End RunHandler
	
	private boolean IsOver(int i_iX, int i_iY, UserInterfaceController i_oUI)
	{
		double 
			dLeft = this._oSprite.GetX(i_oUI),
			dTop = this._oSprite.GetY(i_oUI);
		
		return i_iX >= dLeft && i_iX <= dLeft + this._oSprite.GetWidth(i_oUI) && i_iY >= dTop && i_iY <= dTop + this._oSprite.GetHeight(i_oUI);
	}//End IsOver
	
	/**
	 * Returns true when the button takes the event. A press that an earlier control captured is
	 * never taken.
	 */
	public boolean CheckClick(int i_iX, int i_iY, int i_iAction, UserInterfaceController i_oUI, boolean i_bCaptured)
	{
		if ( i_iAction == MotionEvent.ACTION_DOWN )
		{
			if ( i_bCaptured || !this.IsOver(i_iX, i_iY, i_oUI) )
			{
				return false;
			}//End if not for this button
			
			this._bSelected = true;
			this._iButtnState = 2;
			RunHandler(this._oTouchHandler);
			return true;
		}else if ( i_iAction == MotionEvent.ACTION_MOVE ){
			if ( !this._bSelected )
			{
				return false;
			}//End if not held
			
			if ( this._bDragable )
			{
				this._oSprite._x = i_iX;
				this._oSprite._y = i_iY;
				return true;
			}//End if dragged
			
			if ( this.IsOver(i_iX, i_iY, i_oUI) )
			{
				return true;
			}//End if still on it
			
			this._bSelected = false;
			this._iButtnState = 1;
			RunHandler(this._oUntouchHandler);
			return false;
		}else if ( i_iAction == MotionEvent.ACTION_UP ){
			if ( !this._bSelected )
			{
				return false;
			}//End if not held
			
			this._bSelected = false;
			this._iButtnState = 1;
			if ( this._bDragable || this.IsOver(i_iX, i_iY, i_oUI) )
			{
				RunHandler(this._oClickHandler);
			}//End if released on it
			return true;
		}//End if action
		
		return false;
	}//End CheckClick
	
	/**
	 * Moves the sprite to the centre of the map grid cell under it.
	 */
	public void LockToGrid(UserInterfaceController i_oUI)
	{
		if ( !this._bLockToMapGrid )
		{
			return;
		}//End if not locked
		
		Map oMap = i_oUI._oGameEngine._oMap;
		double dGrid = Map.CST_GRID_SIZE * i_oUI._dUsedDpiRatio * oMap._dZoomLevel;
		
		this._oSprite._x = (Math.floor((this._oSprite._x - oMap._oMapSprite._x) / dGrid) + 0.5) * dGrid + oMap._oMapSprite._x;
		this._oSprite._y = (Math.floor((this._oSprite._y - oMap._oMapSprite._y) / dGrid) + 0.5) * dGrid + oMap._oMapSprite._y;
	}//End LockToGrid
}//End Button
