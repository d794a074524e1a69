// Stand-in for the closed Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk): the ad request of one code id.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    private String codeId;

    public String getCodeId() {
        return codeId;
    }

    /**
     * Only the code id is kept; the size, orientation and mediation settings shape real ads, which
     * the stand-in does not load.
     */
    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
