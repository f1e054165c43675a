/*
 * Shows the saved repair history as a vertical list and opens a result screen when an entry is
 * tapped. onCreate sets the layout, then initViews builds the adapter, hooks up the click
 * callback, creates the database-backed repository and view model and asks it to load the history.
 * observeViewModel then pushes each emitted list into the adapter, so it must run after initViews
 * has set both viewModel and adapter. A tap reaches openDetail, which picks the target screen and
 * its extras from the entry's operation type.
 */
package com.evvarel.photo.repair.mine.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.SaveActivity;
import com.evvarel.photo.repair.main.adapter.HistoryAdapter;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
import com.evvarel.photo.repair.main.idphoto.PhotoSaveActivity;
import com.evvarel.photo.repair.mine.vm.HistoryViewModel;
import com.evvarel.photo.repair.mine.vm.HistoryViewModelProvideFactory;
import com.dalnonia.base.component.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.EventTracker;
import unnamed.HandlerType;
import unnamed.HistoryRepository;
import kotlin.jvm.internal.Lambda;
import unnamed.PhotoTemplates;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * 类名：HistoryActivity.java
 * 功能：修复记录
 */
public final class HistoryActivity extends BaseActivity {

    public ImageButton mBack;
    public RecyclerView mRecyclerView;
    public HistoryAdapter adapter;

    public HistoryViewModel viewModel;
    public HistoryRepository repository;

    /**
     * Built when the activity is constructed, so it already exists when initViews hands it to the
     * adapter.
     */
    public final Function1<HistoryData, Unit> itemClickListener = new OnItemClickListener();

    public final class OnItemClickListener extends Lambda<Unit> implements Function1<HistoryData, Unit> {

        public OnItemClickListener() {
            // The 1 is the lambda's arity, matching the single HistoryData argument.
            super(1);
        }

