/*
 * Covers buying coins: the goods list fetched from the stub server and cached, paying by WeChat
 * and by Alipay, and the purchase history. The buy helper always picks the second goods, worth 300
 * coins. A paid order then lifts a new account's 20 coins to 320 once notifyPaid has told the
 * server about the payment. WeChat is faked in two steps. installWeChat installs a package the SDK
 * accepts, and answerFromWeChat delivers WeChat's reply to WXPayEntryActivity. Tests take orders
 * and coin counts straight from the shared StubServer.
 */
package com.evvarel.photo.repair.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.adapter.BuyHistoryAdapter;
import com.evvarel.photo.repair.testing.Screens;
import com.evvarel.photo.repair.testing.Server;
import com.evvarel.photo.repair.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import photoserver.StubServer;
import unnamed.ClickThrottle;

@RunWith(RobolectricTestRunner.class)
public class BuyCoinsActivityTest {
    /**
     * Kept from startServer so tests can read orders and balances on the server directly, without
     * going through the app.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    private BuyCoinsActivity openWithGoods() {
        BuyCoinsActivity activity = Robolectric.buildActivity(BuyCoinsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.coin_list_recycle_view);
        // The wait covers both the adapter's count and the RecyclerView's laid-out children.
        // Without the second condition, findViewHolderForAdapterPosition could still return null
        // while the items are not yet laid out.
        Server.await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return activity;
    }

    /** Chooses the second goods (300 coins), presses buy and picks a row of the pay method dialog. */
    private void buy(BuyCoinsActivity activity, int payRow) {
        RecyclerView list = activity.findViewById(R.id.coin_list_recycle_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 in the list has goods id 2, so the order the test expects is tied to that
        // goods.
        assertEquals(2, activity.goodsAdapter.getGoodsId());
        // The last click time is set to 0 right before the buy click. That way the item click just
        // made does not count against the buy click in ClickThrottle.
        ClickThrottle.INSTANCE.setLastClickTime(0);
        activity.findViewById(R.id.buy_coins_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pay method dialog is a fragment tagged "pay". The looper must be idled first so that
        // the fragment transaction has committed.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("pay");
        dialog.getView().findViewById(payRow).performClick();
    }

    @Test
    public void goodsAreListedFromTheServerAndCached() {
        Server.login("13900000011");
        BuyCoinsActivity activity = openWithGoods();
        // The item and the screen header share the buy_coins_count_tv id. Searching inside the
        // RecyclerView returns the first goods ("100"), while the activity-wide search returns the
        // header balance.
        TextView first = activity.findViewById(R.id.coin_list_recycle_view).findViewById(R.id.buy_coins_count_tv);
        assertEquals("100", first.getText().toString());
        assertEquals(activity.getString(R.string.coins_now_count, 20),
                ((TextView) activity.findViewById(R.id.buy_coins_count_tv)).getText().toString());
        // The goods JSON must also be saved in the coinList preferences, so it has to contain the
        // 300-coin goods.
        assertTrue(activity.getSharedPreferences("coinList", Context.MODE_PRIVATE).getString("coinListJsonString", "").contains("300"));
    }

    @Test
    public void weChatPaymentAsksToInstallWeChat() {
        Server.login("13900000012");
        BuyCoinsActivity activity = openWithGoods();
        buy(activity, R.id.pay_method_wechat_btn);
        // With no WeChat installed, the app must ask the user to install it. The server still
        // records one order, so the order is created before the install check.
        Server.await(() -> activity.getString(R.string.please_install_wechat).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.ordersOf("13900000012").size());
    }

    @Test
    public void weChatAnswersReachTheBuyCoinsScreen() throws Exception {
        String phone = "13900000016";
        Server.login(phone);
        installWeChat();
        BuyCoinsActivity activity = openWithGoods();
        buy(activity, R.id.pay_method_wechat_btn);
        // After a WeChat pay request, the next started activity must belong to the WeChat package,
        // which shows the SDK accepted the fake install.
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        notifyPaid(server.ordersOf(phone).get(0));
        answerFromWeChat(0);
        Server.await(activity::isLoadingShowing);
        // Three seconds of main looper time are run so that delayed checks of the order status can
        // fire while the loading view shows. The balance is then awaited at 20 + 300 = 320.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView count = activity.findViewById(R.id.buy_coins_count_tv);
        Server.await(() -> count.getText().toString().equals(activity.getString(R.string.coins_now_count, 320)));
        assertNotNull(Screens.dialogWith(activity, R.id.pay_success_close_btn));

        buy(activity, R.id.pay_method_wechat_btn);
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        // Code -2 is the WeChat SDK's user-cancel code. It must bring up the cancel dialog and
        // leave the server balance at the 320 from the first purchase.
        answerFromWeChat(-2);
        Server.await(() -> Screens.dialogWith(activity, R.id.pay_cancel_ok_btn) != null);
        assertEquals(Integer.valueOf(320), server.coinsOf(phone));
    }

    /** The next activity started from anywhere in the app, once there is one. */
    private static Intent nextStarted() {
        // peekNextStartedActivity does not consume the intent, so polling with it is safe. The get
        // call then takes the intent once one exists. The application's shadow is read because the
        // start may come from any context in the app.
        Server.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** WeChat on the phone as the SDK checks it: its signature and its pay entry. */
    private static void installWeChat() throws Exception {
        // The SDK's own expected signature is read from its private WX_APP_SIGNATURE field by
        // reflection. The fake package then carries that signature and passes the SDK's signature
        // check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // This meta-data names WeChat's pay entry class, which the SDK looks up before it starts a
        // pay request.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's part: its answer to the payment, sent to the app's entry activity. */
    private static void answerFromWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The reply is a PayResp written into a bundle. The same token goes both into the bundle
        // and into args, as MMessageActV2.send carries it across.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // The started intent must reach WXPayEntryActivity, which handles the reply and then
        // finishes at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).setup().get().isFinishing());
    }

    @Test
    public void unpaidAlipayOrderShowsTheCancelDialog() {
        Server.login("13900000013");
        BuyCoinsActivity activity = openWithGoods();
        buy(activity, R.id.pay_method_alipay_btn);
        // No payment was approved in PayTask, so the app must show the cancel dialog, and the
        // balance stays at its starting 20.
        Server.await(() -> Screens.dialogWith(activity, R.id.pay_cancel_ok_btn) != null);
        assertEquals(Integer.valueOf(20), server.coinsOf("13900000013"));
    }

    @Test
    public void paidAlipayOrderCreditsTheCoinsAndListsInHistory() throws Exception {
        String phone = "13900000014";
        Server.login(phone);
        BuyCoinsActivity activity = openWithGoods();
        // Approval is armed before buy, so the next PayTask payment counts as successful.
        PayTask.approveNextPayment();
        buy(activity, R.id.pay_method_alipay_btn);
        Server.await(() -> server.ordersOf(phone).size() == 1);
        // The payment provider tells the server that the order is paid.
        notifyPaid(server.ordersOf(phone).get(0));
        Server.await(activity::isLoadingShowing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView count = activity.findViewById(R.id.buy_coins_count_tv);
        Server.await(() -> count.getText().toString().equals(activity.getString(R.string.coins_now_count, 320)));
        assertNotNull(Screens.dialogWith(activity, R.id.pay_success_close_btn));
        assertEquals(Integer.valueOf(320), server.coinsOf(phone));

        BuyHistoryActivity history = Robolectric.buildActivity(BuyHistoryActivity.class).setup().get();
        Server.await(() -> history.historyAdapter.getData().size() == 1);
        RecyclerView list = history.findViewById(R.id.buy_history_list);
        Server.await(() -> list.getChildCount() == 1);
        // The single history row must show the 300-coin goods and its price.
        assertEquals("300金币", ((TextView) list.findViewById(R.id.buy_history_coin_count_tv)).getText().toString());
        assertEquals("¥25.0", ((TextView) list.findViewById(R.id.buy_history_price_tv)).getText().toString());
    }

    @Test
    public void historyWithoutPaidOrdersShowsTheEmptyView() {
        Server.login("13900000015");
        BuyHistoryActivity history = Robolectric.buildActivity(BuyHistoryActivity.class).setup().get();
        BuyHistoryAdapter adapter = history.historyAdapter;
        // Both conditions are awaited. This makes sure the empty view comes from a finished load
        // and not from the list before the response arrives.
        Server.await(() -> adapter.hasEmptyView() && !history.isLoadingShowing());
        assertEquals(0, adapter.getData().size());
    }

    /**
     * Sends the server's payment notice as a form POST of order_no to v1/notify. getResponseCode
     * sends the request and reads the reply, which must be 200.
     */
    private static void notifyPaid(String orderNo) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "v1/notify").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(("order_no=" + orderNo).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }
}
