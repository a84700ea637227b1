/*
 * A single callback that carries the course time as a long.
 */
package com.melsanor.melsanor_live_sdk.listener;

/**
 * 课程时间（毫秒）变化。
 */
public interface SequenceListener {
    void onSequenceCallback(long sequence);
}
