// Stand-in for the closed Pangle/CSJ GroMore mediation SDK (com.bytedance.sdk.openadsdk.mediation):
// price and source details of a loaded ad. A stand-in ad has no ad network and no price behind it,
// so only the slot id is filled.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String slotId;

    public MediationAdEcpmInfo(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getSdkName() {
        return "";
    }

    public String getCustomSdkName() {
        return "";
    }

    public String getEcpm() {
        return "0";
    }

    public int getReqBiddingType() {
        return 0;
    }

    public String getErrorMsg() {
        return "";
    }

    public String getRequestId() {
        return "";
    }

    public String getRitType() {
        return "";
    }

    public String getAbTestId() {
        return "";
    }

    public String getScenarioId() {
        return "";
    }

    public String getSegmentId() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getSubChannel() {
        return "";
    }

    public String getCustomData() {
        return "";
    }
}
