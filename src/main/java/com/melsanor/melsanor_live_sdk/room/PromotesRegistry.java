/*
 * Lets a room accept the listener for playback promote notices.
 */
package com.melsanor.melsanor_live_sdk.room;

import com.melsanor.melsanor_live_sdk.listener.PromotesListener;

public interface PromotesRegistry {
  void setPromotesListener(PromotesListener promotesListener);
}
