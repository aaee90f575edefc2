/*
 * Shows a fixed-size centred dialog that promotes a stored push message and records show and click
 * events. showExitPushDialog reads the exit-push table, walks its rows from last to first for one
 * whose end time is still ahead, deletes that row and opens a new dialog built with the
 * four-argument constructor. That new dialog fills its views in onStart from exitPushDialogInfo,
 * and its action text opens the stored link before dismissing. showExitPushDialog is called on an
 * existing instance and uses that instance's mContext and lwpPreference, which the primary
 * constructor sets.
 */
package com.renrafen.pushlib

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.renrafen.amberutils.LwpPreference
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics

class ExitPushDialog : Dialog {

    val DOWNLOAD_APP = "amber.exitpushrequest.downloadapp"
    private val HTTP_ARGUMENT = "http"
    private val HTTPS_ARGUMENT = "https"
    private val MARKET_ARGUMENT = "market"
    private val ACTIVITY_ARGUMENT = "activity"
    var mContext: Context? = null

    private var theme: Int? = null
    var ivLwpPushImage: ImageView? = null
    var ivLwpPushIcon: ImageView? = null
    var tvLwpPushTitle: TextView? = null
    var tvLwpPushDesc: TextView? = null
    var tvLwpPushTodo: TextView? = null
    var pushColoseImg: ImageView? = null
    lateinit var lwpPreference: LwpPreference
    private var openCount: Int = 0

    /**
     * Every instance passes through here, since the four-argument constructor delegates to it, so
     * lwpPreference is always initialised before showExitPushDialog reads it.
     */
    constructor(context: Context, theme: Int): super(context, theme) {
        this.mContext = context
        this.theme = theme
        lwpPreference = LwpPreference(context)
    }

    var exitPushDialogInfo: ExitPushDialogInfo? = null

    /**
     * Builds the dialog for one message. It starts non-cancelable, and onCreate then turns on
     * cancelling by an outside touch.
     */
    constructor(context: Context, theme: Int, exitPushDialogInfo: ExitPushDialogInfo, openCount: Int): this(context, theme) {
        this.mContext = context
        this.openCount = openCount

        this.exitPushDialogInfo = exitPushDialogInfo
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_exit_push_layout)
        setCanceledOnTouchOutside(true)

        val lwpPushWindow = window!!
        val lp = lwpPushWindow.attributes
        val dm = mContext?.resources?.displayMetrics

        // window size, width/height=100/97
        lp?.width = dm?.density?.times(325)?.toInt() as Int
        // At density 2.0 the width above is 650 px and this height is 630 px (630.5 truncated),
        // which keeps the 100:97 ratio.
        lp?.height = (mContext!!.resources.displayMetrics.density * 325 * 0.97).toInt()
        lwpPushWindow.attributes = lp
        lwpPushWindow.setGravity(Gravity.CENTER)

        ivLwpPushImage = findViewById<ImageView>(R.id.iv_locker_push_image)
        ivLwpPushIcon = findViewById<ImageView>(R.id.iv_locker_push_icon)
        tvLwpPushTitle = findViewById<TextView>(R.id.tv_locker_push_title)
        tvLwpPushDesc = findViewById<TextView>(R.id.tv_locker_push_desc)
        tvLwpPushTodo = findViewById<TextView>(R.id.tv_locker_push_todo)
        pushColoseImg = findViewById<ImageView>(R.id.iv_locker_push_close)

        // With a non-empty link it logs a click, opens the link and dismisses. With an empty or
        // null link it only dismisses.
        tvLwpPushTodo?.setOnClickListener {
            if (!TextUtils.isEmpty(exitPushDialogInfo?.link)) {

                val pushRequest = PushRequest(mContext!!)

                var firebasemap = HashMap<String, String>()
                firebasemap.put(pushRequest.getPushChannel(), pushRequest.getChannel()[0])
                // The message key is "id-mid", so id 7 and mid 3 give "7-3". A null field appears
                // as "null".
                firebasemap.put(pushRequest.getPushMsgIdKey(),
                        exitPushDialogInfo?.id.toString() + "-" + exitPushDialogInfo?.mid)
                LwpStatistics.sendEvent(context, pushRequest.getPushClick(), firebasemap)
                LwpStatistics.saveAndShowTestLog(context, "test_push_togp_success", firebasemap)

                try {
                    val handleLink = PushRequest(mContext!!)
                            .handleLink(context, exitPushDialogInfo?.link, "in_app_push", exitPushDialogInfo?.id.toString() + "-" + exitPushDialogInfo?.mid)
                    // An exception from building or starting the intent, such as no activity to
                    // handle it, is printed and swallowed, and the dialog still closes.
                    context.startActivity(handleLink)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            } else {
                dismiss()
            }
        }

        pushColoseImg?.setOnClickListener { dismiss() }
    }

