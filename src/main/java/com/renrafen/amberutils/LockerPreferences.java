/*
 * Persists lock-screen settings, counters, timestamps and one-time flags as key/value entries
 * under the "locker_pro" name passed to the BasePreference constructor. Most instance methods are
 * thin getter/setter pairs over the inherited get and save helpers. Each pair joins a key constant
 * with a fallback value, and the counters read, add one and write back. Clock and temperature
 * settings are kept per home-screen widget by appending the widget id to the key. A few static
 * methods open the same-named file directly through Context.getSharedPreferences so they work
 * without an instance, and isGroupB derives an A/B split from the stored first-open time.
 */
package com.renrafen.amberutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import java.util.Locale;

public class LockerPreferences extends BasePreference {

    /**
     * Preferences file name used by the constructor and by every static accessor below; changing
     * it means values already stored under this name are no longer read.
     */
    public final static String SP_NAME = "locker_pro";

    /**
     * Base key for the per-widget 24-hour flag; the widget id is appended, so widget 5 uses
     * "24_format5".
     */
    public static final String TWENTYFOUR_FORMAT = "24_format"; //这个属于时钟设置
    /**
     * Base key, suffixed with the widget id, recording whether a clock format was chosen for that
     * widget; get24FormatStat reads the TWENTYFOUR_FORMAT entry only when this is true.
     */
    public final static String HAS_SET_TIME = "has_set_time"; //这个属于时钟设置
    /**
     * Base key for the per-widget Celsius flag, also suffixed with the widget id, e.g.
     * "use_celsius5".
     */
    public final static String USE_CELSIUS = "use_celsius";//这个属于时钟设置

    public final static String PHONE_CAN_DIAL_OR_NOT = "phone_can_dial_or_not"; //存放这部手机是否可以拨打电话
    /**
     * The three values meant for PHONE_CAN_DIAL_OR_NOT; UNSET (-1) is the fallback returned before
     * anything has been saved.
     */
    public static final int PHONE_CAN_DIAL_OR_NOT_UNSET = -1;
    public static final int PHONE_CAN_DIAL_OR_NOT_YES = 1;
    public static final int PHONE_CAN_DIAL_OR_NOT_NO = 0;

    public final static String NOTIFICATION_STATUS = "notification_status";

    private final String TEMPERATURE_UNIT_SETTING_KEY = "temperature_unit_setting";
    private final String PUSH_NOTIFICATION_SETTING_KEY = "push_notification_setting";
    private final String ACCEPT_LOCKER_PROTOCOL = "accept_locker_protocol";


    private static final String IS_FIRST_OPEN_APP_STATUS = "is_first_open_app_status";
    private static final String APP_FIRST_OPEN_TIME = "first_open_time";
    public static final String OPEN_LOCK_COUNT = "open_lock_count";
    public static final String STORE_OPEN_COUNT = "store_open_count";
    private static final String REQUEST_EXIT_PUSH_ERROR_COUNT = "request_exit_push_error_count";
    private static final String LAST_REQUEST_EXIT_DIALOG_TIME = "last_request_exit_dialog_time";
    private static final String NOTIFICATION_SHOW_COUNT = "NOTIFICATION_SHOW_COUNT";
    private static final String USER_CLOSE_PUSH = "pay_user_close_push";
    public final static String USER_APP_LOCK = "user_app_lock";
    private final String NEW_USER_24_OPEN_COUNT = "new_user_24_open_count";

    public final static String IS_GROUP_B = "is_group_b";


    public final static String LAST_SEND_ACTIVE_EVENT_TIME = "last_send_active_event_time";
    public final static String ACTIVE_DAY_CODE = "active_day_code";

    private static String PUSH_NOTI_KEY = "push_noti_key";
    private static final String FIVE_COUNT_OPEN_LOCK_HAS_SHOW_PUSH = "five_count_open_lock_show_push";

    private static final String SHOW_LOCK_PUSH_POS = "show_lock_push_pos";

    public final static String REQUEST_LOCK_PUSH_LAST_TIME = "request_lock_push_last_time";
    private final static String CONTINUE_REQUEST_LOCKER_PUSH_COUNT = "continue_reqeust_locker_push_count";

    private static final String APP_REFERRER = "app_referrer";
    private static String ACTIVE_10M_FLG = "active_10M";
    private static String ACTIVE_1H_FLG = "active_1H";
    private static String ACTIVE_24H_FLG = "active_24H";
    private static String ACTIVE_7D_FLG = "active_7D";
    private static String ACTIVE_14D_FLG = "active_14D";
    private static String ACTIVE_30D_FLG = "active_30D";


    /**
     * Number of recorded lock openings, 0 before the first increment;
     * LwpPreference.getLwpStoreShowCount also adds this into its total.
     */
    public int getOpenCount(){
        return getInt(OPEN_LOCK_COUNT,0);
    }

