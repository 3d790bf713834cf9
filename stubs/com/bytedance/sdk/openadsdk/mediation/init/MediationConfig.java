/* Stand-in for the ad SDK (not served by any registry here): a plain placeholder ad for every
 * non-blank code id, an error for a blank one; callbacks arrive on the main looper. */
package com.bytedance.sdk.openadsdk.mediation.init;

public final class MediationConfig {
    public static final class Builder {
        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment info) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}
