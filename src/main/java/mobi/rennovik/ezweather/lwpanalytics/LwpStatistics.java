/*
 * Holds the event names and parameter keys the app reports, plus thin static wrappers that hand
 * reports to the StatisticalManager singleton. The wrappers differ mainly in the type value they
 * pass. Most pass Integer.MAX_VALUE, sendUmengAndFireBase with a map ORs the Umeng and Firebase
 * types, and onUMEvent passes only the Umeng type. sendItemClickEvent is the one wrapper with
 * logic of its own. It reports a store item click with a 1-based position, then saves the same
 * fields as an encoded string under the package name in LwpPreference.
 */
package mobi.rennovik.ezweather.lwpanalytics;

import android.content.Context;

import com.renrafen.amberutils.LwpPreference;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import java.util.HashMap;
import java.util.Map;

public class LwpStatistics {

    private static final String TAG = LwpStatistics.class.getSimpleName();



    //自己内部使用的数据分析
    public static final String EVENT_FIRST_OPEN = "First_open";
    public static final String EVENT_NO_FIRST_OPEN = "No-first_open";
    public static final String EVENT_HOUR_ACTIVE = "Hour_active";
    public static final String EVENT_DAYILY_ACTIVE = "Alive_daily";
    public static final String EVENT_HOME_STAY_TIME = "Activity_Main_sessionTime";


    public static final String EVENT_GA_DAYILY_ACTIVE = "GA_daily";//用于统计日启动
    public static final String EVENT_IS_EUUSER = "dev_is_euuser";//是否为欧盟用户


    //视频播放
    public static final String EVENT_PLAY_ERROR = "video_play_error";

    public static final String EVENT_LAUNCHER_ITEM_INSTALLED = "tablauncher_item_installed_a";//上报商店里点击了，实际已安装
    public static final String EVENT_LAUNCHER_STORE_ITEM_CLICK = "tablauncher_item_click_a";//图标item进入详情
    public static final String EVENT_TAB_LWP_PV = "tablwp_pv_a";//Lwp tab页显示
    public static final String EVENT_TAB_LAUNCHER_PV = "tablauncher_pv_a";//Launcher tab页显示
    public static final String EVENT_TAB_LAUNCHER_CLICK = "tablauncher_click";//Launcher tab页点击事件单独
    public static final String EVENT_TAB_LAUNCHER_ERROR = "tablauncher_error";//图标tab页 recommend lauanch error加载失败

    public static final String EVENT_TAB_TOOL_CLICK = "tabtool_click";//点击工具item


    public static final String EVENT_TAB_TOOLS_SWITCH_PV = "tabtools_switch_pv";//Tools tab页开关显示
    public static final String EVENT_TAB_TOOLS_SETTING_PV = "tabtools_setting_pv";//Tools tab页设置显示
    public static final String EVENT_TAB_LWP_CLICK = "tablwp_click";//Lwp tab页page里的item点击事件单独
    public static final String EVENT_TAB_LWP_ERROR = "tablwp_error";//壁纸tab页 recommend lwp error加载失败
    public static final String EVENT_LWP_SELECT_HOME = "Applybtn_wallpaper";//点击数wallpaper
    public static final String EVENT_LWP_SELECT_LOCKER = "Applybtn_Locker";//点击Locker
    public static final String EVENT_LWP_SELECT_HOME_LOCKER = "Applybtn_wallpaperAndLocker";//点击数wallpaper and locker
    public static final String EVENT_LWP_BACK = "Applybtn_SysSetting_back";//点击系统返回键
    public static final String EVENT_WALL_SET_SUCCESS = "store_wall_set_success_a";//设置了系统壁纸

    public static final String EVENT_APPLY_SUCCESS_DIALOG = "apply_success_dialog";//图标对话框点击事件
    public static final String EVENT_APPLY_BTN_CLICK = "store_apply_btn_click";//apply 按钮点击事件
    public static final String EVENT_DOWNLOAD_BTN_CLICK = "download_apply_btn_click";//liveInteract下载按钮
    public static final String EVENT_KEYBOARD_STORE_ITEM_CLICK = "pro_tabkeyboard_item_click";//键盘商店


