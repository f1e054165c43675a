/*
 * Shows the user's past orders in a vertical list. The list starts with an empty adapter, and the
 * orders LiveData fills it once the view model has loaded them.
 */
package com.evvarel.photo.repair.mine.ui;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.adapter.BuyHistoryAdapter;
import com.evvarel.photo.repair.mine.vm.BuyHistoryVM;
import com.dalnonia.base.component.BaseActivity;

import java.util.ArrayList;

public final class BuyHistoryActivity extends BaseActivity {

    public BuyHistoryAdapter historyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.activity_pay_history);

        // initViews must run first, because the orders observer only updates historyAdapter when
        // it exists.
        initViews();
        observeHistory();
    }

    public final void observeHistory() {
        BuyHistoryVM viewModel = new ViewModelProvider(this).get(BuyHistoryVM.class);
        viewModel.getOrders().observe(this, billInfos -> {
            dismissLoading();
            if (historyAdapter != null) {
                View empty = View.inflate(BuyHistoryActivity.this, R.layout.view_history_empty, null);
                // The empty view is set on every emission, before the list, so an empty result
                // shows the empty layout.
                historyAdapter.setEmptyView(empty);
            }
            if (historyAdapter != null) {
                historyAdapter.setList(billInfos);
            }
        });
        // Loading is shown before loadOrders is called, so the observer's dismissLoading closes
        // the indicator shown here.
        showDefaultLoading();
        viewModel.loadOrders();
    }

    public final void initViews() {
        findViewById(R.id.buy_history_back_btn).setOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.buy_history_list);
        LinearLayoutManager lm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        historyAdapter = new BuyHistoryAdapter(new ArrayList<>());
        recyclerView.setAdapter(historyAdapter);
    }
}
