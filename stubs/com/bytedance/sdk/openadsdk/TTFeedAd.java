/* Stand-in for the ad SDK (not served by any registry here): a plain placeholder ad for every
 * non-blank code id, an error for a blank one; callbacks arrive on the main looper. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTFeedAd extends StubAd {
    private final View adView;

    TTFeedAd(Context context, String codeId) {
        super(codeId);
        adView = placeholder(context, 0xFF8E44AD);
    }

    public View getAdView() {
        return adView;
    }
}
