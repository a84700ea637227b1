package com.melsanor.kan_dian.evevt

//话题二级页面刷新
class PostRefresh
