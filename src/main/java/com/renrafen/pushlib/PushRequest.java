package com.renrafen.pushlib;

import android.content.Context;
import android.content.Intent;

import com.renrafen.amberutils.LockerUtils;

/**
 * The push's report keys and event names, and where a push link leads.
 */
public class PushRequest {

    private final Context context;

    public PushRequest(Context context) {
        this.context = context;
    }

    public String getPushChannel() {
        return "push_channel";
    }

    /**
     * The channels this app reports its pushes under; the first is its own package.
     */
    public String[] getChannel() {
        return new String[]{context.getPackageName()};
    }

    public String getPushMsgIdKey() {
        return "push_msg_id";
    }

    public String getPushClick() {
        return "push_click";
    }

    public String getPushShow() {
        return "push_show";
    }

    /**
     * The intent that link leads to, by LockerUtils.handleLink's rules: null for a market link,
     * which asks for the download instead.
     */
    public Intent handleLink(Context context, String link, String source, String msgId) {
        return LockerUtils.handleLink(context, msgId, link, null, new LockerUtils.HandleLinkListener() {
            @Override
            public void closeDialog() {
            }
        });
    }
}
