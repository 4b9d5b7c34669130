/*
 * Immutable parameters for a consent request, copied from a builder. The under-age flag defaults
 * to false, and the publisher name and debug settings stay null unless the builder holds values,
 * so callers must handle null from both getters.
 */
package consent;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

public class ConsentRequestParameters {

    private final boolean tagForUnderAge;
    private final String publisherName;
    private final ConsentDebugSettings debugSettings;

    /**
     * Copies the builder's current values; changing the builder afterwards does not affect a built
     * object.
     */
    ConsentRequestParameters(ConsentRequestParametersBuilder builder) {
        tagForUnderAge = builder.tagForUnderAge;
        publisherName = builder.publisherName;
        debugSettings = builder.debugSettings;
    }

    @RecentlyNullable
    public ConsentDebugSettings getDebugSettings() {
        return debugSettings;
    }

    public boolean isTagForUnderAge() {
        return tagForUnderAge;
    }

    @RecentlyNullable
    public final String getPublisherName() {
        return publisherName;
    }

    public static final class ConsentRequestParametersBuilder {
        private boolean tagForUnderAge;
        private ConsentDebugSettings debugSettings;
        private String publisherName;

        @RecentlyNonNull
        public ConsentRequestParameters build() {
            // Each call makes a new object from the builder's values at that moment.
            return new ConsentRequestParameters(this);
        }

        @RecentlyNonNull
        public ConsentRequestParametersBuilder setTagForUnderAge(boolean tagForUnderAge) {
            this.tagForUnderAge = tagForUnderAge;
            return this;
        }
    }
}
