/*
 * Maps a page type string to its page bean, page and Activity classes. Registered entries are
 * searched in insertion order and the first match wins, so a later registration for the same type
 * is never used. Unregistered types fall back to the switch-page classes for type "10" and to the
 * plain form-page classes otherwise.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.bizuiengine.activity.FormSwitchPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.bean.switchpage.SwitchPageBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormSwitchPage2

object PageTypeFactory {

    private val info = mutableListOf<RegisterInfo>()

    /**
     * Appends without checking for an existing entry of the same type.
     */
    fun <A: PageBean, B : FormPage2, C : FormPageBaseActivity2> register(type:String, pageBeanClass: Class<A>, pageClass: Class<B>, pageActivityClass: Class<C>) {
        info.add(RegisterInfo(type, pageBeanClass, pageClass, pageActivityClass))
    }
    fun formPageActivity(type: String): Class<*> {

        // Example: with nothing registered, "10" yields FormSwitchPageActivity2 and "3" yields
        // FormPageActivity2.
        return info.firstOrNull { it.type == type }?.pageActivityClass
                ?: if (type == "10") FormSwitchPageActivity2::class.java else FormPageActivity2::class.java
    }

    fun formPage(type: String): Class<*> {
        return info.firstOrNull { it.type == type }?.pageClass
                ?: if (type == "10") FormSwitchPage2::class.java else FormPage2::class.java
    }

    fun formPageBean(type: String): Class<*> {
        return info.firstOrNull { it.type == type }?.pageBeanClass
                ?: if (type == "10") SwitchPageBean::class.java else PageBean::class.java
    }
    private class RegisterInfo(val type:String, val pageBeanClass: Class<*>, val pageClass: Class<*>, val pageActivityClass: Class<*>)
}
