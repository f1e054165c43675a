/*
 * Shows before-and-after style samples and lets the user pick a gallery photo, which is passed to
 * CartoonUploadActivity with the selected style tab. Thirteen samples in a horizontal list and six
 * style tabs are kept in step: a tab maps to the first sample of its style, a sample maps to its
 * style's tab, and the shared selecting flag stops the two handlers from redoing each other's
 * work. The repair button is throttled through ClickThrottle. With storage permission it opens the
 * picker; otherwise a dialog requests permission, and a grant under request code 565 opens the
 * picker.
 */
package com.evvarel.photo.repair.main.cartoon

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.main.adapter.DemoShowAdapter
import com.dalnonia.base.component.BaseActivity
import com.dalnonia.base.dialog.BaseDialog
import unnamed.ClickThrottle
import unnamed.DemoItem
import com.blankj.utilcode.util.SizeUtils
import unnamed.EventTracker
import unnamed.ImageCompareView
import unnamed.PermissionHelper
import unnamed.ToastUtil
import unnamed.UriPathResolver

class CartoonActivity : BaseActivity(), DemoShowAdapter.OnItemClickListener {
    private lateinit var backButton: ImageButton
    private lateinit var compareView: ImageCompareView
    private lateinit var titleView: TextView
    private lateinit var sampleList: RecyclerView
    private lateinit var repairButton: TextView
    private lateinit var scrollView: NestedScrollView
    private lateinit var tabLayout: TabLayout
    private lateinit var rightArrow: ImageView

    // Set while a selection is in progress so the tab and sample callbacks don't re-trigger each other
    var selecting: Boolean = false