    public static final String EVENT_TAB_KEYBOARD_PV = "pro_tabkeyboard_pv";//键盘tab oncreate
    public static final String EVENT_TAB_KEYBOARD_CLICK = "pro_tabkeyboard_click";//点击键盘item
    public static final String EVENT_TAB_KEYBOARD_ERROR = "pro_tabkeyboard_error";//error below



    public static final String KEYBOARD_STORE_LOAD_FINISH = "pro_keyboard_Store_onload_finish";//加载完成


    public static final String EVENT_RATE1_PV = "rate1_pv";//rate1 页面展示
    public static final String EVENT_RATE1_NEVER_CLICK = "rate1_never_click";//rate1 页面点击never事件
    public static final String EVENT_RATE1_LATER_CLICK = "rate1_later_click";//rate1 页面点击later事件
    public static final String EVENT_RATE2_PV = "rate2_pv";//rate2 页面展示
    public static final String EVENT_RATE2_OK_CLICK = "rate2_ok_click";//rate2 页面点击OK事件
    public static final String EVENT_RATE2_LATER_CLICK = "rate2_later_click";//rate2 页面点击later事件

    public static final String EVENT_AD_LOAD_TIME = "ad_applysuccess_load_time";//成功加载广告平均时长
    public static final String EVENT_AD_SHOW_ERROR = "show_ad_error";//展示广告失败（加载广告失败、无网络、等等），上报错误reason
    public static final String EVENT_AD_SHOW_SUCCESS = "show_ad_success";//广告展示成功
    public static final String EVENT_AD_CLICK_DOWNLOAD = "ad_download_click";//广告下载点击，暂定

