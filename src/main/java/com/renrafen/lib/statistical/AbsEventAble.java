package com.renrafen.lib.statistical;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

/**
 * One analytics backend. StatisticalManager sends an event to each backend whose type bit is in
 * the caller's mask.
 */
public abstract class AbsEventAble {

    private static final List<Class<?>> TYPES = new ArrayList<>();

    protected boolean statisticalStopped;

    public abstract void onSendEvent(Context context, String name, String value, Map<String, String> map);

    public abstract void stopStatistical(Context context);

    public abstract void startStatistical(Context context);

    public void logPurchase(Context context, BigDecimal bigDecimal, Currency currency) {
    }

    /**
     * Each backend class gets its own bit, in the order the classes first ask: 1, 2, 4 and so on.
     */
    public int getType() {
        synchronized (TYPES) {
            int index = TYPES.indexOf(getClass());
            if (index < 0) {
                TYPES.add(getClass());
                index = TYPES.size() - 1;
            }
            return 1 << index;
        }
    }
}
