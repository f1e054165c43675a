/*
 * Lets the user pick a coin package, pay for it through one of two payment flows, and then refresh
 * and store the new balance. A purchase goes from onClick through PayMethodDialog and
 * PayMethodCallback to an order request on the view model. The matching bill LiveData hands the
 * order body to payWithWeChat or payWithAliPay, and a successful payment schedules loadUserCoins.
 * The userCoins observer then updates the shared NxzApp user data, saves it and shows the success
 * dialog. The coin list JSON is cached in SharedPreferences so the grid can be filled before the
 * network reply arrives.
 */
package com.evvarel.photo.repair.mine.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.adapter.CoinGoodsAdapter;
import com.evvarel.photo.repair.mine.bill.PayMethodDialog;
import com.evvarel.photo.repair.mine.model.CoinsBean;
import com.evvarel.photo.repair.mine.model.LicenseType;
import com.evvarel.photo.repair.mine.model.UserCoinData;
import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.vm.BuyCoinsVM;
import com.dalnonia.alipay.BillAliPayModel;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;
import com.dalnonia.wechat.BillWeChatModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ClickThrottle;
import unnamed.EventTracker;
import unnamed.NetworkChecker;
import unnamed.PaymentCallback;
import unnamed.BillManager;
import unnamed.PurchaseReporter;
import unnamed.WeChatPayCallback;