    //应用内喜爱项目（item序号由1开始记录）
    public static final String KEY_PKG_NAME_AND_POSITION = "pkg_name_and_position";
    /**
     * These KEY_ strings are used twice by sendItemClickEvent: as keys of the reported map and as
     * keys inside the string it saves.
     */
    public static final String KEY_PKG_NAME = "pkg_name";
    public static final String KEY_OPEN_COUNT = "open_count";//商店打开的次数
    public static final String KEY_POSITION = "position";
    public static final String EVENT_NAME_LWP_ITEM_CLICK = "lwp_item_click";//应用内 lwp喜爱商店 Click Event
    public static final String EVENT_NAME_LWP_DOWNLOAD = "lwp_download";//应用内 lwp喜爱商店 download Event
    public static final String EVENT_NAME_LAUNCHER_ITEM_CLICK = "launcher_item_click";//应用内 launcher喜爱商店 Click Event
    public static final String EVENT_NAME_LAUNCHER_DOWNLOAD = "launcher_download";//应用内 launcher喜爱商店 download Event
    /**
     * Unlike the constants around it, this field and the next are not final, so any code can
     * reassign the event name used for keyboard store reports.
     */
    public static String EVENT_NAME_KEYBOARD_ITEM_CLICK = "keyboard_item_click";//应用内 keyboard喜爱商店 Click Event
    public static String EVENT_NAME_KEYBOARD_DOWNLOAD = "keyboard_download";//应用内 keyboard喜爱商店 download Event
    public static final String EVENT_RATING_STAR = "rating"; // lwp monitor: rating
    public static final String EVENT_LWP_INSTALL = "Store_item_installed";// 壁纸设置后installed
    public static final String EVENT_LWP_HOME_LOAD = "MainActivity_onload";// 壁纸加载 MainActivity
    public static final String EVENT_LWP_RECOMM_START_LOAD = "Store_onload";// 壁纸Store_onload 开始
    public static final String EVENT_LWP_RECOMM_END_LOAD = "Store_load_done";//壁纸Store_load_done 成功后
    public static final String EVENT_LWP_STORE_PV = "LwpStoreActivity_PV_a";//壁纸商店页面
    public static final String EVENT_LWP_STORE_ITEM_CLICK = "tablwp_item_click_a";// 列表item点击
    public static final String EVENT_LWP_STORE_SLIDE = "pro_tablwp_slide";// 滑动上报
    public static final String LWP_STORE_LOAD_FINISH = "Lwp_Store_onload_finish";//加载完成
    public static final String LAUNCHER_STORE_LOAD_FINISH = "Launcher_Store_onload_finish";//加载完成
    //caller dialog相关打点
    public static final String EVENT_CALLER_ACTIVITY_GP_DIALOG_PV = "pro_promoCallerActivity_gpDialog_pv";
    public static final String EVENT_CALLER_ACTIVITY_DIALOG_PV = "pro_promoCallerActivity_callerDialog_pv";
    public static final String EVENT_CALLER_ACTIVITY_PV = "pro_promoCallerActivity_pv";
    public static final String EVENT_CALLER_ACTIVITY_SET_CLICK = "pro_promoCallerActivity_set_click";
    //caller preview dialog 相关打点
    public static final String EVENT_CALLER_ACTIVITY_PREVIEW_PV = "pro_promoCallerActivity_preview_pv";
    public static final String EVENT_CALLER_ACTIVITY_PREVIEW_BTN_CLICK = "pro_promoCallerActivity_previewbtn_click";
    public static final String EVENT_CALLER_ACTIVITY_PREVIEW_SET_CLICK = "pro_promoCallerActivity_preview_set_click";
    //caller point调用出错，统计出错次数
    public static final String EVENT_CALLER_LAUNCH_FAILED = "pro_promoCaller_launchfailed";
    public static final String EVENT_CALLER_COPY_FAILED = "pro_promoCaller_copyfailed";
    public static final String EVENT_CALLER_ACTIVITY_CLOSE_CLICK = "pro_promoCallerActivity_close_click";
    public static final String EVENT_CALLER_INSTALL = "pro_promoCaller_callerInstall";

    //抽屉rate1、GDPR页面
    public static final String EVENT_DRAWER_RATE_CLICK = "pro_drawer_rate_click";
    public static final String EVENT_DRAWER_GDPR_CLICK = "pro_drawer_gdpr_click";

    public static final String EVENT_APP_INSTALL_REFERRER = "app_install_referrer";

    public static final String EVENT_LWPACTIVITY_DRAWER_CLICK = "pro_lwpActivity_drawer_click";

    public static final String EVENT_GET_APPLYSUCCESS_ADCONFIG = "pro_get_applysuccess_adconfig";

    //applyied Click事件，记录设置壁纸点击率
    public static final String EVENT_APPLYIED_CLICK = "Applybtn_applied";

    public static final String EVENT_APPLYSUCCESS_IMAGE_SHOW = "pro_applysuccess_imgshow";

    public static final String EVENT_GYROSCOPE = "gyroscope";


    /**
     * Integer.MAX_VALUE sets all 31 low bits of the type argument. sendUmengAndFireBase fills that
     * same argument by ORing two channel types.
     */
    public static void sendEvent(Context ctx, String key, HashMap<String, String> params) {

          StatisticalManager.getInstance().sendEvent(ctx,Integer.MAX_VALUE,key,params);

    }

    /**
     * The only map-taking overload where the caller chooses the type, for example
     * UmengEvent.getInstance().getType() alone.
     */
    public static void sendEvent(Context ctx, String key, int type, HashMap<String, String> params) {
        StatisticalManager.getInstance().sendEvent(ctx,type,key,params);

  }

    /**
     * Same as the two-argument event overload below, but the caller supplies the type.
     */
    public static void sendEvent(Context ctx,int type, String event) {
        StatisticalManager.getInstance().sendEvent(ctx,type,event);
    }

