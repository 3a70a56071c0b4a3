package com.ixrenix.apaas.widget.manager

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.widget.CheckBox

import androidx.core.content.ContextCompat

import com.ixrenix.apaas.quarora_lib.R

/**
 * 选择框图标构建工具。
 *
 * 根据「单选 / 多选」区分两态图标：
 *
 * - **checked**（颜色 `R.color.primary`）
 *     - 多选 → `check-square-f`
 *     - 单选 → `check-circle-f`
 * - **unchecked**（颜色 `R.color.bg3`）
 *     - 多选 → `uncheck`
 *     - 单选 → `radio`
 *
 * 图标通过 [IconDataManager.getIcon] 获取，尺寸为 20dp。
 */
object SelectionIconHelper {

    /**
     * Passed to getIcon as the size in dp for both the checked and unchecked icons.
     */
    private const val ICON_SIZE_DP = 20

    /** 多选 checked 图标名。 */
    private const val NAME_CHECK_SQUARE_F = "check-square-f"

    /** 单选 checked 图标名。 */
    private const val NAME_CHECK_CIRCLE_F = "check-circle-f"

    /** 多选 unchecked 图标名。 */
    private const val NAME_UNCHECK = "uncheck"

    /** 单选 unchecked 图标名。 */
    private const val NAME_RADIO = "radio"

    /**
     * 构建一个 [StateListDrawable]，根据 [multiSelectAble] 绑定多/单选对应的
     * checked/unchecked 图标；取不到的图标不加入对应状态。
     *
     * @param context         用于读取资源与图标
     * @param multiSelectAble `true` → 多选（check-square-f / uncheck）；
     *                        `false` → 单选（check-circle-f / radio）
     *
     * @return 构建好的 [StateListDrawable]
     */
    @JvmStatic
    fun buildSelector(context: Context, multiSelectAble: Boolean): StateListDrawable {
        val checkName = if (multiSelectAble) NAME_CHECK_SQUARE_F else NAME_CHECK_CIRCLE_F
        val uncheckName = if (multiSelectAble) NAME_UNCHECK else NAME_RADIO

        val primary = ContextCompat.getColor(context, R.color.primary)
        val uncheck = ContextCompat.getColor(context, R.color.bg3)

        return StateListDrawable().apply {
            // StateListDrawable uses the first entry whose states match, so the checked entry must
            // be added before the catch-all. If this icon is missing, checked boxes show the
            // unchecked icon.
            IconDataManager.getIcon( context, checkName, primary, ICON_SIZE_DP)?.let { bitmap ->
                addState(
                    intArrayOf(android.R.attr.state_checked),
                    BitmapDrawable(context.resources, bitmap),
                )
            }
            // An empty state set matches every state, so this entry must stay last. If both icons
            // are missing, the drawable has no entries and draws nothing.
            IconDataManager.getIcon( context, uncheckName, uncheck, ICON_SIZE_DP)?.let { bitmap ->
                addState(intArrayOf(), BitmapDrawable(context.resources, bitmap))
            }
        }
    }

    /**
     * 把 [buildSelector] 构建的 [StateListDrawable] 以 `setBackground` 方式应用到 [CheckBox] 上。
     *
     * @param checkBox         目标 [CheckBox]
     * @param multiSelectAble  决定使用多选 / 单选图标集
     */
    @JvmStatic
    fun applyTo(checkBox: CheckBox, multiSelectAble: Boolean) {
        checkBox.background = buildSelector(checkBox.context, multiSelectAble)

    }
}
