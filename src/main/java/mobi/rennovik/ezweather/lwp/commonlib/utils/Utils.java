/*
 * Small stateless helpers for the wallpaper: an OpenGL projection setup, dp-to-pixel conversion,
 * lookup of the current process name, and a once-per-day gate for an activity event. The gate
 * keeps its state in SharedPreUtil under the keys already_have_create and last_send_time.
 */
package mobi.rennovik.ezweather.lwp.commonlib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLU;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class Utils {

    public static void pixelProjection(GL10 gl, int width, int height) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Orthographic projection in pixel units with the origin at the top-left corner: y grows
        // downward because bottom is height and top is 0, and depth runs from -100 to 100;
        // gluPerspective then multiplies onto this matrix.
        gl.glOrthof(0f, width, height, 0f, -100f, 100f);

        GLU.gluPerspective(gl, 0.0f, (float) width / (float) height, .1f,
                1000.0f);
    }

    /**
     * Convert the value as dp int the px value
     */
    public static  int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * get current process name
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得当前运行的App
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();

        // Matches this process's pid against the running processes; an empty string means no entry
        // matched.
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid) {
                return info.processName;
            }
        }

        return "";
    }

    public static boolean allowSendActiveEvent(Context context) {
        // The flag defaults to true, so with nothing stored the check passes; a stored false
        // returns at once.
        boolean allowSend = SharedPreUtil.getHaveSend(context, "already_have_create", true);
        if (!allowSend) {//当天已经发送过
            return false;
        }
        //当天还没有发送
        long lastSendTime = SharedPreUtil.getWallActiveSendTime(context, "last_send_time", System.currentTimeMillis());
        Date lastSendDate = new Date(lastSendTime);
        Date currentDate = new Date(System.currentTimeMillis());
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTime(lastSendDate);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentDate);

        boolean isSameYear = lastCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR);
        // Each comparison is chained to the previous one, so the same month in a different year is
        // not taken as the same date.
        boolean isSameMonth = isSameYear && (lastCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH));
        boolean isSameDate = isSameMonth && (lastCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH));

        // allowSend is true here, so this reduces to !isSameDate. A last send yesterday gives
        // true, and today gives false. The result is saved, so a false makes the next call return
        // at the first check.
        allowSend = !isSameDate || !allowSend;
        SharedPreUtil.putHaveSend(context, "already_have_create", allowSend);
        return allowSend;
    }
}
