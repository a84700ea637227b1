package com.melsanor.kan_dian.evevt

//进入学习页事件
class StudyEvent
