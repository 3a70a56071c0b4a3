/*
 * Turns a compact relative-date expression into a JavaScript source string that calls moment.js
 * and yields an epoch-millisecond timestamp as text. parseLocalExpressionToMomentJS first
 * normalises the input through getDefaultStr and then sends it to one of three builders: a plain
 * unit shift such as month(-1), a this-unit setter such as thismonth(3), or a shift chained to a
 * setter such as week(1).thisweekday(0,4). Each builder cuts the numeric arguments out of the
 * parentheses at fixed character offsets and pastes them into moment() calls. One argument
 * produces a single expression, while two comma-separated arguments produce a JSON.stringify call
 * over a start/end object. All working state is local to each call, and the companion holds only
 * string constants.
 */
package com.ixrenix.apaas.widget.view.date

class DateConvertToMomentJSUtil {

    companion object {

        /**
         * Opens the JSON object with its "start" key. The builders append the setter chain and
         * later the literal "end" key, and close the object and the call with "})".
         */
        private const val JSON_STRINGIFY_START = "JSON.stringify({\"start\": moment()"
        private const val END_MOMENT = "\"end\": moment()"
        /**
         * Each generated expression begins from a fresh moment() call, so start and end are
         * computed independently from the current time.
         */
        private const val MOMENT = "moment()"

        private const val JSON_SUFFIX = ".valueOf().toString()"

        // quarter, year, month, week, day, hour, minute, second
        // this(quarter, year, month, week, day ,hour, minute, second, weekday, date)
        fun parseLocalExpressionToMomentJS(dateStr: String): String {
            val regularStr = getDefaultStr(dateStr)
            // Order matters here. The plain prefix check skips strings holding ".this", so a unit
            // shift followed by a this-unit setter reaches the combined builder. Input
            // matching nothing, including blank input, comes back normalised but otherwise
            // unchanged.
            return when {
                isStartWithYYYY(regularStr) && !isStartWithYYYYAndThisYYYY(regularStr) -> {
                    makeMomentJsByYYYY(regularStr)
                }
                isStartWithThisYYYY(regularStr) -> {
                    makeMomentJsByThisYYYY(regularStr)
                }
                isStartWithYYYYAndThisYYYY(regularStr) -> {
                    makeMomentJsByYYYYAndThisYYYY(regularStr)
                }
                else -> {
                    regularStr
                }
            }
        }

        /**
         * The check only looks at the start of the already normalised string, so leading spaces or
         * prefixes must already have been removed by getDefaultStr.
         */
        private fun isStartWithYYYY(script: String): Boolean {
            return (script.startsWith("quarter(") || script.startsWith("year(") || script.startsWith("month(")
                    || script.startsWith("day(") || script.startsWith("hour(") || script.startsWith("minute(")
                    || script.startsWith("second(") || script.startsWith("week("))
        }

        /**
         * The thisweek( form needs the parenthesis, so thisweekday(...) does not match that prefix
         * and is told apart by the builder's own checks.
         */
        private fun isStartWithThisYYYY(script: String): Boolean {
            return (script.startsWith("thisquarter(") || script.startsWith("thisyear(") || script.startsWith("thismonth(")
                    || script.startsWith("thisday(") || script.startsWith("thishour(") || script.startsWith("thisminute(")
                    || script.startsWith("thissecond(") || script.startsWith("thisweek(") || script.startsWith("thisweekday")
                    || script.startsWith("thisdate"))
        }

        /**
         * Any occurrence of ".this" counts, wherever it sits and whatever comes before it.
         */
        private fun isStartWithYYYYAndThisYYYY(script: String): Boolean {
            return script.contains(".this")
        }

        /**
         * Example: "le: month[ -1 ， 1 ]" becomes "month(-1,1)" after the full-width comma, the
         * brackets and the spaces are rewritten. Blank input returns "", which then matches no
         * branch in the caller.
         */
        private fun getDefaultStr(str: String): String {
            return if (str.isNotBlank()) {
                val replace1 = str.replace("，", ",").replace("[", "(").replace("]", ")")
                if (replace1.startsWith("le:") || replace1.startsWith("fly:")) {
                    // Once either prefix is present, replace strips every "le:" and "fly:" in the
                    // string, not only the leading one.
                    replace1.replace("le:", "").replace("fly:", "").replace(" ", "")
                } else {
                    replace1.replace(" ", "")
                }
            } else {
                ""
            }
        }

        /**
         * Builds a moment add() expression from a unit name and either one offset or an offset
         * pair. The string is assumed to end with ")", because every slice stops at length - 1 to
         * drop it.
         */
        private fun makeMomentJsByYYYY(script: String): String {
            var replaceStr1 = ""
            var replaceStr2 = ""
            val replaceStr3: String
            if (script.startsWith("quarter(")) {
                // The text before "(" is the unit name, and it is passed to moment as the add,
                // startOf and endOf unit.
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    // 8 is the length of "quarter(". The first argument runs to the first comma,
                    // and the second runs from after that comma to just before the closing
                    // parenthesis.
                    replaceStr1 = script.substring(8, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(8, script.length - 1)
                }
            } else if (script.startsWith("year(") || script.startsWith("hour(") || script.startsWith("week(")) {
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    // 5 is the shared length of "year(", "hour(" and "week(", which is why the
                    // three share a branch.
                    replaceStr1 = script.substring(5, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(5, script.length - 1)
                }
            } else if (script.startsWith("month(")) {
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    replaceStr1 = script.substring(6, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(6, script.length - 1)
                }
            } else if (script.startsWith("day(")) {
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    replaceStr1 = script.substring(4, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(4, script.length - 1)
                }
            } else if (script.startsWith("minute(") || script.startsWith("second(")) {
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    replaceStr1 = script.substring(7, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(7, script.length - 1)
                }
            } else {
                // The caller routes only the eight prefixes tested in isStartWithYYYY here, and
                // each is handled above, so this branch only completes definite assignment.
                replaceStr3 = ""
            }
            return when {
                // Week shifts use the 'isoweek' unit rather than the parsed name. Example:
                // "week(-1,0)" yields start = moment().add(-1, 'isoweek').startOf('isoweek') and
                // end = moment().add(0, 'isoweek').endOf('isoweek').
                script.startsWith("week(") -> {
                    if (script.contains(",")) {
                        "$JSON_STRINGIFY_START.add(" + replaceStr1 + ", 'isoweek').startOf('isoweek').valueOf().toString(), \"end\": " + MOMENT + ".add(" + replaceStr2 + ", 'isoweek').endOf('isoweek').valueOf().toString()})"
                    } else {
                        "$MOMENT.add($replaceStr1 , 'isoweek').valueOf().toString()"
                    }
                }else -> {
                    // Example: "month(-1,1)" gives a start of moment().add(-1,
                    // 'month').startOf('month') and an end of moment().add(1,
                    // 'month').endOf('month'), each followed by .valueOf().toString().
                    if (script.contains(",")) {
                        "$JSON_STRINGIFY_START.add(" + replaceStr1 + ", '" + replaceStr3 + "').startOf('" + replaceStr3 + "').valueOf().toString(), \"end\": " + MOMENT + ".add(" + replaceStr2 + ", '" + replaceStr3 + "').endOf('" + replaceStr3 + "').valueOf().toString()})"
                    } else {
                        "$MOMENT.add($replaceStr1 , '$replaceStr3').valueOf().toString()"
                    }
                }
            }
        }

        /**
         * Builds a setter expression that fixes one field of the current time. The slicing rules
         * match makeMomentJsByYYYY, and the setter name comes from the prefix after "this".
         */
        private fun makeMomentJsByThisYYYY(script: String): String {
            var replaceStr1 = ""
            var replaceStr2 = ""
            val replaceStr3: String
            if (script.startsWith("thisquarter(") || script.startsWith("thisweekday(")) {
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    // "thisquarter(" and "thisweekday(" are both 12 characters long, so they share
                    // this offset.
                    replaceStr1 = script.substring(12, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(12, script.length - 1)
                }
            } else if (script.startsWith("thisyear(") || script.startsWith("thisdate(")
                    || script.startsWith("thishour(") || script.startsWith("thisweek(")) {
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    // 9 is the shared length of "thisyear(", "thisdate(", "thishour(" and
                    // "thisweek(".
                    replaceStr1 = script.substring(9, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(9, script.length - 1)
                }
            } else if (script.startsWith("thismonth(")) {
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    // 10 is the length of "thismonth(".
                    replaceStr1 = script.substring(10, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(10, script.length - 1)
                }
            } else if (script.startsWith("thisday(")) {
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    // 8 is the length of "thisday(".
                    replaceStr1 = script.substring(8, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(8, script.length - 1)
                }
            } else if (script.startsWith("thisminute(") || script.startsWith("thissecond(")) {
                replaceStr3 = script.substring(0, script.indexOf("("))
                if (script.contains(",")) {
                    // 11 is the shared length of "thisminute(" and "thissecond(".
                    replaceStr1 = script.substring(11, script.indexOf(","))
                    replaceStr2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                } else {
                    replaceStr1 = script.substring(11, script.length - 1)
                }
            }else {
                replaceStr3 = ""
            }
            return if (script.startsWith("thisweek(")) {
                if (script.contains(",")) {
                    // Arguments are shifted by one because moment's ISO week numbering starts at
                    // 1. Example: "thisweek(0,1)" sets isoWeek(1) at start of day and isoWeek(2)
                    // at end of day. Non-integer arguments make toInt throw NumberFormatException.
                    JSON_STRINGIFY_START + ".isoWeek(" + (replaceStr1.toInt() + 1) + ").startOf('day').valueOf().toString()" + ", " + "\"end\": " + MOMENT + ".isoWeek(" + (replaceStr2.toInt() + 1) + ").endOf('day').valueOf().toString()})"
                } else {
                    MOMENT + ".isoWeek(" + (replaceStr1.toInt() + 1) + ").valueOf().toString()"
                }
            } else if (script.startsWith("thisweekday(")) {
                // moment's isoWeekday runs from 1 (Monday) to 7 (Sunday), so input 0 maps to
                // Monday. Example: "thisweekday(0,4)" spans Monday start of day to Friday end of
                // day.
                val replaceStr6 = (replaceStr1.toInt() + 1).toString()
                if (script.contains(",")) {
                    val replaceStr7 = (replaceStr2.toInt() + 1).toString()
                    JSON_STRINGIFY_START + ".isoWeekday(" + replaceStr6 + ").startOf('day').valueOf().toString(), " + "\"end\": " + MOMENT + ".isoWeekday(" + replaceStr7 + ").endOf('day').valueOf().toString()})"
                } else {
                    MOMENT + ".isoWeekday(" + replaceStr6 + ").valueOf().toString()"
                }
            } else {
                // Removing "this" leaves the moment setter name, which also serves as the
                // startOf/endOf unit. Example: "thismonth(0,2)" gives month(0).startOf('month') to
                // month(2).endOf('month'). moment's months are zero-based, so that is January to
                // March.
                val unit = replaceStr3.removePrefix("this")
                if (script.contains(",")) {
                    JSON_STRINGIFY_START + "." + unit + "(" + replaceStr1 + ").startOf('" + unit + "').valueOf().toString()" + ", " + "\"end\": " + MOMENT + "." + unit + "(" + replaceStr2 + ").endOf('" + unit + "').valueOf().toString()})"
                } else {
                    MOMENT + "." + unit + "(" + replaceStr1 + ").valueOf().toString()"
                }
            }
        }

        /**
         * Handles a shift followed by a setter, split at the dot. Both the start and the end apply
         * the same shift, and only the setter supplies the pair of values.
         */
        private fun makeMomentJsByYYYYAndThisYYYY(script: String): String {
            var value1 = ""
            val function1: String
            // The caller only sends strings containing ".this", so list[1] exists. Any segments
            // after the second are ignored.
            val list = script.split(".")
            val value0 = list[0]
            val value2 = list[1]
            if (value0.startsWith("quarter(")) {
                // script.indexOf("(") equals value0's own index because value0 is the leading part
                // of script, so function1 is the shift unit.
                function1 = value0.substring(0, script.indexOf("("))
                value1 = value0.substring(8, value0.length - 1)
            } else if (value0.startsWith("year(") || value0.startsWith("hour(") || value0.startsWith("week(")) {
                function1 = value0.substring(0, script.indexOf("("))
                value1 = value0.substring(5, value0.length - 1)
            } else if (value0.startsWith("month(")) {
                function1 = value0.substring(0, script.indexOf("("))
                value1 = value0.substring(6, value0.length - 1)
            } else if (value0.startsWith("day(")) {
                function1 = value0.substring(0, script.indexOf("("))
                value1 = value0.substring(4, value0.length - 1)
            } else if (value0.startsWith("minute(")) {
                function1 = value0.substring(0, script.indexOf("("))
                value1 = value0.substring(7, value0.length - 1)
            } else {
                function1 = ""
            }

            val value5: String
            val value6: String
            // The setter arguments are sliced with the same prefix lengths as in
            // makeMomentJsByThisYYYY. value6 stays empty when there is no comma.
            if (value2.startsWith("thisquarter(") || value2.startsWith("thisweekday(")) {
                if (!value2.contains(",")) {
                    value5 = value2.substring(12, value2.length - 1)
                    value6 = ""
                } else {
                    value5 = value2.substring(12, value2.indexOf(","))
                    value6 = value2.substring(value2.indexOf(",") + 1, value2.length - 1)
                }
            } else if (value2.startsWith("thisyear(") || value2.startsWith("thisdate(")
                    || value2.startsWith("thishour(") || value2.startsWith("thisweek(")) {
                if (!value2.contains(",")) {
                    value5 = value2.substring(9, value2.length - 1)
                    value6 = ""
                } else {
                    value5 = value2.substring(9, value2.indexOf(","))
                    value6 = value2.substring(value2.indexOf(",") + 1, value2.length - 1)
                }
            } else if (value2.startsWith("thismonth(")) {
                if (!value2.contains(",")) {
                    value5 = value2.substring(10, value2.length - 1)
                    value6 = ""
                } else {
                    value5 = value2.substring(10, value2.indexOf(","))
                    value6 = value2.substring(value2.indexOf(",") + 1, value2.length - 1)
                }
            } else if (value2.startsWith("thisday(")) {
                if (!value2.contains(",")) {
                    value5 = value2.substring(8, value2.length - 1)
                    value6 = ""
                } else {
                    value5 = value2.substring(8, value2.indexOf(","))
                    value6 = value2.substring(value2.indexOf(",") + 1, value2.length - 1)
                }
            } else if (value2.startsWith("thisminute(") || value2.startsWith("thissecond(")) {
                if (!value2.contains(",")) {
                    value5 = value2.substring(11, value2.length - 1)
                    value6 = ""
                } else {
                    value5 = value2.substring(11, value2.indexOf(","))
                    value6 = value2.substring(value2.indexOf(",") + 1, value2.length - 1)
                }
            } else {
                value5 = ""
                value6 = ""
            }

            // A week shift is paired with an ISO weekday, with the same +1 offset as in
            // makeMomentJsByThisYYYY. Example: "week(1).thisweekday(0,4)" gives add(1,
            // 'isoweek').isoWeekday(1).startOf('day') through add(1,
            // 'isoweek').isoWeekday(5).endOf('day').
            return if (value0.startsWith("week(")) {
                val replaceStr6 = (value5.toInt() + 1).toString()
                if (value2.contains(",")) {
                    val replaceStr7 = (value6.toInt() + 1).toString()
                    JSON_STRINGIFY_START + ".add(" + value1 + ", 'isoweek').isoWeekday(" + replaceStr6 + ").startOf('day').valueOf().toString(), " + "\"end\": " + MOMENT + ".add(" + value1 + ", 'isoweek').isoWeekday(" + replaceStr7 + ").endOf('day').valueOf().toString()})"
                } else {
                    MOMENT + ".add($value1 , 'isoweek').isoWeekday($replaceStr6).valueOf().toString()"
                }
            } else {
                // Dropping the first four characters ("this") up to "(" gives the setter name.
                // Example: "year(1).thismonth(0)" yields moment().add(1 ,
                // 'year').month(0).valueOf().toString().
                val substring = value2.substring(4, value2.indexOf("("))
                if (value2.contains(",")) {
                    JSON_STRINGIFY_START + ".add(" + value1 + ", '" + function1 + "')" + "." + substring + "(" + value5 + ").startOf('" + substring + "').valueOf().toString(), " + "\"end\": " + MOMENT + ".add(" + value1 + ", '" + function1 + "')" + "." + substring + "(" + value6 + ").endOf('" + substring + "').valueOf().toString()})"
                } else {
                    MOMENT + ".add($value1 , '$function1').$substring($value5).valueOf().toString()"
                }
            }

        }

        /**
         * Returns its input unchanged, since the when has only an else branch.
         */
        private fun makeMomentJsByDate(script: String): String {
            return when {
                else -> {
                    script
                }
            }
        }
    }
}
