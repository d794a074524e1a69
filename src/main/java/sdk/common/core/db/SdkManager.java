package sdk.common.core.db;

/**
 * Holds the common SDK module's current database bridge.
 */
public class SdkManager {

    private static SdkBridge bridge;

    public static void setBridge(SdkBridge sdkBridge) {
        bridge = sdkBridge;
    }
}
