/*
 * onResult packs the Bundle into a Parcel and sends it through the held binder with the onResult
 * transaction code.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IBkServiceCallback. The call is one-way: the stub writes no reply.
 */
final class IBkServiceCallbackProxy implements IBkServiceCallback {
	private IBinder remote;

	IBkServiceCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public final void onResult(Bundle result) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.garnovex.sishuchuanku.common.IBkServiceCallback");
			// A 1 or 0 marker before the Bundle lets the receiving side tell a null result from a
			// present one.
			if (result != null) {
				data.writeInt(1);
				result.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// FLAG_ONEWAY with no reply parcel returns without waiting for the receiver.
			remote.transact(IBkServiceCallbackStub.TRANSACTION_onResult,
					data, null, IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}
}
