/*
 * Holds the process-wide configuration as a singleton with public, mutable fields.
 * loadFromAssets() builds it by merging config.properties from assets, SDK/OS probing, the
 * "functionentry" rows and the "uclient_framework_cfg" rows from the ConfStore provider. Values
 * from the provider take precedence, and property values only fill market and admob when the
 * provider has none; those filled values are then written back to the provider. getInstance()
 * builds the object lazily under LOCK and falls back to a default-constructed object on failure.
 * reload() swaps in a new object only when loading succeeds, and save() writes the fields back as
 * provider rows.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class AppConfig {

    /**
     * The monitor that guards both the creation and the replacement of instance.
     */
    private static byte[] LOCK = new byte[0];
    private static AppConfig instance = null;

    public String apName = "internet";
    public String serverHost;
    public String serverUrl = "http://" + serverHost + "/phone/services";
    /**
     * Maps entry names to values from the provider group "functionentry"; loadFunctionEntries()
     * fills it and getFunctionEntry() reads it.
     */
    private Map functionEntries = new TreeMap();

    private boolean sdcardAvailable = false;
    public String cacheDir = "/sdcard/.sishuchuanku/cache/";

    public String userAgent = "";

    private String marketProp = "";
    public String market = "";
    public String admobFlag = "";

    private String admobProp = "";
    public String propAdCfg = "";
    public String adConfig = "";

    public String channel;

    public boolean isOms = true;
    public int sdkLevel = Build.VERSION_CODES.CUPCAKE;

    public long lastNetworkConnectTs = 0;

    public Map<String, String> backHostList = new HashMap();
    public ArrayList<String> backHostUrls = new ArrayList();
    public String hostReachCheckUrl = "";
    public long hostFailedTs = 0;
    public long hostFailedCnt = 0;

    private AppConfig() {
    }

    /**
     * When loading throws, the error is logged and a default-constructed AppConfig is used, so
     * callers never receive null.
     */
    public static AppConfig getInstance(final Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                try {
                    instance = loadFromAssets(context);
                } catch (Throwable ex) {
                    Log.e("Cfg", "exception load cfg, reset to default", ex);
                    instance = null;
                }
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Loads outside the lock so that readers are not blocked, and keeps the current instance when
     * the load fails.
     */
    public static void reload(final Context context) {
        AppConfig newInstance = null;
        try {
            newInstance = loadFromAssets(context);
        } catch (Throwable e) {
            Log.e("Cfg", "Exception reload cfg", e);
            newInstance = null;
        }
        if (newInstance != null) {
            synchronized (LOCK) {
                instance = newInstance;
            }
        }
    }

    /**
     * The steps run in a fixed order: properties, SDK level, OMS probe, user agent, function
     * entries, cache directory, provider values, and finally the property fallbacks, which depend
     * on the provider values already being loaded. A missing or unreadable config.properties is
     * only logged. Any key that is absent leaves its property field null, and the later null
     * checks allow for that.
     */
    private static AppConfig loadFromAssets(final Context context) {
        AppConfig tInstance = new AppConfig();

        try {
            Properties props = new Properties();
            InputStream in = context.getAssets().open("config.properties");
            props.load(in);
            in.close();
            tInstance.marketProp = props.getProperty("market");
            tInstance.admobProp = props.getProperty("admob");
            tInstance.propAdCfg = props.getProperty("adcfg");
        } catch (Exception ex) {
            Log.e("Cfg", "Exception load conf.properties", ex);
        }

        // Build.VERSION.SDK is a string; text that does not parse falls back to CUPCAKE.
        tInstance.sdkLevel = StringUtil.toIntOrDefault(Build.VERSION.SDK, Build.VERSION_CODES.CUPCAKE);

        boolean isOMS = true;
        try {
            // probe for a class that exists only on OMS
            if (tInstance.sdkLevel <= Build.VERSION_CODES.CUPCAKE) {
                Class.forName("oms.mms.IDMService");
            } else {
                Class.forName("oms.frmwork.gesture.GestureEvent");
            }
        } catch (Exception ex) {
            Log.d("Cfg", "The os is not OMS");
            isOMS = false;
        }

        tInstance.isOms = isOMS;

        // Builds a value of the form "Android" + release + "/book/" + brand + "/" + model, with
        // "OPhone" as the prefix instead when the OMS probe succeeded.
        tInstance.userAgent = (isOMS ? "OPhone" : "Android") + Build.VERSION.RELEASE
                + "/book";

        tInstance.userAgent += "/" + Build.BRAND;
        tInstance.userAgent += "/" + Build.MODEL;

        tInstance.loadFunctionEntries(context.getContentResolver());

        String filesPath = context.getFilesDir().getAbsolutePath();
        if (!filesPath.endsWith(File.separator)) {
            filesPath += File.separator;
        }

        // The trailing separator makes the relative ".sishuchuanku/cache/" below append into a
        // valid path.
        String cachePath = context.getCacheDir().getAbsolutePath();
        if (!cachePath.endsWith(File.separator)) {
            cachePath += File.separator;
        }

        tInstance.sdcardAvailable = DownloadProgressListener.isSdcardMounted();

        // With external storage mounted, the fixed /sdcard path is used; otherwise the cache
        // directory sits inside the app's own cache directory.
        if (tInstance.sdcardAvailable) {
            tInstance.cacheDir = "/sdcard/.sishuchuanku/cache/";
        } else {
            tInstance.cacheDir = cachePath + ".sishuchuanku/cache/";
        }

        tInstance.loadFromProvider(context.getContentResolver());

        // The property value is used only when the provider gave no market. Writing it back means
        // the next load finds it in the provider.
        if ((tInstance.market == null || tInstance.market.length() <= 0)
                && tInstance.marketProp != null && tInstance.marketProp.length() > 0) {
            tInstance.market = tInstance.marketProp;
            ConfStore.setConfValue(context.getContentResolver(), "uclient_framework_cfg", "market", tInstance.market);
            Log.i("Cfg", "Load market flag from properties. " + tInstance.market);
        }

        if ((tInstance.admobFlag == null || tInstance.admobFlag.length() <= 0)
                && tInstance.admobProp != null && tInstance.admobProp.length() > 0) {
            tInstance.admobFlag = tInstance.admobProp;
            ConfStore.setConfValue(context.getContentResolver(), "uclient_framework_cfg", "admob", tInstance.admobFlag);

            Log.i("Cfg", "Load admob flag from properties. " + tInstance.admobFlag);
        }

        // The value "all" is replaced by "ziyou".
        if (tInstance.market.equalsIgnoreCase("all")) {
            tInstance.market = "ziyou";
        }

        return tInstance;
    }

    /**
     * Reads every row in the framework group. Rows with an empty or null value are skipped, so the
     * field defaults stay in place, and unknown names are ignored. An exception is logged and
     * keeps whatever was read before it, and the cursor is always closed.
     */
    private void loadFromProvider(ContentResolver cr) {
        Cursor cur = null;

        try {
            cur = cr.query(ConfStore.CONF_URI, null,
                    ConfStore.FIELD_GROUP + "=\"uclient_framework_cfg\"", null,
                    null);
            int cnt = cur.getCount();
            if (cnt > 0) {
                cur.moveToFirst();
                do {
                    String name = cur.getString(cur.getColumnIndexOrThrow(ConfStore.FIELD_NAME));
                    String value = cur.getString(cur.getColumnIndexOrThrow(ConfStore.FIELD_VALUE));

                    if (value != null && value.length() > 0) {
                        if ("ap_name".equals(name)) {
                            this.apName = value;
                        } else if ("last_network_connect_ts".equals(name)) {
                            lastNetworkConnectTs = StringUtil.toLongOrDefault(value, 0L);
                        } else if ("market".equals(name)) {
                            market = value;
                        } else if ("admob".equals(name)) {
                            admobFlag = value;
                        } else if ("ad_cfg".equals(name)) {
                            adConfig = value;
                        } else if ("server_host".equals(name)) {
                            serverHost = value;
                        } else if ("back_host_list".equals(name)) {
                            // The map is parsed by StringUtil and written back by save() through
                            // toCookieString, so both helpers must keep the same format.
                            backHostList = StringUtil.parseKeyValuePairs(value);
                        } else if ("back_host_urls".equals(name)) {
                            backHostUrls = StringUtil.splitDecodedList(value);
                        } else if ("host_reach_check_url".equals(name)) {
                            hostReachCheckUrl = value;
                        } else if ("host_failed_ts".equals(name)) {
                            hostFailedTs = StringUtil.toLongOrDefault(value, 0L);
                        } else if ("host_failed_cnt".equals(name)) {
                            hostFailedCnt = StringUtil.toLongOrDefault(value, 0L);
                        }
                    }

                } while (cur.moveToNext());
            }
            cur.deactivate();
        } catch (Exception ex) {
            Log.e("Cfg", "Exception:", ex);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ex) {
                }
            }
        }

        // A host that is missing or shorter than 2 characters gets the built-in default.
        if (serverHost == null || serverHost.length() < 2) {
            serverHost = "b.bookserver.example";
        }
    }

    /**
     * Returns defValue when the entry is absent or its value is empty.
     */
    public final String getFunctionEntry(final String name,
            final String defValue) {
        String result = (String) this.functionEntries.get(name);
        if (result == null || (result != null && result.length() <= 0)) {
            result = defValue;
        }
        return result;
    }

    /**
     * Writes each field as its own row. setConfValue catches its own exceptions, so this always
     * returns true even if some writes failed. back_host_urls sits in its own try block so that an
     * exception from joinEncoded does not skip the writes after it.
     */
    public final boolean save(ContentResolver cr) {
        ConfStore.setConfValue(cr, "uclient_framework_cfg", "ap_name", apName);
        ConfStore.setConfValue(cr, "uclient_framework_cfg",
                "last_network_connect_ts", Long.toString(lastNetworkConnectTs));
        ConfStore.setConfValue(cr, "uclient_framework_cfg", "market", market);
        ConfStore.setConfValue(cr, "uclient_framework_cfg", "admob", admobFlag);
        ConfStore.setConfValue(cr, "uclient_framework_cfg", "ad_cfg", adConfig);
        ConfStore.setConfValue(cr, "uclient_framework_cfg", "server_host", serverHost);
        ConfStore.setConfValue(cr, "uclient_framework_cfg", "back_host_list",
                StringUtil.toCookieString("", backHostList));
        try {
            ConfStore.setConfValue(cr, "uclient_framework_cfg",
                    "back_host_urls",
                    StringUtil.joinEncoded(backHostUrls));
        } catch (Throwable ex) {
            Log.e("Cfg", "Exception save cfg", ex);
        }
        ConfStore.setConfValue(cr, "uclient_framework_cfg",
                "host_reach_check_url", hostReachCheckUrl);
        ConfStore.setConfValue(cr, "uclient_framework_cfg", "host_failed_ts",
                Long.toString(hostFailedTs));
        ConfStore.setConfValue(cr, "uclient_framework_cfg", "host_failed_cnt",
                Long.toString(hostFailedCnt));

        return true;
    }

    /**
     * The map is cleared first so that rows deleted from the provider disappear. If the query
     * fails, the map is left empty or partly filled.
     */
    public final void loadFunctionEntries(ContentResolver cr) {
        Cursor cur = null;
        functionEntries.clear();
        try {
            cur = cr.query(ConfStore.CONF_URI, null,
                    ConfStore.FIELD_GROUP + "=\"functionentry\"", null, null);
            int cnt = cur.getCount();
            if (cnt > 0) {
                cur.moveToFirst();
                do {
                    String name = cur.getString(cur
                            .getColumnIndexOrThrow(ConfStore.FIELD_NAME));
                    String value = cur.getString(cur
                            .getColumnIndexOrThrow(ConfStore.FIELD_VALUE));
                    functionEntries.put(name, value);
                } while (cur.moveToNext());
            }
            cur.deactivate();
        } catch (Exception ex) {
            Log.e("Cfg", "Exception:", ex);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
