/*
 * Handles the reply to the SMS request that RegisterCallback sends for user names without @. It
 * applies the same cancellation, network and HTTP status checks, then parses the body into the
 * shared RegisterTask fields that RegisterCallback cleared beforehand. On status 0 it stores the
 * account with state 1; any other status becomes an error carrying the server message.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpStatus;

/**
 * 请求短信接口回调
 * 
 */
final class RequestSmsCallback extends AbstractHttpHandler {
	private RegisterTask task;

	RequestSmsCallback(RegisterTask task) {
		this.task = task;
	}

	@Override
	protected final void onFinished() {
		// A cancelled task gets no error and no stored account.
		if (task.isCancelled()) {
			// 任务已经取消
		} else {
			if (errorCode != 0) {
				// 发生了网络错误。
				task.setError(errorCode, errorMessage);
				Log.e(RegisterTask.TAG, "Error: " + errorCode + ", "
						+ errorCode + ": " + errorMessage);
			} else if (HttpStatus.SC_OK != statusCode) {
				// 返回的状态码不是成功
				task.setError(-1, task.context.getResources().getString(
						R.string.errormsg_data_format_exception));
				Log.e(RegisterTask.TAG,
						"Invalid status code return from server: " + statusCode);
			} else {
				// 请求短信处理结果
				task.parseXml(new ByteArrayInputStream(responseBody), null);

				// Because status was cleared before the request, a reply without a status element
				// lands in the error branch.
				if (task.status != null && task.status.length() > 0
						&& "0".equals(task.status)) {
					// 保存用户与密码
					ContentResolver cr = task.context.getContentResolver();
					// The credentials from the task are stored and the other profile fields
					// blanked. State 1 matches the @ path in RegisterCallback, and needActivation
					// stays true.
					ConfStore.setConfValue(cr, "account",
							"logonname", task.userName);
					ConfStore.setConfValue(cr, "account",
							"userpassword",
							task.password);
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
							"state",
							"1");
					ConfStore.setConfValue(cr, "account",
							"passport", "");

					// Cookies are cleared and observers of ACCOUNT_PASSPORT_URI notified only
					// after all writes.
					task.networkSession.clearCookies();

					// 通知状态变化
					cr.notifyChange(ConfStore.ACCOUNT_PASSPORT_URI, null);
				} else {
					// The error carries only the server message, which is empty if the reply had
					// no msg element.
					task.setError(-1, task.message);
					Log.e(RegisterTask.TAG, "[RegisterTask] req sms error. status: "
							+ task.status + ", msg: " + task.message);
				}
			}
		}

	}
}
