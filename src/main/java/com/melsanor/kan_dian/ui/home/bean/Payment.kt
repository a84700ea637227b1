/*
 * Holds a single payment URL string, empty by default.
 */
package com.melsanor.kan_dian.ui.home.bean

data class Payment(var paymentUrl:String = "")