    /**
     * Views are filled on every start. For an instance built with the primary constructor,
     * exitPushDialogInfo is null, so the texts are set to null and Glide is given null sources.
     */
    override fun onStart() {
        super.onStart()
        tvLwpPushDesc?.text = exitPushDialogInfo?.description
        tvLwpPushTitle?.text = exitPushDialogInfo?.title
        tvLwpPushTodo?.text = exitPushDialogInfo?.todo
        Glide.with(context).load(exitPushDialogInfo?.image).into(ivLwpPushImage)
        Glide.with(context).load(exitPushDialogInfo?.icon).into(ivLwpPushIcon)
    }

    fun showExitPushDialog(context: Context, openCount: Int, exitPushDialogListener: ExitPushDialog.ExitPushDialogListener) {
        val exitPushHelper = PushSQLiteOpenHelper(context)
        val db = exitPushHelper.writableDatabase
        // No ordering is requested, so "last" means last in the order this query returns the rows.
        val cursor = db.query(exitPushHelper.getEXIT_PUSH_TABLE_NAME(), null, null, null, null, null, null)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentTimeMillis = System.currentTimeMillis()

        var shouldShowPush = false
        if (cursor == null || cursor.count <= 0) {
            exitPushDialogListener.nothingToShow()
        } else {
            cursor.moveToLast()
            try {
                while (!cursor.isFirst) {
                    if (currentTimeMillis < dateFormat.parse(cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_END()))).time) {
                        shouldShowPush = true
                        break
                    } else {
                        cursor.moveToPrevious()
                    }
                }
                if (cursor.isFirst && currentTimeMillis < dateFormat.parse(cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_END()))).time) {
                    shouldShowPush = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (shouldShowPush) {

                val pushRequest = PushRequest(mContext!!)
                val exitPushInfo = ExitPushDialogInfo()

                // The cursor still sits on the matched row, so every column below comes from that
                // one message.
                val id = cursor.getString(cursor.getColumnIndex("id"))
                val mid = cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_MID()))
                val title = cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_TITLE()))
                val link = cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_LINK()))
                val description = cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_DESC()))
                val image = cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_IMAGE()))
                val todo = cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_TODO()))
                val icon = cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_ICON()))
                val startTime = cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_START()))
                val endTime = cursor.getString(cursor.getColumnIndex(exitPushHelper.getEXIT_PUSH_COLUMNS_END()))

                exitPushInfo.setId(id)
                        .setMid(mid)
                        .setTitle(title)
                        .setLink(link)
                        .setDescription(description)
                        .setImage(image)
                        .setTodo(todo)
                        .setIcon(icon)
                        .setStart(startTime)
                        .setEnd(endTime)
                // Removing the row means this path shows each stored message at most once.
                db.delete(exitPushHelper.getEXIT_PUSH_TABLE_NAME(), "id=?", arrayOf(exitPushInfo.id.toString()))
                // A fresh dialog shows the message, not the instance this method runs on.
                ExitPushDialog(context, R.style.translucentDialog, exitPushInfo, openCount).show()
                lwpPreference.addExitDialogCount()

                var firebasemap = HashMap<String, String>()
                firebasemap.put(pushRequest.getPushChannel(), pushRequest.getChannel()[0])
                firebasemap.put(pushRequest.getPushMsgIdKey(),
                        exitPushInfo.id.toString() + "-" + exitPushInfo.mid)
                LwpStatistics.sendEvent(context, pushRequest.getPushShow(), firebasemap)
                LwpStatistics.saveAndShowTestLog(context, "test_push_show", firebasemap)
                lwpPreference.savePushShowCount()

            } else {
                exitPushDialogListener.nothingToShow()
            }
        }
        // Both branches reach this point, so the cursor and database are closed whether or not a
        // push was shown.
        cursor?.close()
        db.close()
    }

    /**
     * Called when the table is empty or when no row has an end time after now.
     */
    interface ExitPushDialogListener {
        fun nothingToShow()
    }
}
