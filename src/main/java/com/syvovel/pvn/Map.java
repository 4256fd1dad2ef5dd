package com.syvovel.pvn;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The battlefield: its sprite, zoom and pan, the path the units walk and the lists of units, towers
 * and projectiles. The map bitmap is drawn at twice the zoom level, so one map unit is one canvas
 * pixel at zoom 1.0.
 */
public class Map implements Serializable {
	// Map units at DPI ratio 1; one tower fills one cell.
	public static final int CST_GRID_SIZE = 40;
	// A released pan keeps this share of its speed per ms.
	public static final double CST_SLIDE_FRICTION = 0.995;
	// A dragged tower this close to an edge scrolls the map that way, at this rate per ms.
	public static final int CST_BUMP_EDGE = 40;
	public static final double CST_BUMP_RATE = 0.3;
	
	// The path at DPI ratio 1 through grid cell centres, starting and ending off the map.
	private static final int[][] CST_WAYPOINTS = { {-20, 100}, {1020, 100}, {1020, 340}, {180, 340}, {180, 580}, {1220, 580} };
	
	public Sprite _oMapSprite = new Sprite();
	// CheckScale raises it to the smallest zoom that covers the canvas once the bitmap is known.
	public double _dZoomLevel = 0.0;
	public int _iWave = 1;
	public boolean _bNextWave = false;
	public ArrayList<Unit> _oUnitList = new ArrayList<Unit>();
	public ArrayList<Tower> _oTowerList = new ArrayList<Tower>();
	public ArrayList<Projectile> _oProjectileList = new ArrayList<Projectile>();
	public GameEngine _oGame;
	
	private ArrayList<double[]> _oWaypointList = new ArrayList<double[]>();
	
	//Panning
	private boolean _bPanning = false;
	private double 
		_dLastTouchX = 0,
		_dLastTouchY = 0,
		_dSlideX = 0,
		_dSlideY = 0;
	private long _iLastTouchTime = 0;
	
	public Map(Context i_oContext, GameEngine i_oGame) {
		this._oGame = i_oGame;
		
		for( int[] iPoint : CST_WAYPOINTS )
		{
			this._oWaypointList.add(new double[] { iPoint[0] * i_oGame._oUI._dUsedDpiRatio, iPoint[1] * i_oGame._oUI._dUsedDpiRatio });
		}//End for each waypoint
	}//End constructor
	
	public ArrayList<double[]> GetWaypointList()
	{
		return this._oWaypointList;
	}//End GetWaypointList
	
	public ArrayList<BitmapManager.ImageRequestPair> LoadBitmaps(ArrayList<BitmapManager.ImageRequestPair> i_oImageList)
	{
		i_oImageList.add(new BitmapManager.ImageRequestPair(41, R.drawable.map, true));
		i_oImageList = Tower.LoadBitmaps(i_oImageList, this._oGame);
		
		// The units are the other side's.
		if ( this._oGame._iPlayingAs == 2 )
		{
			i_oImageList.add(new BitmapManager.ImageRequestPair(80 + Unit.CST_PIRATE, R.drawable.unit_pirate, true));
			i_oImageList.add(new BitmapManager.ImageRequestPair(80 + Unit.CST_PIRATE_BOSS, R.drawable.unit_pirate_boss, true));
		}else{
			i_oImageList.add(new BitmapManager.ImageRequestPair(80 + Unit.CST_NINJA, R.drawable.unit_ninja, true));
			i_oImageList.add(new BitmapManager.ImageRequestPair(80 + Unit.CST_NINJA_BOSS, R.drawable.unit_ninja_boss, true));
		}//End if playing as a ninja
		
		i_oImageList.add(new BitmapManager.ImageRequestPair(Projectile.CST_BITMAP, R.drawable.projectile, true));
		return i_oImageList;
	}//End LoadBitmaps
	
	/**
	 * Holds the zoom between the smallest that still covers the canvas and 1.0.
	 */
	public void CheckScale()
	{
		UserInterfaceController oUI = this._oGame._oUI;
		double dMinZoom = Math.max(
			oUI._iCanvasWidth / (2.0 * this._oMapSprite._oBitmap.getWidth()),
			oUI._iCanvasHeight / (2.0 * this._oMapSprite._oBitmap.getHeight())
		);
		
		if ( this._dZoomLevel < dMinZoom )
		{
			this._dZoomLevel = dMinZoom;
		}//End if too far out
		if ( this._dZoomLevel > 1.0 )
		{
			this._dZoomLevel = 1.0;
		}//End if too far in
		
		this._oMapSprite._dScaleX = 2 * this._dZoomLevel;
		this._oMapSprite._dScaleY = 2 * this._dZoomLevel;
	}//End CheckScale
	
