/*
 * Builds the provider for a PROVIDER_TYPE from a Context; Google and Facebook get their
 * context-only constructors, so neither has a fragment set.
 */
package org.alvalix.velvalin.provisioning.sdk.utils.provider;

import android.content.Context;

import com.alvalix.velvalin.api.sdk.utils.provider.Velvalin;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider;

public class ProviderFactory {
    public static Provider createProvider(Provider.PROVIDER_TYPE type, Context context) {
        // Stays null for any type without a case below.
        Provider provider = null;

        switch (type) {
            case GOOGLE:
                provider = new Google(context);
                break;
            case FACEBOOK:
                provider = new Facebook(context);
                break;
            case VELVALIN:
                provider = new Velvalin(context);
                break;
        }

        return provider;
    }
}
