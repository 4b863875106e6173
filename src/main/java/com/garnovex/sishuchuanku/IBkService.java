/*
 * Binder contract for a background book service. A client registers an IBkServiceCallback to get
 * an int id, then passes that id to execute, addBook or startTask, each of which returns an int.
 * cancelTask, checkState and queryInfo cover task control and state lookup.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBkService extends IInterface {
	void cancelTask(int taskid) throws RemoteException;
	boolean checkState(String name, String value) throws RemoteException;
	int registerCallback(IBkServiceCallback callback) throws RemoteException;
	void unregisterCallback(IBkServiceCallback callback) throws RemoteException;
	int execute(Bundle bundle, int callbackId) throws RemoteException;
	int addBook(String url, String uri, int idStart, int idEnd, int idWidth,
			boolean resumeLastDownload, boolean doProgressCall, boolean doProgressCall2, int callbackId, String flowTag) throws RemoteException;
	int startTask(String url, String uri, boolean resumeLastDownload, boolean doProgressCall,
			int callbackId, String flowTag) throws RemoteException;
	Bundle queryInfo(String name) throws RemoteException;
}
