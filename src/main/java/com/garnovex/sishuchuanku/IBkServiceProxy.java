/*
 * Client-side IBkService that turns each call into a Binder transaction on a remote object. Every
 * method obtains two Parcels, writes the interface token and then the arguments in a fixed order,
 * and calls transact with a code from IBkServiceStub. It then reads the exception header and the
 * result, and recycles both Parcels in finally. The write order in each method must stay identical
 * to the read order in IBkServiceStub.onTransact.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IBkServiceProxy implements IBkService {
	private IBinder remote;

	IBkServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final int execute(Bundle param, int callbackId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(IBkServiceStub.DESCRIPTOR);
			// A nullable Bundle is sent as a 1/0 presence flag followed by the Bundle's own data
			// when present.
			if (param != null) {
				data.writeInt(1);
				param.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeInt(callbackId);
			remote.transact(IBkServiceStub.TRANSACTION_execute,
					data, reply, 0);
			// readException rethrows here an exception the service wrote into the reply, before
			// any result is read.
			reply.readException();
			int _result = reply.readInt();
			return _result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public final int registerCallback(IBkServiceCallback cb) throws RemoteException{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try{
			data.writeInterfaceToken(IBkServiceStub.DESCRIPTOR);
			// A null callback goes over as a null binder.
			data.writeStrongBinder(cb != null? cb.asBinder():null);
			remote.transact(IBkServiceStub.TRANSACTION_registerCallback, 
					data, reply, 0);
			reply.readException();
			int _result = reply.readInt();
			return _result;
		}finally{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int addBook(String url, String uri, int idStart,
								int idEnd, int idWidth, boolean resumeLastDownload, boolean doProgressCall,
								boolean doProgressCall2, int callbackId, String flowTag)
	throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Ten values follow the token in declaration order; the stub reads them back in the
			// same sequence.
			data.writeInterfaceToken(IBkServiceStub.DESCRIPTOR);
			data.writeString(url);
			data.writeString(uri);
			data.writeInt(idStart);
			data.writeInt(idEnd);
			data.writeInt(idWidth);
			// Parcel has no boolean write here, so each flag travels as int 1 or 0 and is read
			// back as nonzero.
			data.writeInt(resumeLastDownload ? 1 : 0);
			data.writeInt(doProgressCall ? 1 : 0);
			data.writeInt(doProgressCall2 ? 1 : 0);
			data.writeInt(callbackId);
			data.writeString(flowTag);
			remote.transact(IBkServiceStub.TRANSACTION_add, data, reply, 0);
			reply.readException();
			int result = reply.readInt();
			return result;
		} finally {
			reply.recycle();
            data.recycle();
		}
	}
	
	@Override
	public final int startTask(String url, String uri, boolean resumeLastDownload, 
								boolean doProgressCall, int callbackId, String flowTag)
	throws RemoteException{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try{
			data.writeInterfaceToken(IBkServiceStub.DESCRIPTOR);
			data.writeString(url);
			data.writeString(uri);
			data.writeInt(resumeLastDownload ? 1:0);
			data.writeInt(doProgressCall ? 1:0);
			data.writeInt(callbackId);
			data.writeString(flowTag);
			// startTask uses the TRANSACTION_download code; the stub maps that code back to
			// startTask.
			remote.transact(IBkServiceStub.TRANSACTION_download, data, reply, 0);
			reply.readException();
			int _result = reply.readInt();
			return _result;
		}finally{
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public final Bundle queryInfo(String name) throws RemoteException{
		Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle _result;
        try {
            data.writeInterfaceToken(IBkServiceStub.DESCRIPTOR);
            data.writeString(name);
            remote.transact(IBkServiceStub.TRANSACTION_queryInfo, data, reply, 0);
            reply.readException();
            // A 0 flag means the service returned a null Bundle.
            if (0 != reply.readInt()) {
                _result = Bundle.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        // The result is read into a local before the Parcels are recycled, so returning it after
        // finally is valid.
        return _result;
	}

	@Override
	public final void cancelTask(int taskId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(IBkServiceStub.DESCRIPTOR);
			data.writeInt(taskId);
			// cancelTask reads only the exception header because the stub writes no value for it.
			remote.transact(IBkServiceStub.TRANSACTION_cancel, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public final boolean checkState(String name, String value)
	throws RemoteException{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(IBkServiceStub.DESCRIPTOR);
			data.writeString(name);
			data.writeString(value);
			remote.transact(IBkServiceStub.TRANSACTION_checkState, data, reply, 0);
			reply.readException();
			// Any nonzero int counts as true, matching the stub's 1/0 encoding.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IBinder asBinder() {
		// Returns the remote binder, so this proxy is identified by the object it forwards to.
		return remote;
	}

	@Override
	public final void unregisterCallback(IBkServiceCallback cb)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(IBkServiceStub.DESCRIPTOR);
			// For a remote callback this sends the binder of its proxy, which is the same binder
			// registerCallback sent.
			data.writeStrongBinder((cb != null ? cb.asBinder() : null));
			remote.transact(IBkServiceStub.TRANSACTION_unregisterCallback,
					data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}
}
