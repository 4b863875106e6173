package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for the book service. Calls may cross processes, so each can throw
 * RemoteException.
 */
public interface IBkService extends IInterface {
	void cancelTask(int taskid) throws RemoteException;
	boolean checkState(String packageName, String readedChapter) throws RemoteException;
	int registerCallback(IBkServiceCallback callback) throws RemoteException;
	void unregisterCallback(IBkServiceCallback callback) throws RemoteException;
	int execute(Bundle bundle, int cmd) throws RemoteException;
	/**
	 * Arguments travel in the order IBkServiceStub reads them, and booleans go as int 0 or 1.
	 */
	int addBook(String bookId, String pkgName, int fileSize, int downloadSize, int chapterNum,
			boolean isUpdate, boolean isFinished, boolean isContentInstalled, int epubType, String extrateDir) throws RemoteException;
	int startTask(String title, String bookId, boolean isUpdate, boolean isFinished,
			int readedChapter, String bookName) throws RemoteException;
	Bundle queryInfo(String bookId) throws RemoteException;
}
