/*
 * Receiving side of IBkServiceCallback. A client subclasses it and implements onResult.
 * asInterface returns the local object when the binder lives in this process, and otherwise wraps
 * the binder in IBkServiceCallbackProxy.
 */
package com.garnovex.sishuchuanku;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBkServiceCallbackStub extends Binder implements
		IBkServiceCallback {
	/**
	 * Both ends must use this same token, because enforceInterface rejects a parcel carrying a
	 * different one.
	 */
	private static final java.lang.String DESCRIPTOR = "com.garnovex.sishuchuanku.common.IBkServiceCallback";

	static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;

	public IBkServiceCallbackStub(){
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IBkServiceCallback asInterface(IBinder obj) {
		if (obj == null)
			return null;
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IBkServiceCallback)
			return (IBkServiceCallback) iin;
		return new IBkServiceCallbackProxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean ret = true;
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			break;
		case TRANSACTION_onResult: {
			data.enforceInterface(DESCRIPTOR);
			Bundle bundle = null;
			// The sender writes 1 before a Bundle and 0 for null, so 0 leaves the bundle null.
			if (data.readInt() != 0) {
				bundle = android.os.Bundle.CREATOR
						.createFromParcel(data);

			}
			onResult(bundle);
			// No reply data is written for onResult, not even the no-exception marker.
			break;
		}
		default:
			ret = super.onTransact(code, data, reply, flags);
		}
		return ret;
	}

}