    /**
     * Raises the stored open count by exactly one per call (read, add, save), e.g. 4 becomes 5;
     * there is no argument, so this method cannot reset it.
     */
    public void setLwpOpenCount(){
        int openCount = getOpenCount();
        openCount +=1;
        saveInt(OPEN_LOCK_COUNT,openCount);
    }

    public boolean getFiveCountOpenLockHasShowPush(Context context){
        return getBoolean(FIVE_COUNT_OPEN_LOCK_HAS_SHOW_PUSH,false);
    }

    public void setFiveCountOpenLockHasShowPush(boolean status){
        saveBoolean(FIVE_COUNT_OPEN_LOCK_HAS_SHOW_PUSH,status);
    }

    public int getShowLockPushPos(){
        return getInt(SHOW_LOCK_PUSH_POS,0);
    }

    public void setShowLockPushPos(int pos){
        saveInt(SHOW_LOCK_PUSH_POS,pos);
    }

    public LockerPreferences(Context context) {
        super(context, SP_NAME);
    }

    public void setPhoneCanDialOrNot(Context ctx, int canDialOrNot) {
        saveInt(PHONE_CAN_DIAL_OR_NOT, canDialOrNot);
    }

    /**
     * Returns -1 (PHONE_CAN_DIAL_OR_NOT_UNSET) until setPhoneCanDialOrNot has stored a value, so
     * callers can tell "not checked yet" from "no" (0).
     */
    public int getPhoneCanDialOrNot(Context ctx) {
        return getInt(PHONE_CAN_DIAL_OR_NOT, PHONE_CAN_DIAL_OR_NOT_UNSET);
    }



    public void setCelsiusStat(Context mContext, int appwidgetid, boolean value) {
        saveBoolean(USE_CELSIUS + String.valueOf(appwidgetid),value);
    }

    /**
     * With no stored value for this widget, the default is the negation of isUS, so a US locale
     * starts in Fahrenheit (false) and any other country starts in Celsius (true).
     */
    public boolean getCelsiusStat(Context mContext, int appWidgetId) {
        return getBoolean(USE_CELSIUS + String.valueOf(appWidgetId), !isUS(mContext));
    }

    /**
     * Takes the country of the current resource configuration's locale and lower-cases it; "US"
     * becomes "us" and matches, while an empty country string does not.
     */
    private boolean isUS(Context mContext) {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return country.toLowerCase().endsWith("us");

    }

    public void set24FormatStat(Context mContext, Boolean value, int appwidgetid) {
        saveBoolean(TWENTYFOUR_FORMAT + String.valueOf(appwidgetid),value);

    }

    /**
     * Picks the source of the 24-hour flag. If setSetTimeStat marked this widget, the stored
     * per-widget value is used with false as fallback; otherwise the system setting is returned.
     * Example: widget 3 never set gives the system value; after setSetTimeStat(ctx, 3, true) and
     * set24FormatStat(ctx, true, 3) it gives true whatever the system says.
     */
    public Boolean get24FormatStat(Context mContext, int appwidgetid) {
        Boolean has_set_time = getSetTimeStat(mContext, appwidgetid);

        if (has_set_time) {
            //设置过闹钟的以上一次设置为准
            return getBoolean(TWENTYFOUR_FORMAT + String.valueOf(appwidgetid), false);
        } else {
            //没设置过闹钟的以系统为准
            return get24HourMode(mContext);
        }
    }

    public void setSetTimeStat(Context mContext, int appwidgetid, boolean value) {
        saveBoolean(HAS_SET_TIME + String.valueOf(appwidgetid),value);
    }

    public boolean getSetTimeStat(Context mContext, int appWidgetId) {
        return getBoolean(HAS_SET_TIME + String.valueOf(appWidgetId), false);
    }

    /**
     * 判断是否为24小时制
     */
    private boolean get24HourMode(Context mContext) {
        // DateFormat.is24HourFormat reflects the user's system time-format preference for this
        // context.
        return DateFormat.is24HourFormat(mContext);
    }








    public void saveTemperatureUnitSetting(boolean isC) {
        saveBoolean(TEMPERATURE_UNIT_SETTING_KEY, isC);
    }

    /**
     * The caller supplies the fallback, so before the first save the result is whatever
     * defaultValue is passed.
     */
    public boolean readTemperatureUnitSetting(boolean defaultValue) {
        return getBoolean(TEMPERATURE_UNIT_SETTING_KEY, defaultValue);
    }

    public void savePushNotificationSetting(boolean isReceivePush) {
        saveBoolean(PUSH_NOTIFICATION_SETTING_KEY, isReceivePush);
    }



