package com.melsanor.kan_dian.entity

/** The empty data of an answer that carries nothing. */
class NullEntity
