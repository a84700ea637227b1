package com.melsanor.kan_dian.entity;

/** A row of the student address book. */
public class Student {
    public String uid;
    public String name;
    public String remark;
    public String avatar;
    public String imAccount;

    public String getUid() {
        return uid;
    }
}
