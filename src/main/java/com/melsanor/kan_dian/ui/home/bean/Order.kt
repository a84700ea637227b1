/*
 * Holds an order's amount, id and status as strings, empty by default.
 */
package com.melsanor.kan_dian.ui.home.bean

data class Order(var amount: String = "", var order_id: String = "", var status: String = "")
