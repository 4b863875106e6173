/*
 * Connection callback for the book service. When the service connects, it stores the remote
 * interface, registers the helper's callback stub to obtain a client id, and then runs the
 * optional onConnected hook.
 */
package com.garnovex.sishuchuanku;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class ServiceConnectionImpl
    implements ServiceConnection
{

    ServiceConnectionImpl(ServiceHelper serviceHelper)
    {
    	helper = serviceHelper;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      helper.remoteService = IBkServiceStub.asInterface(binder);
      try
      {
          helper.clientId = helper.remoteService.registerCallback(helper.callbackStub);
          // A registration failure jumps to the catch block, so the hook never runs without a
          // client id.
          if(helper.onConnected != null)
              helper.onConnected.run();
      }
      catch(Exception e)
      {
          Log.e("BkServiceHelper", "Exception", e);
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
    }

    private ServiceHelper helper;
}
