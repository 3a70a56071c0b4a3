/*
 * Scores how alike two pinyin syllables are, from 0.0 to 1.0. Each input is normalized into
 * letters plus a tone number, split into an initial and a final, and the three parts are scored
 * separately. The scores are then blended with weights of 0.4 for the initial, 0.5 for the final
 * and 0.1 for the tone.
 */
package com.ixrenix.quarora.xiaotong

import kotlin.math.abs

/**
 * 拼音相似度计算工具
 */
object PinyinComparator {

    /**
     * Two-letter initials are tried before one-letter ones, and y and w count as initials, so
     * "wang" splits as w + ang.
     */
    private val initials = setOf(
        "b", "p", "m", "f",
        "d", "t", "n", "l",
        "g", "k", "h",
        "j", "q", "x",
        "zh", "ch", "sh", "r",
        "z", "c", "s",
        "y", "w"
    )

    fun similarity(p1: String, p2: String): Double {

        val (f1, t1) = normalize(p1)
        val (f2, t2) = normalize(p2)

        val (i1, n1) = splitPinyin(f1)
        val (i2, n2) = splitPinyin(f2)

        val initSim = initialSimilarity(i1, i2)
        val finalSim = finalSimilarity(n1, n2)
        val toneSim = toneSimilarity(t1, t2)

        // Example: "zhong1" vs "zong1" gives initials zh/z → 0, finals ong/ong → 1 and equal tones
        // → 1, so the result is 0 + 0.5 + 0.1 = 0.6.
        return initSim * 0.4 + finalSim * 0.5 + toneSim * 0.1
    }

    private fun normalize(pinyin: String): Pair<String, Int> {

        var p = pinyin.lowercase()
        p = p.replace("ü", "v")
            .replace("u:", "v")

        var tone = 0

        // A trailing digit is clamped into 1..5, so 0 becomes 1 and 7 becomes 5; without a
        // trailing digit the tone stays 0, meaning unknown.
        if (p.last().isDigit()) {
            tone = p.last().digitToInt().coerceIn(1, 5)
        }

        val noTone = p.replace(Regex("[^a-z]"), "")

        return Pair(noTone, tone)
    }

    private fun splitPinyin(pinyin: String): Pair<String, String> {

        if (pinyin.isEmpty()) return Pair("", "")

        if (pinyin.length >= 2) {
            val two = pinyin.substring(0, 2)
            if (two in initials) {
                return Pair(two, pinyin.substring(2))
            }
        }

        val one = pinyin.substring(0, 1)
        return if (one in initials) {
            Pair(one, pinyin.substring(1))
        } else {
            Pair("", pinyin)
        }
    }

    private fun initialSimilarity(i1: String, i2: String): Double {
        return if (i1 == i2) 1.0 else 0.0
    }

    private fun finalSimilarity(f1: String, f2: String): Double {

        if (f1.isEmpty() && f2.isEmpty()) return 1.0

        val dist = levenshteinDistance(f1, f2)

        val maxLen = maxOf(f1.length, f2.length)

        // The edit distance is normalized by the longer final: "ang" vs "an" is 1 edit over length
        // 3, giving about 0.67.
        return 1.0 - dist.toDouble() / maxLen
    }

    private fun toneSimilarity(t1: Int, t2: Int): Double {

        if (t1 == 0 || t2 == 0) return 0.5

        val diff = abs(t1 - t2)

        // Tone 0 is handled above, so tones here lie in 1..5 and the widest gap of 4 yields 0;
        // tones 2 and 4 give 0.5.
        return 1.0 - diff / 4.0
    }

    private fun levenshteinDistance(s1: String, s2: String): Int {

        // Two-row edit distance: dp starts as the row 0..len(s2), and newDp is rebuilt for each
        // character of s1 and then copied back.
        val dp = IntArray(s2.length + 1) { it }
        val newDp = IntArray(s2.length + 1)

        for (i in s1.indices) {

            newDp[0] = i + 1

            for (j in s2.indices) {

                val cost = if (s1[i] == s2[j]) 0 else 1

                newDp[j + 1] = minOf(
                    newDp[j] + 1,
                    dp[j + 1] + 1,
                    dp[j] + cost
                )
            }

            System.arraycopy(newDp, 0, dp, 0, dp.size)
        }

        return dp[s2.length]
    }
}
