/*
 * Gatekeeping and entry points for the rating prompt. showCommentDialog shows the first-step
 * rating dialog only when all three checks pass: the user has not already commented or declined,
 * the default locale's country is outside a fixed list, and at least 48 hours have passed since
 * the last showing. showSettingRating shows it with no checks at all. Both store the show time and
 * a running show count in preferences, then send a page-view event tagged with that count and the
 * source.
 */
package mobi.rennovik.ezweather.lwp.commonlib.commentguide;

import android.content.Context;

import com.renrafen.amberutils.LwpPreference;

import java.util.HashMap;
import java.util.Locale;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class CommentUtils {

    /**
     * Two-letter country codes, compared case-insensitively with the default locale's country.
     */
    private static String[] getLimitCountry() {
        return new String[]{"iq", "id", "br", "in", "pe", "pk", "dz", "pt", "th", "jp", "sw"};
    }

    /**
     * Returns true unless the locale's country matches one of the listed codes.
     */
    public static boolean isAllowed() {
        boolean result = true;
        String currentCountry = Locale.getDefault().getCountry();
        for (String country : getLimitCountry()) {
            if (currentCountry.equalsIgnoreCase(country)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static void showCommentDialog(Context context, String type) {
        LwpPreference lwpPreference = new LwpPreference(context);
        if (!lwpPreference.getCommentStatus() && isAllowed()) {
            long lastTime = lwpPreference.getLastDialogShow();
            long currentTime = System.currentTimeMillis();
            long time = currentTime - lastTime;
            // 48 × 60 × 60 × 1000 = 172,800,000 ms. A stored time of 0 means the dialog was never
            // shown, so the first call passes straight through.
            final long TWO_DAY = 48 * 60 * 60 * 1000;
            if (lastTime == 0 || time >= TWO_DAY) {
                RatingDialog dialog = new RatingDialog(context);
                dialog.show();

                lwpPreference.saveLastDialogShow(System.currentTimeMillis());
                int dialogShowCount = lwpPreference.getDialogShowCount();
                ++dialogShowCount;
                lwpPreference.saveDialogShowCount(dialogShowCount);
                HashMap<String, String> map = new HashMap<>();
                // The tag joins the new count and the caller's type; for example, a third showing
                // with type "home" gives "3_home".
                map.put("times_type", dialogShowCount + "_" + type);
                LwpStatistics.sendUmengAndFireBase(context, "rate1_pv", map);
            }
        }
    }

    /**
     * Same bookkeeping as showCommentDialog but with none of its checks and the fixed source
     * "setting". Because the show time is still saved, showing it here also restarts the 48-hour
     * wait.
     */
    public static void showSettingRating(Context context) {
        LwpPreference lwpPreference = new LwpPreference(context);
        RatingDialog dialog = new RatingDialog(context);
        dialog.show();
        lwpPreference.saveLastDialogShow(System.currentTimeMillis());
        int dialogShowCount = lwpPreference.getDialogShowCount();
        ++dialogShowCount;
        lwpPreference.saveDialogShowCount(dialogShowCount);
        HashMap<String, String> map = new HashMap<>();
        map.put("times_type", dialogShowCount + "_setting");
        LwpStatistics.sendUmengAndFireBase(context, "rate1_pv", map);
    }
}