    /**
     * Registered as a property initializer so it exists before the activity starts. Only RESULT_OK
     * with a non-null data URI continues. If UriPathResolver returns null, the result is dropped
     * with no message.
     */
    private val pickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data?.data != null) {
            val uri = result.data?.data!!
            val imagePath = UriPathResolver.resolve(uri, contentResolver) ?: return@registerForActivityResult
            val intent = Intent(this, CartoonUploadActivity::class.java)
            intent.putExtra("imgpath", imagePath)
            // This is the tab position (0 to 5), not the sample index, read when the result
            // arrives.
            intent.putExtra("selectedIndex", tabLayout.selectedTabPosition)
            startActivity(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar(true)
        setContentView(R.layout.act_cartoon)
        // Must run before setupViews, since every view field is lateinit and reading one unbound
        // would throw.
        bindViews()
        setupViews()
    }

    private fun bindViews() {
        backButton = findViewById(R.id.cartoon_back_btn)
        compareView = findViewById(R.id.compare_view)
        titleView = findViewById(R.id.cartoon_activity_title)
        sampleList = findViewById(R.id.cartoon_test_show_recview)
        repairButton = findViewById(R.id.cartoon_btn)
        scrollView = findViewById(R.id.cartoon_scroll_view)
        tabLayout = findViewById(R.id.style_tab_layout)
        rightArrow = findViewById(R.id.style_sample_right_arrow)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        sampleList.layoutManager = layoutManager
        // Gives every item except the first a 15dp left gap, so the row starts flush. For example,
        // at density 3.0 that is 45 px, with any fraction truncated by toInt.
        sampleList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            var dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics).toInt()

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = 0
                } else {
                    outRect.left = dp
                }
            }
        })
        // Sums horizontal scroll deltas so the right arrow is shown only when the list rests at
        // its start. For example, +300 then -300 returns the sum to 0 and shows the arrow again
        // once scrolling goes idle.
        val listener = object : RecyclerView.OnScrollListener() {
            var scrolledOffset = 0
            var resetPending = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Set by selecting tab 0, whose smooth scroll goes to position 0. The sum is
                    // then forced to 0 when that scroll settles, rather than relying on the deltas
                    // adding back to zero exactly.
                    if (resetPending) {
                        scrolledOffset = 0
                        resetPending = false
                    }
                    if (scrolledOffset == 0) {
                        rightArrow.visibility = View.VISIBLE
                    } else {
                        rightArrow.visibility = View.INVISIBLE
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrolledOffset += dx
            }
        }
        sampleList.addOnScrollListener(listener)
        // Created empty and filled with the 13 demo items. Their order is the index space shared
        // by showSample, the tab map and onItemClick.
        val adapter = DemoShowAdapter(ArrayList())
        adapter.setOnItemClickListener(this)
        sampleList.adapter = adapter
        adapter.setList(getDemoItems())

        backButton.setOnClickListener{ v ->
            onBackClick(v)
        }
        repairButton.setOnClickListener{ v ->
            onRepairClick(v)
        }

        titleView.text = resources.getString(R.string.main_cartoon_text)
        // TabLayout selects the first added tab by itself. Because the listener is attached only
        // after the tabs are added, that selection fires nothing, so sample 0 is shown here
        // directly.
        showSample(0)

        val tabTitles = ArrayList<String>(6)
        tabTitles.add(getString(R.string.change_style_tab0))
        tabTitles.add(getString(R.string.change_style_tab1))
        tabTitles.add(getString(R.string.change_style_tab2))
        tabTitles.add(getString(R.string.change_style_tab3))
        tabTitles.add(getString(R.string.change_style_tab4))
        tabTitles.add(getString(R.string.change_style_tab5))
        // Insertion order fixes the tab positions 0 to 5 that both the onTabSelected and
        // onRepairClick mappings depend on.
        for (element in tabTitles) {
            val tab = tabLayout.newTab()
            val view = View.inflate(this, R.layout.style_tab_layout_item, null)
            val titleViewTab = view.findViewById<TextView>(R.id.style_tab_layout_text)
            titleViewTab.text = element
            tab.customView = view
            tabLayout.addTab(tab)
        }
        tabLayout.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab?) {
                // first sample position of the selected style
                val index: Int = when (tab!!.position) {
                    0 ->
                        0
                    1 ->
                        3
                    2 ->
                        5
                    3 ->
                        7
                    4 ->
                        9
                    5 ->
                        11
                    else ->
                        0
                }
                // False when the user taps a tab directly, so the sample is shown, highlighted and
                // scrolled to. When onItemClick triggers the selection, selecting is already true,
                // so the clicked sample is kept instead of being replaced by the style's first
                // one.
                if (!selecting) {
                    showSample(index)
                    val itemAdapter: DemoShowAdapter = sampleList.adapter as DemoShowAdapter
                    itemAdapter.selectPosition(index)
                    sampleList.smoothScrollToPosition(index)
                    selecting = true
                }
                // Updated on every selection, including ones triggered from onItemClick, because
                // the scroll to position 0 for tab 0 needs the offset reset.
                listener.resetPending = index == 0
                // Cleared whatever the path, so the next user action is handled normally.
                selecting = false
            }

            override fun onTabUnselected(tab: Tab?) {
            }

            override fun onTabReselected(tab: Tab?) {
            }
        })
    }

    fun onBackClick(view: View?) {
        finish()
    }

    fun onRepairClick(view: View?) {
        // The click time is shared through ClickThrottle and updated only when a click gets
        // through. Taps within ClickThrottle.interval of the last accepted one are ignored.
        if (System.currentTimeMillis() - ClickThrottle.lastClickTime >= ClickThrottle.interval) {
            // Maps the tab position to an event label. Position 5, and anything else, yields
            // "FaceSketch".
            val enter: String = when (tabLayout.selectedTabPosition) {
                0 ->
                    "FaceCartoon"
                1 ->
                    "Face3D"
                2 ->
                    "HandDrawn"
                3 ->
                    "PencilStyle"
                4 ->
                    "FaceArt"
                else ->
                    "FaceSketch"
            }
            // Logged before the permission check, so the tap is recorded even if the user then
            // cancels the dialog.
            EventTracker.trackEvent(this, "MainFunction", enter, "AddPhoto")
            val isGrantedPermission = PermissionHelper.hasStoragePermissions(this)
            if (isGrantedPermission) {
                openGallery()
            } else {
                showPhotoDialog()
            }
            // Stamped only after the picker or dialog has been launched, so the throttle window
            // counts from the end of an accepted click.
            ClickThrottle.lastClickTime = System.currentTimeMillis()
        }
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        pickLauncher.launch(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are ignored. An empty grantResults, as when the request is
        // interrupted, does nothing.
        if (requestCode == 565) {
            if (grantResults.isNotEmpty()) {
                val deniedPermission = ArrayList<String>()
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermission.add(permissions[i])
                    }
                }

                // The picker opens only if every requested permission was granted. One denial
                // shows the settings hint instead.
                if (deniedPermission.isEmpty()) {
                    openGallery()
                } else {
                    val toast = resources.getString(R.string.storage_permission_setting_tips)
                    ToastUtil.show(this, toast)
                }
            }
        }
    }

    /**
     * Maps a sample index from 0 to 12 to a pair of mipmaps. Any other index falls back to the
     * pair for sample 0. The first argument to setImages gets the *_handle_* image and the second
     * gets the *_original_* image.
     */
    private fun showSample(index: Int) {
        var originResId: Int
        var beautyResId: Int
        when (index) {
            0 -> {
                originResId = R.mipmap.cartoon_handle_demo_1
                beautyResId = R.mipmap.cartoon_orignal_demo_1
            }

            1 -> {
                originResId = R.mipmap.cartoon_handle_demo_2
                beautyResId = R.mipmap.cartoon_orignal_demo_2
            }

            2 -> {
                originResId = R.mipmap.cartoon_handle_demo_3
                beautyResId = R.mipmap.cartoon_orignal_demo_3
            }

            3 -> {
                originResId = R.mipmap.style_3d_handle_demo_1
                beautyResId = R.mipmap.style_3d_original_demo_1
            }

            4 -> {
                originResId = R.mipmap.style_3d_handle_demo_2
                beautyResId = R.mipmap.style_3d_original_demo_2
            }

            5 -> {
                originResId = R.mipmap.style_handdrawn_handle_demo_1
                beautyResId = R.mipmap.style_handdrawn_original_demo_1
            }

            6 -> {
                originResId = R.mipmap.style_handdrawn_handle_demo_2
                beautyResId = R.mipmap.style_handdrawn_original_demo_2
            }

            7 -> {
                originResId = R.mipmap.style_pencil_handle_demo_1
                beautyResId = R.mipmap.style_pencil_original_demo_1
            }

            8 -> {
                originResId = R.mipmap.style_pencil_handle_demo_2
                beautyResId = R.mipmap.style_pencil_original_demo_2
            }

            9 -> {
                originResId = R.mipmap.style_artistic_handle_demo_1
                beautyResId = R.mipmap.style_artistic_original_demo_1
            }

            10 -> {
                originResId = R.mipmap.style_artistic_handle_demo_2
                beautyResId = R.mipmap.style_artistic_original_demo_2
            }

            11 -> {
                originResId = R.mipmap.style_sketch_handle_demo_1
                beautyResId = R.mipmap.style_sketch_original_demo_1
            }

            12 -> {
                originResId = R.mipmap.style_sketch_handle_demo_2
                beautyResId = R.mipmap.style_sketch_original_demo_2
            }

            else -> {
                originResId = R.mipmap.cartoon_handle_demo_1
                beautyResId = R.mipmap.cartoon_orignal_demo_1
            }
        }

        // Both images are decoded at full size, then scaled to 320x240 dp in pixels, which is
        // 960x720 at density 3.0. This forces a 4:3 shape whatever the source ratio. Passing false
        // turns off filtering during scaling.
        var beauty = BitmapFactory.decodeResource(resources, beautyResId)
        beauty =
            Bitmap.createScaledBitmap(
                beauty, SizeUtils.dp2px(320f),
                SizeUtils.dp2px(240f), false
            )

        var origin = BitmapFactory.decodeResource(
            resources, originResId
        )
        origin =
            Bitmap.createScaledBitmap(
                origin, SizeUtils.dp2px(320f),
                SizeUtils.dp2px(240f), false
            )

        compareView.setImages(origin, beauty, true)
    }

    /**
     * Cancel only dismisses the dialog, leaving the picker closed. Confirm dismisses it and
     * requests permission, and the outcome arrives in onRequestPermissionsResult.
     */
    private fun showPhotoDialog() {
        val contentView = View.inflate(this, R.layout.dialog_storage_permission, null)
        val dialog = BaseDialog.DialogBuilder(this)
            .setContentView(contentView)
            .build()
        val cancelBtn = contentView.findViewById<TextView>(R.id.btn_cancel)
        cancelBtn.setOnClickListener { view ->
            onDialogCancel(dialog, view)
        }
        val confirmBtn = contentView.findViewById<TextView>(R.id.btn_ok)
        confirmBtn.setOnClickListener { view ->
            onDialogConfirm(dialog, view)
        }
        dialog.show()
    }

    private fun onDialogCancel(dialog: BaseDialog, view: View) {
        dialog.dismiss()
    }

    private fun onDialogConfirm(dialog: BaseDialog, view: View) {
        dialog.dismiss()
        PermissionHelper.requestStoragePermissions(this)
    }

    /**
     * Shows the clicked sample and sets selecting, so the tab selection below skips its own
     * showSample, highlight and scroll. For example, position 6 selects tab 2, and onTabSelected
     * computes 5 but leaves sample 6 on screen. If the tab is already selected, select() fires
     * only the empty onTabReselected.
     */
    override fun onItemClick(position: Int) {
        if (!selecting) {
            showSample(position)
            selecting = true
        }
        // tab of the style the clicked sample belongs to
        val index = when (position) {
            3, 4 ->
                1
            5, 6 ->
                2
            7, 8 ->
                3
            9, 10 ->
                4
            11, 12 ->
                5
            else ->
                0
        }
        val tab = tabLayout.getTabAt(index)
        tab?.select()
        selecting = false
    }

    /**
     * Thirteen entries in the same order as the showSample cases. Only the first carries true, in
     * line with sample 0 being the one shown at start.
     */
    private fun getDemoItems(): List<DemoItem> {
        val demoItems = ArrayList<DemoItem>()
        demoItems.add(DemoItem(R.mipmap.cartoon_orignal_demo_1, true))
        demoItems.add(DemoItem(R.mipmap.cartoon_orignal_demo_2, false))
        demoItems.add(DemoItem(R.mipmap.cartoon_orignal_demo_3, false))
        demoItems.add(DemoItem(R.mipmap.style_3d_original_demo_1, false))
        demoItems.add(DemoItem(R.mipmap.style_3d_original_demo_2, false))
        demoItems.add(DemoItem(R.mipmap.style_handdrawn_original_demo_1, false))
        demoItems.add(DemoItem(R.mipmap.style_handdrawn_original_demo_2, false))
        demoItems.add(DemoItem(R.mipmap.style_pencil_original_demo_1, false))
        demoItems.add(DemoItem(R.mipmap.style_pencil_original_demo_2, false))
        demoItems.add(DemoItem(R.mipmap.style_artistic_original_demo_1, false))
        demoItems.add(DemoItem(R.mipmap.style_artistic_original_demo_2, false))
        demoItems.add(DemoItem(R.mipmap.style_sketch_original_demo_1, false))
        demoItems.add(DemoItem(R.mipmap.style_sketch_original_demo_2, false))
        return demoItems
    }
}
