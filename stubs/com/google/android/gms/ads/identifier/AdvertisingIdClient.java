// Stand-in for Google Play services' AdvertisingIdClient (ad service, cannot be had here):
// only the members the project calls; as on a device without Google Play services, asking for the id fails.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    public static final class Info {
        private final String id;

        /**
         * The library's Info also carries the limit-ad-tracking flag.
         */
        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
