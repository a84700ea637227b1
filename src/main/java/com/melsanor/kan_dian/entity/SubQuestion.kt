package com.melsanor.kan_dian.entity

/** A sub-question of a composite question; no field of it is read. */
class SubQuestion
