package com.garrilin.streannott.domain;

/**
 * Server clock reading, used to work out how far the device clock is off.
 */
public class ServerTime {
    /**
     * Server clock in epoch milliseconds.
     */
    private long serverTime;

    public long getServerTime() {
        return serverTime;
    }
}
