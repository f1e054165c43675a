/*
 * Gson type token for List<BuyHistoryModel>, so the element type survives generic erasure when the
 * order history is parsed.
 */
package com.evvarel.photo.repair.mine.vm;

import com.evvarel.photo.repair.mine.model.BuyHistoryModel;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class BuyHistoryListTypeToken extends TypeToken<List<BuyHistoryModel>> {}
