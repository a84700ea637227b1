package com.melsanor.kan_dian.evevt

//个人主页刷新
class MyPostRefresh
