/*
 * Returns a copy with transform applied only at index; an out-of-range index leaves every element
 * unchanged.
 */
package com.dortevo.smartyoutubetv2.mobile.download

internal fun <T> List<T>.replaceAt(index: Int, transform: (T) -> T): List<T> =
    mapIndexed { i, item -> if (i == index) transform(item) else item }
