/*
 * Holds IM config; sig, sdkAppId and imAccount may be null, role may not.
 */
package com.melsanor.kan_dian.entity

data class ImConfigEntity(
        var sig: String?,
        var sdkAppId: String?,
        var imAccount: String?,
        var role: Int
)
