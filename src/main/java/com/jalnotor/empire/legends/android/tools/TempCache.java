/*
 * Holds bitmaps by string key and evicts the least recently used. Without a sizeOf override,
 * maxSize counts entries.
 */
package com.jalnotor.empire.legends.android.tools;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class TempCache extends LruCache<String, Bitmap> {

	public TempCache(int maxSize) {
		super(maxSize);
	}

}
