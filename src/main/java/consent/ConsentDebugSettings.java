/*
 * Debug settings for the consent flow, built by a builder. build decides once whether debugging is
 * enabled and copies the chosen test geography into an immutable settings object.
 */
package consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;
import java.util.List;

import consentcore.DeviceInfo;

public class ConsentDebugSettings {
    private final boolean enabled;
    private final int geography;

    /**
     * Takes enabled as an argument because the builder computes it; only geography is read from
     * the builder.
     */
    ConsentDebugSettings(boolean enabled, ConsentDebugSettingsBuilder builder) {
        this.enabled = enabled;
        geography = builder.geography;
    }

    public int getGeography() {
        return geography;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class ConsentDebugSettingsBuilder {
        private final Context context;
        private final List<String> testDeviceIds = new ArrayList<>();
        /**
         * Starts at 0 unless setDebugGeography changes it.
         */
        private int geography = 0;
        private boolean debugForced;

        public ConsentDebugSettingsBuilder(@RecentlyNonNull Context context) {
            // Keeps the application context, so the builder does not hold on to an activity.
            this.context = context.getApplicationContext();
        }

        @RecentlyNonNull
        public ConsentDebugSettings build() {
            // Enabled if any condition holds: a debug environment, this device's ID in
            // testDeviceIds, or debugForced.
            boolean enabled = (DeviceInfo.isDebugEnvironment() || testDeviceIds.contains(DeviceInfo.getDeviceId(context)) || debugForced);

            return new ConsentDebugSettings(enabled, this);
        }

        @RecentlyNonNull
        public ConsentDebugSettingsBuilder setDebugGeography(int geography) {
            this.geography = geography;

            return this;
        }
    }
}
