/*
 * Places coin purchase orders through WeChat or Alipay and loads the user's coin balance and the
 * list of coin offers, publishing each outcome to a LiveData field for the screen to observe.
 * Except for loadCoinsList, each start or load method hands the work to the background executor.
 * There the base URL of the shared API client is set right before a GET is issued. Each callback
 * re-serializes the response data to JSON and parses it with Gson into the target model. For the
 * order and balance requests every failure posts null, so observers treat a null value as a failed
 * request.
 */
package com.evvarel.photo.repair.mine.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.mine.model.UserCoinData;
import com.evvarel.photo.repair.mine.model.UserData;
import com.dalnonia.alipay.BillAliPayModel;
import com.dalnonia.network.gson.BaseResult;
import com.dalnonia.wechat.BillWeChatModel;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ApiClientHolder;
import unnamed.BackgroundExecutor;
import unnamed.ResultCallback;

public final class BuyCoinsVM extends ViewModel {
   /**
    * Receives the parsed WeChat order, or null when the request, the server answer or the parsing
    * failed.
    */
   public MutableLiveData<BillWeChatModel> weChatBill = new MutableLiveData();
   /**
    * Receives the parsed Alipay order, or null on any failure, as for weChatBill.
    */
   public MutableLiveData<BillAliPayModel> aliPayBill = new MutableLiveData();
   public MutableLiveData<UserCoinData> userCoins = new MutableLiveData();
   /**
    * Holds the coin offer list as a raw JSON string of the response data, not as a parsed model.
    */
   public MutableLiveData<String> coinsList = new MutableLiveData();
   /**
    * Within this class only -1 is posted here, when the coin list answer is unsuccessful or a
    * transport error occurs.
    */
   public MutableLiveData<Integer> coinsStatus = new MutableLiveData();

   public final MutableLiveData<BillWeChatModel> getWeChatBill() {
      return this.weChatBill;
   }

   public final MutableLiveData<BillAliPayModel> getAliPayBill() {
      return this.aliPayBill;
   }

   public final MutableLiveData<UserCoinData> getUserCoins() {
      return this.userCoins;
   }

   public final MutableLiveData<String> getCoinsList() {
      return this.coinsList;
   }

   public final MutableLiveData<Integer> getCoinsStatus() {
      return this.coinsStatus;
   }

