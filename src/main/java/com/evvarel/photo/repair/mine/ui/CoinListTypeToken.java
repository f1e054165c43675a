package com.evvarel.photo.repair.mine.ui;

import com.evvarel.photo.repair.mine.model.CoinsBean;

import java.util.ArrayList;

import unnamed.ye0;

/**
 * Its e() result is the Type that bindCoinList gives Gson to parse the cached list.
 */
public final class CoinListTypeToken extends ye0<ArrayList<CoinsBean>> {
}
