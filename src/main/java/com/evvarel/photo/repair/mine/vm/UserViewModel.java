/*
 * The request methods build their parameters, then on the background executor set the shared API
 * client's base URL and send the request, mostly through a static helper. The captcha and
 * unregister requests use the account API; login, coins and the version check use the image API.
 * Callbacks parse response data by re-serializing it to JSON and reading it back with Gson. They
 * publish results with postValue, which may be called from the network thread. A successful login
 * also registers the returned authorization value with HeaderManager as a request header.
 */
package com.evvarel.photo.repair.mine.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.model.UserCoinData;
import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.model.VersionCheckData;
import com.dalnonia.network.gson.BaseResult;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ApiClientHolder;
import unnamed.BackgroundExecutor;
import unnamed.ErrorMessages;
import unnamed.HeaderManager;
import unnamed.ResultCallback;
import unnamed.UnregisterResult;
import kotlin.text.StringsKt;

/**
 * Handles phone login by captcha code, the coin balance and the version check. Errors reach the UI
 * through captchaError and loginError; an empty login error means the answer could not be had.
 */
public final class UserViewModel extends ViewModel {
   /**
    * Receives the text to show when sending a captcha fails; null means there was no response or a
    * transport error.
    */
   public MutableLiveData<String> captchaError = new MutableLiveData();
   public MutableLiveData<String> loginError = new MutableLiveData();
   public MutableLiveData<String> authMessage = new MutableLiveData();
   /**
    * Set to the fixed string "success" when the server accepts the captcha request.
    */
   public MutableLiveData<String> captchaSuccess = new MutableLiveData();
   public MutableLiveData<UserData> userData = new MutableLiveData();
   public MutableLiveData<UserCoinData> userCoins = new MutableLiveData();
   public MutableLiveData<Object> pendingResult = new MutableLiveData();
   /**
    * Receives the parsed version check answer; failures post nothing, so observers see only
    * successful checks.
    */
   public final MutableLiveData<VersionCheckData> versionCheck = new MutableLiveData();
   public final MutableLiveData<UnregisterResult> unregisterResult = new MutableLiveData();
   public final MutableLiveData<String> errorMessage = new MutableLiveData();

   public final MutableLiveData<String> getCaptchaError() {
      return this.captchaError;
   }

   public final MutableLiveData<String> getLoginError() {
      return this.loginError;
   }

   public final MutableLiveData<String> getCaptchaSuccess() {
      return this.captchaSuccess;
   }

