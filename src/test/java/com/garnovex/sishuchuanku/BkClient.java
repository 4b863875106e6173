package com.garnovex.sishuchuanku;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client of BkService as another app uses it: found by its action, bound through the service's
 * binder, with one callback registered, whose id every request names. Results are kept in arrival
 * order.
 */
final class BkClient {
	final IBkService service;
	final int callbackId;
	final List<Bundle> results = new CopyOnWriteArrayList<Bundle>();
	private final IBkServiceCallbackStub stub = new IBkServiceCallbackStub() {
		@Override
		public void onResult(Bundle result) {
			results.add(result);
		}
	};

	BkClient() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceInfo found = app.getPackageManager().resolveService(new Intent("com.garnovex.sishuchuanku.common.IBkService"), 0).serviceInfo;
		assertTrue(found.exported);
		final IBinder[] bound = new IBinder[1];
		app.bindService(new Intent().setClassName(found.packageName, found.name), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = binder;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		TestHost.idle();
		service = IBkServiceStub.asInterface(bound[0]);
		callbackId = service.registerCallback(callback());
	}

	/** The callback as the service sees one from another process: a new proxy on every call. */
	IBkServiceCallback callback() {
		return new IBkServiceCallbackProxy(stub.asBinder());
	}

	/** Sends {__obj, __action} plus the given key/value pairs; returns the task id. */
	int send(String obj, String action, Object... keyValues) throws Exception {
		Bundle b = new Bundle();
		b.putString("__obj", obj);
		b.putString("__action", action);
		for (int i = 0; i < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			if (v instanceof Boolean) {
				b.putBoolean((String) keyValues[i], (Boolean) v);
			} else if (v instanceof Integer) {
				b.putInt((String) keyValues[i], (Integer) v);
			} else if (v instanceof byte[]) {
				b.putByteArray((String) keyValues[i], (byte[]) v);
			} else {
				b.putString((String) keyValues[i], (String) v);
			}
		}
		return service.execute(b, callbackId);
	}

	/** The first result of this task with this action, waited for up to 20 s. */
	Bundle await(final int taskId, final String action) throws Exception {
		final Bundle[] found = new Bundle[1];
		TestHost.waitFor(() -> (found[0] = find(taskId, action)) != null, 20000);
		assertNotNull("no " + action + " result for task " + taskId, found[0]);
		return found[0];
	}

	Bundle find(int taskId, String action) {
		for (Bundle b : results) {
			if (b.getInt("taskid", -1) == taskId && action.equals(b.getString("__action"))) {
				return b;
			}
		}
		return null;
	}
}
