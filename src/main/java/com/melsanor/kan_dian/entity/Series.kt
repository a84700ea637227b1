/*
 * Holds a series name and a batch name; either may be null.
 */
package com.melsanor.kan_dian.entity

data class Series(val seriesName: String?, val batchName: String?)
