/*
 * Gson type token that captures BillWeChatModel for parsing the WeChat cart answer.
 */
package com.evvarel.photo.repair.mine.vm;

import com.dalnonia.wechat.BillWeChatModel;

import com.google.gson.reflect.TypeToken;

public final class BillWeChatModelTypeToken extends TypeToken<BillWeChatModel> {}
