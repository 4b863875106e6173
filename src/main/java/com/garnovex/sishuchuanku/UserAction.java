/*
 * Maps account and host-related action names from a request bundle to tasks. Each task gets the
 * HTTP client manager and is submitted to the task executor, and the method returns the executor's
 * value or -1. Account actions use priority 2, while the host list, function entry, replace check
 * and admob tasks use 0. Some names are matched exactly and others ignoring case.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class UserAction extends ActionHandler {
    public UserAction(ServiceEnv config) {
        super(config);
    }

    @Override
    public final int handleAction(Bundle request, ServiceResultSender sender) {
        // Holds the value returned to the caller: the executor's id, or -1.
        int i;
        Context context = this.config.context;
        String action = request.getString("__action");
        if ("auto_reg".equals(action)) {
            AbstractTask task = new AutoRegisterTask(context, sender);
            task.networkSession = this.httpClientManager;
            i = this.taskExecutor.submit(task, 2);
        } else if ("login".equals(action)) {
            String name = request.getString("name");
            String password = request.getString("password");
            // is_tmp defaults to false when the bundle lacks it.
            boolean is_tmp = request.getBoolean("is_tmp", false);
            AbstractTask task = new LoginTask(context, sender, name, password, is_tmp);
            task.networkSession = this.httpClientManager;
            i = this.taskExecutor.submit(task, 2);
        } else if ("logout".equals(action)) {
            AbstractTask task = new LogoutTask(context, sender);
            task.networkSession = this.httpClientManager;
            i = this.taskExecutor.submit(task, 2);
        } else if ("modifyuser".equals(action)) {
            String name = request.getString("name");
            String password = request.getString("password");
            AbstractTask task = new ModifyUserTask(context, sender, name, password);
            task.networkSession = this.httpClientManager;
            i = this.taskExecutor.submit(task, 2);
        } else if ("reg_activate".equals(action)) {
            String name = request.getString("name");
            String password = request.getString("password");
            String code = request.getString("code");
            AbstractTask task = new RegActivateTask(context, sender, name, password, code);
            task.networkSession = this.httpClientManager;
            i = this.taskExecutor.submit(task, 2);
        } else if ("register".equals(action)) {
            String name = request.getString("name");
            String password = request.getString("password");
            AbstractTask task = new RegisterTask(context, sender, name, password);
            task.networkSession = this.httpClientManager;
            i = this.taskExecutor.submit(task, 2);
        } else if ("action_sys_ntf_networkfailed".equalsIgnoreCase(action)) {
            String url = request.getString("url");
            // No task is queued here. The failing url is reported through HostBlockManager, and
            // the caller gets a fresh id from nextTaskId.
            HostBlockManager.reportFailureForEnv(this.config, url);
            i = this.taskExecutor.nextTaskId();
        } else if ("action_get_mobee_host".equalsIgnoreCase(action)) {
            AbstractTask task = new HostListTask(context, sender);
            task.networkSession = this.httpClientManager;
            i = this.taskExecutor.submit(task, 0);
        } else if ("checkfunctionentry".equals(action)) {
            AbstractTask task = new FunctionEntryTask(context, sender);
            task.networkSession = this.httpClientManager;
            i = this.taskExecutor.submit(task, 0);
        } else if (action.equalsIgnoreCase("action_check_need_replace")) {
            String replace_data = request.getString("replace_data");
            AbstractTask task = new ReplaceCheckTask(context, sender, replace_data);
            task.networkSession = this.httpClientManager;
            i = this.taskExecutor.submit(task, 0);
        } else {
            if (action.equalsIgnoreCase("action_download_admob_xml")) {
                AbstractTask task = new AdmobXmlDownloadTask(context, sender);
                task.networkSession = this.httpClientManager;
                // The task is submitted, but the executor's id is discarded, so this action also
                // returns -1.
                this.taskExecutor.submit(task, 0);
            } else {
                Log.e("ActionUser", "Unrecognized action. action: " + action);
            }
            i = -1;
        }
        return i;
    }
}
