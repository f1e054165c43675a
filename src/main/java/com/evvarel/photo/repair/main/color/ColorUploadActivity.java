/*
 * Runs the photo colorization screen: it shows the image chosen for repair, lets the user pick
 * another, and on confirm starts an upload through ColorUploadVM. onCreate binds the views, then
 * initViews creates the view model and the out-of-coins dialog, then observeViewModel subscribes
 * to its LiveData, and only then is the loading dialog created. Status codes posted by the view
 * model drive the loading dialog text and analytics events. When a result URL arrives, coins are
 * consumed and the result bitmap is downloaded and saved as a PNG. A history entry is then
 * recorded and SaveActivity opens with the old and new paths. mImagePath and startTime are shared
 * between the click handlers, the picker callback and the observers.
 */
package com.evvarel.photo.repair.main.color;

import com.blankj.utilcode.util.ImageUtils;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.SaveActivity;
import com.evvarel.photo.repair.main.color.vm.ColorUploadVM;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
import com.evvarel.photo.repair.main.widget.BubbleTextView;
import com.evvarel.photo.repair.main.widget.LoadingDialog;
import com.evvarel.photo.repair.main.widget.TipsDilog;
import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.ui.BuyCoinsActivity;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.evvarel.photo.repair.mine.vm.HistoryViewModel;
import com.evvarel.photo.repair.mine.vm.HistoryViewModelProvideFactory;
import com.dalnonia.base.component.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.ClickThrottle;
import unnamed.EventTracker;
import unnamed.HandlerType;
import unnamed.HistoryRepository;
import unnamed.PermissionHelper;
import unnamed.StorageDirs;
import unnamed.ToastUtil;
import com.bumptech.glide.request.transition.Transition;
import unnamed.UriPathResolver;

public final class ColorUploadActivity extends BaseActivity implements LoadingDialog.CancelListener {
    public ImageButton mBack;
    public TextView mUploadTitle;
    public TextView mReselectBtn;
    public ImageView mShowImag;
    public TextView mComfirmBtn;
    public TextView mUseState;
    public LoadingDialog loadingDialog;
    /**
     * Starts as the "imgpath" intent extra and is replaced by the resolved path of any image
     * picked later; it is passed to the upload, the history entry and SaveActivity.
     */
    public String mImagePath;
    public ColorUploadVM mUploadViewModel;
    public TipsDilog coninsTips;
    /**
     * Set when status 0 (upload start) arrives; statuses 7 and 9 subtract it to report elapsed
     * seconds.
     */
    public long startTime;
    public final ActivityResultLauncher<Intent> pickLauncher;
    
