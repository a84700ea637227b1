/*
 * LinkedList that is capped only through offer: before adding, offer polls from the head until the
 * size is below capacity, so the newest elements survive.
 */
package com.melsanor.melsanor_live_sdk.utils;

import java.util.LinkedList;

/**
 * 定长队列：超出容量时丢弃最早的元素。
 */
public class BoundedQueue<E> extends LinkedList<E> {
    private final int capacity;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean offer(E e) {
        while (size() >= capacity) {
            poll();
        }
        return super.offer(e);
    }
}
