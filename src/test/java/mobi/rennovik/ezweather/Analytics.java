package mobi.rennovik.ezweather;

import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the two analytics backends were given, read from their log, and a fresh start of the
 * analytics singletons (as in a new process).
 */
public final class Analytics {

    public static void reset() {
        try {
            for (Object[] f : new Object[][]{{StatisticalManager.class, "mInstance"},
                    {FirebaseEvent.class, "mFirebaseEvent"}, {FirebaseEvent.class, "mFirebaseAnalytics"},
                    {UmengEvent.class, "mUmengEvent"}}) {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLog.clear();
    }

    /** Firebase events as "name Bundle[{...}]". */
    public static List<String> firebase() {
        return messages("FirebaseAnalytics");
    }

    /** Umeng events as "name {...}". */
    public static List<String> umeng() {
        return messages("MobclickAgent");
    }

    /** Names of the events either backend got, Firebase's first. */
    public static List<String> names() {
        List<String> names = new ArrayList<>();
        for (String m : firebase()) names.add(m.split(" ")[0]);
        for (String m : umeng()) names.add(m.split(" ")[0]);
        return names;
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == android.util.Log.INFO) messages.add(item.msg);
        }
        return messages;
    }
}
