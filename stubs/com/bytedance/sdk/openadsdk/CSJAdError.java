/* Stand-in for the ad SDK (not served by any registry here): a plain placeholder ad for every
 * non-blank code id, an error for a blank one; callbacks arrive on the main looper. */
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {
    private final String msg;

    public CSJAdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
