/*
 * Turns a PersonDescri into a next-approver decision. handlePersonSelect classifies the pick code
 * through getPersonSelectType, then returns that type with the member id string to send.
 * Classifying also stores the PersonDescri in _personDescri, which personDescri exposes.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri

class HandlePersonStep {
    val personDescri: PersonDescri?
        get() = _personDescri

    var _personDescri: PersonDescri? = null

    fun getPersonSelectType(personDescri: PersonDescri):NewPersonHandler{
        this._personDescri = personDescri
        // Pick codes "0" to "3" map to NULL, SINGLE, MULTI and SELECTED; any other string gives
        // ERROR.
        when(personDescri.pickStr){
            "0"->{return NewPersonHandler.NULL}
            "1"->{return NewPersonHandler.SINGLE}
            "2"->{return NewPersonHandler.MULTI}
            "3"->{return NewPersonHandler.SELECTED}
            else->{return NewPersonHandler.ERROR}
        }
    }

    fun handlePersonSelect(personDescri:PersonDescri):Pair<NewPersonHandler, String>{
        val persons = personDescri.persons
        var type = NewPersonHandler.ERROR
        // End events return before pickStr is read, so nothing is recorded in _personDescri.
        if(personDescri.isEndEvent){
            return Pair(NewPersonHandler.END, "")
        }
        // A null or blank pickStr keeps type at ERROR and skips recording the descriptor.
        if(personDescri.pickStr?.isNotBlank() == true){
            type = getPersonSelectType(personDescri)
        }
        if(type == NewPersonHandler.NULL){
            return Pair(type, "")
        }
        persons?.let {
            return if(it.size > 0){
                // A single person returns its id whatever the type; for example, ERROR with one
                // person still yields that id.
                if(it.size == 1){
                    Pair(type, it[0].memberId)
                }else{
                    val builderString = StringBuilder()
                    // Ids are joined only for SELECTED; for example, persons a and b give "a,b".
                    // MULTI with several persons returns an empty string.
                    if(type == NewPersonHandler.SELECTED) {
                        for (i in it) {
                            builderString.append(i.memberId + ",")
                        }
                        builderString.deleteCharAt(builderString.length - 1)
                        Pair(type, builderString.toString())
                    }else{
                        Pair(type, "")
                    }
                }
            }else{
                Pair(NewPersonHandler.ERROR, "")
            }
        }
        // Reached only when persons is null.
        return Pair(NewPersonHandler.ERROR, "")
    }
}
