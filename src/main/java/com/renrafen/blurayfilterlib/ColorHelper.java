/*
 * Builds ARGB color ints by putting a two-digit hex alpha in front of a fixed RGB hex string and
 * parsing the result with Color.parseColor.
 */
package com.renrafen.blurayfilterlib;

import android.graphics.Color;

public class ColorHelper {

    /**
     * @return 返回带有透明度的颜色，value为透明度
     */
    public static int getBlackColorInt(int value) {
        return Color.parseColor("#" + getHexAlpha(value) + "000000");
    }

    public static int getBlueColorInt(int value) {
        return Color.parseColor("#" + getHexAlpha(value) + "b8701f");
    }

    public static String getHexAlpha(int alpha) {
        String hexAlpha = Integer.toHexString(alpha);
        // Pads a single hex digit so the string keeps the #AARRGGBB form. For example, 10 gives
        // "a" and then "0a".
        hexAlpha = hexAlpha.length() == 1 ? "0" + hexAlpha : hexAlpha;
        return hexAlpha;
    }
}
