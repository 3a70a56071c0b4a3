/*
 * Prints PinyinComparator.similarity scores, to two decimals, for five fixed pinyin pairs as a
 * console check.
 */
@file:JvmName("PinYinComparatorKt")

package com.ixrenix.quarora.xiaotong

fun main() {
    val testPairs = listOf(
        "zhong1" to "zhong1",
        "zhong" to "zhun",
        "chang2" to "zhang3",
        "lv3" to "lu3",
        "xi'an" to "xian"
    )

    testPairs.forEach { (a, b) ->
        val score = PinyinComparator.similarity(a, b)
        println("${a.padEnd(8)} vs ${b.padEnd(8)}: ${String.format("%.2f", score)}")
    }
}
