/*
 * Title and content can be reassigned, while icon, msgNum and time are fixed; time may be omitted.
 */
package com.melsanor.kan_dian.entity

data class MsgEntity(var title: String, var content: String, val icon: Int, val msgNum: Int,val time:String="") {

}
