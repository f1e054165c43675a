/*
 * ViewModel factory that hands the repository given at construction to each HistoryViewModel it
 * creates.
 */
package com.evvarel.photo.repair.mine.vm;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import unnamed.HistoryRepository;

public final class HistoryViewModelProvideFactory implements ViewModelProvider.Factory {
   public final HistoryRepository repository;

   public HistoryViewModelProvideFactory(HistoryRepository repository) {
      this.repository = repository;
   }

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      // modelClass is not checked; every call returns a new HistoryViewModel cast to T.
      return (T)(new HistoryViewModel(this.repository));
   }
}
