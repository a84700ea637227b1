/*
 * Declares an empty bean class with no fields or methods of its own.
 */
package com.melsanor.kan_dian.ui.home.bean;

public class EvaluateBean {
}
