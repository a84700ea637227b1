/*
 * Pairs an Order with its Payment, each defaulting to an empty instance.
 */
package com.melsanor.kan_dian.ui.home.bean

data class OrderBackBean(var order: Order = Order(), var payment: Payment = Payment())
