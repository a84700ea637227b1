package com.zalrerex.sdk.module;

/** Stand-in for the vendor live SDK's invitation list entry (no member is read). */
public class InvitationItem {
}
