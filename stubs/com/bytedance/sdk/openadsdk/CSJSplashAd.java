/* Stand-in for the ad SDK (not served by any registry here): a plain placeholder ad for every
 * non-blank code id, an error for a blank one; callbacks arrive on the main looper. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/** Reports show when its view is attached and close (type 1) after a 3 s countdown. */
public class CSJSplashAd extends StubAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private static final long COUNTDOWN_MS = 3000L;
    private final View splashView;
    private SplashAdListener listener;

    CSJSplashAd(Context context, String codeId) {
        super(codeId);
        splashView = placeholder(context, 0xFF1E6FD9);
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) listener.onSplashAdShow(CSJSplashAd.this);
                TTAdSdk.MAIN.postDelayed(() -> {
                    if (listener != null) listener.onSplashAdClose(CSJSplashAd.this, 1);
                }, COUNTDOWN_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        return splashView;
    }
}