public final class BuyCoinsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the current balance; it is set in initViews and rewritten by the userCoins observer.
     */
    public TextView countTv;

    /**
     * Replaced each time a list is bound. Its selected goods id, product id and price feed
     * onClick, the payment callbacks and PayMethodCallback, so those read whichever adapter was
     * bound last.
     */
    public CoinGoodsAdapter goodsAdapter;

    /**
     * Null until initObservers runs; PayMethodCallback and the delayed reload in showLoading read
     * it through the activity.
     */
    public BuyCoinsVM viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.act_buy_coins);

        // Order matters: initObservers binds the cached list into the RecyclerView and later
        // writes countTv, and both need the views looked up here.
        initViews();
        initObservers();
    }

    public final void initViews() {
        findViewById(R.id.buy_coins_back_btn).setOnClickListener(this);
        findViewById(R.id.buy_coins_history_btn).setOnClickListener(this);
        findViewById(R.id.buy_coins_btn).setOnClickListener(this);

        this.countTv = findViewById(R.id.buy_coins_count_tv);

        TextView tv = this.countTv;
        // Stays null when the application instance or its user data is missing, and is then passed
        // unchanged as the format argument.
        Integer coins = null;
        NxzApp app = NxzApp.Companion.getInstance();
        if (app != null) {
            UserData userData = app.getUserData();
            if (userData != null) {
                coins = userData.getCoins();
            }
        }
        tv.setText(getString(R.string.coins_now_count, coins));
    }

    public final void initObservers() {
        this.viewModel = new ViewModelProvider(this).get(BuyCoinsVM.class);

        if (this.viewModel != null) {
            LiveData<BillWeChatModel> weChatBill = this.viewModel.getWeChatBill();
            if (weChatBill != null) {
                // Fires once the view model has an order for the first payment option; the loading
                // shown by PayMethodCallback is dismissed before the bill goes to the payment
                // flow.
                weChatBill.observe(this, billWeChatModel -> {
                    dismissLoading();
                    payWithWeChat(billWeChatModel);
                });
            }
        }

        if (this.viewModel != null) {
            LiveData<BillAliPayModel> aliPayBill = this.viewModel.getAliPayBill();
            if (aliPayBill != null) {
                aliPayBill.observe(this, billAliPayModel -> {
                    dismissLoading();
                    payWithAliPay(billAliPayModel);
                });
            }
        }

        if (this.viewModel != null) {
            LiveData<UserCoinData> userCoins = this.viewModel.getUserCoins();
            if (userCoins != null) {
                // Reached after the delayed reload that follows a successful payment. A null
                // result means the balance could not be fetched, so only a toast is shown and the
                // stored user data is left untouched.
                userCoins.observe(this, userCoinData -> {
                    dismissLoading();
                    if (userCoinData != null) {
                        NxzApp app = NxzApp.Companion.getInstance();
                        UserData userData = app != null ? app.getUserData() : null;
                        if (userData != null) {
                            // The in-memory user data is updated first, so the save below persists
                            // the new coin count.
                            userData.setCoins(userCoinData.getCoins());
                        }
                        NxzApp savingApp = NxzApp.Companion.getInstance();
                        if (savingApp != null) {
                            NxzApp currentApp = NxzApp.Companion.getInstance();
                            savingApp.saveUserData(currentApp != null ? currentApp.getUserData() : null);
                        }
                        this.countTv.setText(getString(R.string.coins_now_count, userCoinData.getCoins()));
                        // Hint purchase success
                        showPaySuccessDialog();
                    } else {
                        showToast(getString(R.string.network_error));
                    }
                });
            }
        }

        if (this.viewModel != null) {
            LiveData<String> coinsList = this.viewModel.getCoinsList();
            if (coinsList != null) {
                coinsList.observe(this, json -> {
                    // Null values are ignored, which leaves the loading indicator and the cached
                    // or placeholder grid in place.
                    if (json != null) {
                        dismissLoading();
                        // The list is cached before binding, so the next launch can show it before
                        // the network reply.
                        saveCoinList(json);
                        bindCoinList(json);
                    }
                });
            }
        }

        if (this.viewModel != null) {
            LiveData<Integer> coinsStatus = this.viewModel.getCoinsStatus();
            if (coinsStatus != null) {
                coinsStatus.observe(this, errorCode -> {
                    // Only -1 is treated as an order failure; any other status value is ignored
                    // here.
                    if ((errorCode != null) && (errorCode == -1)) {
                        showToast(getString(R.string.order_failed_text));
                        dismissLoading();
                    }
                });
            }
        }

        // The cached list or the placeholders show at once, then the fresh list is requested. The
        // loading indicator covers the wait until the coinsList observer dismisses it.
        loadCachedCoinList();
        if (this.viewModel != null) {
            this.viewModel.loadCoinsList();
        }
        showDefaultLoading();
    }

    public final void loadCachedCoinList() {
        SharedPreferences prefs = getSharedPreferences("coinList", MODE_PRIVATE);
        String json = prefs.getString("coinListJsonString", "");
        // An empty default means no list has been cached yet.
        if (json == null || json.length() == 0) {
            // Two placeholder items until the real list is loaded
            ArrayList<CoinsBean> tmp = new ArrayList<>(2);
            // The same placeholder object fills both cells of the two-column grid.
            CoinsBean bean = new CoinsBean(-1, -1, "null", "-", "-", "-", new LicenseType(-1, "-", -1));
            tmp.add(bean);
            tmp.add(bean);
            RecyclerView recyclerView = findViewById(R.id.coin_list_recycle_view);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            goodsAdapter = new CoinGoodsAdapter(tmp, getResources());
            recyclerView.setAdapter(goodsAdapter);
        } else {
            bindCoinList(json);
        }
    }

    public final void saveCoinList(String json) {
        SharedPreferences prefs = getSharedPreferences("coinList", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coinListJsonString", json);
        editor.apply();
    }

    public final void bindCoinList(String json) {
        Gson gson = new Gson();
        Type coinListType = new CoinListTypeToken().getType();
        // Parses the JSON as an ArrayList of CoinsBean through the type token. Each bind creates a
        // new adapter, so any selection made in the previous one is dropped.
        ArrayList<CoinsBean> list = gson.fromJson(json, coinListType);
        RecyclerView recyclerView = findViewById(R.id.coin_list_recycle_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        goodsAdapter = new CoinGoodsAdapter(list, getResources());
        recyclerView.setAdapter(goodsAdapter);
    }

    // Reloads the coin balance a few seconds after a successful payment
    public final void showLoading() {
        showLoading(getString(R.string.coins_loading_text));
        // Example: if a payment is reported successful at time t, loadUserCoins runs at t + 3000
        // ms, and the userCoins observer then dismisses this loading text.
        getMainHandler().postDelayed(() -> {
            if (viewModel != null) {
                viewModel.loadUserCoins();
            }
        }, 3000);
    }

    public final void showPayCancelDialog() {
        View view = View.inflate(this, R.layout.dialog_cancel_pay, null);

        // Touching outside does not close the dialog, so the OK button below dismisses it.
        final BaseDialog dialog = new BaseDialog.DialogBuilder(this)
                .setContentView(view)
                .setCanceledOnTouchOutside(false)
                .build();

        TextView ok = view.findViewById(R.id.pay_cancel_ok_btn);
        ok.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    public final void showPaySuccessDialog() {
        View view = View.inflate(this, R.layout.dialog_pay_success, null);

        final BaseDialog dialog = new BaseDialog.DialogBuilder(this)
                .setContentView(view)
                .setCanceledOnTouchOutside(false)
                .build();

        TextView ok = view.findViewById(R.id.pay_success_close_btn);
        ok.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Integer id = null;
        if (v != null) id = v.getId();
        if ((id != null) && (id == R.id.buy_coins_back_btn)) {
            onBackPressed();
        } else if ((id != null) && (id == R.id.buy_coins_history_btn)) {
            openActivity(BuyHistoryActivity.class);
        } else if ((id != null) && (id == R.id.buy_coins_btn)) {
            // A goods id of -1 means no plan is selected, and that case falls through to the
            // choose-a-plan toast.
            if ((goodsAdapter != null) && (goodsAdapter.getGoodsId() != -1)) {
                if ((System.currentTimeMillis() - ClickThrottle.INSTANCE.getLastClickTime()) >= ClickThrottle.INSTANCE.getInterval()) {
                    boolean netAvailable = NetworkChecker.INSTANCE.isNetworkAvailable(BuyCoinsActivity.this);
                    if (!netAvailable) {
                        showToast(getString(R.string.network_error));
                        return;
                    }
                    EventTracker.INSTANCE.trackEvent(BuyCoinsActivity.this, "Buy", "ClickBuyButton", goodsAdapter.getProductId());
                    final PayMethodDialog dialog = new PayMethodDialog();
                    // The callback receives the dialog so it can dismiss it before starting the
                    // order.
                    PayMethodCallback callback = new PayMethodCallback(dialog, BuyCoinsActivity.this);
                    dialog.setListener(callback);
                    dialog.show(getSupportFragmentManager(), "pay");
                    ClickThrottle.INSTANCE.setLastClickTime(System.currentTimeMillis());
                }
            } else {
                showToastRes(R.string.pay_choose_plan_text);
            }
        }
    }

    public final void payWithWeChat(BillWeChatModel bill) {
        if (bill != null) {
            // The bill body goes to BillManager. On success, the balance reload is scheduled and
            // the purchase is reported with the selected goods' product id, goods id and price
            // cast to int.
            BillManager.INSTANCE.payWithWeChat(bill.getBody(), BuyCoinsActivity.this, new WeChatPayCallback() {
                @Override
                public void onSuccess() {
                    showLoading();
                    PurchaseReporter.INSTANCE.reportPurchase(goodsAdapter.getProductId(), String.valueOf(goodsAdapter.getGoodsId()), "wechat", (int)goodsAdapter.getPrice());
                    EventTracker.INSTANCE.trackEvent(BuyCoinsActivity.this, "Buy", "PurchaseSuccessful", goodsAdapter.getProductId());
                }

                @Override
                public void onNotInstalled() {
                    showToastRes(R.string.please_install_wechat);
                }

                @Override
                public void onCancel() {
                    showPayCancelDialog();
                }

                @Override
                public void onFailure(String errorMessage) {
                    showToastRes(R.string.pay_failed_text);
                }
            });
        } else {
            // A null bill gets the same choose-a-plan toast as a tap with nothing selected.
            showToastRes(R.string.pay_choose_plan_text);
        }
    }

    public final void payWithAliPay(BillAliPayModel bill) {
        if (bill != null) {
            // Works like payWithWeChat, except that this callback has no not-installed case and
            // reports the channel as alipay.
            BillManager.INSTANCE.payWithAlipay(bill.getBody(), BuyCoinsActivity.this, new PaymentCallback() {
                @Override
                public void onSuccess() {
                    showLoading();
                    PurchaseReporter.INSTANCE.reportPurchase(goodsAdapter.getProductId(), String.valueOf(goodsAdapter.getGoodsId()), "alipay", (int)goodsAdapter.getPrice());
                    EventTracker.INSTANCE.trackEvent(BuyCoinsActivity.this, "Buy", "PurchaseSuccessful", goodsAdapter.getProductId());
                }

                @Override
                public void onCancel() {
                    showPayCancelDialog();
                }

                @Override
                public void onFailure(String errorMessage) {
                    showToastRes(R.string.pay_failed_text);
                }
            });
        } else {
            showToastRes(R.string.pay_choose_plan_text);
        }
    }

    /**
     * Holds the activity explicitly. Each option dismisses the dialog, shows loading and starts an
     * order for the selected goods id; the result comes back through the matching bill observer in
     * initObservers.
     */
    private static final class PayMethodCallback implements PayMethodDialog.PayMethodListener {

        private final PayMethodDialog dialog;

        private final BuyCoinsActivity activity;

        PayMethodCallback(PayMethodDialog dialog, BuyCoinsActivity activity) {
            this.dialog = dialog;
            this.activity = activity;
        }

        @Override
        public void onFirstOption() {
            dialog.dismiss();
            activity.showDefaultLoading();
            if (activity.viewModel != null) {
                activity.viewModel.startWeChatOrder(String.valueOf(activity.goodsAdapter.getGoodsId()));
            }
        }

        @Override
        public void onSecondOption() {
            dialog.dismiss();
            activity.showDefaultLoading();
            if (activity.viewModel != null) {
                activity.viewModel.startAliPayOrder(String.valueOf(activity.goodsAdapter.getGoodsId()));
            }
        }
    }
}
