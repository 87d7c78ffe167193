package com.garrilin.streannott.domain.user;

/**
 * A one-time code for signing in another device.
 */
public class LoginCode {
    private String code;
    /**
     * Epoch ms when the code was issued.
     */
    private long date;

    public String getCode() {
        return code;
    }

    public long getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "LoginCode{" +
                "code='" + code + '\'' +
                ", date=" + date +
                '}';
    }
}
