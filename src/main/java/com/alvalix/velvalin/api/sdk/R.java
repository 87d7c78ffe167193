package com.alvalix.velvalin.api.sdk;

public final class R {

    public static final class string {
        public final static int app_name =0x7f0a00ca;
    }
}