        /**
         * Operation types below 100 open SaveActivity with the new and old image paths. Types of
         * 100 and above open PhotoSaveActivity, whose data is set on PhotoTemplates before the
         * screen starts.
         */
        public final void openDetail(HistoryData data) {
            Intent intent;
            EventTracker.INSTANCE.trackEvent(HistoryActivity.this, "OtherFunction", "History", "Detail");
            if (data.getOperationType() < 100) {
                intent = new Intent(HistoryActivity.this, SaveActivity.class);
                intent.putExtra("newImagePath", data.getImageUrl());
                intent.putExtra("oldImagePath", data.getOldImageUrl());
            } else {
                intent = new Intent(HistoryActivity.this, PhotoSaveActivity.class);
            }
            // Case 1 reads index 0 and cases 4 to 8 read index type minus 3. For example, type 6
            // reads thatStyle[3], so the array needs at least six entries.
            String[] thatStyle = getResources().getStringArray(R.array.style_full_title);
            switch (data.getOperationType()) {
                case 0:
                    intent.putExtra("handlertype", HandlerType.FACE_REPAIR);
                    intent.putExtra("title", getResources().getString(R.string.main_repair_text));
                    break;
                case 1:
                    intent.putExtra("handlertype", HandlerType.FACE_CARTOON);
                    intent.putExtra("title", thatStyle[0]);
                    break;
                case 2:
                    intent.putExtra("handlertype", HandlerType.PHOTO_COLOR);
                    intent.putExtra("title", getResources().getString(R.string.main_color_text));
                    break;
                case 3:
                    intent.putExtra("handlertype", HandlerType.AUTO_BEAUTY);
                    intent.putExtra("title", getResources().getString(R.string.main_beauty_text));
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    intent.putExtra("handlertype", HandlerType.FACE_CARTOON);
                    intent.putExtra("title", thatStyle[data.getOperationType() - 3]);
                    break;
                // In this branch the hundreds range picks the spec list and the remainder is the
                // index. For example, 305 selects getExamSpecs().get(5), and every type of 500 or
                // more reads getVisaSpecs(). The remainder must be within that list's size.
                default:
                    if (data.getOperationType() < 200) {
                        PhotoTemplates.INSTANCE.setSelectedSpec(PhotoTemplates.INSTANCE.getOneInchSpecs().get(data.getOperationType() - 100));
                    } else if (data.getOperationType() < 300) {
                        PhotoTemplates.INSTANCE.setSelectedSpec(PhotoTemplates.INSTANCE.getSmallOneInchSpecs().get(data.getOperationType() - 200));
                    } else if (data.getOperationType() < 400) {
                        PhotoTemplates.INSTANCE.setSelectedSpec(PhotoTemplates.INSTANCE.getExamSpecs().get(data.getOperationType() - 300));
                    } else if (data.getOperationType() < 500) {
                        PhotoTemplates.INSTANCE.setSelectedSpec(PhotoTemplates.INSTANCE.getCertificateSpecs().get(data.getOperationType() - 400));
                    } else {
                        PhotoTemplates.INSTANCE.setSelectedSpec(PhotoTemplates.INSTANCE.getVisaSpecs().get(data.getOperationType() - 500));
                    }
                    // If the stored image file is gone, the icon_photo_lost mipmap is shown in its
                    // place.
                    if (!new File(data.getImageUrl()).exists()){
                        PhotoTemplates.INSTANCE.setCropBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_photo_lost));
                    }else {
                        PhotoTemplates.INSTANCE.setCropBitmap(BitmapFactory.decodeFile(data.getImageUrl()));
                    }
                    // The preview gets the same fallback check. Each decodeFile call yields its
                    // own bitmap, so the crop and preview bitmaps are separate objects.
                    if (!new File(data.getImageUrl()).exists()){
                        PhotoTemplates.INSTANCE.setPreviewBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_photo_lost));
                    }else {
                        PhotoTemplates.INSTANCE.setPreviewBitmap(BitmapFactory.decodeFile(data.getImageUrl()));
                    }
                    break;
            }
            // These two extras are added on every path, including both activity targets.
            intent.putExtra("isHistory", true);
            intent.putExtra("needsave", false);
            startActivity(intent);
        }

        @Override
        public Unit invoke(HistoryData data) {
            openDetail(data);
            return Unit.INSTANCE;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.act_buy_history);
        // The open event is tracked on every onCreate, including recreation after a configuration
        // change.
        EventTracker.INSTANCE.trackEvent(this, "OtherFunction", "History", "Open");
        // initViews must come first, because observeViewModel dereferences viewModel and adapter,
        // which are only assigned there.
        initViews();
        observeViewModel();
    }

    public final void observeViewModel() {
        // The observer is tied to this activity's lifecycle, and each emitted list replaces the
        // adapter's contents.
        viewModel.getHistoryListData().observe(this, list -> adapter.setList(list));
    }

    public final void initViews() {
        mBack = findViewById(R.id.history_back_btn);
        mBack.setOnClickListener(v -> goBack());
        mRecyclerView = findViewById(R.id.history_list);
        // The adapter starts with an empty list until the view model emits. The inflated empty
        // view is passed in for the case of no entries.
        adapter = new HistoryAdapter(new ArrayList<>());
        adapter.setEmptyView(View.inflate(this, R.layout.view_repair_history_empty, null));
        adapter.setItemClickCallback(itemClickListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RepairDataBase database = RepairDataBase.Companion.getDatabase(this);
        repository = new HistoryRepository(database);
        HistoryViewModelProvideFactory factory = new HistoryViewModelProvideFactory(repository);
        // ViewModelProvider keeps one HistoryViewModel per activity scope, and it only uses the
        // factory with the repository when none exists yet.
        this.viewModel = new ViewModelProvider(this, factory).get(HistoryViewModel.class);
        // Asks the view model to load the history; the results arrive through the LiveData
        // observed in observeViewModel.
        this.viewModel.getHistoryList();
    }

    private void goBack() {
        // The back button behaves the same as the system back action.
        onBackPressed();
    }
}
