package com.melsanor.kan_dian.entity;

import com.google.gson.Gson;

/** Room-wide mute status pushed by the live room. */
public class ChatDisableAllStatusEntity {
    private boolean isDisable;

    public static ChatDisableAllStatusEntity objectFromData(String str) {
        return new Gson().fromJson(str, ChatDisableAllStatusEntity.class);
    }

    public boolean isDisable() {
        return isDisable;
    }
}
