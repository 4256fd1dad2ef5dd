package com.syvovel.pvn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Every drawn thing: a bitmap or a block of text placed on the canvas by its anchor. Anchor 10 is
 * top-left, 12 top-right, 18 bottom-left and 20 bottom-right: _x counts from that side's edge and
 * _y from the top or the bottom edge.
 */
public class Sprite implements Serializable {
	public static final int CST_DEFAULT_TEXT_SIZE = 16;
	
	public double 
		_x = 0, 
		_y = 0;
	public int _iAnchor = 10;
	// _x,_y is the centre of the image rather than its corner.
	public boolean _bCenter = false;
	transient public Bitmap _oBitmap = null;
	public double 
		_dScaleX = 1.0, 
		_dScaleY = 1.0,
		_dRotateAng = 0.0;
	public int _iAlpha = 255;
	
	//Text
	public String _sText = null;
	public int _iTextSize = CST_DEFAULT_TEXT_SIZE;
	public String _sSplit = null;
	public boolean 
		_bCenterText = false, 
		_bCenterTextVert = false;
	
	private Paint GetTextPaint(UserInterfaceController i_oUI)
	{
		Paint oPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		oPaint.setColor(Color.WHITE);
		oPaint.setAlpha(this._iAlpha);
		oPaint.setTextSize((float)(this._iTextSize * i_oUI._dActualDpiRatio));
		return oPaint;
	}//End GetTextPaint
	
	private String[] GetLines()
	{
		if ( this._sSplit == null )
		{
			return new String[] { this._sText };
		}//End if no split
		
		return this._sText.split(Pattern.quote(this._sSplit));
	}//End GetLines
	
	public double GetWidth(UserInterfaceController i_oUI)
	{
		if ( this._sText != null )
		{
			Paint oPaint = this.GetTextPaint(i_oUI);
			double dWidth = 0;
			for( String sLine : this.GetLines() )
			{
				dWidth = Math.max(dWidth, oPaint.measureText(sLine));
			}//End for each line
			return dWidth;
		}//End if text
		
		if ( this._oBitmap == null )
		{
			return 0;
		}//End if no bitmap
		
		return this._oBitmap.getWidth() * this._dScaleX;
	}//End GetWidth
	
	public double GetHeight(UserInterfaceController i_oUI)
	{
		if ( this._sText != null )
		{
			return this.GetLines().length * this.GetTextPaint(i_oUI).getFontSpacing();
		}//End if text
		
		if ( this._oBitmap == null )
		{
			return 0;
		}//End if no bitmap
		
		return this._oBitmap.getHeight() * this._dScaleY;
	}//End GetHeight
	
	/**
	 * Left edge on the canvas, after the anchor and centring.
	 */
	public double GetX(UserInterfaceController i_oUI)
	{
		boolean bRight = this._iAnchor == 12 || this._iAnchor == 20;
		double dX = bRight ? i_oUI._iCanvasWidth - this._x : this._x;
		
		if ( this._bCenter || ( this._sText != null && this._bCenterText ) )
		{
			return dX - this.GetWidth(i_oUI) / 2;
		}//End if centred
		
		return bRight ? dX - this.GetWidth(i_oUI) : dX;
	}//End GetX
	
	/**
	 * Top edge on the canvas, after the anchor and centring. Uncentred text has its first
	 * baseline at _y.
	 */
	public double GetY(UserInterfaceController i_oUI)
	{
		boolean bBottom = this._iAnchor == 18 || this._iAnchor == 20;
		double dY = bBottom ? i_oUI._iCanvasHeight - this._y : this._y;
		
		if ( this._bCenter || ( this._sText != null && this._bCenterTextVert ) )
		{
			return dY - this.GetHeight(i_oUI) / 2;
		}//End if centred
		
		if ( this._sText != null )
		{
			return dY + this.GetTextPaint(i_oUI).ascent();
		}//End if text on its baseline
		
		return bBottom ? dY - this.GetHeight(i_oUI) : dY;
	}//End GetY
	
	public void Draw(Canvas i_oCanvas, UserInterfaceController i_oUI)
	{
		double 
			dLeft = this.GetX(i_oUI),
			dTop = this.GetY(i_oUI),
			dWidth = this.GetWidth(i_oUI);
		
		if ( this._sText != null )
		{
			Paint oPaint = this.GetTextPaint(i_oUI);
			String[] sLines = this.GetLines();
			for( int iLine = 0; iLine < sLines.length; iLine++ )
			{
				double dLineX = dLeft;
				if ( this._bCenter || this._bCenterText )
				{
					dLineX += (dWidth - oPaint.measureText(sLines[iLine])) / 2;
				}//End if each line centred
				i_oCanvas.drawText(sLines[iLine], (float)dLineX, (float)(dTop - oPaint.ascent() + iLine * oPaint.getFontSpacing()), oPaint);
			}//End for each line
		}else if ( this._oBitmap != null ){
			Paint oPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			oPaint.setAlpha(this._iAlpha);
			i_oCanvas.save();
			i_oCanvas.rotate((float)this._dRotateAng, (float)(dLeft + dWidth / 2), (float)(dTop + this.GetHeight(i_oUI) / 2));
			i_oCanvas.translate((float)dLeft, (float)dTop);
			i_oCanvas.scale((float)this._dScaleX, (float)this._dScaleY);
			i_oCanvas.drawBitmap(this._oBitmap, 0, 0, oPaint);
			i_oCanvas.restore();
		}//End if text or bitmap
	}//End Draw
}//End Sprite