   /**
    * Parameters are built on the calling thread and captured by the task; pid is sent as the
    * integer 4240 here, while loginWithCode sends it as a string.
    */
   public final void sendCaptchaCode(Context context, String phoneNum) {
      Map paramList = (Map)(new LinkedHashMap());
      paramList.put("type", 1);
      paramList.put("pid", 4240);
      paramList.put("phone", phoneNum);
      BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
         ApiClientHolder.Companion.getInstance().setBaseUrl("https://account-api.example/", false);
         performSendCaptcha(paramList, this, context);
      });
   }

   /**
    * Sends the captcha POST to whatever base URL the client currently has, so callers must set the
    * account API URL first, as sendCaptchaCode does.
    */
   public static final void performSendCaptcha(Map paramList, final UserViewModel viewModel, final Context context) {
      ApiClientHolder.Companion.getInstance().post("api/v1/captcha/send", paramList, new ResultCallback() {
         @Override
         public void onResult(BaseResult resp) {
            if (resp != null) {
               boolean success = resp.isSuccess();
               boolean useMessage = false;
               CharSequence errString;
               // Success needs both the success flag and a server message containing "success",
               // compared case-sensitively; a successful flag with any other message is handled as
               // an error.
               if (success && StringsKt.contains(resp.getMessage(), "success", false)) {
                  viewModel.getCaptchaSuccess().postValue("success");
               } else {
                  // The server code is mapped to local text: for example, 401314 gives
                  // R.string.code_tip_nocorrect, while an unmapped code gives null.
                  Integer code = resp.getCode();
                  errString = (CharSequence)UserViewModel.errorMessageFor(viewModel, context, code);
                  if (errString != null && errString.length() != 0) {
                     useMessage = false;
                  } else {
                     useMessage = true;
                  }

                  // Fall back to the server message when no local text exists for the code.
                  if (useMessage) {
                     errString = (CharSequence)resp.getMessage();
                  }

                  ((MutableLiveData)viewModel.getCaptchaError()).postValue(errString);
               }
            } else {
               viewModel.getCaptchaError().postValue(null);
            }

         }

         @Override
         public void onError(int code, String err) {
            viewModel.getCaptchaError().postValue(null);
         }
      });
   }

   /**
    * Login runs against the image API base URL; the result arrives in userData or, on failure, in
    * loginError.
    */
   public final void loginWithCode(String phoneNum, String messageCode) {
      Map paramList = (Map)(new LinkedHashMap());
      paramList.put("phone", phoneNum);
      paramList.put("code", messageCode);
      paramList.put("pid", "4240");
      BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
         ApiClientHolder.Companion.getInstance().setBaseUrl("https://image-api.example/", false);
         performLogin(paramList, this);
      });
   }

   public static final void performLogin(Map paramList, final UserViewModel viewModel) {
      ApiClientHolder.Companion.getInstance().post("api/sessions", paramList, new ResultCallback() {
         @Override
         public void onResult(BaseResult resp) {
            if (resp != null && resp.isSuccess()) {
               try {
                  Gson gson = new Gson();
                  UserData userData = (UserData)gson.fromJson(gson.toJson(resp.getData()), UserData.class);
                  viewModel.getUserData().postValue(userData);
                  String authVal;
                  // Only a non-null authorization value is registered; with none, the user is
                  // still posted but no header is added.
                  if (userData != null && (authVal = userData.getAuthorization()) != null) {
                     HeaderManager.Companion.getInstance().addHeader("authorization", authVal);
                  }
               } catch (Exception e) {
                  // A parse failure posts an empty string, the same as a transport error, marking
                  // that no usable answer was had.
                  viewModel.getLoginError().postValue("");
                  e.printStackTrace();
               }
            } else {
               // Server failures post the server's message; an unreadable answer posts an empty
               // one, which the screen shows as a network error.
               viewModel.getLoginError().postValue(ErrorMessages.Companion.parse(resp));
            }

         }

         @Override
         public void onError(int code, String err) {
            viewModel.getLoginError().postValue("");
         }
      });
   }

   public final MutableLiveData<UserData> getUserData() {
      return this.userData;
   }

   public final MutableLiveData<UserCoinData> getUserCoins() {
      return this.userCoins;
   }

   public final MutableLiveData<VersionCheckData> getVersionCheck() {
      return this.versionCheck;
   }

   /**
    * Fetches the coin balance in the background after pointing the shared client at the image API.
    */
   public final void requestUserCoins() {
      BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
         ApiClientHolder.Companion.getInstance().setBaseUrl("https://image-api.example/", false);
         fetchUserCoins(this);
      });
   }

   /**
    * Only a successful, parseable answer posts to userCoins; unsuccessful answers and transport
    * errors post nothing, unlike BuyCoinsVM, which posts null.
    */
   public static final void fetchUserCoins(final UserViewModel viewModel) {
      ApiClientHolder.Companion.getInstance().get("api/accounts/getCoins", new LinkedHashMap(), new ResultCallback() {
         @Override
         public void onResult(BaseResult resp) {
            if (resp != null && resp.isSuccess()) {
               try {
                  Gson gson = new Gson();
                  UserCoinData userData = (UserCoinData)gson.fromJson(gson.toJson(resp.getData()), UserCoinData.class);
                  viewModel.getUserCoins().postValue(userData);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

         }

         @Override
         public void onError(int code, String err) {
         }
      });
   }

   /**
    * Sends the app's fixed version code and name to api/versionCompare; the answer arrives in
    * versionCheck.
    */
   public final void requestVersionCheck() {
      Map paramList = (Map)(new LinkedHashMap());
      paramList.put("version_code", 43);
      paramList.put("version_name", "1.1.8");
      BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
         ApiClientHolder.Companion.getInstance().setBaseUrl("https://image-api.example/", false);
         fetchVersionCheck(paramList, this);
      });
   }

   /**
    * As with the coin balance, failures are silent and leave versionCheck unchanged.
    */
   public static final void fetchVersionCheck(Map paramList, final UserViewModel viewModel) {
      ApiClientHolder.Companion.getInstance().post("/api/versionCompare", paramList, new ResultCallback() {
         @Override
         public void onResult(BaseResult resp) {
            if (resp != null && resp.isSuccess()) {
               try {
                  Gson gson = new Gson();
                  VersionCheckData checkData = (VersionCheckData)gson.fromJson(gson.toJson(resp.getData()), VersionCheckData.class);
                  viewModel.getVersionCheck().postValue(checkData);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

         }

         @Override
         public void onError(int code, String err) {
         }
      });
   }

   public final MutableLiveData<UnregisterResult> getUnregisterResult() {
      return this.unregisterResult;
   }

   public final MutableLiveData<String> getErrorMessage() {
      return this.errorMessage;
   }

   /**
    * Removes the logged-in account at the server; the answer arrives in unregisterResult, a
    * transport error in errorMessage.
    */
   public final void unregister() {
      BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
         ApiClientHolder.Companion.getInstance().setBaseUrl("https://account-api.example/", false);
         ApiClientHolder.Companion.getInstance().post("api/accounts/unregister", new LinkedHashMap<>(), new ResultCallback() {
            @Override
            public void onResult(BaseResult resp) {
               // Every response is posted, whether or not it reports success, so the observer must
               // check the code and message; a null response becomes a result with both null.
               unregisterResult.postValue(resp == null ? new UnregisterResult(null, null)
                       : new UnregisterResult(resp.getCode(), resp.getMessage()));
            }

            @Override
            public void onError(int code, String err) {
               // Only the transport error text is posted; the error code is dropped.
               errorMessage.postValue(err);
            }
         });
      });
   }

   /**
    * Static bridge the captcha callback uses to reach getErrorMessage on the given view model.
    */
   public static final String errorMessageFor(UserViewModel model, Context context, int solutionCode) {
      return model.getErrorMessage(context, solutionCode);
   }

   /**
    * Maps six known captcha and phone error codes to localized string resources. Any other code
    * returns null, which performSendCaptcha takes as the cue to show the server's own message.
    */
   public final String getErrorMessage(Context context, int solutionCode) {
      String message;
      switch(solutionCode) {
      case 401116:
         message = context.getString(R.string.code_tip_empty);
         break;
      case 401296:
         message = context.getString(R.string.phoneerror);
         break;
      case 401314:
         message = context.getString(R.string.code_tip_nocorrect);
         break;
      case 401521:
         message = context.getString(R.string.code_tip_disabled);
         break;
      case 401526:
         message = context.getString(R.string.code_tip_often);
         break;
      case 401535:
         message = context.getString(R.string.code_tip_limit);
         break;
      default:
         message = null;
      }

      return message;
   }
}
