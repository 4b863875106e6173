/*
 * Service-side base for IBkService. A concrete service extends it and implements the interface
 * methods. onTransact checks the interface token for each known code, reads the arguments in the
 * order IBkServiceProxy writes them and calls the matching method. It then writes the no-exception
 * marker and any result. asInterface gives callers the local object in the same process and an
 * IBkServiceProxy otherwise.
 */
package com.garnovex.sishuchuanku;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBkServiceStub extends Binder implements IBkService{
	/**
	 * Shared with IBkServiceProxy through package access; both sides must send and check the same
	 * token.
	 */
	static final java.lang.String DESCRIPTOR = "com.garnovex.sishuchuanku.common.IBkService";

	/**
	 * Offsets 0 to 7 each name one method. Client and service must agree on every value, since a
	 * code mismatch would call the wrong method with misread arguments.
	 */
	static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_checkState = IBinder.FIRST_CALL_TRANSACTION + 7;
	static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_add = IBinder.FIRST_CALL_TRANSACTION + 5;
	static final int TRANSACTION_download = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_queryInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
	
	public IBkServiceStub(){
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IBkService asInterface(IBinder obj) {
		if (obj == null)
			return null;
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IBkService)
			return (IBkService) iin;
		return new IBkServiceProxy(obj);
	}

	public IBinder asBinder(){
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException{
		boolean ret = true;
		switch (code) {
		// INTERFACE_TRANSACTION is the standard Binder query; it is answered with the descriptor
		// and no token check.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			break;
		case TRANSACTION_cancel:
			data.enforceInterface(DESCRIPTOR);
			cancelTask(data.readInt());
			// Written even for void methods, because the proxy always calls readException.
			reply.writeNoException();
			break;
		case TRANSACTION_checkState:{
			data.enforceInterface(DESCRIPTOR);
			boolean result = checkState(data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(result ? 1:0);
			break;
		}
		case TRANSACTION_execute:{
			data.enforceInterface(DESCRIPTOR);
			Bundle bundle = null;
			// Mirrors the proxy's presence flag: 1 means a Bundle follows and 0 means null.
			if(data.readInt() != 0){
				bundle = Bundle.CREATOR.createFromParcel(data);
			}
			int callbackId = data.readInt();
			int result = execute(bundle, callbackId);
			reply.writeNoException();
			reply.writeInt(result);
			break;
		}
		case TRANSACTION_download:{
			data.enforceInterface(DESCRIPTOR);
			// Java evaluates arguments left to right, so the reads consume url, uri, resume flag,
			// progress flag, callbackId and flowTag in the proxy's write order.
			int result = startTask(data.readString(), data.readString(), data.readInt() != 0, 
					data.readInt() != 0, data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(result);
			break;
		}
		case TRANSACTION_add:{
			data.enforceInterface(DESCRIPTOR);
			// Reading into locals keeps the ten-field order explicit; reordering any line would
			// shift every later value.
			String url = data.readString();
			String uri = data.readString();
			int idStart = data.readInt();
			int idEnd = data.readInt();
			int idWidth = data.readInt();
			boolean resumeLastDownload = data.readInt() != 0;
			boolean doProgressCall = data.readInt() != 0;
			boolean doProgressCall2 = data.readInt() != 0;
			int callbackId = data.readInt();
			String flowTag = data.readString();
			int result = addBook(url, uri, idStart, idEnd, idWidth, resumeLastDownload, doProgressCall,
					 doProgressCall2, callbackId, flowTag);
			reply.writeNoException();
			reply.writeInt(result);
			break;
		}
		case TRANSACTION_queryInfo:{
			data.enforceInterface(DESCRIPTOR);
			String name = data.readString();
			Bundle result = queryInfo(name);
			reply.writeNoException();
			if(result != null){
				reply.writeInt(1);
				// PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value; the 1/0 flag
				// before it lets the proxy rebuild null.
				result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			}else{
				reply.writeInt(0);
			}
			break;
		}
		case TRANSACTION_registerCallback:{
			data.enforceInterface(DESCRIPTOR);
			// A null binder becomes a null callback. For a remote binder, asInterface returns a
			// new proxy on each call.
			int result = registerCallback(IBkServiceCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			reply.writeInt(result);
			break;
		}
		case TRANSACTION_unregisterCallback:{
			data.enforceInterface(DESCRIPTOR);
			// The object passed here is a different instance from the one registerCallback
			// received for the same remote binder.
			unregisterCallback(IBkServiceCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			break;
		}
		default:
			// Unknown codes fall back to Binder's default handling, and its return value is passed
			// on.
			ret = super.onTransact(code, data, reply, flags);
		}
		return ret;
	}
}
