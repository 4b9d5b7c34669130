/*
 * Static entry points for consent. Each call looks up the shared ConsentComponents for the
 * context, then either returns its consent information or starts a form load with the two
 * listeners.
 */
package consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import consentcore.ConsentComponents;

public final class ConsentUtils {

    public interface OnConsentInfoFailureListener {
        void onConsentInfoFailure(@RecentlyNonNull ConsentForm consentForm);
    }

    public interface OnConsentFormLoadedListener {
        void onConsentFormLoaded(@RecentlyNonNull FormError formError);
    }

    @RecentlyNonNull
    public static ConsentInformation getConsentInformation(@RecentlyNonNull Context context) {
        ConsentComponents instance = ConsentComponents.get(context);
        return instance.getConsentInformation();
    }

    /**
     * Passes both listeners to the form loader unchanged; the first listener is called with a
     * ConsentForm and the second with a FormError.
     */
    public static void requestConsentInfoUpdate(@RecentlyNonNull Context context, @RecentlyNonNull OnConsentInfoFailureListener formListener, @RecentlyNonNull OnConsentFormLoadedListener errorListener) {
        ConsentComponents instance = ConsentComponents.get(context);
        instance.getFormLoader().load(formListener, errorListener);
    }
}
