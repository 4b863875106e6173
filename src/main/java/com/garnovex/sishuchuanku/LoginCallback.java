/*
 * Completes LoginTask's logon request, retrying once after an HTTP 401 challenge. A cancelled task
 * gets its saved passport back, and a transport error is copied to the task. A 401 builds a Basic
 * or Digest authorization header from the task's logon name and password and resends the request
 * through this same handler. A 200 reply is parsed into the task and, if parsing set no error, the
 * credentials, passport and profile are written to the "account" group with state "3".
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

final class LoginCallback extends AbstractHttpHandler {
    private LoginTask task;
    LoginCallback(LoginTask task) {
        this.task = task;
    }
    @Override
    protected final void onFinished() {
        if (task.isCancelled()) {
            // Restores the passport that doWork cleared before sending, so a cancelled login
            // leaves the session as it was.
            task.networkSession.setPassport(task.savedPassport);
        } else if (0!=this.errorCode) {
            task.setError(errorCode, errorMessage);
            Log.e("LoginTask", "Error: "+errorCode+", "+errorCode+": "+errorMessage);
        } else {
            if (HttpStatus.SC_UNAUTHORIZED==this.statusCode) {
                // 处理401: 根据WWW-AUTHENTICATE以及task中保存的logonName和logonPassword重新组织认证头,
                // 再用原来的handler重新发起一次请求; 只重试一次
                if (task.retried) {
                    task.setError(-1, task.context.getResources().getString(R.string.error_wrong_password));
                    Log.e("LoginTask", "Wrong password");
                    return;
                } else {
                    // The flag is set before the header is built, so a second 401 after the resend
                    // ends with the wrong-password error instead of another retry.
                    task.retried = true;

                    // A null challenge ends the login with an internal error.
                    AuthChallenge challenge = AuthChallenge.parse(this.getHeader("www-authenticate"));
                    if (null==challenge) {
                        task.setError(-1, task.context.getResources().getString(R.string.error_internal));
                        Log.e("LoginTask", "Error, no www-authenticate header");
                        return;
                    } else {
                        NameValuePair authHdr = null;
                        if (challenge.getType()==AuthChallenge.AUTHENTICATION_TYPE_BASIC) {
                            // 计算header, 并加入到header列表中
                            authHdr = AuthResponseBuilder.buildBasicAuth(
                                    false,
                                    task.logonName,
                                    task.logonPassword);
                        } else if (challenge.getType()==AuthChallenge.AUTHENTICATION_TYPE_DIGEST) {
                            String realm = challenge.getRealm();
                            String nonce = challenge.getNonce();
                            String opaque = challenge.getOpaque();

                            this.reset();

                            // 计算header, 并加入到header列表中
                            authHdr = AuthResponseBuilder.buildDigestAuth(
                                    false,
                                    method,
                                    url,
                                    task.logonName,
                                    task.logonPassword,
                                    realm,
                                    nonce,
                                    null,
                                    null,
                                    opaque);
                        }
                        // When the challenge is neither Basic nor Digest, authHdr stays null and
                        // control falls through to the status check below, which reports the 401
                        // as an internal error.
                        if (null!=authHdr && null!=httpClientManager) {
                            // 重新发一次请求
                            this.reset();

                            if (null==params)
                                params = new HashMap<String, String>();
                            // The header is added to the handler's own params map, which is
                            // created if absent. The original method, URL and body are then resent
                            // with this handler, so onFinished runs again for the new reply.
                            params.put(authHdr.getName(), authHdr.getValue());

                            try {
                                task.networkSession.request(method, url, params, body, this, task.getExtra());
                                return;
                            } catch (Exception e) {
                                Log.e("LoginTask", "Exception", e);
                                task.setError(-100, task.context.getResources().getString(R.string.error_request_fmt)+e.getClass().getName()+": "+e.getMessage());
                                return;
                            }
                        }   // else fall through to report error
                    }
                }
            }

            // Any status other than 200, including a 401 that could not be retried, is reported as
            // an internal error.
            if (HttpStatus.SC_OK!=this.statusCode) {
                task.setError(-1, task.context.getResources().getString(R.string.error_internal));
                Log.e("LoginTask", "Invalid status code return from server: "+this.statusCode);
            } else {
                ByteArrayInputStream in = new ByteArrayInputStream(responseBody);
                task.parseXml(in, null);
                if (0!=task.getErrorCode()) {
                    return;     // an unreadable answer saves nothing
                }
                // save username/userid/passport

                // 只有在UserId变化时才通知UserId变化
                ContentResolver cr = task.context.getContentResolver();
                ConfStore.setConfValue(cr, "account", "logonname", task.logonName);
                ConfStore.setConfValue(cr, "account", "userpassword", task.logonPassword);

                String newPassport = task.passport; // passport没有合法性检查

                ConfStore.setConfValue(cr, "account", "passport", newPassport);
                // The old id is read before user_id is overwritten, so the comparison below sees
                // the previous value.
                String oldUserId = ConfStore.getConfValue(cr, "account", "user_id");

                ConfStore.setConfValue(cr, "account", "username", task.userName);
                ConfStore.setConfValue(cr, "account", "nickname", task.nickName);
                ConfStore.setConfValue(cr, "account", "email", task.email);
                ConfStore.setConfValue(cr, "account", "phone", task.phone);
                ConfStore.setConfValue(cr, "account", "user_id", task.userId);
                ConfStore.setConfValue(cr, "account", "globaluserid", task.globalUserId);
                ConfStore.setConfValue(cr, "account", "thirduserid", task.thirdUserId);
                ConfStore.setConfValue(cr, "account", "is_temp", task.temporary?"1":"0");

                ConfStore.setConfValue(task.context.getContentResolver(), "account", "state", "3");
                // A missing or empty old id also counts as a change; for example, "" before "42"
                // notifies observers of the user id.
                if (null==oldUserId || 0==oldUserId.length() || !oldUserId.equals(task.userId)) {
                    cr.notifyChange(ConfStore.ACCOUNT_USERID_URI, null);
                }
                cr.notifyChange(ConfStore.ACCOUNT_PASSPORT_URI, null);
            }
        }
    }
}
