/*
 * Gives the spacer row type, the same shared instance that CommonItems holds.
 */
package com.caldazo.walkr.common

object CommonViewTypes {
    fun space() = CommonItems.space()
}
