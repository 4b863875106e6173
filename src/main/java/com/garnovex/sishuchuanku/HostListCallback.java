/*
 * Handles the reply to HostListTask's fetch. When checkResponse reports no error, a non-empty body
 * goes to parseResponse; a false result, or a null or empty body, becomes error -6 on the task.
 */
package com.garnovex.sishuchuanku;

final class HostListCallback extends AbstractHttpHandler {
	private HostListTask task;
	HostListCallback(HostListTask task) {
		this.task = task;
	}
	@Override
	protected final void onFinished() {
		// 1. 检查HTTP结果码
		boolean errorChecked = task.checkResponse(this);
		if (!errorChecked) {
			if (null!=responseBody && responseBody.length>0) {
				// 2. 解析返回结果xml
				boolean ok = task.parseResponse(responseBody);
				if (!ok) {
					HostListTask.log.error("Server return invalid data");
					task.setError(-6, task.context.getString(R.string.text_host_list)+" invalid");
				}
			} else {
				HostListTask.log.error("Server return empty data");
				task.setError(-6, task.context.getString(R.string.text_host_list)+" empty");
			}
		}
	}
}
