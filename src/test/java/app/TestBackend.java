/*
 * Starts one backend for the whole JVM and points the AppUtils addresses at it. It then drops the
 * app's socket and the socket client's cached connections, so the next activity connects afresh.
 * start must run before an activity is built, because the activity reads those addresses when it
 * signs in. After a test, leave takes the activity off the event bus and closes its socket.
 * lastPopup and field only read state: the text of the latest Robolectric toast, and a field of
 * any visibility found by reflection.
 */
package app;

import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import com.github.nkzawa.socketio.client.IO;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowToast;

import app.config.AppUtils;
import app.socket.ChatSocket;
import server.BackendServer;

/**
 * The backend replacement, started once for the test run on loopback, with the app's settings
 * pointed at it.
 */
public final class TestBackend {

    /**
     * Shared by every test in the run; it is set on the first start and never cleared.
     */
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start() throws Exception {
        // Only the first call builds the server. Later calls reuse it but still reassign all four
        // addresses, since a test may have pointed serverUrl elsewhere.
        if (server == null) server = new BackendServer(0, 0);
        AppUtils.serverUrl = server.serverUrl();
        AppUtils.geoIpUrl = server.serverUrl();
        AppUtils.INSTANCE.setSiteUrl(server.serverUrl());
        AppUtils.INSTANCE.setSocketUrl(server.socketUrl());
        // Runs on every start; the JVM ignores a repeated load of the same library in one class
        // loader.
        System.loadLibrary("native-lib");
        // A new app start opens its own socket: the socket client keeps one connection (with its
        // first user's token) per server address.
        if (ChatSocket.instance != null) ChatSocket.instance.mSocket.close();
        // Clearing IO's static managers map by reflection makes the next IO.socket call build a
        // new connection instead of reusing a cached one.
        ChatSocket.instance = null;
        Field managers = IO.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        return server;
    }

    /** The test's activity leaves the bus and its socket closes, so the next one is the only one listening. */
    public static void leave(Object activity) {
        if (activity != null) EventBus.getDefault().unregister(activity);
        if (ChatSocket.instance != null) ChatSocket.instance.mSocket.close();
        // Sticky events are removed so a later activity does not receive events that were posted
        // for this one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The text of the latest popup (PopupMain's toast: icon, then text), or null. */
    public static String lastPopup() {
        if (ShadowToast.getLatestToast() == null) return null;
        // Expects the toast view to be a ViewGroup whose child at index 1 is a TextView; any other
        // layout throws ClassCastException.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString();
    }

    /** A field's value by name, looked up in the class and its superclasses. */
    public static Object field(Object o, String name) throws Exception {
        // Walks from the runtime class up to Object, so a field declared in a subclass hides a
        // superclass field of the same name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
