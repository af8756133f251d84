/*
 * Checks the remote config call end to end. A local ConfigServer serves one named config, the
 * application's manifest metadata is pointed at the server's port, and the RemoteRepository built
 * by Repositories.remote must fetch and parse that config.
 */
package com.syteza.notes.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.syteza.notes.data.entity.ConfigResponse;
import com.syteza.notes.data.source.remote.ConfigServer;
import com.syteza.notes.data.source.remote.RemoteService;
import com.syteza.notes.main.utils.ApplicationContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote config: RemoteRepository → RemoteService GET engine/config → ConfigResponse, from the local server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void fetchesTheNamedConfigFromTheConfiguredServer() throws Exception {
        // Points ApplicationContext at the Robolectric application before the repository is built.
        ApplicationContext.context = Repositories.context();
        ConfigServer server = new ConfigServer();
        server.put("pen engine", "{\"name\":\"pen engine\",\"config\":{\"language\":\"zh_CN\"}}");
        // The manifest's setting names a fixed loopback port; this run points it at the port it got.
        int port = server.start(0);
        // The metadata is changed on the package info kept by Robolectric's package manager,
        // before remote() builds Retrofit. The trailing slash is required because Retrofit rejects
        // a base URL that does not end in '/'.
        shadowOf(Repositories.context().getPackageManager()).getInternalMutablePackageInfo("com.syteza.notes")
                .applicationInfo.metaData.putString(RemoteService.BASE_URL_KEY, "http://127.0.0.1:" + port + "/");
        try {
            ConfigResponse response = (ConfigResponse) BuildersKt.runBlocking(Dispatchers.getUnconfined(),
                    (scope, continuation) -> Repositories.remote().config("pen engine", continuation));
            assertEquals("pen engine", response.getName());
            assertEquals("zh_CN", response.getConfig().get("language"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
