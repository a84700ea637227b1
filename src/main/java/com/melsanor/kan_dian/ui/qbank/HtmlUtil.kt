package com.melsanor.kan_dian.ui.qbank

/** Option text for MyMathView: label and option HTML on one line (the option's own paragraph tags would break it). */
object HtmlUtil {
    fun getItem(item: String): String = item.replace(Regex("</?p(\\s[^>]*)?>", RegexOption.IGNORE_CASE), "")
}