    public boolean readPushNotificationSetting(boolean defaultValue) {
        return getBoolean(PUSH_NOTIFICATION_SETTING_KEY, defaultValue);
    }

    /**
     * The time stored here is what saveNewUser24HOpenCount measures its 24-hour window from and
     * what the static isGroupB reads.
     */
    public void saveLockerFirstOpenTime(long firstOpenTime) {
        saveLong(APP_FIRST_OPEN_TIME, firstOpenTime);
    }

    /**
     * 默认为-1表示没有设置起始时间
     * @return
     */
    public long readLockerFirstOpenTime() {
        return getLong(APP_FIRST_OPEN_TIME, -1);
    }

    public boolean isAcceptedLockerProtocol() {
        // Falls back to true, so the protocol counts as accepted until
        // saveAcceptedLockerProtocol(false) is stored.
        return getBoolean(ACCEPT_LOCKER_PROTOCOL, true);
    }

    public void saveAcceptedLockerProtocol(boolean value) {
        saveBoolean(ACCEPT_LOCKER_PROTOCOL, value);
    }

    /**
     * Alias of getOpenCount; both names read the same OPEN_LOCK_COUNT entry.
     */
    public int readLwpOpenCount() {
        return getOpenCount();
    }

    /**
     * Alias of setLwpOpenCount, so calling either increments the same counter once.
     */
    public void saveLwpOpenCount() {
        setLwpOpenCount();
    }

    public void saveNotificationShowCount(int notificationShowCount) {
        saveInt(NOTIFICATION_SHOW_COUNT, notificationShowCount);
    }

    public int getNotificationShowCount() {
        // Falls back to -1, not 0, so a never-stored count can be told apart from a stored zero.
        return getInt(NOTIFICATION_SHOW_COUNT, -1);
    }

    public void saveLastRequestExitDialogTime(Long lastRequestExitDialogTime) {
        saveLong(LAST_REQUEST_EXIT_DIALOG_TIME, lastRequestExitDialogTime);
    }

    public Long getLastRequestExitDialogTime() {
        return getLong(LAST_REQUEST_EXIT_DIALOG_TIME, 0);
    }

    public void saveRequestExitPushErrorCount(int requestExitPushErrorCount) {
        saveInt(REQUEST_EXIT_PUSH_ERROR_COUNT, requestExitPushErrorCount);
    }

    public int getRequestExitPushErrorCount() {
        return getInt(REQUEST_EXIT_PUSH_ERROR_COUNT, 0);
    }

