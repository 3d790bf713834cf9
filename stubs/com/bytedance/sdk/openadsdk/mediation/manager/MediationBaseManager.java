/* Stand-in for the ad SDK (not served by any registry here): a plain placeholder ad for every
 * non-blank code id, an error for a blank one; callbacks arrive on the main looper. */
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.UUID;

/** Ready from load until shown or destroyed; its ecpm info names the ad's code id. */
public class MediationBaseManager {
    private final MediationAdEcpmInfo showEcpm;
    private boolean ready = true;

    public MediationBaseManager(String codeId) {
        showEcpm = new MediationAdEcpmInfo(codeId, UUID.randomUUID().toString());
    }

    public boolean isReady() {
        return ready;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return showEcpm;
    }

    public void destroy() {
        ready = false;
    }
}
