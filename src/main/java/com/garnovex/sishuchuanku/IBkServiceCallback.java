/*
 * Binder contract through which the service hands a result Bundle to a client.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBkServiceCallback extends IInterface{
	 void onResult(Bundle result)throws RemoteException;
}
