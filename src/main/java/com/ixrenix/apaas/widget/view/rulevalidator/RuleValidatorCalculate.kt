/*
 * Evaluates rule conditions on a Condition in place. calculateItem compares each object's entered
 * indicator values with their targets and writes "1" or "0" into each value's mConditionvalue.
 * calculateCondition then folds those flags into each object's own mConditionvalue, using AND when
 * indicatorsExpression.operator is "1" and OR otherwise. It only reads the flags, so calculateItem
 * has to run first for the result to be current. divideString and formatClean are numeric string
 * helpers for percentage and display conversion.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.bean.Condition
import com.ixrenix.apaas.widget.bean.Indicatordefine
import java.math.BigDecimal

/**
 * 计算
 */
object RuleValidatorCalculate {

    fun isModify(
        list: List<Indicatordefine>,
    ) {
        val isModify = list.find { it.inputmode == "1" }
    }

    /**
     * Divides with 10 decimal places, rounding half up, then strips trailing zeros and prints
     * without exponent notation; for example "12.5" with the default divisor gives "0.125". A
     * parse failure or a zero divisor throws inside the try and yields "0".
     */
    fun divideString(
        number: String,
        divide: String = "100"
    ): String {
        return try {
            val result = BigDecimal(number)
                .divide(BigDecimal(divide), 10, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros()
                .toPlainString()
            result
        } catch (e: Exception) {
            "0"
        }
    }

    /**
     * A whole float prints without its fraction, so 5.0f gives "5", while 5.5f keeps the
     * Float.toString form "5.5".
     */
    fun Float.formatClean(): String {
        return if (this % 1 == 0f) BigDecimal(this.toDouble()).toBigInteger().toString() else this.toString()
    }

    fun calculateItem(mData: Condition) {
        mData.indicatordefines.forEach { indicatordefine ->
            mData.objects.forEach { itemObject ->
                val itemValue =
                    itemObject.mValueList.find { item -> item.indicatorid == indicatordefine.indicatorid }
                // An object with no entry for this indicator is skipped and keeps whatever flag it
                // had.
                if (itemValue != null) {
                    // A per-object target in targetvalues whose objectkey matches wins over the
                    // shared targetvalue; a null target is passed to SafeParser as an empty
                    // string.
                    val targetValue =
                        indicatordefine.targetvalues.find { it.objectkey == itemObject.objectkey }?.value
                            ?: indicatordefine.targetvalue
                    // "ge" tests >=, "eq" tests float equality, and any other key, including an
                    // unknown one, falls through to a strict > comparison.
                    if (indicatordefine.operator.key == "ge") {
                        if (SafeParser.safeToFloat(itemValue.value) >= SafeParser.safeToFloat(targetValue ?: "")) {
                            itemValue.mConditionvalue = "1"
                        } else {
                            itemValue.mConditionvalue = "0"
                        }
                    } else if (indicatordefine.operator.key == "eq") {
                        if (SafeParser.safeToFloat(itemValue.value) == SafeParser.safeToFloat(targetValue ?: "")) {
                            itemValue.mConditionvalue = "1"
                        } else {
                            itemValue.mConditionvalue = "0"
                        }
                    } else {
                        if (SafeParser.safeToFloat(itemValue.value) > SafeParser.safeToFloat(targetValue ?: "")) {
                            itemValue.mConditionvalue = "1"
                        } else {
                            itemValue.mConditionvalue = "0"
                        }
                    }
                }
            }
        }
    }

    fun calculateCondition(mData: Condition) {
        // AND mode: an object gets "0" if any value's flag is not "1", so an empty mValueList
        // yields "1".
        if (mData.indicatorsExpression.operator == "1") {
            //且
            mData.objects.forEach { item ->
                val isNotSatisfied = item.mValueList.find { child -> child.mConditionvalue != "1" }
                if (isNotSatisfied != null) {
                    item.mConditionvalue = "0"
                } else {
                    item.mConditionvalue = "1"
                }
            }
        } else {
            //或
            mData.objects.forEach { item ->
                item.mValueList.forEach { value ->
                    val isSatisfied =
                        item.mValueList.find { child -> child.mConditionvalue == "1" }
                    // OR mode: the object becomes "1" when any value is "1"; the flag is assigned
                    // once per value, so an object with an empty mValueList keeps its previous
                    // flag.
                    if (isSatisfied != null) {
                        item.mConditionvalue = "1"
                    } else {
                        item.mConditionvalue = "0"
                    }
                }
            }
        }
    }
}
