/*
 * Logs out locally without any network request: the stored password and passport are cleared, the
 * account state is set to "2", and passport observers are notified.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.content.Context;

public final class LogoutTask extends AbstractTask {
	public LogoutTask(Context ctx, ServiceResultSender sender) {
		super(ctx, sender);
	}

	@Override
	public final void doWork() {
		// 清空account中的password字段和passport字段, 通知passportChanged

		ContentResolver cr = context.getContentResolver();

		ConfStore.setConfValue(cr, "account", "userpassword", "");
		ConfStore.setConfValue(cr, "account", "passport", "");
		ConfStore.setConfValue(cr, "account", "state", "2");
		cr.notifyChange(ConfStore.ACCOUNT_PASSPORT_URI, null);
	}
}
