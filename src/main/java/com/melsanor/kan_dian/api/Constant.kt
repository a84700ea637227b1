/*
 * Shared string keys and integer values, held in the companion object of an interface.
 */
package com.melsanor.kan_dian.api

interface Constant {
    companion object {
        val BACKPLAY = "backplay"

        val XLY = 1

        val XLK = 2

        val xiliekeLastSelected = "xiliekeLastSelected"

        val ISREAD = "ISREAD"
    }
}
