/*
 * Server error carried in replies, with a message, a code and an operation that tells the client
 * how to react. Wherever this class is imported, its name shadows java.lang.Error.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 服务端错误：iCode 错误码，operation 客户端应做的处理（0/2 不重连，1 停止重连，3 断开）。
 */
public class Error {
    private String sError;
    private int iCode;
    private int operation;

    public Error(String sError, int iCode, int operation) {
        this.sError = sError;
        this.iCode = iCode;
        this.operation = operation;
    }

    public String getsError() { return sError; }
    public int getiCode() { return iCode; }
    public int getOperation() { return operation; }
}
