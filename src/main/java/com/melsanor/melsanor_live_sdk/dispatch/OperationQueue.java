package com.melsanor.melsanor_live_sdk.dispatch;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.BaseOperation;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * 操作队列。
 */
public class OperationQueue {
  private PriorityQueue<BaseOperation> pending;

  private OperationListener listener;

  private OperationQueue() {
    // Ordered by ascending sequence, so operations leave in sequence order whatever their arrival
    // order. Ties come out in no fixed order.
    pending = new PriorityQueue<>(11, new Comparator<BaseOperation>() {
      @Override
      public int compare(BaseOperation o1, BaseOperation o2) {
        return (int) (o1.getSequence() - o2.getSequence());
      }
    });
  }

  /**
   * 单例模型
   *
   * @return 单例
   */
  public static OperationQueue getInstance() {
    // One shared instance serves every dispatcher, and release empties it without discarding it.
    if (instance == null) {
      synchronized (OperationQueue.class) {
        if (instance == null) {
          instance = new OperationQueue();
        }
      }
    }
    return instance;
  }

  /**
   * 设置监听者
   *
   * @param listener 监听者
   */
  public void setListener(OperationListener listener) {
    this.listener = listener;
  }

  // hold instance
  private static volatile OperationQueue instance;

  /**
   * release
   */
  public void release() {
    clear();
    listener = null;
  }

  /**
   * enqueue
   *
   * @param baseOperation Operation
   * @param type          OperationType
   */
  public void enqueue(BaseOperation baseOperation, int type) {
    if (baseOperation == null) {
      return;
    }
    // The type is written onto the operation itself, replacing any earlier value.
    baseOperation.setOperationType(type);
    pending.add(baseOperation);
  }

  /**
   * drainUntil
   *
   * @param time time
   */
  public void drainUntil(long time) {
    if (pending.size() == 0) {
      return;
    }
    BaseOperation peek = pending.peek();
    if (peek == null) {
      return;
    }

    // The bound is inclusive, so an operation whose sequence equals time is delivered. Delivery
    // repeats until the head is later than time or the queue is empty.
    while (peek != null && peek.getSequence() <= time) {
      peek = pending.poll();
      deliver(peek);
      peek = pending.peek();
    }
  }

  private void deliver(BaseOperation BaseOperation) {
    // With no listener the polled operation is discarded, not requeued.
    if (listener != null) {
      listener.onOperation(BaseOperation);
    }
  }

  /**
   * clear cache
   */
  public void clear() {
    pending.clear();
  }

  public interface OperationListener {
    /**
     * onOperation
     *
     * @param BaseOperation BaseOperation
     */
    void onOperation(BaseOperation BaseOperation);
  }
}