    public ColorUploadActivity() {
        super();
        final ColorUploadActivity context = this;
        // Registered in the constructor because AndroidX requires result launchers to be
        // registered before the activity reaches STARTED; calling this later in a click handler
        // would throw.
        final ActivityResultLauncher<Intent> pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK&&result.getData()!=null&&result.getData().getData()!=null) {
            	Glide.with(context).load(result.getData().getData()).into(mShowImag);
            	 mImagePath =  UriPathResolver.INSTANCE.resolve(result.getData().getData(), getContentResolver());
            	 // The resolver may return null; an empty string is stored instead so later uses
            	 // such as putExtra and the upload call get a non-null value.
            	 if(mImagePath==null)mImagePath="";
            }
        });
        this.pickLauncher = pickLauncher;
	}
    public final void observeViewModel() {
        final ColorUploadVM viewModel = this.mUploadViewModel;
        final ColorUploadActivity context=this;
		viewModel.getResultUrl().observe(this,new Observer<String>(){
        	@Override
        	public void onChanged(String t){
        		// Once a result URL exists the cancel button is hidden, so the user cannot cancel
        		// during the coin charge and download that follow.
        		loadingDialog.hideCancelButton();
        		mUploadViewModel.consumeCoins();
        		loadImageForRepair(t);
        	}
        });
		
		viewModel.getMessageText().observe(this,error -> this.runOnUiThread(() -> {
            loadingDialog.dismiss();
            showToast(error);
        }));
		viewModel.getProgress().observe(this, status -> this.runOnUiThread(() ->{
            loadingDialog.setMessage(getResources().getString(R.string.uploading));
        }));
		// Status codes posted by the view model while uploading, repairing and downloading
		viewModel.getStatusCode().observe(this, status -> this.runOnUiThread(() ->{
            // Observers can receive null, which is ignored rather than unboxed into the switch,
            // where it would throw.
            if(status==null)return;
            switch(status){
            case 0:
                loadingDialog.setMessage(getResources().getString(R.string.start_upload));
                startTime=System.currentTimeMillis();
                break;
            case 2:
                loadingDialog.setMessage(getResources().getString(R.string.ok_upload));
                break;
            case 1:
                // Failure codes dismiss the dialog before changing its message, so the new text is
                // set on a dialog that is no longer visible.
                loadingDialog.dismiss();
                loadingDialog.setMessage(getResources().getString(R.string.fail_upload));
                break;
            case 3:
                loadingDialog.setMessage(getResources().getString(R.string.start_repair));
                break;
            case 5:
                loadingDialog.setMessage(getResources().getString(R.string.ok_repair));
                break;
            case 4:
                loadingDialog.dismiss();
                loadingDialog.setMessage(getResources().getString(R.string.fail_repair));
                showToast(getResources().getString(R.string.noface));
                break;
            case 6:
                loadingDialog.setMessage(getResources().getString(R.string.downding));
                EventTracker.INSTANCE.trackEvent(context,"MainFunction","AddColor","Success");
                break;
            case 7:
                loadingDialog.dismiss();
                loadingDialog.setMessage(getResources().getString(R.string.down_done));
                // Whole seconds by integer division, e.g. 12500 ms elapsed gives 12.
                long processTime=(System.currentTimeMillis()-startTime)/1000;
                EventTracker.INSTANCE.trackEvent(context,"ProcessingTime","AddColor",processTime);
                break;
            case 8:
                loadingDialog.dismiss();
                // Relies on coninsTips having been built in initViews, which onCreate runs before
                // observeViewModel.
                coninsTips.show(this.getSupportFragmentManager(),"coninstips");
                EventTracker.INSTANCE.trackEvent(context,"MainFunction","AddColor","NoCoin");
                break;
            case 9:
                loadingDialog.dismiss();
                showToast(getResources().getString(R.string.use_have_cancel));
                long processTime2=(System.currentTimeMillis()-startTime)/1000;
                EventTracker.INSTANCE.trackEvent(context,"MainFunction","AddColor","Cancel");
                EventTracker.INSTANCE.trackEvent(context,"ProcessingTime","CancelAddColor",processTime2);
                break;
            }
        }));
		viewModel.getErrorCode().observe(this, t -> {
              // Only the value 401 opens the login screen; this activity stays on the back stack
              // underneath.
              if(t!=null&&t==401){
                  startActivity(new Intent(context,LoginActivity.class));
             }
        });
		viewModel.getCoinData().observe(this, data -> this.runOnUiThread(() -> {
            mUseState.setText(String.valueOf(data.getCoins()));
         }));
		viewModel.getDialogFlag().observe(this, t -> {
              // The check unboxes the value, so the view model is expected to post true or false,
              // never null.
              if(t){
                loadingDialog.dismiss();
        	    ToastUtil.INSTANCE.show(context,getResources().getString(R.string.storage_permission_setting_tips));
            }
        });
    }
    
    public final void loadImageForRepair( String newimage) {
        // Status 6 switches the dialog to the downloading message and logs the success event
        // before the download begins.
        this.mUploadViewModel.getStatusCode().postValue(6);
		
        SimpleTarget<Bitmap> target;
        final ColorUploadActivity context=this;
        target=new SimpleTarget<Bitmap>(){
		@Override
		public void onResourceReady(	Bitmap resource, Transition<? super Bitmap> transition){
		// Status 7 dismisses the dialog and logs the processing time as soon as the bitmap is
		// ready, before it is written to disk.
		mUploadViewModel.getStatusCode().postValue(7);
				  // The millisecond timestamp in the name gives each saved result its own file in
				  // the image directory.
				  String filepath=StorageDirs.INSTANCE.getImageDir() + "/nxzImg_" + System.currentTimeMillis() + ".PNG";
				ImageUtils.save( resource , filepath, Bitmap.CompressFormat.PNG, 100);
				context.runOnUiThread (()->{
				// The argument order stores the new file first and the original image second,
				// matching saveHistory's parameters.
				saveHistory(filepath,mImagePath );
				Intent save=new Intent(context,SaveActivity.class);
				save.putExtra("oldImagePath",mImagePath);
				save.putExtra("newImagePath",filepath);
				save.putExtra("handlertype",HandlerType.PHOTO_COLOR);
				save.putExtra("title",getResources().getString(R.string.main_color_text));
				startActivity(save);
				// Finishing here means leaving SaveActivity does not return to this upload screen.
				finish();});
	
	}
	
};
Glide.with(context).asBitmap().load(newimage).into(target);
	}
	
    public final void initViews() {
        final ColorUploadActivity context=this;
        this.mUploadViewModel = new ViewModelProvider(this).get(ColorUploadVM.class);

        this.mBack.setOnClickListener((clickedView) -> {
            finish();
        });
        this.mReselectBtn.setOnClickListener((clickedView) -> {
            // When the helper returns false, nothing is picked here; onRequestPermissionsResult
            // calls pickImage only if every requested permission is granted.
            if (PermissionHelper.INSTANCE.requestStoragePermissions(context)) {
                pickImage();
            }
        });
        this.mUseState.setOnClickListener((clickedView) -> {
        	this.openActivity(BuyCoinsActivity.class);
        	EventTracker.INSTANCE.trackEvent(this,"Buy","Page","SurplusCoin");
        	
        });
        this.mComfirmBtn.setOnClickListener((clickedView) -> {
            ClickThrottle throttle = ClickThrottle.INSTANCE;
            // Clicks within the throttle interval since the last accepted click are ignored. The
            // timestamp is updated only after an upload starts, so rejected clicks do not extend
            // the window.
            if (System.currentTimeMillis() - throttle.getLastClickTime() < throttle.getInterval()) return;
            	else  EventTracker.INSTANCE.trackEvent(context,"MainFunction","AddColor","Start");          	
            this.loadingDialog.show(this.getSupportFragmentManager(), "loading");
            this.mUploadViewModel.uploadImage(mImagePath,this);
            throttle.setLastClickTime(System.currentTimeMillis());
        });
        // String.valueOf turns a missing extra into the text "null" instead of a null reference.
        this.mImagePath = String.valueOf(this.getIntent().getStringExtra("imgpath"));
        Glide.with(this).load(this.mImagePath).into(this.mShowImag);
        EventTracker.INSTANCE.trackEvent(this,"MainFunction","AddColor","LoadPhoto");
        this.mUploadTitle.setText(this.getResources().getString(R.string.main_color_text));
 
          BubbleTextView coinBubble=findViewById(R.id.color_upload_use_gold_text);
          // The same 60 is used in the bubble text and in the out-of-coins message below.
          coinBubble.setMText(getString(R.string.upload_use_gold_text,String.valueOf(60)));
          String title=getResources().getString(R.string.no_coins_title);
          UserData user=NxzApp.Companion.getInstance().getUserData();
          // Built once here, so the coin count in the dialog is a snapshot taken when the screen
          // opens. requireNonNull throws if a user exists but has null coins.
          String message=String.format(getResources().getString(R.string.no_coins_text,60,user==null?0:Objects.requireNonNull(user.getCoins())));
          String buyBtn=getResources().getString(R.string.pay_coins_btn);
          String cancelBtn=getResources().getString(R.string.cancel);
          
          TipsDilog.OkCallback okCallback=new TipsDilog.OkCallback(){
           @Override
           public void onOk(  ){
           		coninsTips.dismiss();
           		openActivity(BuyCoinsActivity.class);
                EventTracker.INSTANCE.trackEvent(ColorUploadActivity.this,"Buy","Page","NoCoinBuy");
           }
		};
		coninsTips=new TipsDilog(R.mipmap.tips_fail,title, message, buyBtn, cancelBtn ,okCallback);
		
    }
    
    public final void saveHistory(String newImage,String oldImage){
    	RepairDataBase database=RepairDataBase.Companion.getDatabase (this);
		HistoryRepository repository=new HistoryRepository(database);
		HistoryViewModelProvideFactory factory=new HistoryViewModelProvideFactory(repository);
		// Scoped to this activity, so repeated calls return the same HistoryViewModel instance
		// rather than creating a new one.
		HistoryViewModel historyViewModel=new ViewModelProvider(this, factory).get(HistoryViewModel.class);
       
       NxzApp app=NxzApp.Companion.getInstance();
       // No history is written unless both the app instance and its user data are present.
       // requireNonNull then throws if that user has a null phone.
       if(app!=null){
           UserData data=app.getUserData();
           if(data!=null){
               String phone=Objects.requireNonNull(data.getPhone());
               HistoryData historyData=new HistoryData(0, phone, newImage, oldImage, 2, System.currentTimeMillis());
               historyViewModel.addHistory(historyData);
           }
       }
    	
    }
    
     public final void pickImage() {
        // ACTION_PICK with an image MIME type lets the user choose a gallery image; the choice
        // comes back to pickLauncher's callback.
        Intent intent=new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        this.pickLauncher.launch(intent);
    }
	@Override
	public void onCancel(){
		// Invoked from the loading dialog's cancel button. The dialog stays open with the
		// canceling text until the view model posts a status, such as 9, that dismisses it.
		loadingDialog.setMessage(getResources().getString(R.string.canceling));
		mUploadViewModel.cancelUpload();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){	
		super.onCreate(savedInstanceState);
		setLightStatusBar(true);
		setContentView(R.layout.act_color_upload);
		View findViewById =  findViewById( R.id.color_upload_back_btn);
		mBack = (ImageButton)findViewById;
		View findViewById2 =  findViewById( R.id.color_upload_activity_title);
		mUploadTitle = (TextView)findViewById2;
		View findViewById3 =  findViewById( R.id.color_upload_reselect_btn);
		mReselectBtn = (TextView)findViewById3;
		View findViewById4 =  findViewById( R.id.color_upload_select_img);
		mShowImag = (ImageView)findViewById4;
		View findViewById5 =  findViewById( R.id.color_upload_comfim_repair_btn);
		mComfirmBtn = (TextView)findViewById5;	
		View findViewById6=findViewById(R.id.color_use_num_text);
		mUseState=(TextView)findViewById6;
		NxzApp app=NxzApp.Companion.getInstance();
		if(app!=null){
			UserData data=app.getUserData();
			if(data!=null){
				mUseState.setText(String.valueOf(data.getCoins()));
			}
		}
		// The loading dialog is created after the observers are attached. This is safe because
		// observers and click handlers only use it when a value is delivered or a click happens,
		// both after onCreate returns.
		this.initViews();
		this.observeViewModel();
		loadingDialog=new LoadingDialog();
		loadingDialog.setOnBtnClickListener(this);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Permission request made before picking an image
		case 565:
		// z is true when grantResults is empty; in that case nothing is picked and no toast is
		// shown.
		int length=grantResults.length;boolean z;z=(0==length);
		if(!z){
		List<String>permissionDenied =new ArrayList<String>();
		for(int i =0,len=grantResults.length;i<len;i++){
			if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
				permissionDenied.add(permissions[i]);
			}
		}if (permissionDenied.isEmpty()) {
                     pickImage();
                } 
			else {
		ToastUtil.INSTANCE.show(this,getResources().getString(R.string.storage_permission_setting_tips))  ;
                                       }
			}
				 break;
				}
			}
			

	@Override
	public void onResume(){
		super.onResume();
		// Refreshes the coin count each time the screen returns, for example after
		// BuyCoinsActivity, since it is not observed otherwise.
		NxzApp app=NxzApp.Companion.getInstance();
		if(app!=null){
			UserData data=app.getUserData();
			if(data!=null){
				mUseState.setText(String.valueOf(data.getCoins()));
			}
		}
		
	}
}
