/*
 * Keeps a process-wide list mapping message type strings to MessageLink class names and resolves a
 * type to a loaded class by reflection.
 */
package com.ixrenix.apaas.engine.message.customermessage

object MessageDisplayRegister {

    private val info = ArrayList<RegisterInfo>()

    fun <A: MessageLink> registerMessageLink(types:Array<String>, linkClass: Class<A>){
        val linkName = linkClass.name
        registerMessageLink(types,linkName)
    }
    fun registerMessageLink(types:Array<String>,linkName:String){
        // Duplicate types are appended, not replaced; find returns the earliest entry, so the
        // first registration wins.
        types.forEach {
            val registerInfo = RegisterInfo(it,linkName)
            info.add(registerInfo)
        }
    }
    fun getMessageLinkClass(type:String):Class<out MessageLink>?{
        val linkName = getMessageLinkName(type)
        return if(!linkName.isNullOrEmpty()){
            // A missing class, or one not extending MessageLink, throws; the error is printed and
            // null is returned.
            try {
                Class.forName(linkName).asSubclass(MessageLink::class.java)
            }
            catch (e:Exception){
                e.printStackTrace()
                null
            }
        }
        else{
            null
        }
    }
    fun getMessageLinkName(type:String):String?{
        return info.find {
            it.type==type
        }?.linkName
    }
    private class RegisterInfo(val type:String,val linkName:String)
}
