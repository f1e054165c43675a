package com.evvarel.photo.repair.mine.vm;

import com.dalnonia.wechat.BillWeChatModel;

import unnamed.TypeCapture;

/**
 * Subclassing keeps BillWeChatModel as a runtime type argument for Gson.
 */
public final class BillWeChatModelTypeToken extends TypeCapture<BillWeChatModel> {}
