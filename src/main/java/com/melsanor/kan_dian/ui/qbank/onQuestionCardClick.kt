/*
 * Callbacks TKQuestionCardDialog invokes for its left button, grid cells and right button.
 */
package com.melsanor.kan_dian.ui.qbank

interface onQuestionCardClick {
    fun onLeftClick()
    fun onItemClick(pos: Int)
    fun onRightClick()
}
