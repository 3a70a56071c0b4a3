/*
 * Maps alignment names to Gravity-style integer values.
 */
package com.ixrenix.apaas.vm.protocol

enum class TextAlign(var value: Int) {

    Left(19),
    Center(17),
    Right(21);

    companion object {
        /**
         * Matching is case-sensitive. Null, "left" and any unknown name give Left.
         */
        fun match(name: String?): TextAlign {
            val mName = name ?: ""
            return when {
                mName == "center" -> Center
                mName == "right" -> Right
                else -> Left
            }
        }
    }

}
