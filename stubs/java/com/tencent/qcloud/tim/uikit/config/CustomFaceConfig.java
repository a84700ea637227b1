/** Stand-in for TUIKit's CustomFaceConfig: custom emoji groups (the stand-in input has none). */
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
