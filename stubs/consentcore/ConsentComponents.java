// Stand-in: the consent service's component holder (consentcore.ConsentComponents) and its form loader; no consent server is reached.
package consentcore;

import android.content.Context;

import consent.ConsentInformation;
import consent.ConsentUtils;
import consent.FormError;

public final class ConsentComponents {
    private static ConsentComponents instance;

    private final ConsentInformation consentInformation = new ConsentInformation();
    private final FormLoader formLoader = new FormLoader();

    /** One holder per process. */
    public static synchronized ConsentComponents get(Context context) {
        if (instance == null) instance = new ConsentComponents();
        return instance;
    }

    public ConsentInformation getConsentInformation() {
        return consentInformation;
    }

    public FormLoader getFormLoader() {
        return formLoader;
    }

    public static final class FormLoader {
        /**
         * Loads the consent form: the first listener gets the form, the second the error. Without
         * a consent server there is no form to load, so the second listener gets a FormError.
         */
        public void load(ConsentUtils.OnConsentInfoFailureListener formListener,
                ConsentUtils.OnConsentFormLoadedListener errorListener) {
            errorListener.onConsentFormLoaded(new FormError());
        }
    }
}