    public void saveAppReferrer(String appReferrer) {
        saveString(APP_REFERRER, appReferrer);
    }
    /**
     * Static reader that opens "locker_pro" directly with MODE_PRIVATE, so it runs without
     * constructing LockerPreferences; the caller chooses the value returned when no referrer is
     * stored.
     */
    public static String getAppReferrer(Context context, String appReferrerDefault) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(APP_REFERRER, appReferrerDefault);
    }

    /**
     * 用户特意关掉push
     */
    public void saveUserClosePushOrNot(boolean isCloseOrNot) {
        saveBoolean(USER_CLOSE_PUSH, isCloseOrNot);
    }

    public boolean getUserClosePushOrNot() {
        return getBoolean(USER_CLOSE_PUSH, false);
    }





   public void saveUpdatePushNotificationTime(long time) {
	   saveLong(PUSH_NOTI_KEY, time);
   }
   
   public long getUpdatePushNotificationTime(){
	  return getLong(PUSH_NOTI_KEY,0);
   }

   public void setRequestLockPushLastTime(long pulltime){
	   saveLong(REQUEST_LOCK_PUSH_LAST_TIME,pulltime);
   }

   public long getRequestLockPushLastTime(){
	   // Returns 0 until setRequestLockPushLastTime has stored a time.
	   return getLong(REQUEST_LOCK_PUSH_LAST_TIME,0l);
   }

	public void setContinueRequestLockerPushCount(int count){
		saveInt(CONTINUE_REQUEST_LOCKER_PUSH_COUNT, count);
	}

	public int getContinueRequestLockerPushCount(){
		return getInt(CONTINUE_REQUEST_LOCKER_PUSH_COUNT, 0);
	}


   /**
    * Each of the six active flags is write-once: the save methods only ever store true, the
    * readers fall back to false, and nothing in this class clears them.
    */
   public void saveActive10MFlg(){
	   saveBoolean(ACTIVE_10M_FLG,true);
   }

   public boolean readActive10MFlg(){
	  return getBoolean(ACTIVE_10M_FLG,false);
   }

   public void saveActive1HFlg(){
	   saveBoolean(ACTIVE_1H_FLG,true);
   }

   public boolean readActive1HFlg(){
	   return getBoolean(ACTIVE_1H_FLG,false);
   }

   public void saveActive24HFlg(){
	   saveBoolean(ACTIVE_24H_FLG,true);
   }

   public boolean readActive24HFlg(){
	   return getBoolean(ACTIVE_24H_FLG,false);
   }

   public void saveActive7DFlg(){
	   saveBoolean(ACTIVE_7D_FLG,true);
   }

   public boolean readActive7DFlg(){
	   return getBoolean(ACTIVE_7D_FLG,false);
   }

   public void saveActive14DFlg(){
	   saveBoolean(ACTIVE_14D_FLG,true);
   }

   public boolean readActive14DFlg(){
	   return getBoolean(ACTIVE_14D_FLG,false);
   }

   public void saveActive30DFlg(){
	   saveBoolean(ACTIVE_30D_FLG,true);
   }

   public boolean readActive30DFlg(){
	   return getBoolean(ACTIVE_30D_FLG,false);
   }

	public int readNewUser24HOpenCount(){
		return getInt(NEW_USER_24_OPEN_COUNT,0);
	}

	public void saveNewUser24HOpenCount(){
		// Counts an open only within the first 24 hours after the stored first-open time;
		// 24*60*60*1000 is 86,400,000 ms and fits in int before widening. Example: first open at
		// T, a call at T+3,600,000 is counted, one at T+90,000,000 is not. With no stored
		// first-open time the -1 fallback makes the difference far exceed the window, so nothing
		// is counted.
		long curTime = System.currentTimeMillis();
		long firstOpenTime = readLockerFirstOpenTime();
		if(curTime - firstOpenTime <= 24 * 60 * 60 * 1000){
			int count = readNewUser24HOpenCount();
			saveInt(NEW_USER_24_OPEN_COUNT,count + 1);
		}
	}

	public void setUserAppLock(boolean user){
		saveBoolean(USER_APP_LOCK, user);
	}

	public boolean getUserAppLock(){
		return getBoolean(USER_APP_LOCK, false);
	}

	public boolean getFirstOpenAppStatus(){
		// Returns true until saveFirstOpenAppStatus is called, which can only write false, so this
		// state changes in one direction only.
		return getBoolean(IS_FIRST_OPEN_APP_STATUS,true);
	}

	public void saveFirstOpenAppStatus(){
		saveBoolean(IS_FIRST_OPEN_APP_STATUS,false);
	}


	  public static void setIsGroupB(Context context, boolean isGroupB) {
	        // commit() writes synchronously on the calling thread, whereas
	        // setNotificationOpenStatus uses apply().
	        context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putBoolean(IS_GROUP_B, isGroupB).commit();
	    }

	   // 按首次打开时间的奇偶分组
	   public static boolean isGroupB(Context context) {
		   	// Java's % keeps the sign, so the unset -1 gives -1 and the user is not in group B,
		   	// while a stored 1000 gives 0 and the user is.
		   	long time = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).getLong(APP_FIRST_OPEN_TIME,-1);
	        return (time%2==0);
	    }

	   public void updateLastSendActiveEventTime(){
		   // Stamps the current wall-clock time; getLastSendActiveEventTime returns 0 before the
		   // first stamp.
		   saveLong(LAST_SEND_ACTIVE_EVENT_TIME, System.currentTimeMillis());
	   }

	   public long getLastSendActiveEventTime(){
		   return getLong(LAST_SEND_ACTIVE_EVENT_TIME,0);
	   }

	   /**
	    * Day counter stored as a long starting from 0; LwpPreference keeps a same-named key as an
	    * int in its own "lwp" file.
	    */
	   public void addActiveDayCode(){
		   long activeDayCode = getActiveDayCode();
		   activeDayCode += 1;
		   saveLong(ACTIVE_DAY_CODE,activeDayCode);
	   }

	   public long getActiveDayCode(){
		   return getLong(ACTIVE_DAY_CODE,0);
	   }

	   /**
	    * Same read-add-save pattern as setLwpOpenCount, applied to STORE_OPEN_COUNT.
	    */
	   public void saveStoreOpenCount(){
		   int count = getStoreOpenCount();
		   count += 1;
		   saveInt(STORE_OPEN_COUNT,count);
	   }

	   public int getStoreOpenCount(){
		   return getInt(STORE_OPEN_COUNT,0);
	   }

	   public static boolean getNotificationOpenStatus(Context context){
		   // Static reader on the same file; returns false until setNotificationOpenStatus stores
		   // a value.
		   return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(NOTIFICATION_STATUS,false);
	   }

	   public static void setNotificationOpenStatus(Context context, boolean open){
		   // apply() queues the disk write asynchronously, while later reads in this process see
		   // the new value at once.
		   context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(NOTIFICATION_STATUS, open).apply();
	   }

}
