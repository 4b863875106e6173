/*
 * Completion callback for FunctionEntryTask's request. A true result from the task's checkResponse
 * ends handling at once. A missing or empty body records error -6. Otherwise the bytes go to
 * parseResponse, and a false result from it records -6 with "invalid".
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

final class FunctionEntryResponseHandler extends AbstractHttpHandler {
	private FunctionEntryTask owner;

	FunctionEntryResponseHandler(FunctionEntryTask task) {
		this.owner = task;
	}

	@Override
	protected final void onFinished() {
		if (this.owner.checkResponse(this)) {
			return;
		}

		if ((this.responseBody == null) || (this.responseBody.length <= 0)) {
			Log.e("FunctionEntryTask", "Server return empty data");
			this.owner.setError(-6, this.owner.context.getString(R.string.
					update_version_error) + " empty");
			return;
		}

		if (this.owner.parseResponse(this.responseBody)) {
			return;
		}

		Log.e("FunctionEntryTask", "Server return invalid data");
		this.owner.setError(-6, this.owner.context.getString(R.string.
				update_version_error) + " invalid");
	}
}
