/*
 * Stores wallpaper exit-dialog, store, referrer and activity counters in the "lwp" preferences
 * file. Instance methods go through the inherited BasePreference helpers, built with "lwp" as the
 * name. The static methods open the file directly through Context.getSharedPreferences with
 * MODE_PRIVATE and write with apply(). Counters follow a read, add one, write-back pattern.
 * getLwpStoreShowCount combines this file's tab-click count with the open count kept by
 * LockerPreferences in "locker_pro".
 */
package com.renrafen.amberutils;

import android.content.Context;

public class LwpPreference extends BasePreference {

    private static final String SP_NAME = "lwp";

    private static final String EXIT_DIALOG_COUNT = "exit_dialog_count"; //退出锁屏对话款展自数量
    private static final String LAST_SHOW_DIALOG = "last_show_dialog"; //最后一次退出锁屏对话框展示时间
    private static final String COMPLETE_COMMENT = "complete_comment";//去g play评论
    private final static String A_B_USER = "A_B";
    private static final String DIALOG_SHOW_COUNT = "dialog_show_count"; //退出锁屏对话框展示数量
    private static final String PUSH_SHOW_COUNT = "push_show_count"; //push展示数量
    public static final String APP_INSTALL_REFERRER = "app_install_referrer";
    public static final String HAVE_SEND_REFFER = "have_send_reffer";

    private static final String LAUNCHER_STORE_OPEN_COUNT = "launcherstore_show_count";
    private static final String KEYBOARD_STORE_OPEN_COUNT = "keyboardstore_show_count";

    private static final String LWP_STORE_TAB_CLICK_COUNT = "lwpstore_tab_click_count";

    /**
     * Same key text as the LockerPreferences constants, but these static accessors use the "lwp"
     * file, so the entries are separate.
     */
    public static final String LAST_SEND_ACTIVE_EVENT_TIME = "last_send_active_event_time";
    public static final String ACTIVE_DAY_CODE = "active_day_code";

    public final static String USER_GROUP = "user_group";

    public final static String HAVE_SEND_FB_CHANNEL = "have_send_fb_channel";//存放fb_channel是否已经发送了


    public final static String SHOW_APPLY_SUCCESS_STATUS = "show_apply_success_status";


    /*
     * 退出锁屏对话框展示的数量次数控制
     * */
    public void addExitDialogCount(){
        // Reads with fallback 0, adds one and writes back; getExitDialogCount reads the same key.
        int result = getInt(EXIT_DIALOG_COUNT,0);
        result += 1;
        saveInt(EXIT_DIALOG_COUNT,result);
    }

    public int getExitDialogCount(){
        return getInt(EXIT_DIALOG_COUNT,0);
    }

    public void saveLastDialogShow(long time){
        saveLong(LAST_SHOW_DIALOG,time);
    }

    public long getLastDialogShow(){
        return getLong(LAST_SHOW_DIALOG,0);
    }

    public void saveCommentStatus(boolean statusBoo){
        saveBoolean(COMPLETE_COMMENT,statusBoo);
    }

    public boolean getCommentStatus(){
        return getBoolean(COMPLETE_COMMENT,false);
    }

    public void saveUserStatus(String status){
        saveString(A_B_USER,status);
    }

    public String getUserStatus(){
        // Falls back to "A", so a user with no stored status is treated as group A.
        return getString(A_B_USER,"A");
    }

    /**
     * Unlike the other counters here, this one is overwritten with the caller's value rather than
     * incremented.
     */
    public void saveDialogShowCount(int count){
        saveInt(DIALOG_SHOW_COUNT,count);
    }

    public int getDialogShowCount(){
        return getInt(DIALOG_SHOW_COUNT,0);
    }

    public void savePushShowCount(){
        int result = getInt(PUSH_SHOW_COUNT,0);
        result +=1;
        saveInt(PUSH_SHOW_COUNT,result);
    }

    public int getPushShowCount(){
        return getInt(PUSH_SHOW_COUNT,0);
    }



