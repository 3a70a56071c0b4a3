/*
 * Three scope values for a text input area: NORMAL, MORE and LIMIT.
 */
package com.ixrenix.apaas.widget.view.input

enum class TextInputAreaScope{
    NORMAL,
    MORE,
    LIMIT,
}
