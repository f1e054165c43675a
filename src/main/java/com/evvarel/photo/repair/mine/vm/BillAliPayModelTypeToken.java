/*
 * Gson type token that captures BillAliPayModel for parsing the Alipay cart answer.
 */
package com.evvarel.photo.repair.mine.vm;

import com.dalnonia.alipay.BillAliPayModel;

import com.google.gson.reflect.TypeToken;

public final class BillAliPayModelTypeToken extends TypeToken<BillAliPayModel> {}
