package com.melsanor.comm_core.utils.rx.exception;

/** A failure in an Rx chain, wrapping its cause. */
public class RxException extends Exception {
    public RxException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
