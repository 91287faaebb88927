package app.permission;

import android.os.AsyncTask;

import app.config.AppUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Checks whether the backend accepts a TCP connection, off the main thread, and passes true or
 * false to the callback.
 */
public final class NetworkCheckTask extends AsyncTask<String, Void, Boolean> {
    public final Function1<Boolean, Unit> callback;

    @Override
    public Boolean doInBackground(String... params) {
        if (params==null) { Intrinsics.checkNotNullParameter(params, "params"); throw null; }
        boolean success;
        // The server counts as reachable if a TCP connection opens within 2.5 seconds
        try {
            Socket socket = new Socket();
            AppUtils appUtils = AppUtils.INSTANCE;
            // The server's host and port with a 2500 ms connect timeout. Any IOException, including
            // a timeout, yields false.
            socket.connect(new InetSocketAddress(appUtils.getServerHost(), appUtils.getServerPort()), 2500);
            socket.close();
            success = true;
        } catch (IOException e) {
            success = false;
        }
        return success;
    }

    @Override
    public void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // onPostExecute runs on the UI thread, so the callback may touch views.
        this.callback.invoke(success);
    }

    public NetworkCheckTask(Function1<? super Boolean, Unit> callback) {
        this.callback = (Function1<Boolean, Unit>) callback;
    }
}
