/*
 * Base activity that binds to BkService when created, unbinds when destroyed, tracks whether it is
 * paused and shows a rotating ad bar. onCreate builds a ServiceHelper that holds this activity, a
 * connected runnable and a callback adapter. Subclasses override onServiceConnected and
 * onServiceCallback, which are empty here, to do their own UI work. showAd builds an AdRotator on
 * first use from the layout's ad_import container, then posts a delayed message to AdShownHandler.
 */
package com.garnovex.sishuchuanku.loginclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.garnovex.sishuchuanku.AdRotator;
import com.garnovex.sishuchuanku.AdShownHandler;
import com.garnovex.sishuchuanku.AppConfig;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.ServiceCallbackAdapter;
import com.garnovex.sishuchuanku.ServiceConnectedRunnable;
import com.garnovex.sishuchuanku.ServiceHelper;
import com.garnovex.sishuchuanku.service.BkService;

/**
 * Activity基类，增加了与BkService的连接逻辑和广告显示。
 */
public class BasicActivity extends Activity
{
    private static final String TAG = "BasicActivity";
    /**
     * 服务连接辅助类
     * 
     * @see ServiceHelper
     */
    public ServiceHelper m_SH = null;

    /** 服务是否连接成功 */
    public boolean m_bServiceConnected = false;
    /** Activity是否已经暂停 */
    protected boolean m_bPaused = false;
    /** 广告是否展示 */
    public boolean m_bAdShown = false;
    /** 广告轮转类 */
    public AdRotator m_adMgr = null;

    /**
     * Handler bound to this activity; showAd posts message 0 to it with a two second delay.
     */
    Handler m_handlerAdDelayShow = new AdShownHandler(this);

    /**
     * 隐藏广告条
     */
    protected void hideAd() {
        // m_adMgr stays null until showAd finds the ad container, so calling this before showAd
        // does nothing.
        if (m_adMgr != null) {
            m_adMgr.removeAd();
        }
    }

    public boolean isPaused() {
        return m_bPaused;
    }

    /**
     * 连接成功的响应事件 空实现，由子类继承者重载进行连接成功后的UI操作
     */
    public void onServiceConnected() {
    }

    /**
     * 服务回调函数。
     * 空实现，由子类继承者重载处理回调的具体UI工作。
     * 
     * @see ServiceHelper
     */

    public void onServiceCallback(Bundle result) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onContentProgressCanceled() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The single-argument form always turns handleAccountErrors on; subclasses that need it off
        // call the two-argument form.
        onCreate(savedInstanceState, true);
    }

    /**
     * 创建服务连接辅助类并绑定BkService
     * 
     * @param savedInstanceState
     * @param handleAccountErrors
     *            保存到服务连接辅助类的标志
     */
    protected void onCreate(Bundle savedInstanceState, boolean handleAccountErrors) {
        super.onCreate(savedInstanceState);
        // 连接成功之后设置回调函数的处理
        m_SH = new ServiceHelper(this);
        // BIND_AUTO_CREATE creates BkService if it is not running. The connection result arrives
        // later on the main thread, so callback and handleAccountErrors are set in time although
        // they are assigned after bindService.
        m_SH.onConnected = new ServiceConnectedRunnable(this);
        // 服务连接
        Intent intent = new Intent();
        intent.setClass(m_SH.activity, BkService.class);
        // bound records whether bindService succeeded; onDestroy calls unbindService either way
        // and ignores any exception it throws.
        m_SH.bound = m_SH.activity.bindService(intent, m_SH.connection, Context.BIND_AUTO_CREATE);

        m_SH.callback = new ServiceCallbackAdapter(this);

        // Stores the caller's flag as the helper's handleAccountErrors setting.
        m_SH.handleAccountErrors = handleAccountErrors;

    }

    @Override
    protected void onDestroy() {
        // 注销回调并解除服务绑定
        if (m_SH.remoteService != null) {
            // remoteService and callbackStub are set only after a connection, so a destroy before
            // connecting skips unregistration; a failing remote call is ignored so that unbinding
            // still runs.
            try {
                if (m_SH.callbackStub != null) {
                    m_SH.remoteService.unregisterCallback(m_SH.callbackStub);
                }
            } catch (Exception e) {
            }
        }
        try {
            m_SH.activity.unbindService(m_SH.connection);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * 显示广告
     */
    public void showAd() {
        // Ads are on unless admobFlag equals "0", ignoring case; any other value, such as "1",
        // turns them on.
        boolean adsEnabled = (AppConfig.getInstance(this).admobFlag.equalsIgnoreCase("0")) ? false
                : true;
        if (adsEnabled) {
            if (m_adMgr == null) {
                // The lookup is retried on every call while m_adMgr is null, so a layout that gets
                // the container later still works.
                LinearLayout layout = (LinearLayout) findViewById(R.id.ad_import);
                if (layout != null) {
                    m_adMgr = new AdRotator(this, layout);
                }
            }
            if (m_adMgr == null) {
                Log.e(TAG, "No R.id.ad_import in layout");
            } else {

                // Show ads!
                m_bAdShown = true;
                // The ad appears two seconds later through AdShownHandler, not at once; m_bAdShown
                // is already true before that message arrives.
                m_handlerAdDelayShow.sendEmptyMessageDelayed(0, 2000);
            }

        }

    }

    @Override
    protected void onPause() {
        // isPaused reads this flag, which is set before the superclass call here and cleared
        // before it in onResume.
        m_bPaused = true;

        super.onPause();
    }

    @Override
    protected void onResume() {

        m_bPaused = false;

        super.onResume();
    }
}
