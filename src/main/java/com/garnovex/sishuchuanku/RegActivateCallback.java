/*
 * Handles the reply to the activation request sent by RegActivateTask. A network error or a
 * non-200 status is reported through setError; otherwise the XML body is parsed into the task.
 * Status "0" stores the activated account, resets the other account fields, clears session cookies
 * and notifies observers of the account URI.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpStatus;

/**
 * 激活
 * 
 */
final class RegActivateCallback extends AbstractHttpHandler {
	private RegActivateTask task;

	RegActivateCallback(RegActivateTask task) {
		this.task = task;
	}

	@Override
	protected final void onFinished() {
		// errorCode is checked before statusCode, so a transport failure is reported with its own
		// code and message.
		if (errorCode != 0) {
			// 发生了网络错误。
			task.setError(errorCode, errorMessage);
			Log.e(RegActivateTask.TAG, "Error: " + errorCode + ", "
					+ errorCode + ": " + errorMessage);
		} else if (HttpStatus.SC_OK != statusCode) {
			// 返回的状态码不是成功
			task.setError(-1, task.context.getResources().getString(
					R.string.errormsg_data_format_exception));
			Log.e(RegActivateTask.TAG,
					"Invalid status code return from server: " + statusCode);
		} else {
			// 激活处理结果
			task.parseXml(new ByteArrayInputStream(responseBody), null);

			// parseXml overwrites only the fields it finds, so status keeps its earlier value when
			// the reply has no status element. An empty status falls to the error branch.
			if (task.status != null && task.status.length() > 0
					&& "0".equals(task.status)) {
				// 记录已激活的用户
				ContentResolver cr = task.context.getContentResolver();
				// The logon name and password come from the task; the remaining profile fields are
				// blanked, is_temp is set to 0 and state to 2.
				ConfStore.setConfValue(cr, "account",
						"logonname", task.userName);
				ConfStore.setConfValue(cr, "account",
						"userpassword", task.password);
				ConfStore.setConfValue(cr, "account",
						"username", "");
				ConfStore.setConfValue(cr, "account",
						"email", "");
				ConfStore.setConfValue(cr, "account",
						"phone", "");
				ConfStore.setConfValue(cr, "account",
						"user_id", "");
				ConfStore.setConfValue(cr, "account",
						"thirduserid", "");
				ConfStore.setConfValue(cr, "account",
						"globaluserid", "");
				ConfStore.setConfValue(cr, "account",
						"is_temp", "0");
				ConfStore.setConfValue(cr, "account",
						"state", "2");
				ConfStore.setConfValue(cr, "account",
						"passport", "");

				// Cookies are cleared and the change is announced only after all values are
				// stored, so observers of ACCOUNT_PASSPORT_URI read the new account.
				task.networkSession.clearCookies();

				// 通知状态变化
				cr.notifyChange(ConfStore.ACCOUNT_PASSPORT_URI, null);
			} else {
				// The error text is the status and the message joined by a colon, e.g. 5:expired.
				task.setError(-1, task.status + ":" + task.message);
				Log.e(RegActivateTask.TAG,
						"[RegisterTask] req sms error. status: " + task.status
								+ ", msg: " + task.message);
			}
		}
	}

}
