/*
 * Builds one XcProgressOption from a FormXcProgressBean and uses it as the only state shared by
 * the chart view and the value protocol. setModel fills the option with defaults for blank fields
 * and sorts its colour thresholds. initView hands that same option to XcProgressView, and
 * viewDidLoad and updateView push it again through behavior.refresh after each change. Values come
 * in through updateValue and go out through fetchValue, and both pick the field by the same
 * component path names.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.quarora.apaas.widget.xchart.view.XcProgressOption
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormXcProgressBean
import com.ixrenix.apaas.widget.view.chart.XcProgressView

import java.util.Collections

/**
 *         进度控制器
 */
class FormXcProgressViewModel : FormControlViewModel() , SimpleValueProtocol {
    /**
     * setModel and updateView change this instance in place, and initView passes it to the view,
     * so every later change reaches the view through refresh.
     */
    private val option = XcProgressOption()


    override fun clone(): Any {
        return super.clone()
    }


    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // The cast throws ClassCastException for any other ControlBean subtype.
        val clazz = model as FormXcProgressBean
        clazz.run {
            // 抬头
            option.title = title
            // 实际值
            option.value = if (value.isNullOrBlank()) "0" else value!!
            // 参考值
            option.refValue = if (refvalue.isNullOrBlank()) "-1" else refvalue!!
            // 单位
            option.unit = if (TextUtils.isEmpty(unit)) "" else unit
            // 小数位DecimalDigits，不传默认是整数
            option.decimalDigits = if (decimalDigits.isNullOrBlank()) "0" else decimalDigits!!
            // 样式
            option.style = when (style) {
                "line" -> {
                    0
                }
                "circle" -> {
                    1
                }
                "arc" -> {
                    2
                }
                else -> {
                    // An unknown or null style draws the same as "circle".
                    1
                }
            }

            // 显示模式
            option.viewMode = when (template) {
                "percent_ref" -> {
                    // 占比+参考值
                    0
                }
                "percent" -> {
                    // 占比
                    2
                }
                "value_ref" -> {
                    // 实际值+参考值
                    1
                }
                "value" -> {
                    // 实际值
                    3
                }
                "simplify" -> {
                    // 简易模式
                    4
                }
                else -> {
                    // An unknown or null template falls back to simplified mode.
                    4
                }
            }
            // 颜色
            colormap?.let {
                // Each element must be a JSON object with limit and color entries.
                it.map { json -> json.asJsonObject }
                    .map { jsonObj -> jsonObj.get("limit").asString to jsonObj.get("color").asString }
                    .forEach {
                        // Entries are added to the map the option already holds, and a repeated
                        // limit keeps the later color.
                        option.colormap[it.first] = it.second
                    }
            }
            // 进行排序
            sortArrayByLimitValue()
        }

    }


    // 颜色按limit升序排序
    private fun sortArrayByLimitValue() {
        if (option.colormap.isEmpty() || option.colormap.size == 1) return

        val primeArray = option.colormap
        val listPairs = primeArray.toList().toMutableList()

        // Limits compare as numbers after every % is removed, so "9%" sorts before "50%" even
        // though it sorts after it as a string; a limit that is not a number after stripping makes
        // toFloat throw.
        val compare = { a: Pair<String, String>, b: Pair<String, String> ->
            a.first.replace("%", "").toFloat().compareTo(b.first.replace("%", "").toFloat())
        }

        Collections.sort(listPairs) { o1, o2 -> compare(o1, o2) }
        // The same map object is refilled, with pairs re-added lowest limit first.
        primeArray.clear()
        for (i in listPairs.indices) {
            primeArray[listPairs[i].first] = listPairs[i].second
        }
    }


    override fun initView(context: Context): FormViewBehavior<*> {
        return XcProgressView(context, option)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // Shows the values that setModel filled in, once the view exists.
        behavior?.refresh(FormViewData(option))
    }


    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // The value is turned into a string first, so an Int 42 arrives as "42" and a null stays
        // null.
        updateView(propertyMixture?.component, value?.toString())
    }


    fun updateView(component: String?, value: String?) {
        val path = component ?: ""
        // 给title主动赋值，确保title更新
        option.title = title
        // A null, empty or unknown component path writes the actual value, just like "value".
        when (path) {
            "fullvalue" -> {
                try {
                    // Expects a JSON object such as {"value":30,"refvalue":100}. Gson reads the
                    // numbers as Double, so the stored strings become "30.0" and "100.0".
                    val maps = Gson().fromJson(value, MutableMap::class.java)!!
                    val cValue = if (maps.containsKey("value")) maps["value"].toString() else "0"
                    // A missing key resets that field to its default and does not keep the current
                    // value.
                    val cRefValue = if (maps.containsKey("refvalue")) maps["refvalue"].toString() else "-1"
                    option.refValue = if (cRefValue.isBlank()) "-1" else cRefValue
                    option.value = if (cValue.isBlank()) "0" else cValue
                } catch (e: Exception) {
                    // Malformed JSON, or a null value that makes fromJson return null so that !!
                    // throws, leaves both fields unchanged, and the refresh below still runs.
                    e.printStackTrace()
                }
            }
            "value" -> {
                option.value = if (value.isNullOrBlank()) "0" else value
            }
            "refvalue" -> {
                option.refValue = if (value.isNullOrBlank()) "-1" else value
            }
            else -> {
                option.value = if (value.isNullOrBlank()) "0" else value
            }
        }

        // Refreshes on every path, even when nothing changed.
        behavior?.refresh(FormViewData(option))
    }


    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return pickUpValue(propertyMixture?.component)
    }


    private fun pickUpValue(component: String?): String {
        val path = component ?: ""
        // Mirrors the paths in updateView: "fullvalue" returns a JSON object with value and
        // refvalue as strings, and any other path returns the actual value.
        return when (path) {
            "fullvalue" -> {
                val maps = HashMap<String, Any?>()
                maps["value"] = option.value
                maps["refvalue"] = option.refValue
                Gson().toJson(maps)
            }
            "refvalue" -> {
                option.refValue
            }
            else -> {
                option.value
            }
        } ?: ""
    }

}
