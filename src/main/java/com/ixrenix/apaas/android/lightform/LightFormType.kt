/*
 * Light-form page kinds, each tied to a string value that can differ from its name; for example,
 * Editing maps to "other" and VIEW to "none".
 */
package com.ixrenix.apaas.android.lightform

enum class LightFormType(val value: String) {

    /**
     * 列表页
     */
    LIST("list"),

    /**
     * 编辑页
     */
    Editing("other"),

    /**
     * 视图页
     */
    VIEW("none"),

    /**
     * 菜单页
     */
    MENU("menu"),

    /**
     * 历史页
     */
    HISTORY("history"),

    /**
     * 修订页
     */
    MODIFY("edit")

}
