/*
 * Handles the "sys" obj's actions, each chosen by the Bundle's "act". get_info answers queries
 * about screen, WebView, telephony, storage and bridge state as strings. Task actions consult the
 * JS request manager, task manager and bridge in turn. Intents for activities, services and
 * broadcasts are built from an action, uri, class and up to two string and two boolean extras.
 * Query actions return "true"/"false" or a value, and every other action returns "".
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class SysExtIfc extends ExtIfc {

    public SysExtIfc(LocalExtIfcEnv env) {
        super(env);
    }

    /**
     * Maps an info name to its string form; an unknown or null name yields "", numbers come from
     * Integer, Float or Long toString (a density of 2.0 gives "2.0"), and flags give "true" or
     * "false".
     */
    private String getInfoValue(String name) {
        String str = "";
        Context context = owner.getActivity();
        // appconfig serves the sdk_ver branch; is_oms fetches the instance again.
        AppConfig appconfig = AppConfig.getInstance(context);
        // display_* values come from the env's screen metrics, while webkit_* values are the
        // WebView's current size, which is 0 before the view has been laid out.
        if ("display_width".equals(name))
            str = Integer.toString(owner.getScreenWidth());
        else if ("display_height".equals(name))
            str = Integer.toString(owner.getScreenHeight());
        else if ("display_density".equals(name))
            str = Float.toString(owner.getDensity());
        else if ("webkit_width".equals(name))
            str = Integer.toString(owner.getWebView().getWidth());
        else if ("webkit_height".equals(name))
            str = Integer.toString(owner.getWebView().getHeight());
        else if ("os".equals(name))
            str = "android";
        else if ("client_version".equals(name))
            str = "";
        else if ("imsi".equals(name))
            str = DownloadProgressListener.getSubscriberId(context);
        else if ("operator".equals(name)) {
            // Any exception from the service lookup or the SIM query is logged and leaves the
            // value as "".
            try {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                str = telephonyManager.getSimOperator();
            } catch(Exception exception) {
                Log.e("ExtIfcSys", "Exception ", exception);
            }
        } else
        if ("operator_name".equals(name)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                str = telephonyManager.getSimOperatorName();
            } catch(Exception exception) {
                Log.e("ExtIfcSys", "Exception ", exception);
            }
        }
        else if ("has_sdcard".equals(name)) {
            // has_sdcard, is_oms and network_connected turn a boolean into the text "true" or
            // "false".
            if (DownloadProgressListener.isSdcardMounted())
                str = "true";
            else
                str = "false";
        } else if ("display_lang".equals(name))
            str = owner.getActivity().getString(R.string.currentLang);
        else if ("font_scale".equals(name))
            str = Float.toString(context.getResources().getConfiguration().fontScale);
        else if ("sdk_ver".equals(name))
            str = Integer.toString(appconfig.sdkLevel);
        else if ("is_oms".equals(name)) {
            if (AppConfig.getInstance(context).isOms)
                str = "true";
            else
                str = "false";
        } else if ("network_connected".equals(name)) {
            if (owner.getBridge().isNetworkConnected())
                str = "true";
            else
                str = "false";
        } else if ("mode_online".equals(name)) {
            // mode_online reads a boolean from the bridge's bundle under ConfigKeys.MODE_ONLINE; a
            // null bundle is reported as "false" and logged.
            Bundle bundle = owner.getBridge().queryBundle(ConfigKeys.MODE_ONLINE);
            if (bundle != null) {
                if (bundle.getBoolean(ConfigKeys.MODE_ONLINE))
                    str = "true";
                else
                    str = "false";
            } else {
                str = "false";
                Log.e("ExtIfcSys", "BkService return null");
            }
        } else if ("current_city".equals(name)) {
            // A missing "current_city" entry under "_misc" becomes "", so callers never get null
            // for this name.
            str = ConfStore.getConfValue(owner.getActivity().getContentResolver(), "_misc", "current_city");
            if (str == null) {
                str = "";
            }
        } else if ("current_flow".equals(name)) {
        	
            // current_flow returns the bridge's long value as decimal text, so 1048576 gives
            // "1048576"; a null bundle gives "" and is logged.
            Bundle bundle = owner.getBridge().queryBundle(ConfigKeys.NETWORK_CURRENT_FLOW);
            if (bundle != null) {
            	str = Long.toString(bundle.getLong(ConfigKeys.NETWORK_CURRENT_FLOW));
            } else {
            	str = "";
                Log.e("ExtIfcSys", "BkService return null");
            }
        }
        return str;
    }

    /**
     * Dispatches on "act"; the string returned is the answer for query actions, and any act
     * matching no branch is logged.
     */
    @Override
    public final String invoke(Bundle bundle) {
        String act = bundle.getString("act");
        if ("exit_app".equals(act)) {
        } else if ("cancel_task".equals(act)) {
            String sId = bundle.getString("taskid");
            // taskid is parsed with -1 as the fallback, and a negative id counts as "no id" in the
            // task actions below.
            int id = StringUtil.toIntOrDefault(sId, -1);
            String tag = bundle.getString("tag");
            // cancel_task needs either a non-negative id or a non-empty tag.
            if (id < 0 && (tag == null || tag.length() <= 0)) {
                Log.e("ExtIfcSys", "Invalid param: taskid=" + id);
            } else {
                // Cancellation is tried in order: a non-negative id first goes to the JS request
                // manager; if that does not claim it, the task manager by id and tag; if that also
                // fails and the id is non-negative, the bridge. For taskid "7" held by neither,
                // cancelTask(7) reaches the bridge; for tag "dl" with no taskid, id is -1 and only
                // removeTask(-1, "dl") runs.
                if (id < 0 || !owner.getJsRequestMgr().cancelCallback(id)) {
                    if (!owner.getTaskManager().removeTask(id, tag))
                        if (id >= 0) {
                            owner.getBridge().cancelTask(id);
                        }
                }
            }
        } else if ("is_task_running".equals(act)) {
            String sId = bundle.getString("taskid");
            int id = StringUtil.toIntOrDefault(sId, -1);
            String tag = bundle.getString("tag");
            boolean isTaskRunning;
            // A non-negative id is checked with the bridge alone; otherwise the task manager is
            // asked with id -1 and the tag.
            if (id >= 0) {
                isTaskRunning = owner.getBridge().hasPendingTask(id);
            } else {
                isTaskRunning = owner.getTaskManager().hasTask(id, tag);
            }
            return isTaskRunning ? "true" : "false";
        } else if ("set_task_info".equals(act)) {
            String sId = bundle.getString("taskid");
            int id = StringUtil.toIntOrDefault(sId, -1);
            String tag = bundle.getString("tag");
            String callback = bundle.getString("callback");
            // set_task_info stores the tag and callback on the task in the task manager and
            // reports whether the update succeeded.
            boolean result = owner.getTaskManager().updateTask(id, tag, callback);
            return result ? "true" : "false";
        } else if ("start_activity".equals(act)) {
            String action = bundle.getString("action");
            String dataUri = bundle.getString("uri");
            String packageName = bundle.getString("packagename");
            String className = bundle.getString("classname");
            String strExtraName1 = bundle.getString("str_extra_name_1");
            String strExtraValue1 = bundle.getString("str_extra_value_1");
            String strExtraName2 = bundle.getString("str_extra_name_2");
            String strExtraValue2 = bundle.getString("str_extra_value_2");
            String boolExtraName1 = bundle.getString("bool_extra_name_1");
            String boolExtraValue1Str = bundle.getString("bool_extra_value_1");
            // Boolean extra values use false as the fallback, so a name given without a value
            // still puts false.
            boolean boolExtraValue1 = StringUtil.toBooleanOrDefault(boolExtraValue1Str, false);
            String boolExtraName2 = bundle.getString("bool_extra_name_2");
            String boolExtraValue2Str = bundle.getString("bool_extra_value_2");
            boolean boolExtraValue2 = StringUtil.toBooleanOrDefault(boolExtraValue2Str, false);
            Log.d("ExtIfcSys", "start_activity " + action + ", " + dataUri + ", " + packageName + ", " + className
                    + strExtraName1 + ", " + strExtraValue1
                    + ", " + strExtraName2 + ", " + strExtraValue2
                    + boolExtraName1 + ", " + boolExtraValue1
                    + ", " + boolExtraName2 + ", " + boolExtraValue2
                    );

            Intent intent = new Intent(action);
            // The uri is set only when non-empty.
            if (dataUri != null && dataUri.length() > 0) {
                intent.setData(Uri.parse(dataUri));
            }
            // Web content reaches a named activity of this app, or else only browsable activities, in the app it names.
            boolean ownClass = owner.getActivity().getPackageName().equals(packageName) && className != null && className.length() > 0;
            // With packagename equal to this app's package and a classname, the intent names that
            // exact component and gets no browsable category; any other non-empty packagename only
            // restricts matching to that package.
            if (ownClass) {
                intent.setClassName(packageName, className);
            } else if (packageName != null && packageName.length() > 0) {
                intent.setPackage(packageName);
            }
            // Each extra is added only when its name is non-empty; a string extra whose value is
            // absent is put with a null value.
            if (strExtraName1 != null && strExtraName1.length() > 0) {
                intent.putExtra(strExtraName1, strExtraValue1);
            }
            if (strExtraName2 != null && strExtraName2.length() > 0) {
                intent.putExtra(strExtraName2, strExtraValue2);
            }
            if (boolExtraName1 != null && boolExtraName1.length() > 0) {
                intent.putExtra(boolExtraName1, boolExtraValue1);
            }
            if (boolExtraName2 != null && boolExtraName2.length() > 0) {
                intent.putExtra(boolExtraName2, boolExtraValue2);
            }
            if (!ownClass) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
            }
            // setFlags replaces any flags, so FLAG_ACTIVITY_NEW_TASK is the only flag on the
            // intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity matches, startActivity throws ActivityNotFoundException, which
            // propagates out of invoke.
            owner.getActivity().startActivity(intent);

        } else if ("start_service".equals(act)) {
            String action = bundle.getString("action");
            String dataUri = bundle.getString("uri");
            String packageName = bundle.getString("packagename");
            String className = bundle.getString("classname");
            String strExtraName1 = bundle.getString("str_extra_name_1");
            String strExtraValue1 = bundle.getString("str_extra_value_1");
            String strExtraName2 = bundle.getString("str_extra_name_2");
            String strExtraValue2 = bundle.getString("str_extra_value_2");
            String boolExtraName1 = bundle.getString("bool_extra_name_1");
            String boolExtraValue1Str = bundle.getString("bool_extra_value_1");
            boolean boolExtraValue1 = StringUtil.toBooleanOrDefault(boolExtraValue1Str, false);
            String boolExtraName2 = bundle.getString("bool_extra_name_2");
            String boolExtraValue2Str = bundle.getString("bool_extra_value_2");
            boolean boolExtraValue2 = StringUtil.toBooleanOrDefault(boolExtraValue2Str, false);
            Log.d("ExtIfcSys", "start_service " + action + ", " + dataUri + ", " + packageName + ", " + className
                    + strExtraName1 + ", " + strExtraValue1
                    + ", " + strExtraName2 + ", " + strExtraValue2
                    + boolExtraName1 + ", " + boolExtraValue1
                    + ", " + boolExtraName2 + ", " + boolExtraValue2
            );

            Intent intent = new Intent(action);
            if (dataUri != null && dataUri.length() > 0) {
                intent.setData(Uri.parse(dataUri));
            }
            // Web content reaches only this app's own services.
            intent.setPackage(owner.getActivity().getPackageName());
            // packagename is read and logged only here; a classname is resolved inside this app's
            // package, and without one the intent matches by action and uri among this app's
            // services.
            if (className != null && className.length() > 0) {
                intent.setClassName(owner.getActivity().getPackageName(), className);
            }
            if (strExtraName1 != null && strExtraName1.length() > 0) {
                intent.putExtra(strExtraName1, strExtraValue1);
            }
            if (strExtraName2 != null && strExtraName2.length() > 0) {
                intent.putExtra(strExtraName2, strExtraValue2);
            }
            if (boolExtraName1 != null && boolExtraName1.length() > 0) {
                intent.putExtra(boolExtraName1, boolExtraValue1);
            }
            if (boolExtraName2 != null && boolExtraName2.length() > 0) {
                intent.putExtra(boolExtraName2, boolExtraValue2);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.getActivity().startService(intent);
        } else if ("broadcast_intent".equals(act)) {
            String action = bundle.getString("action");
            String dataUri = bundle.getString("uri");
            String packageName = bundle.getString("packagename");
            String className = bundle.getString("classname");
            String strExtraName1 = bundle.getString("str_extra_name_1");
            String strExtraValue1 = bundle.getString("str_extra_value_1");
            String strExtraName2 = bundle.getString("str_extra_name_2");
            String strExtraValue2 = bundle.getString("str_extra_value_2");
            String boolExtraName1 = bundle.getString("bool_extra_name_1");
            String boolExtraValue1Str = bundle.getString("bool_extra_value_1");
            boolean boolExtraValue1 = StringUtil.toBooleanOrDefault(boolExtraValue1Str, false);
            String boolExtraName2 = bundle.getString("bool_extra_name_2");
            String boolExtraValue2Str = bundle.getString("bool_extra_value_2");
            boolean boolExtraValue2 = StringUtil.toBooleanOrDefault(boolExtraValue2Str, false);

            Log.d("ExtIfcSys", "broadcast_intent " + action + ", " + dataUri + ", " + packageName + ", " + className
                    + strExtraName1 + ", " + strExtraValue1
                    + ", " + strExtraName2 + ", " + strExtraValue2
                    + boolExtraName1 + ", " + boolExtraValue1
                    + ", " + boolExtraName2 + ", " + boolExtraValue2
            );

            Intent intent = new Intent(action);
            if (dataUri != null && dataUri.length() > 0) {
                intent.setData(Uri.parse(dataUri));
            }
            // Web content reaches only this app's own receivers.
            intent.setPackage(owner.getActivity().getPackageName());
            // As with services, a classname is resolved inside this app's package, and packagename
            // from the bundle is only logged.
            if (className != null && className.length() > 0) {
                intent.setClassName(owner.getActivity().getPackageName(), className);
            }
            if (strExtraName1 != null && strExtraName1.length() > 0) {
                intent.putExtra(strExtraName1, strExtraValue1);
            }
            if (strExtraName2 != null && strExtraName2.length() > 0) {
                intent.putExtra(strExtraName2, strExtraValue2);
            }
            if (boolExtraName1 != null && boolExtraName1.length() > 0) {
                intent.putExtra(boolExtraName1, boolExtraValue1);
            }
            if (boolExtraName2 != null && boolExtraName2.length() > 0) {
                intent.putExtra(boolExtraName2, boolExtraValue2);
            }
            // Unlike the activity and service actions, no flags are set before sendBroadcast, and
            // nothing is returned to the caller.
            owner.getActivity().sendBroadcast(intent);
        } else if ("get_info".equals(act)) {
            String name = bundle.getString("name");
            // get_info returns the value straight from getInfoValue, so an unknown name gives "".
            return getInfoValue(name);
        } else if ("log".equals(act)) {
            // log writes txt at debug level under the caller-supplied tag.
            Log.d(bundle.getString("tag"), bundle.getString("txt"));
        } else if ("set_param".equals(act)) {
            String name = bundle.getString("name");
            String _txt = bundle.getString("txt");
            if (name != null && name.length() > 0) {
                // Only mode_online is forwarded, to the bridge under SettingKeys.MODE_ONLINE, with
                // a false result logged; other names, proxy_pingpongcontent among them, produce no
                // action.
                if (ProxyKeys.proxyPingpongKey.equals(name)) {
                } else if (ProxyKeys.modeOnlineKey.equals(name)) {
                    if (!owner.getBridge().setInfo(SettingKeys.MODE_ONLINE, _txt)) {
                        Log.e("ExtIfcSys", "Error set param. name=" + name + ", txt=" + _txt);
                    }
                }
            } else {
                Log.e("ExtIfcSys", "Invalid param. name=" + name + ", txt=" + _txt);
            }
        } else if ("call_js".equals(act)) {
            String txt = bundle.getString("txt");
            if (txt != null && txt.length() > 0) {
                // call_js hands txt to the JS request manager, which may rewrite its host or hold
                // it while queueing.
                owner.getJsRequestMgr().enqueueJs(txt);
            } else {
                Log.e("ExtIfcSys", "Invalid param. txt=" + txt);
            }
        } else if ("is_activity_exist".equals(act)) {
            String activityName = bundle.getString("classname");
            String packageName = bundle.getString("packagename");
            // is_activity_exist answers "true" only when both names are non-empty and the lookup
            // finds the activity; every other case falls through to "false".
            if (packageName != null && packageName.length() > 0 && activityName != null && activityName.length() > 0) {
                boolean exist = DownloadProgressListener.isActivityExists(owner.getActivity(), packageName, activityName);
                if (exist)
                    return "true";
            } else {
                Log.e("ExtIfcSys", "Invalid param. activityName=" + activityName + ", packageName=" + packageName);
            }
            return "false";
        } else if ("create_shortcut".equals(act) || "delete_shortcut".equals(act)) {
        } else if ("compose_sms".equals(act)) {
            String messageBody = bundle.getString("txt");

            AppConfig config = AppConfig.getInstance(owner.getActivity());
            // An smsto uri with an empty recipient opens a compose screen with no addressee.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "", null));
            // When isOms is set, the body goes under "key_message_body" with compose and
            // exit-on-sent flags; otherwise it uses "sms_body"; a missing txt puts a null body.
            if (config.isOms) {
                sendIntent.putExtra("key_message_body", messageBody);
                sendIntent.putExtra("key_compose_mode", true);
                sendIntent.putExtra("key_exit_on_sent", true);
            } else {
                sendIntent.putExtra("sms_body", messageBody);
            }
            owner.getActivity().startActivity(sendIntent);
        } else if ("invoke_browser".equals(act)) {
            String sUrl = bundle.getString("url");
            // A missing url, or one no app can view, is only logged.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
                owner.getActivity().startActivity(intent);
            } catch (Exception e) {
                Log.e("ExtIfcSys", "Exception ", e);
            }
        } else {
            Log.e("ExtIfcSys", "Can't find act=" + act + " in obj=ui");
        }
        // Actions that only perform work, and those with empty branches, return "".
        return "";
    }
}
