/*
 * Three text weights for ButtonExternalTextView, plus match, which maps a configuration string to
 * one of them.
 */
package com.ixrenix.quarora.aiphoto.view

/**
 * 字重
 */
enum class ExternalButtonFontWeight {
    /**
     * 细字
     */
    LIGHTER,

    /**
     * 中等
     */
    NORMAL,

    /**
     * 粗
     */
    BOLD;

    companion object{
        /**
         * Only the exact lowercase strings "lighter" and "bold" are recognised. Null, empty,
         * "normal", "Bold" or any other string gives NORMAL.
         */
        fun match(type:String?):ExternalButtonFontWeight{
            when(type?:""){
                "lighter"->{
                    return LIGHTER
                }
                "bold"->{
                    return BOLD
                }
                else->{
                    return NORMAL
                }
            }
        }

    }
}
