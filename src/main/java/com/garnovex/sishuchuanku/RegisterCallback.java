/*
 * Handles the reply to the registration request from RegisterTask, parsing the XML body after the
 * cancellation, network and HTTP status checks. Status "100" means no activation is needed, and
 * the account is stored with state 2. Status "0" either starts an SMS request through the task's
 * callbackSms when the user name has no @, or stores the account with state 1. Any other status is
 * reported through setError with the server message.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpStatus;

/**
 * 用户点击注册后，接口回调对象
 * 
 */
final class RegisterCallback extends AbstractHttpHandler {
	private RegisterTask task;

	RegisterCallback(RegisterTask task) {
		this.task = task;
	}

	@Override
	protected final void onFinished() {
		if (task.isCancelled()) {
			// 任务已经取消
		} else {
			// errorCode is tested before statusCode, so transport failures keep their own code.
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
				// 注册处理结果
				task.parseXml(new ByteArrayInputStream(responseBody), null);

				// Only 0 and 100 count as success. An empty status, which is left when the reply
				// lacks a status element, is treated as an error.
				if (task.status != null
						&& task.status.length() > 0
						&& ("0".equals(task.status) || "100"
								.equals(task.status))) {
					// needActivation is cleared only here, and toBundle later reports it as
					// need_act.
					if ("100".equals(task.status)) {
						// 不需要激活
						task.needActivation = false;
						// 保存用户与密码
						ContentResolver cr = task.context
								.getContentResolver();
						// The credentials from the task are stored, the other profile fields are
						// blanked, is_temp becomes 0 and state becomes 2, the same values
						// RegActivateCallback writes after activation.
						ConfStore.setConfValue(cr,
								"account",
								"logonname",
								task.userName);
						ConfStore.setConfValue(cr,
								"account",
								"userpassword",
								task.password);
						ConfStore.setConfValue(cr,
								"account",
								"username", "");
						ConfStore.setConfValue(cr,
								"account",
								"email", "");
						ConfStore.setConfValue(cr,
								"account",
								"phone", "");
						ConfStore.setConfValue(cr,
								"account",
								"user_id", "");
						ConfStore.setConfValue(cr,
								"account",
								"thirduserid", "");
						ConfStore.setConfValue(cr,
								"account",
								"globaluserid", "");
						ConfStore.setConfValue(cr,
								"account",
								"is_temp", "0");
						ConfStore.setConfValue(cr,
								"account",
								"state",
								"2");
						ConfStore.setConfValue(cr,
								"account",
								"passport", "");

						// Cookies are cleared and observers notified only after every value is
						// written.
						task.networkSession.clearCookies();

						// 通知状态变化
						cr.notifyChange(ConfStore.ACCOUNT_PASSPORT_URI, null);
					} else {
						// When resultData is present but cmd is empty, cmd is set to a single
						// space so that it is non-empty.
						if (task.resultData != null && task.resultData.length() > 0) {
							if (task.cmd == null || task.cmd.length() <= 0) {
								task.cmd = " ";
							}
						}
						// A user name without @ takes the SMS path; one with @ stores the account
						// directly.
						if (task.userName.indexOf('@') < 0) {
							// 用户名不带@时，请求短信
							task.status = "";
							task.message = "";
							AppConfig cfg = AppConfig
									.getInstance(task.context);
							// The regreqsms request carries only the encoded user name, and its
							// reply goes to callbackSms.
							String url = cfg.getFunctionEntry("regreqsms",
									"/mservices/phone/regreqsms.action");
							url += "?user="
									+ StringUtil.urlEncode(task.userName);
							try {
								task.networkSession.request("", url, null,
										null, task.callbackSms, task.getExtra());
							} catch (Exception e) {
								Log.e(RegisterTask.TAG, "Exception", e);
								// A failure to send is reported with code -100 and a message built
								// from the network error string, the exception class and the
								// exception's message.
								task.setError(
										-100,
										task.context
												.getResources()
												.getString(
														R.string.errormsg_general_network_error_bad_result)
												+ e.getClass().getName()
												+ ": "
												+ e.getMessage());
							}
						} else {
							// 保存用户与密码
							ContentResolver cr = task.context
									.getContentResolver();
							// Same account writes as the 100 branch, except that state is 1 and
							// needActivation stays true.
							ConfStore.setConfValue(cr,
									"account",
									"logonname",
									task.userName);
							ConfStore.setConfValue(cr,
									"account",
									"userpassword",
									task.password);
							ConfStore.setConfValue(cr,
									"account",
									"username", "");
							ConfStore.setConfValue(cr,
									"account",
									"email", "");
							ConfStore.setConfValue(cr,
									"account",
									"phone", "");
							ConfStore.setConfValue(cr,
									"account",
									"user_id", "");
							ConfStore.setConfValue(cr,
									"account",
									"thirduserid", "");
							ConfStore.setConfValue(cr,
									"account",
									"globaluserid", "");
							ConfStore.setConfValue(cr,
									"account",
									"is_temp", "0");
							ConfStore.setConfValue(cr,
									"account",
									"state",
									"1");
							ConfStore.setConfValue(cr,
									"account",
									"passport", "");

							task.networkSession.clearCookies();

							// 通知状态变化
							cr.notifyChange(ConfStore.ACCOUNT_PASSPORT_URI,
									null);
						}
					}
				} else {
					// The server message alone becomes the error text; it is empty when the reply
					// had no msg element.
					task.setError(-1, task.message);
					Log.e(RegisterTask.TAG, "[RegisterTask] reg error. status: "
							+ task.status + ", msg: " + task.message);
				}
			}
		}
	}

}
