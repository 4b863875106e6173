package oms.uclientcommon.dataconnection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the OPhone platform's data-connection API. Off that platform there is no access
 * point to dial, so opening or closing only reports on the device's own network: the callback
 * hears Begin, then End with 0 while ConnectivityManager has a connected active network, or with
 * NO_NETWORK and a reason when it has none. The answers come on the main looper, as the
 * platform's would; proxyChanged is never called, since no access point sets a proxy.
 */
public class OpenDataConnectionIfc {
    /** The error code of an End when the device has no network. */
    private static final int NO_NETWORK = -1;

    /** The platform's callback; each method does nothing until overridden. */
    public static class Callback {
        public void openDataConnectionBegin() {
        }

        public void openDataConnectionEnd(int errorCode, String reason) {
        }

        public void closeDataConnectionBegin() {
        }

        public void closeDataConnectionEnd(int errorCode, String reason) {
        }

        public void proxyChanged(boolean enabled, String host, int port) {
        }
    }

    private final Context context;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OpenDataConnectionIfc(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static OpenDataConnectionIfc create(Context context, int sdkLevel, boolean isOms,
            Callback callback, String apName) {
        return new OpenDataConnectionIfc(context, callback);
    }

    public void openDataConnection() {
        handler.post(new Runnable() {
            public void run() {
                callback.openDataConnectionBegin();
                if (isNetworkConnected()) {
                    callback.openDataConnectionEnd(0, null);
                } else {
                    callback.openDataConnectionEnd(NO_NETWORK, "No network connection");
                }
            }
        });
    }

    public void closeDataConnection() {
        handler.post(new Runnable() {
            public void run() {
                callback.closeDataConnectionBegin();
                if (isNetworkConnected()) {
                    callback.closeDataConnectionEnd(0, null);
                } else {
                    callback.closeDataConnectionEnd(NO_NETWORK, "No network connection");
                }
            }
        });
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
