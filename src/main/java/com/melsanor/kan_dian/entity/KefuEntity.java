/*
 * Four public String fields and no methods, so each starts null until assigned.
 */
package com.melsanor.kan_dian.entity;

/**
 *
 * 客服对象
 */
public class KefuEntity {
    public String sdkAppId;
    public String sig;
    public String kefuAccount;
    public String imAccount;
}
