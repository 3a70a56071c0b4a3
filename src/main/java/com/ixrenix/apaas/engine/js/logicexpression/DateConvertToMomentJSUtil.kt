/*
 * Translates a compact date expression language into JavaScript source text built on moment.js,
 * which a JS engine must then evaluate to get epoch-millisecond timestamps.
 * parseLocalExpressionToMomentJS cleans the input with getDefaultStr and then routes it by its
 * leading keyword to one of three builders. The three forms are relative offsets such as
 * "day(-1)", values set within the current period such as "thismonth(0)", and an offset chained
 * with such a value such as "week(-1).thisweekday(0)". Each builder cuts the keyword and its one
 * or two arguments out of the parentheses by fixed prefix lengths and splices them into templates
 * from the companion constants. One argument yields a script for a single timestamp string, and
 * two yield a script for a JSON string holding "start" and "end" timestamps. No state is kept
 * between calls.
 */
package com.ixrenix.apaas.engine.js.logicexpression

/**
 * description: 本地所有时间表达式都可以用moment.js实现
 */
class DateConvertToMomentJSUtil {


    companion object {
        private const val MOMENT = "moment()"

        /**
         * Second half of a range template; builders append ", " before it and the end chain plus
         * "})" after it, which closes the object literal opened by JSON_STRINGIFY_START.
         */
        private const val END_MOMENT = "\"end\": moment()"

        /**
         * Deliberately left open: the start chain, END_MOMENT's part and a closing "})" are
         * appended by each range builder to complete the JSON.stringify call.
         */
        private const val JSON_STRINGIFY_START = "JSON.stringify({\"start\": moment()"

        /**
         * Ends a single-value script so moment's epoch milliseconds come back as a string rather
         * than a number.
         */
        private const val JSON_SUFFIX = ".valueOf().toString()"


        /**
         * Check order matters: combined forms like "week(1).thisweekday(0)" also begin with a
         * relative keyword, so the first test must exclude ".this". A string matching none of the
         * three forms is returned cleaned but otherwise unchanged, and a blank input returns "".
         */
        fun parseLocalExpressionToMomentJS(dateStr: String): String {
            var tempStr = getDefaultStr(dateStr)
            if (isStartWithYYYY(tempStr) && !isStartWithYYYYAndThisYYYY(tempStr)) {
                tempStr = makeMomentJsByYYYY(tempStr)
            } else if (isStartWithThisYYYY(tempStr)) {
                tempStr = makeMomentJsByThisYYYY(tempStr)
            } else if (isStartWithYYYYAndThisYYYY(tempStr)) {
                tempStr = makeMomentJsByYYYYAndThisYYYY(tempStr)
            }

            return tempStr

        }

        // Normalizes full-width commas and square brackets, strips the "le:"/"fly:" prefixes and all spaces
        private fun getDefaultStr(scriptStr: String): String {
            // Blank or whitespace-only input short-circuits to "", which then matches no builder
            // in the caller.
            if (scriptStr.isNotBlank()) {
                val tempStr = scriptStr.replace("，", ",")
                    .replace("[", "(")
                    .replace("]", ")")
                // The prefix test runs before spaces are removed, so " le:day(1)" fails it and
                // keeps "le:" once spaces go. When it passes, every occurrence of "le:" and "fly:"
                // is removed, not only the leading one.
                if (tempStr.startsWith("le:") || tempStr.startsWith("fly:")) {
                    return tempStr.replace("le:", "")
                        .replace("fly:", "")
                        .replace(" ", "")
                }
                return tempStr.replace(" ", "")
            } else return ""
        }

        /**
         * Returns its argument untouched, with no conversion.
         */
        private fun makeMomentJsByDate(scriptStr: String): String {
            return scriptStr
        }

        // Relative offsets such as "day(-1)" or "day(-1,1)" (a range) become moment().add(...)
        private fun makeMomentJsByYYYY(scriptStr: String): String {
            var expressionType = ""
            var startDateDataStr = ""
            var endDateDataStr = ""
            // Each substring start equals the length of the matched keyword plus "(", e.g.
            // "quarter(" is 8 characters. Every slice drops the last character, assuming it is
            // ")". With a comma, start is the text before the first comma and end is the rest:
            // "day(-7,-1)" gives start "-7" and end "-1".
            if (scriptStr.startsWith("quarter(")) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(8, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(8, scriptStr.length - 1)
                }
            } else if (scriptStr.startsWith("year(") || scriptStr.startsWith("hour(") || scriptStr.startsWith("week(")) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(5, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(5, scriptStr.length - 1)
                }
            } else if (scriptStr.startsWith("month(")) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(6, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(6, scriptStr.length - 1)
                }
            } else if (scriptStr.startsWith("day(")) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(4, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(4, scriptStr.length - 1)
                }
            } else if (scriptStr.startsWith("minute(") || scriptStr.startsWith("second(")) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(7, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(7, scriptStr.length - 1)
                }
            }

            // Argument text is pasted into the script verbatim, not parsed, so a non-numeric value
            // only fails when the JS runs. Weeks use the unit 'isoweek' instead of their own
            // keyword.
            var returnYYYYMomentJSStr = if (scriptStr.startsWith("week(")) {
                if (scriptStr.contains(",")) {
                    "$JSON_STRINGIFY_START.add($startDateDataStr, 'isoweek').startOf('isoweek').valueOf()" +
                            ".toString(), $END_MOMENT.add($endDateDataStr, 'isoweek')" +
                            ".endOf('isoweek').valueOf().toString()})"

                } else {
                    "$MOMENT.add($startDateDataStr , 'isoweek')$JSON_SUFFIX"
                }
            } else {
                // Example trace: "day(-7,-1)" becomes JSON.stringify({"start": moment().add(-7,
                // 'day').startOf('day').valueOf().toString(), "end": moment().add(-1,
                // 'day').endOf('day').valueOf().toString()}), and "day(-1)" becomes
                // moment().add(-1 , 'day').valueOf().toString().
                if (scriptStr.contains(",")) {
                    "$JSON_STRINGIFY_START.add($startDateDataStr, '$expressionType').startOf('$expressionType')" +
                            ".valueOf().toString(), $END_MOMENT.add($endDateDataStr, '$expressionType')" +
                            ".endOf('$expressionType').valueOf().toString()})"
                } else {
                    "$MOMENT.add($startDateDataStr , '$expressionType')$JSON_SUFFIX"
                }
            }
            return returnYYYYMomentJSStr
        }

        // Absolute values within the current period, e.g. "thisweekday(0)" or "thisweek(0,1)"
        private fun makeMomentJsByThisYYYY(scriptStr: String): String {
            var expressionType = ""
            var startDateDataStr = ""
            var endDateDataStr = ""
            // "thisquarter(" and "thisweekday(" are both 12 characters long, so they share one
            // offset. The next branch's four keywords are each 9 characters with "(". Slicing
            // otherwise works as in makeMomentJsByYYYY.
            if (scriptStr.startsWith("thisquarter(") || scriptStr.startsWith("thisweekday(")) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(12, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(12, scriptStr.length - 1)
                }
            } else if (scriptStr.startsWith("thisyear(") || scriptStr.startsWith("thisdate(") || scriptStr.startsWith("thishour(") || scriptStr.startsWith(
                    "thisweek("
                )
            ) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(9, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(9, scriptStr.length - 1)
                }
            } else if (scriptStr.startsWith("thismonth(")) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(10, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(10, scriptStr.length - 1)
                }
            } else if (scriptStr.startsWith("thisday(")) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(8, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(8, scriptStr.length - 1)
                }
            } else if (scriptStr.startsWith("thisminute(") || scriptStr.startsWith("thissecond(")) {
                expressionType = scriptStr.substring(0, scriptStr.indexOf("("))
                if (scriptStr.contains(",")) {
                    startDateDataStr = scriptStr.substring(11, scriptStr.indexOf(","))
                    endDateDataStr = scriptStr.substring(scriptStr.indexOf(",") + 1, scriptStr.length - 1)
                } else {
                    startDateDataStr = scriptStr.substring(11, scriptStr.length - 1)
                }
            }

            val returnthisYYYYMomentJSStr = if (scriptStr.startsWith("thisweek(")) {
                // Week numbers in the expression count from zero and moment's isoWeek from one, so
                // "thisweek(0)" becomes moment().isoWeek(1). toInt throws NumberFormatException
                // for any argument that is not an integer.
                val startWeekNum = (startDateDataStr.toInt() + 1).toString()
                // A week range keeps today's weekday inside each target week and widens only to
                // whole days, using startOf('day') and endOf('day').
                if (scriptStr.contains(",")) {
                    "$JSON_STRINGIFY_START.isoWeek($startWeekNum).startOf('day').valueOf().toString()" +
                            ", $END_MOMENT.isoWeek(${
                                (endDateDataStr.toInt() + 1).toString()
                            }).endOf('day').valueOf().toString()})"
                } else {
                    "$MOMENT.isoWeek($startWeekNum)$JSON_SUFFIX"
                }
            } else if (scriptStr.startsWith("thisweekday(")) {
                // Zero-based weekday shifted to ISO numbering, where 1 is Monday: "thisweekday(0)"
                // becomes moment().isoWeekday(1).
                val startWeekDayNum = (startDateDataStr.toInt() + 1).toString()
                if (scriptStr.contains(",")) {
                    "$JSON_STRINGIFY_START.isoWeekday($startWeekDayNum).startOf('day').valueOf().toString()" +
                            ", $END_MOMENT.isoWeekday(${
                                (endDateDataStr.toInt() + 1).toString()
                            }).endOf('day').valueOf().toString()})"
                } else {
                    "$MOMENT.isoWeekday($startWeekDayNum)$JSON_SUFFIX"
                }
            } else {
                // The remaining word names both the moment setter and the startOf/endOf unit, and
                // the arguments pass through without the +1 shift. For example, "thishour(9,18)"
                // gives a start of moment().hour(9).startOf('hour') and an end of
                // moment().hour(18).endOf('hour').
                expressionType = expressionType.removePrefix("this")
                if (scriptStr.contains(",")) {
                    "$JSON_STRINGIFY_START.$expressionType($startDateDataStr).startOf('$expressionType')" +
                            ".valueOf().toString(), $END_MOMENT.$expressionType($endDateDataStr).endOf('$expressionType')" +
                            ".valueOf().toString()})"
                } else {
                    "$MOMENT.$expressionType($startDateDataStr)$JSON_SUFFIX"
                }
            }
            return returnthisYYYYMomentJSStr
        }

        // Combined form "week(1).thisweekday(0)": a relative offset followed by a value in that period
        private fun makeMomentJsByYYYYAndThisYYYY(scriptStr: String): String {
            // Only the first two dot-separated pieces are used. The caller routes here only when
            // ".this" is present, so index 1 exists.
            val dateArray = scriptStr.split(".")
            val yyyyDateStr = dateArray[0]
            val thisYYYYStr = dateArray[1]
            var firstDateExpressionType = ""
            var firstStartDateDataStr = ""
            // The first piece takes a single argument with no comma handling, and the same offset
            // applies to both ends of a range. Only quarter, year, hour, week, month, day and
            // minute are recognised; any other keyword leaves the type "" and the offset empty.
            if (yyyyDateStr.startsWith("quarter(")) {
                firstDateExpressionType = yyyyDateStr.substring(0, yyyyDateStr.indexOf("("))
                firstStartDateDataStr = yyyyDateStr.substring(8, yyyyDateStr.length - 1)
            } else if (yyyyDateStr.startsWith("year(") || yyyyDateStr.startsWith("hour(") || yyyyDateStr.startsWith("week(")) {
                firstDateExpressionType = yyyyDateStr.substring(0, yyyyDateStr.indexOf("("))
                firstStartDateDataStr = yyyyDateStr.substring(5, yyyyDateStr.length - 1)
            } else if (yyyyDateStr.startsWith("month(")) {
                firstDateExpressionType = yyyyDateStr.substring(0, yyyyDateStr.indexOf("("))
                firstStartDateDataStr = yyyyDateStr.substring(6, yyyyDateStr.length - 1)
            } else if (yyyyDateStr.startsWith("day(")) {
                firstDateExpressionType = yyyyDateStr.substring(0, yyyyDateStr.indexOf("("))
                firstStartDateDataStr = yyyyDateStr.substring(4, yyyyDateStr.length - 1)
            } else if (yyyyDateStr.startsWith("minute(")) {
                firstDateExpressionType = yyyyDateStr.substring(0, yyyyDateStr.indexOf("("))
                firstStartDateDataStr = yyyyDateStr.substring(7, yyyyDateStr.length - 1)
            }

            var secondStartDateDataStr = ""
            var secondEndDateDataStr = ""
            // The second piece is sliced exactly as in makeMomentJsByThisYYYY, but its keyword is
            // not stored here; it is re-derived below when needed.
            if (thisYYYYStr.startsWith("thisquarter(") || thisYYYYStr.startsWith("thisweekday(")) {
                if (thisYYYYStr.contains(",")) {
                    secondStartDateDataStr = thisYYYYStr.substring(12, thisYYYYStr.indexOf(","))
                    secondEndDateDataStr = thisYYYYStr.substring(thisYYYYStr.indexOf(",") + 1, thisYYYYStr.length - 1)
                } else {
                    secondStartDateDataStr = thisYYYYStr.substring(12, thisYYYYStr.length - 1)
                }
            } else if (thisYYYYStr.startsWith("thisyear(") || thisYYYYStr.startsWith("thisdate(") || thisYYYYStr.startsWith(
                    "thishour("
                ) ||
                thisYYYYStr.startsWith("thisweek(")
            ) {
                if (thisYYYYStr.contains(",")) {
                    secondStartDateDataStr = thisYYYYStr.substring(9, thisYYYYStr.indexOf(","))
                    secondEndDateDataStr = thisYYYYStr.substring(thisYYYYStr.indexOf(",") + 1, thisYYYYStr.length - 1)
                } else {
                    secondStartDateDataStr = thisYYYYStr.substring(9, thisYYYYStr.length - 1)
                }
            } else if (thisYYYYStr.startsWith("thismonth(")) {
                if (thisYYYYStr.contains(",")) {
                    secondStartDateDataStr = thisYYYYStr.substring(10, thisYYYYStr.indexOf(","))
                    secondEndDateDataStr = thisYYYYStr.substring(thisYYYYStr.indexOf(",") + 1, thisYYYYStr.length - 1)
                } else {
                    secondStartDateDataStr = thisYYYYStr.substring(10, thisYYYYStr.length - 1)
                }
            } else if (thisYYYYStr.startsWith("thisday(")) {
                if (thisYYYYStr.contains(",")) {
                    secondStartDateDataStr = thisYYYYStr.substring(8, thisYYYYStr.indexOf(","))
                    secondEndDateDataStr = thisYYYYStr.substring(thisYYYYStr.indexOf(",") + 1, thisYYYYStr.length - 1)
                } else {
                    secondStartDateDataStr = thisYYYYStr.substring(8, thisYYYYStr.length - 1)
                }
            } else if (thisYYYYStr.startsWith("thisminute(") || thisYYYYStr.startsWith("thissecond(")) {
                if (thisYYYYStr.contains(",")) {
                    secondStartDateDataStr = thisYYYYStr.substring(11, thisYYYYStr.indexOf(","))
                    secondEndDateDataStr = thisYYYYStr.substring(thisYYYYStr.indexOf(",") + 1, thisYYYYStr.length - 1)
                } else {
                    secondStartDateDataStr = thisYYYYStr.substring(11, thisYYYYStr.length - 1)
                }
            }

            // With a week offset the second value is always treated as a zero-based weekday. For
            // example, "week(-1).thisweekday(0)" becomes moment().add(-1 ,
            // 'isoweek').isoWeekday(1).valueOf().toString(). "week(0).thisweekday(0,4)" spans
            // isoWeekday(1) from the start of the day to isoWeekday(5) at the end of the day.
            val returnYYYYThisYYYYMomentJSStr = if (yyyyDateStr.startsWith("week(")) {
                val startWeekDayNum = (secondStartDateDataStr.toInt() + 1).toString()
                if (thisYYYYStr.contains(",")) {
                    "$JSON_STRINGIFY_START.add($firstStartDateDataStr, 'isoweek').isoWeekday($startWeekDayNum)" +
                            ".startOf('day').valueOf().toString(), $END_MOMENT.add($firstStartDateDataStr, 'isoweek')" +
                            ".isoWeekday(${
                                (secondEndDateDataStr.toInt() + 1).toString()
                            }).endOf('day').valueOf().toString()})"
                } else {
                    "$MOMENT.add($firstStartDateDataStr , 'isoweek').isoWeekday($startWeekDayNum)$JSON_SUFFIX"
                }
            } else {
                // Strips the "this" prefix to get the moment.js setter name
                val expressionType = thisYYYYStr.substring(4, thisYYYYStr.indexOf("("))
                // Here the second value is passed as written, with no +1. For example,
                // "month(-1).thisdate(1)" becomes moment().add(-1 ,
                // 'month').date(1).valueOf().toString(). "month(0).thisweekday(0)" yields
                // .weekday(0) rather than an ISO weekday.
                if (thisYYYYStr.contains(",")) {
                    "$JSON_STRINGIFY_START.add($firstStartDateDataStr, '$firstDateExpressionType')" +
                            ".$expressionType($secondStartDateDataStr).startOf('$expressionType')" +
                            ".valueOf().toString(), $END_MOMENT.add($firstStartDateDataStr, '$firstDateExpressionType')" +
                            ".$expressionType($secondEndDateDataStr).endOf('$expressionType').valueOf().toString()})"
                } else {
                    "$MOMENT.add($firstStartDateDataStr , '$firstDateExpressionType').$expressionType($secondStartDateDataStr)" +
                            "$JSON_SUFFIX"
                }
            }
            return returnYYYYThisYYYYMomentJSStr
        }

        /**
         * Every keyword must be followed directly by "(" to match; spaces were already removed by
         * getDefaultStr.
         */
        private fun isStartWithYYYY(scriptStr: String): Boolean {
            return scriptStr.startsWith("quarter(")
                    || scriptStr.startsWith("year(")
                    || scriptStr.startsWith("month(")
                    || scriptStr.startsWith("day(")
                    || scriptStr.startsWith("hour(")
                    || scriptStr.startsWith("minute(")
                    || scriptStr.startsWith("second(")
                    || scriptStr.startsWith("week(")
        }

        /**
         * The last two keywords are tested without "(", so they match as bare prefixes.
         */
        private fun isStartWithThisYYYY(scriptStr: String): Boolean {
            return scriptStr.startsWith("thisquarter(")
                    || scriptStr.startsWith("thisyear(")
                    || scriptStr.startsWith("thismonth(")
                    || scriptStr.startsWith("thisday(")
                    || scriptStr.startsWith("thishour(")
                    || scriptStr.startsWith("thisminute(")
                    || scriptStr.startsWith("thissecond(")
                    || scriptStr.startsWith("thisweek(")
                    || scriptStr.startsWith("thisweekday")
                    || scriptStr.startsWith("thisdate")
        }

        /**
         * Matches ".this" anywhere in the string, not only right after the first closing
         * parenthesis.
         */
        private fun isStartWithYYYYAndThisYYYY(scriptStr: String): Boolean {
            return scriptStr.contains(".this")
        }

    }

}
