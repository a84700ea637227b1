/*
 * Accepts a room status as a plain integer.
 */
package com.melsanor.melsanor_live_sdk.room;

public interface StatusCallback {
  void setStatus(int iStatus);
}
