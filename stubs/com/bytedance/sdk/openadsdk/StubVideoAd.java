/* Stand-in for the ad SDK (not served by any registry here): a plain placeholder ad for every
 * non-blank code id, an error for a blank one; callbacks arrive on the main looper. */
package com.bytedance.sdk.openadsdk;

/** A placeholder video ad: shown once, it is used up and reports show, complete and close. */
abstract class StubVideoAd<L extends StubVideoAd.VideoListener> extends StubAd {
    interface VideoListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    L listener;

    StubVideoAd(String codeId) {
        super(codeId);
    }

    void play() {
        getMediationManager().destroy();
        TTAdSdk.MAIN.post(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
