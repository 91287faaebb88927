package app;

import app.config.AppUtils;
import server.BackendServer;

/**
 * The backend replacement, started once for the test run on loopback, with the app's settings
 * pointed at it.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start() throws Exception {
        if (server == null) server = new BackendServer(0, 0);
        AppUtils.serverUrl = server.serverUrl();
        AppUtils.geoIpUrl = server.serverUrl();
        AppUtils.INSTANCE.setSiteUrl(server.serverUrl());
        AppUtils.INSTANCE.setSocketUrl(server.socketUrl());
        System.loadLibrary("native-lib");
        return server;
    }
}
