// Stand-in for the closed Pangle/CSJ GroMore mediation SDK (com.bytedance.sdk.openadsdk.mediation):
// mediation settings of an ad request. The stand-in plays no sound, so the settings are not kept.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {

    public static class Builder {
        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
