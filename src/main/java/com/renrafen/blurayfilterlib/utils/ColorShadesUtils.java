package com.renrafen.blurayfilterlib.utils;

public class ColorShadesUtils {

    /**
     * value as a whole percentage of max, e.g. 50 of 100 gives "50%".
     */
    public static String getPercent(int value, int max) {
        return value * 100 / max + "%";
    }
}
