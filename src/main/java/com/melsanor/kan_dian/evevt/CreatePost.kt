package com.melsanor.kan_dian.evevt

/**
 * 发帖点击事件
 */
class CreatePost