    public static void saveAndShowTestLog(Context context, String s) {
    }



    public static void saveAndShowTestLog(Context context, String key, HashMap<String, String> params) {
    }

    public static void sendEvent(Context context, String key, HashMap<String, String> params, int value) {
        StatisticalManager.getInstance().sendEvent(context,Integer.MAX_VALUE,key,params);
    }

    /**
     * Despite the name, this overload passes Integer.MAX_VALUE rather than ORing the Umeng and
     * Firebase types as the map overload below does.
     */
    public static void sendUmengAndFireBase(Context context, String label) {
        StatisticalManager.getInstance().sendEvent(context, Integer.MAX_VALUE,label);
    }

    public static void sendUmengAndFireBase(Context context, String event, HashMap<String, String> map) {
        // The two channel types are combined with bitwise OR, so the manager receives one mask
        // carrying both.
        StatisticalManager.getInstance().sendEvent(context,UmengEvent.getInstance().getType()| FirebaseEvent.getInstance(context).getType(),event,map);
    }

    public static void sendEvent(Context ctx, String event) {
        StatisticalManager.getInstance().sendEvent(ctx,Integer.MAX_VALUE,event);
    }

    public static void sendEvent(Context ctx, String event, HashMap<String, String> params, String sourceName) {
        StatisticalManager.getInstance().sendEvent(ctx,Integer.MAX_VALUE,event,params);
    }

    /**
     * Takes a plain Map rather than a HashMap. That lets sendItemClickEvent pass its map here, and
     * only the Umeng type is passed.
     */
    public static void onUMEvent(Context ctx, String event, Map<String, String> map) {
       StatisticalManager.getInstance().sendEvent(ctx,UmengEvent.getInstance().getType(),event,map);
    }

    public static void saveTestLogOnly(Context context, String eventName, HashMap<String, String> params) {

    }

    public static void saveTestLogOnly(Context context, String eventName) {

    }

    /**
     * Reports a store item click and records the same data locally keyed by package name. Takes a
     * 0-based position, a store open count, the event name to report and a source label that is
     * only stored, not reported.
     */
    public static void sendItemClickEvent(Context context, String value, int position, int open_count, String eventName, String from) {
        // Turns the 0-based list index into the 1-based order used in reports, so the first item
        // (index 0) is sent as position 1.
        position = position + 1;

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(KEY_PKG_NAME, value);
        hashMap.put(KEY_POSITION, "" + position);
        hashMap.put(KEY_OPEN_COUNT, "" + open_count);
        // Joins package and position, e.g. value "com.a" at index 0 gives "com.a_1".
        hashMap.put(KEY_PKG_NAME_AND_POSITION, value + "_" + position);

        // The click is reported through onUMEvent, so it carries only the Umeng type.
        onUMEvent(context, eventName, hashMap);

        // 以 "key&value#key&value..." 格式保存，供后续下载事件上报使用
        StringBuilder valueAndPosition = new StringBuilder();
        // Tracing value "com.a", index 0, open_count 3 and from "tab" gives
        // "pkg_name&com.a#position&1#open_count&3#pkg_name_and_position&com.a_1#eventName&tab".
        // The separators assume value and from contain no & or #.
        valueAndPosition.append(KEY_PKG_NAME).append("&").append(value).append("#");
        valueAndPosition.append(KEY_POSITION).append("&").append(position).append("#");
        valueAndPosition.append(KEY_OPEN_COUNT).append("&").append(open_count).append("#");
        valueAndPosition.append(KEY_PKG_NAME_AND_POSITION).append("&").append(value).append("_").append(position).append("#");
        // The last pair has no trailing #. It stores the from label, not the eventName argument,
        // under the literal key "eventName".
        valueAndPosition.append("eventName").append("&").append(from);
        // The package name doubles as the preference key, so whatever reads it back needs the same
        // value string.
        LwpPreference.put2GpPkgName(context, value, valueAndPosition.toString());

    }
}
