/*
 * Title-bar click listener for one-to-one chats that does nothing when clicked.
 */
package com.melsanor.kan_dian.chat

import android.view.View

object ChatRightClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
