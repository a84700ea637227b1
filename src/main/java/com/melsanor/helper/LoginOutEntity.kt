/*
 * Empty class with no members or behaviour of its own.
 */
package com.melsanor.helper

class LoginOutEntity
