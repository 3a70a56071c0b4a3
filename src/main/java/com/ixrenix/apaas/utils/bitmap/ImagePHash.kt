package com.ixrenix.apaas.utils.bitmap

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Perceptual hash: the image is scaled to 32x32 grey, turned by a DCT, and the top-left 8x8
 * coefficients (less the first) are compared with their mean, giving 64 bits as a "0"/"1" string.
 */
class ImagePHash {
    private val size = 32
    private val smallerSize = 8

    fun calcPHash(bitmap: Bitmap?): String {
        if (bitmap == null) return ""
        val img = Bitmap.createScaledBitmap(bitmap, size, size, true)
        val vals = Array(size) { x -> DoubleArray(size) { y ->
            val c = img.getPixel(x, y)
            0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)
        } }
        val dct = applyDCT(vals)
        var total = 0.0
        for (x in 0 until smallerSize) for (y in 0 until smallerSize) total += dct[x][y]
        total -= dct[0][0]
        val avg = total / (smallerSize * smallerSize - 1)
        val hash = StringBuilder()
        for (x in 0 until smallerSize) for (y in 0 until smallerSize) {
            if (x != 0 || y != 0) hash.append(if (dct[x][y] > avg) '1' else '0')
        }
        return hash.toString()
    }

    /** Hamming distance of two hashes; hashes of different length count every extra bit. */
    fun distance(s1: String, s2: String): Int {
        var counter = kotlin.math.abs(s1.length - s2.length)
        for (k in 0 until minOf(s1.length, s2.length)) if (s1[k] != s2[k]) counter++
        return counter
    }

    private fun applyDCT(f: Array<DoubleArray>): Array<DoubleArray> {
        val c = DoubleArray(size) { if (it == 0) 1 / sqrt(2.0) else 1.0 }
        val n = size
        return Array(smallerSize) { u -> DoubleArray(smallerSize) { v ->
            var sum = 0.0
            for (i in 0 until n) for (j in 0 until n) {
                sum += cos((2 * i + 1) / (2.0 * n) * u * PI) * cos((2 * j + 1) / (2.0 * n) * v * PI) * f[i][j]
            }
            sum * c[u] * c[v] / 4.0
        } }
    }
}
