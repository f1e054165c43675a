package com.evvarel.photo.repair.mine.vm;

import com.dalnonia.alipay.BillAliPayModel;

import unnamed.TypeCapture;

/**
 * Subclassing keeps BillAliPayModel as a runtime type argument for Gson.
 */
public final class BillAliPayModelTypeToken extends TypeCapture<BillAliPayModel> {}
