package com.zalrerex.sdk.rtc.entity;

/** Stand-in for the vendor live SDK's media channel key answer (no member is read). */
public class RtcEntity {
}