    public LwpPreference(Context context) {
        super(context, SP_NAME);
    }

    /**
     * Static write with apply(); getReferrer returns an empty string until this has run.
     */
    public static void saveReferrer(Context context ,String referrer){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(APP_INSTALL_REFERRER,referrer).apply();
    }

    public static String getReferrer(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(APP_INSTALL_REFERRER,"");
    }

    public static void setApplySuccessStatus(Context context, boolean haveShow){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(
                SHOW_APPLY_SUCCESS_STATUS, haveShow).apply();
    }

    public static boolean getApplySuccessStatus(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(
                SHOW_APPLY_SUCCESS_STATUS,false);
    }

    /**
     * Write-once flag: only true is ever stored, and getHasSendReferrer reads false until then.
     */
    public static void saveHasSendReferrer(Context context){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(HAVE_SEND_REFFER,true).apply();
    }

    public static boolean getHasSendReferrer(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(HAVE_SEND_REFFER,false);
    }

    /**
     * The package name itself is the key, so its keywords share the namespace of the fixed keys
     * above; getEventNameByInstallPkgName returns null for a package never stored.
     */
    public static void put2GpPkgName(Context ctx, String pkgName, String keyWords) {
        ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(pkgName,keyWords).apply();
    }

    public static String getEventNameByInstallPkgName(Context ctx, String pkgName) {
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(pkgName,null);
    }

    /**
     * Read-add-write through two separate preference lookups; each call raises the stored value by
     * one, e.g. 4 becomes 5.
     */
    public static void saveLauncherStoreShowCount(Context context){
        int launcherDetailCount = getLauncherStoreShowCount(context);
        launcherDetailCount +=1;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(LAUNCHER_STORE_OPEN_COUNT,launcherDetailCount).apply();
    }

    public static int getLauncherStoreShowCount(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(LAUNCHER_STORE_OPEN_COUNT,0);
    }

    public static void saveKeyboardStoreShowCount(Context context) {
        int keyboardDetailCount = getKeboardStoreShowCount(context);
        keyboardDetailCount +=1;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEYBOARD_STORE_OPEN_COUNT,keyboardDetailCount).apply();
    }

    public static int getKeboardStoreShowCount(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getInt(KEYBOARD_STORE_OPEN_COUNT,0);
    }


    /**
     * Sum of two stores, e.g. 3 lock openings in "locker_pro" plus 2 tab clicks here gives 5; a
     * new LockerPreferences is constructed on each call.
     */
    public static int getLwpStoreShowCount(Context context){
        return new LockerPreferences(context).getOpenCount() + getLwpTabClickount(context);
    }


    public static int getLwpTabClickount(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getInt(LWP_STORE_TAB_CLICK_COUNT,0);
    }

    public static void saveLwpTabClickCount(Context context){
        int result = getLwpTabClickount(context);
        result += 1;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(LWP_STORE_TAB_CLICK_COUNT, result).apply();
    }

    public static void updateLastSendActiveEventTime(Context context){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(LAST_SEND_ACTIVE_EVENT_TIME, System.currentTimeMillis()).apply();
    }

    public static long getLastSendActiveEventTime(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(LAST_SEND_ACTIVE_EVENT_TIME,0);
    }

    public static void updateDayCode(Context context){
        int activeDayCode = getDayCode(context);
        activeDayCode += 1;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(ACTIVE_DAY_CODE,activeDayCode).apply();
    }

    /**
     * Falls back to 1, not 0, so the first updateDayCode stores 2.
     */
    public static int getDayCode(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(ACTIVE_DAY_CODE,1);
    }

    /**
     * Write-once flag: only true is ever saved, and hasSendFbChannelEvent reads false until then.
     */
    public static void saveHasSendFbChannelEvent(Context context){
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(HAVE_SEND_FB_CHANNEL,true).apply();
    }

    public static boolean hasSendFbChannelEvent(Context context){
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(HAVE_SEND_FB_CHANNEL,false);
    }
}
