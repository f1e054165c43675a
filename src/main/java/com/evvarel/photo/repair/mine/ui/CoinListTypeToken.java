package com.evvarel.photo.repair.mine.ui;

import com.evvarel.photo.repair.mine.model.CoinsBean;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

/**
 * Its getType() result is the Type that bindCoinList gives Gson to parse the cached list.
 */
public final class CoinListTypeToken extends TypeToken<ArrayList<CoinsBean>> {
}
