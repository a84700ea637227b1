/*
 * Reports download speed once a second. An interval observable samples a received-byte counter in
 * KB and emits the difference from the previous sample. start delivers each value to netSpeed on
 * the main thread and returns a Disposable the caller must dispose to stop sampling.
 */
package com.melsanor.kan_dian.utils

import android.content.Context
import android.net.TrafficStats

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class NetSpeedUtils(var context: Context, var netSpeed: ((Long) -> Unit)? = null) {
    companion object {
        const val Tag = "NetSpeedUtils"
    }

    private var lastTotalRxBytes: Long = 0
    /**
     * Every start() call subscribes anew to this observable, and all those subscriptions share
     * lastTotalRxBytes.
     */
    private val mNetWorkSpeedObservable: Observable<Long> = Observable
        .interval(0, 1, TimeUnit.SECONDS)
        .map {
            val totalRxBytes = getTotalRxBytes()
            // For samples 5000 then 5120 KB the tick emits 120. The first tick emits 0 because
            // nothing has been recorded yet.
            val speed = if (lastTotalRxBytes != 0L) totalRxBytes - lastTotalRxBytes else 0L
            lastTotalRxBytes = totalRxBytes
            speed
        }

    fun start(): Disposable {
        return mNetWorkSpeedObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                netSpeed?.let { it1 -> it1(it) }
            }) {
            }
    }

    private fun getTotalRxBytes(): Long {
        // Support is checked with this app's own counter, but the value returned is the
        // device-wide total divided by 1024.
        return if (TrafficStats.getUidRxBytes(context.applicationInfo.uid) == TrafficStats.UNSUPPORTED.toLong()) {
            0
        } else TrafficStats.getTotalRxBytes() / 1024
    }
}
