/*
 * Reacts to every message it receives: once the owning activity has shown an ad and has an ad
 * manager, it asks that manager for the next ad.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;

import com.garnovex.sishuchuanku.loginclient.BasicActivity;

public final class AdShownHandler extends Handler {
    private BasicActivity activity;

    public AdShownHandler(BasicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (activity.m_bAdShown && activity.m_adMgr != null) {
            activity.m_adMgr.loadNextAd();
        }
        super.handleMessage(message);
    }
}
