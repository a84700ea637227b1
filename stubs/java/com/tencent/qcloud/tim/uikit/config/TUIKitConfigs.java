/** Stand-in for TUIKit's TUIKitConfigs: the IM SDK, face and general configs handed to TUIKit.init. */
package com.tencent.qcloud.tim.uikit.config;

import com.tencent.imsdk.v2.V2TIMSDKConfig;

public class TUIKitConfigs {
    private V2TIMSDKConfig sdkConfig = new V2TIMSDKConfig();
    private CustomFaceConfig customFaceConfig = new CustomFaceConfig();
    private GeneralConfig generalConfig = new GeneralConfig();

    public V2TIMSDKConfig getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(V2TIMSDKConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public CustomFaceConfig getCustomFaceConfig() {
        return customFaceConfig;
    }

    public void setCustomFaceConfig(CustomFaceConfig customFaceConfig) {
        this.customFaceConfig = customFaceConfig;
    }

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public void setGeneralConfig(GeneralConfig generalConfig) {
        this.generalConfig = generalConfig;
    }
}
