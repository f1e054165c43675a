/*
 * Shows the locally stored repair history as a vertical list and opens a result screen for a
 * tapped entry. onCreate calls initViews, which builds the adapter, a repository over the app
 * database, the view model made through its factory, and then asks for the list. observeHistory
 * runs afterwards and pushes each list the view model publishes into the adapter. That order is
 * required, because observeHistory reads the viewModel and adapter fields that initViews assigns.
 */
package com.evvarel.photo.repair;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvarel.photo.repair.main.adapter.HistoryAdapter;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
import com.evvarel.photo.repair.mine.vm.HistoryViewModel;
import com.evvarel.photo.repair.mine.vm.HistoryViewModelProvideFactory;
import com.dalnonia.base.component.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventTracker;
import kotlin.jvm.functions.Function1;
import unnamed.HandlerType;
import unnamed.HistoryRepository;
import kotlin.Unit;

public final class HistoryActivity extends BaseActivity {
    private ImageButton mBack;
    private RecyclerView mRecyclerView;
    private HistoryViewModel viewModel;
    private HistoryAdapter adapter;
    private HistoryRepository historyRepository;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.act_buy_history);
        EventTracker.INSTANCE.trackEvent(this,"OtherFunction", "History", "Open");
        initViews();
        observeHistory();
    }

    private void observeHistory() {
        // The observer is bound to this activity's lifecycle, so LiveData delivers the latest list
        // whenever the screen is active and stops after it is destroyed; a list loaded before this
        // call is still delivered when observation starts.
        viewModel.getHistoryListData().observe(this, new Observer<List<HistoryData>>() {
            @Override
            public void onChanged(List<HistoryData> history) {
                adapter.setList(history);
            }
        });
    }

    private void initViews() {
        mBack = findViewById(R.id.history_back_btn);
        mBack.setOnClickListener(v -> onBackPressed());
        mRecyclerView = findViewById(R.id.history_list);
        // Starts empty, so the empty view shows until the first list arrives.
        adapter = new HistoryAdapter(new ArrayList<HistoryData>());
        View emptyView = View.inflate(HistoryActivity.this, R.layout.view_repair_history_empty, null);
        adapter.setEmptyView(emptyView);
        adapter.setItemClickCallback(itemClickListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(HistoryActivity.this, LinearLayoutManager.VERTICAL, false));
        historyRepository = new HistoryRepository(RepairDataBase.Companion.getDatabase(this));
        HistoryViewModelProvideFactory viewModelFactory = new HistoryViewModelProvideFactory(historyRepository);
        viewModel = new ViewModelProvider(HistoryActivity.this, viewModelFactory).get(HistoryViewModel.class);
        // The loaded list is not returned here; it reaches the screen only through the LiveData
        // observed in observeHistory.
        viewModel.getHistoryList();
    }

    /**
     * The adapter takes a Kotlin function type, so the callback must return Unit.INSTANCE.
     */
    private final Function1<HistoryData, Unit> itemClickListener = new Function1<HistoryData, Unit>() {
        @Override
        public Unit invoke(HistoryData item) {
            openDetail(item);
            return Unit.INSTANCE;
        }

        public void openDetail(HistoryData item) {
            EventTracker.INSTANCE.trackEvent(HistoryActivity.this, "OtherFunction", "History", "Detail");
            Intent intent = new Intent(HistoryActivity.this, SaveActivity.class);
            // Both image paths go to SaveActivity as extras; isHistory true and needsave false are
            // set for every entry.
            intent.putExtra("newImagePath", item.getImageUrl());
            intent.putExtra("oldImagePath", item.getOldImageUrl());
            intent.putExtra("isHistory", true);
            // the stored operation type selects the handler SaveActivity shows
            switch (item.getOperationType()) {
                case 0:
                    intent.putExtra("handlertype", HandlerType.FACE_REPAIR);
                    break;
                case 1:
                    intent.putExtra("handlertype", HandlerType.FACE_CARTOON);
                    break;
                case 2:
                    intent.putExtra("handlertype", HandlerType.PHOTO_COLOR);
                    break;
                // Any operation type other than 0, 1 or 2 sends no handlertype extra at all.
                default:
                    break;
            }
            intent.putExtra("needsave", false);
            HistoryActivity.this.startActivity(intent);
        }
    };

}
