/*
 * Decides how the handlers for the next approval step are chosen from a PersonDescri. It returns a
 * HandlePersonType together with a picked-member string, which stays empty unless the handlers are
 * fixed. handlerPerson first saves its input so it can be read back through personDescri. It then
 * branches on whether pickStr is blank, and after that on the end-event flag, the size of persons
 * and the join flag.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.approval.model.person.Person
import com.ixrenix.apaas.engine.approval.model.person.PersonDescri

class HandlePersonStep {

    /**
     * Overwritten on every handlerPerson call and null until the first one.
     */
    var _personDescri: PersonDescri? = null

    val personDescri: PersonDescri?
        get() = _personDescri


    fun handlerPerson(personDescri: PersonDescri): Pair<HandlePersonType, String> {
        _personDescri = personDescri

        val persons = personDescri.persons
        // These defaults are returned when no branch applies. For example, a blank pickStr, no end
        // event and a null or empty persons gives ERROR and an empty string.
        var handlePersonType = HandlePersonType.ERROR
        var pickedPerson = ""

        if (personDescri.pickStr.isNullOrBlank()) {
            if (personDescri.isEndEvent || persons?.size?.let { it > 0 } == true) {

                // 终止
                if(personDescri.isEndEvent) {
                    handlePersonType = HandlePersonType.END
                }else {

                    when {
                        // The outer check passed without isEndEvent, so persons is non-null and
                        // non-empty here.
                        persons!!.size == 1 -> {
                            // 单人审批
                            pickedPerson = persons[0].memberId
                            handlePersonType = HandlePersonType.SELECTEDPERSON

                        }
                        !personDescri.isJoinNode -> {
                            // 多人审批
                            handlePersonType = HandlePersonType.CHOICEPERSONS

                        }
                        else -> {
                            // 会签
                            val personStr = java.lang.StringBuilder()
                            for (p in persons) {
                                personStr.append("${p.memberId},")
                            }
                            // Removes the trailing comma, so members a and b give "a,b". The loop
                            // ran at least once, so the builder is never empty here.
                            personStr.deleteCharAt(personStr.length - 1)
                            pickedPerson = personStr.toString()
                            handlePersonType = HandlePersonType.JOIN

                        }
                    }
                }
            }
        } else {
            // A pickStr of "0" ends the flow no matter what persons holds.
            if(personDescri.pickStr == "0") {
                // 终止
                handlePersonType = HandlePersonType.END
            }else {

                when {
                    persons != null && persons.size > 0 -> {

                        when {
                            persons.size > 1 -> {
                                // 多人审批
                                handlePersonType = HandlePersonType.CHOICEPERSONS
                            }
                            persons.size == 1 -> {
                                // 单人审批
                                pickedPerson = persons[0].memberId
                                // When pickStr is set, a single person is returned as JOIN with
                                // that member id.
                                handlePersonType = HandlePersonType.JOIN
                            }
                        }
                    }
                    else -> {
                        handlePersonType = HandlePersonType.ERROR
                    }
                }

            }
        }

        return handlePersonType to pickedPerson
    }
}