	private static double Constrain(double i_dPosition, double i_dSize, int i_iCanvasSize)
	{
		if ( i_dSize < i_iCanvasSize )
		{
			return (i_iCanvasSize - i_dSize) / 2;
		}//End if smaller than the canvas
		
		return Math.max(i_iCanvasSize - i_dSize, Math.min(0, i_dPosition));
	}//End Constrain
	
	/**
	 * Keeps the map covering the canvas, or centred where it is smaller.
	 */
	public void ConstrainMap()
	{
		UserInterfaceController oUI = this._oGame._oUI;
		this._oMapSprite._x = Constrain(this._oMapSprite._x, this._oMapSprite.GetWidth(oUI), oUI._iCanvasWidth);
		this._oMapSprite._y = Constrain(this._oMapSprite._y, this._oMapSprite.GetHeight(oUI), oUI._iCanvasHeight);
	}//End ConstrainMap
	
	/**
	 * A drag pans the map; its last speed is kept for SlideMap once the finger lifts.
	 */
	public void onTouch(View i_oView, MotionEvent i_oEvent)
	{
		if ( i_oEvent.getAction() == MotionEvent.ACTION_UP )
		{
			this._bPanning = false;
			return;
		}//End if released
		
		if ( i_oEvent.getAction() == MotionEvent.ACTION_MOVE && this._bPanning )
		{
			double 
				dDX = i_oEvent.getX() - this._dLastTouchX,
				dDY = i_oEvent.getY() - this._dLastTouchY;
			long iTime = Math.max(1, i_oEvent.getEventTime() - this._iLastTouchTime);
			
			this._oMapSprite._x += dDX;
			this._oMapSprite._y += dDY;
			this.ConstrainMap();
			this._dSlideX = dDX / iTime;
			this._dSlideY = dDY / iTime;
		}else{
			this._bPanning = true;
			this._dSlideX = 0;
			this._dSlideY = 0;
		}//End if dragging
		
		this._dLastTouchX = i_oEvent.getX();
		this._dLastTouchY = i_oEvent.getY();
		this._iLastTouchTime = i_oEvent.getEventTime();
	}//End onTouch
	
	/**
	 * A released pan glides on and slows down.
	 */
	public void SlideMap()
	{
		if ( this._bPanning || ( this._dSlideX == 0 && this._dSlideY == 0 ) )
		{
			return;
		}//End if not gliding
		
		long iInterval = this._oGame._oUI._iLastInterval;
		this._oMapSprite._x += this._dSlideX * iInterval;
		this._oMapSprite._y += this._dSlideY * iInterval;
		this.ConstrainMap();
		
		double dFriction = Math.pow(CST_SLIDE_FRICTION, iInterval);
		this._dSlideX *= dFriction;
		this._dSlideY *= dFriction;
		if ( Math.abs(this._dSlideX) + Math.abs(this._dSlideY) < 0.01 )
		{
			this._dSlideX = 0;
			this._dSlideY = 0;
		}//End if stopped
	}//End SlideMap
	
	/**
	 * While a tower is dragged near a canvas edge the map scrolls that way.
	 */
	public void BumpMap()
	{
		UserInterfaceController oUI = this._oGame._oUI;
		Sprite oTower = this._oGame._oTowerPlaceButton._oSprite;
		double 
			dEdge = CST_BUMP_EDGE * oUI._dUsedDpiRatio,
			dStep = CST_BUMP_RATE * oUI._iLastInterval;
		
		if ( oTower._x < dEdge )
		{
			this._oMapSprite._x += dStep;
		}else if ( oTower._x > oUI._iCanvasWidth - dEdge ){
			this._oMapSprite._x -= dStep;
		}//End if near a side
		
		if ( oTower._y < dEdge )
		{
			this._oMapSprite._y += dStep;
		}else if ( oTower._y > oUI._iCanvasHeight - dEdge ){
			this._oMapSprite._y -= dStep;
		}//End if near the top or bottom
		
		this.ConstrainMap();
	}//End BumpMap
}//End Map
