/*
 * Animates the courseware scroll position, a percentage, toward each queued target in turn,
 * calling CourseWareView.scrollToPercent on every frame. Only one animation runs at a time, and
 * its end chains the next queued target. While the placeholder shows nothing is animated; the
 * positions stay queued until consumeScroll jumps straight to the last one.
 */
package com.melsanor.melsanor_live_sdk.courseware.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import java.util.LinkedList;

/**
 * 滚动控制器：用于课件内容的滚动
 */
public class ScrollController {

    private final CourseWareView view;
    /**
     * 动画过程中需要滚动到的位置 消息队列
     */
    private LinkedList<Integer> pendingPositions = new LinkedList<>();
    /**
     * 滚动位置（百分比）上次的动画位置
     */
    private int scrollPosition;
    /**
     * 是否在执行动画
     */
    private boolean animating;

    /**
     * The last started animator, kept so that reset can cancel it.
     */
    private ValueAnimator animator;

    ScrollController(CourseWareView courseWareView) {
        this.view = courseWareView;
    }

    //滚动到指定的位置
    private void applyScroll(int dest) {
        view.scrollToPercent(dest);
    }

    /**
     * Sets the starting point directly, without animating or touching the queue.
     */
    void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    void reset() {
        // ValueAnimator calls onAnimationEnd from cancel, which sets scrollPosition and chains the
        // next queued animation. The queue is cleared before cancel so nothing is chained, and
        // the zeroing comes after cancel to override the position.
        pendingPositions.clear();
        if (animator != null) {
            animator.cancel();
        }
        scrollPosition = 0;
    }

    /**
     * 将下一个滚动的位置加入消息队列
     */
    public void enqueueScroll(final int position) {
        pendingPositions.add(position);
        // A running animation's end listener will pick up the new position.
        if (animating) {
            return;
        }
        runNextAnimation();
    }

    /**
     * 取队列中最后一个位置作为当前滚动位置，并清空队列
     */
    public int consumeScroll() {
        if (pendingPositions.size() != 0) {
            scrollPosition = pendingPositions.getLast();
            pendingPositions.clear();
        }
        return scrollPosition;
    }

    public void runNextAnimation() {
        if (pendingPositions.size() == 0) {
            return;
        }
        if (view.isPlaceholderShown()) {
            return;
        }
        //从集合中取出消息内容
        final int dest = pendingPositions.pop();
        // Runs at 16 ms per percent, capped at 500 ms. For example, moving from 10 to 20 takes 160
        // ms, while moving from 10 to 50 would take 640 ms and is capped at 500.
        int duration = Math.abs(dest - scrollPosition) * 16;
        //滚动动画时间控制最大500毫秒
        if (duration > 500) {
            duration = 500;
        }
        Log.d("CoursewareScroll", "duration:" + duration + " from:" + scrollPosition + " to:" + dest);
        animator = ValueAnimator.ofInt(scrollPosition, dest).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // The reached target becomes the start of the next animation in the queue.
                scrollPosition = dest;
                runNextAnimation();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                applyScroll(value);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

}
