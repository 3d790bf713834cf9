/* Stand-in for the ad SDK (not served by any registry here): a plain placeholder ad for every
 * non-blank code id, an error for a blank one; callbacks arrive on the main looper. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import java.util.Collections;
import java.util.List;

public class TTAdNative {
    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public static final int ERROR_BLANK_CODE_ID = 40006;
    /** How long the ad server takes to answer a load, in main-looper time. */
    public static long responseDelayMs = 0;
    /** Whether a loaded splash ad fails to render, as a real one can. */
    public static boolean splashRenderFails = false;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean blank(AdSlot slot) {
        return slot == null || slot.getCodeId() == null || slot.getCodeId().trim().isEmpty();
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        TTAdSdk.MAIN.postDelayed(() -> {
            if (blank(slot)) {
                listener.onError(ERROR_BLANK_CODE_ID, "code id is blank");
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(slot.getCodeId());
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached(ad);
        }, responseDelayMs);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        TTAdSdk.MAIN.postDelayed(() -> {
            if (blank(slot)) listener.onError(ERROR_BLANK_CODE_ID, "code id is blank");
            else listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.getCodeId()));
        }, responseDelayMs);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        TTAdSdk.MAIN.postDelayed(() -> {
            if (blank(slot)) listener.onError(ERROR_BLANK_CODE_ID, "code id is blank");
            else listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(context, slot.getCodeId())));
        }, responseDelayMs);
    }

    /**
     * The timeout is ignored here: the result always arrives after responseDelayMs, however large,
     * whereas the ad SDK reports a splash load that outlasts the timeout as failed.
     */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        TTAdSdk.MAIN.postDelayed(() -> {
            if (blank(slot)) {
                listener.onSplashLoadFail(new CSJAdError("code id is blank"));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context, slot.getCodeId());
            listener.onSplashLoadSuccess(ad);
            if (splashRenderFails) listener.onSplashRenderFail(ad, new CSJAdError("render failed"));
            else listener.onSplashRenderSuccess(ad);
        }, responseDelayMs);
    }
}
