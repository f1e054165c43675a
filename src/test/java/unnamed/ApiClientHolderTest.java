package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalnonia.network.gson.BaseResult;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import photoserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientHolderTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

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
        assertEquals(401, call(false, "api/accounts/getCoins", new LinkedHashMap<>()).getCode());
        HeaderManager.Companion.getInstance().addHeader("authorization", "stale");
        assertEquals(401, call(false, "api/accounts/getCoins", new LinkedHashMap<>()).getCode());
        NxzApp.Companion.getInstance().clearUserData();
    }

    @Test
    public void coinConsumeRefusesAShortBalanceAndChargesTheFeaturePrice() {
        Server.login("13900000021");
        Map<String, Object> idPhoto = new LinkedHashMap<>();
        idPhoto.put("type", 4);
        BaseResult refused = call(true, "api/accounts/coinConsume", idPhoto);
        assertEquals(402, refused.getCode());
        assertNotNull(ErrorMessages.parse(refused));
        assertEquals(Integer.valueOf(20), server.coinsOf("13900000021"));

        Map<String, Object> cartoon = new LinkedHashMap<>();
        cartoon.put("type", 2);
        assertEquals(200, call(true, "api/accounts/coinConsume", cartoon).getCode());
        assertEquals(Integer.valueOf(0), server.coinsOf("13900000021"));
        NxzApp.Companion.getInstance().clearUserData();
    }
}
