/*
 * Wraps a single boolean success flag, with no other data or behaviour.
 */
package com.melsanor.kan_dian.entity

data class SuccessEntity(
    val success: Boolean
)
