// Stand-in for Firebase (not served by any registry): the options an app is set up with.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    public static final class Builder {
        private String applicationId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public FirebaseOptions build() {
            // A whitespace-only id passes here; the real check also rejects it.
            if (applicationId == null || applicationId.isEmpty()) throw new IllegalStateException("ApplicationId must be set.");
            return new FirebaseOptions(applicationId);
        }
    }
}
