package com.syvovel.pvn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the decoded bitmaps of the current screen under the keys that sprites and buttons use.
 */
public class BitmapManager {
	public static HashMap<Integer, Bitmap> __oBitmapDictionary = new HashMap<Integer, Bitmap>();
	
	public static class ImageRequestPair {
		public int 
			_iKey,
			_iResourceId;
		// False for backgrounds, which are decoded without density scaling.
		public boolean _bScale;
		
		public ImageRequestPair(int i_iKey, int i_iResourceId, boolean i_bScale) {
			this._iKey = i_iKey;
			this._iResourceId = i_iResourceId;
			this._bScale = i_bScale;
		}
	}//End ImageRequestPair
	
	/**
	 * Bitmaps are dropped, never recycled, on a clear: sprites may still hold them.
	 */
	public static void LoadBitmapList(Context i_oContext, ArrayList<ImageRequestPair> i_oImageList, boolean i_bClear)
	{
		if ( i_bClear )
		{
			__oBitmapDictionary.clear();
		}//End if clear
		
		for( ImageRequestPair oPair : i_oImageList )
		{
			BitmapFactory.Options oOptions = new BitmapFactory.Options();
			oOptions.inScaled = oPair._bScale;
			__oBitmapDictionary.put(oPair._iKey, BitmapFactory.decodeResource(i_oContext.getResources(), oPair._iResourceId, oOptions));
		}//End for each image
	}//End LoadBitmapList
}//End BitmapManager
