/*
 * Runs the app's HTTP client against the stub server under Robolectric. The call helper sends a
 * GET or POST through ApiClientHolder and pumps the main looper until the callback answers, and
 * each test checks the answer's code or the stub's own account state. Server.start keeps one
 * server for the whole run, so tests that log in clear the user data at their end. The download
 * test uses a raw socket of its own instead of the stub.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.dalnonia.network.gson.BaseResult;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;
import photoserver.StubServer;
import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class ApiClientHolderTest {
    /**
     * The same instance Server.start hands to every test class, so accounts and balances made here
     * persist for the rest of the run.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    /**
     * Returns the BaseResult given to onResult, and post chooses client.post over client.get. A
     * non-200 server code such as 401 still arrives through onResult, while onError throws an
     * AssertionError instead of recording anything.
     */
    private static BaseResult call(boolean post, String path, Map<String, Object> params) {
        AtomicReference<BaseResult> answer = new AtomicReference<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(BaseResult result) {
                answer.set(result);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        };
        ApiClientHolder client = ApiClientHolder.Companion.getInstance();
        client.setBaseUrl("https://image-api.example/", false);
        if (post) {
            client.post(path, params, callback);
        } else {
            client.get(path, params, callback);
        }
        Server.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void requestsWithoutAKnownAuthorizationAnswer401() {
        NxzApp.Companion.getInstance().clearUserData();
        assertEquals(StubServer.UNAUTHORIZED, call(false, "api/accounts/getCoins", new LinkedHashMap<>()).getCode());
        // The stub's sessions map only holds UUIDs it issued at login, so userOf finds no user for
        // this token and the answer is still 401.
        HeaderManager.Companion.getInstance().addHeader("authorization", "stale");
        assertEquals(StubServer.UNAUTHORIZED, call(false, "api/accounts/getCoins", new LinkedHashMap<>()).getCode());
        NxzApp.Companion.getInstance().clearUserData();
    }

    @Test
    public void coinConsumeRefusesAShortBalanceAndChargesTheFeaturePrice() {
        // A phone's first login gets the stub's 20 welcome coins, and the balances checked below
        // assume no other test logged in with this number during the run.
        Server.login("13900000021");
        Map<String, Object> idPhoto = new LinkedHashMap<>();
        idPhoto.put("type", 4);
        // Type 4 costs 40 coins in the stub's price table, more than the 20 held, so the answer is
        // 402 and nothing is charged.
        BaseResult refused = call(true, "api/accounts/coinConsume", idPhoto);
        assertEquals(StubServer.NOT_ENOUGH_COINS, refused.getCode());
        assertNotNull(ErrorMessages.parse(refused));
        assertEquals(Integer.valueOf(20), server.coinsOf("13900000021"));

        Map<String, Object> cartoon = new LinkedHashMap<>();
        cartoon.put("type", 2);
        // Type 2 costs exactly 20, so the charge succeeds and leaves 20 - 20 = 0.
        assertEquals(StubServer.OK, call(true, "api/accounts/coinConsume", cartoon).getCode());
        assertEquals(Integer.valueOf(0), server.coinsOf("13900000021"));
        NxzApp.Companion.getInstance().clearUserData();
    }

    @Test
    public void aDownloadCancelledWhileItStreamsEndsInAnError() throws Exception {
        AtomicReference<String> end = new AtomicReference<>();
        AtomicReference<Call<ResponseBody>> call = new AtomicReference<>();
        String dir = ApplicationProvider.<Context>getApplicationContext().getCacheDir().getPath();
        DownloadListener listener = new DownloadListener() {
            public String getDirectory() { return dir; }
            public String getFileName() { return "cancelled.bin"; }
            public void onStart() { }
            // Spins until call holds the Call returned by getFile, because a progress report can
            // come before call.set has run, and then cancels mid-stream.
            public void onProgress(long current, long total) {
                while (call.get() == null) {
                    Thread.yield();
                }
                call.get().cancel();
            }
            public void onComplete() { end.set("complete"); }
            public void onError(int code, String message) { end.set("error"); }
        };
        // A server that sends the headers and the first part of a longer file in one write.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Serves one connection: the headers and 4000 of the announced 100000 bytes, then
            // reads until the client hangs up. The body never completes, and only the cancel can
            // end the download.
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n"
                            + "x".repeat(4000)).getBytes(StandardCharsets.US_ASCII));
                    client.getInputStream().readAllBytes();
                } catch (IOException ignored) {
                }
            }).start();
            ApiClientHolder.Companion.getInstance().setBaseUrl("https://image-api.example/", false);
            call.set(HttpEngine.Companion.getInstance().getFile(
                    "http://127.0.0.1:" + socket.getLocalPort() + "/file", new LinkedHashMap<>(), listener));
            Server.await(() -> end.get() != null);
        }
        // A download cancelled after part of its body has arrived must end in onError, not
        // onComplete.
        assertEquals("error", end.get());
    }
}
