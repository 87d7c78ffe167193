package com.garrilin.streannott.background.retrofit;

/**
 * The error body of a refused API call, e.g. {"code":622,"message":"..."}. The screens tell the
 * reasons apart by the code.
 */
public class CustomError {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CustomError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
