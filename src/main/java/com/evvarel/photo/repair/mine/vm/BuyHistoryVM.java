/*
 * Loads the user's purchase history and publishes it to orders. loadOrders hands the work to the
 * background executor, where requestOrders points the shared API client at the image API and sends
 * a GET to api/accounts/getOrders with no parameters. A successful answer's data is re-serialized
 * to JSON and parsed into a list of BuyHistoryModel through BuyHistoryListTypeToken.
 */
package com.evvarel.photo.repair.mine.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.evvarel.photo.repair.mine.model.BuyHistoryModel;
import com.dalnonia.network.gson.BaseResult;

import java.util.LinkedHashMap;
import java.util.List;

import unnamed.ApiClientHolder;
import unnamed.BackgroundExecutor;
import unnamed.ResultCallback;

public final class BuyHistoryVM extends ViewModel {
   /**
    * Receives the order list, or null for any failure: no response, an unsuccessful answer, a
    * parse exception or a transport error.
    */
   public MutableLiveData<List<BuyHistoryModel>> orders = new MutableLiveData();

   public final MutableLiveData<List<BuyHistoryModel>> getOrders() {
      return this.orders;
   }

   public final void loadOrders() {
      BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
         requestOrders(this);
      });
   }

   public static final void requestOrders(final BuyHistoryVM viewModel) {
      ApiClientHolder client = ApiClientHolder.Companion.getInstance();
      client.setBaseUrl("https://image-api.example/", false);
      client.get("api/accounts/getOrders", new LinkedHashMap<>(), new ResultCallback() {
         @Override
         public void onResult(BaseResult resp) {
            if (resp != null && resp.isSuccess()) {
               try {
                  Gson gson = new Gson();
                  List orders = (List)gson.fromJson(gson.toJson(resp.getData()), (new BuyHistoryListTypeToken()).getType());
                  viewModel.getOrders().postValue(orders);
               } catch (Exception e) {
                  e.printStackTrace();
                  viewModel.getOrders().postValue(null);
               }
            } else {
               viewModel.getOrders().postValue(null);
            }

         }

         @Override
         public void onError(int code, String err) {
            viewModel.getOrders().postValue(null);
         }
      });
   }
}
