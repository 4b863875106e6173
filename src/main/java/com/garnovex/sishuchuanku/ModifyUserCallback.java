/*
 * Handles the HTTP reply of a ModifyUserTask. Unless the task was cancelled, it parses the XML
 * body into the task's status and message and reports failures through setError. On status "0" it
 * writes the changed logon name and password to ConfStore.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;

/**
 * 修改用户信息
 * 
 */
final class ModifyUserCallback extends AbstractHttpHandler {
	private ModifyUserTask task;

	ModifyUserCallback(ModifyUserTask task) {
		this.task = task;
	}

	@Override
	protected final void onFinished() {
		if (task.isCancelled()) {
			// 任务已经取消
		} else {
			// Parsing happens only when checkResponse returns false; a true result leaves the
			// handler with no further action.
			boolean checkResp = task.checkResponse(this);
			if (!checkResp) {
				// 检查是否成功
				boolean parseXml = task.parseXml(
						new ByteArrayInputStream(responseBody), null);
				// A parse failure or an empty status is reported as a data format error.
				if (!parseXml || task.status == null || task.status.length() <= 0) {
					Log.e("ModifyUserTask", "[ModifyUserTask.doExecute] error. status: "
							+ task.status + ", msg: " + task.message);
					task.setError(-1, task.context.getResources().getString(
							R.string.errormsg_data_format_exception));
				} else if (task.isCancelled()) {
					// 任务已经取消
				} else if ("0".equals(task.status) == false) {
					// The error text is the modify-user string followed by the message and the
					// status in parentheses, for example ...bad(3) for status 3 and msg bad.
					task.setError(-1, task.context.getResources().getString(
							R.string.error_modify_user)
							+ task.message + "(" + task.status + ")");
				} else {
					// 保存修改后的信息
					ContentResolver cr = task.context.getContentResolver();
					// The password entry is written from newPassword, and only when passwd is
					// non-empty; logonname is written only when user is non-empty.
					if (task.passwd != null && task.passwd.length() > 0) {
						ConfStore.setConfValue(cr, "account",
								"userpassword",
								task.newPassword);
					}
					if (task.user != null && task.user.length() > 0) {
						ConfStore.setConfValue(cr, "account",
								"logonname", task.user);
					}
				}
			} else {
				// 失败，异常或者取消
			}
		}
	}

}
