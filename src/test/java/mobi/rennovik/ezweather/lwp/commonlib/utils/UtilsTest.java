/*
 * Checks the daily gate on the active event through the last_send_time value stored by
 * SharedPreUtil. 2 * 24 * 3600 * 1000L is 172,800,000 ms, two days back.
 */
package mobi.rennovik.ezweather.lwp.commonlib.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void activeEventIsAllowedOnlyOnADayAfterTheLastSend() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreUtil.putWallActiveSendTime(context, "last_send_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertTrue(Utils.allowSendActiveEvent(context));

        SharedPreUtil.putWallActiveSendTime(context, "last_send_time", System.currentTimeMillis());
        // A send time of now is refused.
        assertFalse(Utils.allowSendActiveEvent(context));
        SharedPreUtil.putWallActiveSendTime(context, "last_send_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        // This is refused again although the stored time is once more two days old, so rewriting
        // the stored time alone does not reopen sending here.
        assertFalse(Utils.allowSendActiveEvent(context));
    }
}
