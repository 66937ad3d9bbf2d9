package tj.proj.org.aprojectemployee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tj.proj.org.aprojectemployee.model.WebLink;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;

/** A request sent through the app's own TaskLauncher and JsonTask, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    private final List<String> seen = new ArrayList<>();
    private String reply = "{\"Stat\":1,\"Msg\":\"ok\"}";
    /** JsonTask holds its listener weakly, as a screen holds its own: the test keeps it until the result. */
    private ResultListener listener;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; send reads the real one back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Echo", exchange -> {
            // Each request is recorded as "token body" so a test can check both with one string
            // comparison.
            seen.add(exchange.getRequestHeaders().getFirst("Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String send(boolean needAuthority) throws InterruptedException {
        AProjectApplication app = (AProjectApplication) RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda store the result, since a local captured by a lambda
        // cannot be reassigned.
        String[] result = new String[1];
        listener = (state, message, code) -> result[0] = state + " " + code + " " + message;
        new TaskLauncher(app, listener)
                .startJsonRequest(new WebLink("http://127.0.0.1:" + server.getAddress().getPort() + "/Echo",
                        needAuthority), "{\"Id\":5}", 7);
        // Polls for up to 500 rounds of 20 ms, about ten seconds; idling the main looper runs the
        // result callback, which is delivered there. On timeout null is returned and the assertion
        // fails.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void jsonRequestCarriesTokenAndBodyAndTheReplyComesBack() throws Exception {
        ((AProjectApplication) RuntimeEnvironment.getApplication()).setAuthToken("token-1");
        // 7 is the request code passed to startJsonRequest; it comes back in the callback next to
        // the state and the raw reply.
        assertEquals("state_success 7 " + reply, send(true));
        assertEquals("[token-1 {\"Id\":5}]", seen.toString());
    }

    @Test
    public void staleTokenAndMissingTokenEndOffline() throws Exception {
        ((AProjectApplication) RuntimeEnvironment.getApplication()).setAuthToken("");
        assertEquals("state_offline 7 未登录!", send(true));
        // With an empty token the request stops in the app: the server never sees it.
        assertEquals(0, seen.size());

        ((AProjectApplication) RuntimeEnvironment.getApplication()).setAuthToken("old");
        // The token is now present, so the request is sent; an OpCode of 401 in a reply that
        // otherwise succeeds is what turns it into the offline state.
        reply = "{\"Stat\":1,\"OpCode\":401}";
        assertEquals("state_offline 7 登录已失效，请重新登录!", send(true));
    }
}