   /**
    * Runs the WeChat cart request on the background executor so the network call stays off the
    * calling thread; the result arrives later in weChatBill.
    */
   public final void startWeChatOrder(String productID) {
      BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
         requestWeChatCart(productID, this);
      });
   }

   /**
    * Builds the WeChat cart query and sends it as a GET to v1/cart on the shop base URL. The
    * product ID goes into two keys, so productID "7" gives g[7]=1 and q[7]=1. The LinkedHashMap
    * keeps the parameters in the order they are put.
    */
   public static final void requestWeChatCart(String productID, final BuyCoinsVM viewModel) {
      ApiClientHolder client = ApiClientHolder.Companion.getInstance();
      // The client instance is shared with the other view models, so the shop base URL is set
      // immediately before this request.
      client.setBaseUrl("https://shop-api.example/", false);
      Map paramList = (Map)(new LinkedHashMap());
      // Cart type 1 is the WeChat Pay order.
      paramList.put("cart", 1);
      paramList.put("s", "93");
      paramList.put("g[" + productID + "]", "1");
      paramList.put("currency", "CNY");
      paramList.put("lang", "zh-cn");
      paramList.put("q[" + productID + "]", "1");
      paramList.put("return_json", 1);
      paramList.put("scene", "app");
      paramList.put("app_name", "picture_fix");
      NxzApp.Companion companion = NxzApp.Companion;
      NxzApp app = companion.getInstance();
      String phone = null;
      UserData userData;
      String currentPhone;
      if (app != null && (userData = app.getUserData()) != null) {
         currentPhone = userData.getPhone();
      } else {
         currentPhone = null;
      }

      // The phone is sent only when the logged-in user has a non-empty phone; with no app
      // instance, no user data or an empty phone the key is left out.
      if (!TextUtils.isEmpty(currentPhone)) {
         NxzApp phoneApp = companion.getInstance();
         if (phoneApp != null) {
            UserData phoneUser = phoneApp.getUserData();
            if (phoneUser != null) {
               phone = phoneUser.getPhone();
            }
         }

         paramList.put("phone", phone);
      }

      NxzApp uidApp = companion.getInstance();
      UserData uidUser;
      Object accountUid;
      // The account UID key is always sent; it becomes an empty string when the app instance, the
      // user data or the user ID is missing.
      if (uidApp == null || (uidUser = uidApp.getUserData()) == null || (accountUid = uidUser.getUserId()) == null) {
         accountUid = "";
      }

      paramList.put("pp[account_uid]", accountUid);
      client.get("v1/cart", paramList, new ResultCallback() {
         @Override
         public void onResult(BaseResult resp) {
            // The data is serialized to JSON and parsed again through the type token to get a
            // BillWeChatModel; a parse exception posts null like every other failure.
            if (resp != null && resp.isSuccess()) {
               try {
                  Gson gson = new Gson();
                  BillWeChatModel bill = (BillWeChatModel)gson.fromJson(gson.toJson(resp.getData()), (new BillWeChatModelTypeToken()).getType());
                  viewModel.getWeChatBill().postValue(bill);
               } catch (Exception e) {
                  e.printStackTrace();
                  viewModel.getWeChatBill().postValue(null);
               }
            } else {
               viewModel.getWeChatBill().postValue(null);
            }

         }

         @Override
         public void onError(int code, String err) {
            // Transport errors ignore the code and message and post null.
            viewModel.getWeChatBill().postValue(null);
         }
      });
   }

   public final void startAliPayOrder(String productID) {
      BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
         requestAliPayCart(productID, this);
      });
   }

   /**
    * Same query as requestWeChatCart except cart type 2, with the answer parsed into
    * BillAliPayModel and posted to aliPayBill; a change to the shared parameters has to be made in
    * both methods.
    */
   public static final void requestAliPayCart(String productID, final BuyCoinsVM viewModel) {
      ApiClientHolder client = ApiClientHolder.Companion.getInstance();
      client.setBaseUrl("https://shop-api.example/", false);
      Map paramList = (Map)(new LinkedHashMap());
      // Cart type 2 is the Alipay order.
      paramList.put("cart", 2);
      paramList.put("s", "93");
      paramList.put("g[" + productID + "]", "1");
      paramList.put("currency", "CNY");
      paramList.put("lang", "zh-cn");
      paramList.put("q[" + productID + "]", "1");
      paramList.put("return_json", 1);
      paramList.put("scene", "app");
      paramList.put("app_name", "picture_fix");
      NxzApp.Companion companion = NxzApp.Companion;
      NxzApp app = companion.getInstance();
      String phone = null;
      UserData userData;
      String currentPhone;
      if (app != null && (userData = app.getUserData()) != null) {
         currentPhone = userData.getPhone();
      } else {
         currentPhone = null;
      }

      if (!TextUtils.isEmpty(currentPhone)) {
         NxzApp phoneApp = companion.getInstance();
         if (phoneApp != null) {
            UserData phoneUser = phoneApp.getUserData();
            if (phoneUser != null) {
               phone = phoneUser.getPhone();
            }
         }

         paramList.put("phone", phone);
      }

      NxzApp uidApp = companion.getInstance();
      UserData uidUser;
      Object accountUid;
      if (uidApp == null || (uidUser = uidApp.getUserData()) == null || (accountUid = uidUser.getUserId()) == null) {
         accountUid = "";
      }

      paramList.put("pp[account_uid]", accountUid);
      client.get("v1/cart", paramList, new ResultCallback() {
         @Override
         public void onResult(BaseResult resp) {
            if (resp != null && resp.isSuccess()) {
               try {
                  Gson gson = new Gson();
                  BillAliPayModel bill = (BillAliPayModel)gson.fromJson(gson.toJson(resp.getData()), (new BillAliPayModelTypeToken()).getType());
                  viewModel.getAliPayBill().postValue(bill);
               } catch (Exception e) {
                  e.printStackTrace();
                  viewModel.getAliPayBill().postValue(null);
               }
            } else {
               viewModel.getAliPayBill().postValue(null);
            }

         }

         @Override
         public void onError(int code, String err) {
            viewModel.getAliPayBill().postValue(null);
         }
      });
   }

   public final void loadUserCoins() {
      // The requester is shared, so the base URL is set on the background thread right before
      // the request.
      BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
         ApiClientHolder.Companion.getInstance().setBaseUrl("https://image-api.example/", false);
         requestUserCoins(this);
      });
   }

   /**
    * Sends no parameters and sets no base URL itself, so a direct call uses whatever base URL the
    * shared client last had; loadUserCoins sets the image API first. Success posts the parsed
    * UserCoinData, every failure posts null.
    */
   public static final void requestUserCoins(final BuyCoinsVM viewModel) {
      ApiClientHolder.Companion.getInstance().get("api/accounts/getCoins", new LinkedHashMap(), new ResultCallback() {
         @Override
         public void onResult(BaseResult resp) {
            if (resp != null && resp.isSuccess()) {
               try {
                  Gson gson = new Gson();
                  UserCoinData userCoinData = (UserCoinData)gson.fromJson(gson.toJson(resp.getData()), UserCoinData.class);
                  viewModel.getUserCoins().postValue(userCoinData);
               } catch (Exception e) {
                  e.printStackTrace();
                  viewModel.getUserCoins().postValue(null);
               }
            } else {
               viewModel.getUserCoins().postValue(null);
            }

         }

         @Override
         public void onError(int code, String err) {
            viewModel.getUserCoins().postValue(null);
         }
      });
   }

   /**
    * Unlike the other loaders, this runs on the calling thread without the background executor.
    * Success posts the data as a JSON string to coinsList; an unsuccessful answer or a transport
    * error posts -1 to coinsStatus. A serialization exception is only printed, so neither field
    * changes.
    */
   public final void loadCoinsList() {
      ApiClientHolder.Companion.getInstance().setBaseUrl("https://image-api.example/", false);
      ApiClientHolder.Companion.getInstance().get("api/basic/coinslist", new LinkedHashMap(), new ResultCallback() {
         @Override
         public void onResult(BaseResult resp) {
            if (resp != null && resp.isSuccess()) {
               try {
                  Gson gson = new Gson();
                  String coinsList = gson.toJson(resp.getData());
                  BuyCoinsVM.this.getCoinsList().postValue(coinsList);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               BuyCoinsVM.this.getCoinsStatus().postValue(-1);
            }

         }

         @Override
         public void onError(int code, String err) {
            BuyCoinsVM.this.getCoinsStatus().postValue(-1);
         }
      });
   }
}
