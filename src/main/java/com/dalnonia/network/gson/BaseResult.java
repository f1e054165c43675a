package com.dalnonia.network.gson;

/**
 * The server's answer: {code, message, data}. Code 200 is success; the data is left untyped and
 * callers map it onto their models.
 */
public class BaseResult {
    private int code;
    private String message;
    private Object data;

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
