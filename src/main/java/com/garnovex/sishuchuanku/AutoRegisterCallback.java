/*
 * Handles the reply to the automatic registration request that AutoRegisterTask sends. When the
 * task's response check passes and the task is not cancelled, the body goes to the task's
 * parseXml, which fills the task's fields. A status of "0" copies those fields into the "account"
 * group of ConfStore, sets the account state to "2", clears the passport and session cookies, and
 * notifies passport observers. Any other status becomes error -1 on the task, with the server
 * message and status code appended.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;

import java.io.ByteArrayInputStream;

final class AutoRegisterCallback extends AbstractHttpHandler {
    private AutoRegisterTask task;
    AutoRegisterCallback(AutoRegisterTask task) {
        this.task = task;
    }
    @Override
    protected final void onFinished() {
        // The value is true when checkResponse found a problem, and in that case the body is never
        // parsed.
        boolean failed = task.checkResponse(this);
        if ((!failed) && !task.isCancelled()) {
            ByteArrayInputStream in = new ByteArrayInputStream(responseBody);
            task.parseXml(in, null);
            // Cancellation is checked again after parsing, so a task cancelled in the meantime
            // stores nothing.
            if (!task.isCancelled()) {
                if ("0".equals(task.statusCode)) {
                    ContentResolver cr = task.context.getContentResolver();

                    // The logon name falls back from phone to email to user name; for example,
                    // phone "" and email "a@b" gives "a@b".
                    String username = task.phone;
                    if (null==username||username.length()<=0) {
                        username = task.email;
                    }
                    if (null==username||username.length()<=0) {
                        username = task.userName;
                    }
                    ConfStore.setConfValue(cr, "account", "logonname", username);
                    ConfStore.setConfValue(cr, "account", "userpassword", task.password);
                    ConfStore.setConfValue(cr, "account", "username", task.userName);
                    ConfStore.setConfValue(cr, "account", "email", task.email);
                    ConfStore.setConfValue(cr, "account", "phone", task.phone);
                    ConfStore.setConfValue(cr, "account", "user_id", task.userId);
                    ConfStore.setConfValue(cr, "account", "thirduserid", task.thirdUserId);
                    ConfStore.setConfValue(cr, "account", "globaluserid", task.globalUserId);
                    ConfStore.setConfValue(cr, "account", "is_temp", task.temporary?"1":"0");
                    ConfStore.setConfValue(cr, "account", "state", "2");
                    // The new account starts with an empty passport and no cookies, and passport
                    // observers are told only after every value is written.
                    ConfStore.setConfValue(cr, "account", "passport", "");
                    task.networkSession.clearCookies();
                    cr.notifyChange(ConfStore.ACCOUNT_PASSPORT_URI, null);
                } else {
                    task.setError(-1, task.context.getResources().getString(R.string.error_auto_register_fail)+task.message+"("+task.statusCode+")");
                }
            }
        }
    }
}
