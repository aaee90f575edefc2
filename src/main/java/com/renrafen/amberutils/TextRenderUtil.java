/*
 * Loads a typeface from an asset file, returning Typeface.DEFAULT and logging the file name when
 * loading throws.
 */
package com.renrafen.amberutils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class TextRenderUtil {
	public static Typeface getTypeface(Context context, String fileName) {
		Typeface typeface;
		
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), fileName);
		} catch (Exception e) {
			typeface = Typeface.DEFAULT;
			e.printStackTrace();

			Log.d("TYPE FACE", fileName + "====" + typeface.toString());
		}
		return typeface;
	}
}
