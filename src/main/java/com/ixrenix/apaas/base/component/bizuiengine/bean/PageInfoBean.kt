/*
 * Reads a page's pageinfo section into strings and optional nested beans, all in the constructor;
 * PageBean keeps one and forwards most of its properties to it. Optional settings are assigned
 * only when their key is present, so absent keys keep the declared defaults.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bean.ContinuePhotoSettingBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean

class PageInfoBean(param:JsonObject):BaseBean(param) {

    val title:String?
    val ref:String?
    val pageDescr:String?
    val type:String?
    val continuePhoto:String?
    val returnAlertMessage:String?
    var enableshowrequiredonly: String? = "0"
        private set
    var  continuePhotoSetting:ContinuePhotoSettingBean? =null
        private set
    var cache:CacheBean? = null
        private set

    val eventList:Array<EventTriggerBean>

    init {
        title = getAsString(param,"title")
        ref = getAsString(param,"ref")
        pageDescr = getAsString(param,"pagedescr")
        type = getAsString(param,"type")
        continuePhoto = getAsString(param,"continuephoto")
        returnAlertMessage = getAsString(param,"returnalertmessage")
        // enableshowrequiredonly
        if(param.has("enableshowrequiredonly")){
            enableshowrequiredonly = getAsString(param,"enableshowrequiredonly")
        }
        // continuephotosetting
        if(param.has("continuephotosetting")){
            val elment = getAsObject(param,"continuephotosetting")
            continuePhotoSetting = ContinuePhotoSettingBean(elment)
        }
        // cache
        if(param.has("cache")){
            val elment = getAsObject(param,"cache")
            cache = CacheBean(elment)
        }

        //eventlist
        val elementArr = getAsArray(param,"eventlist")
        val eventListItems = mutableListOf<EventTriggerBean>()
        for (temp in elementArr){
            val bean =  EventTriggerBean(temp.asJsonObject)
            eventListItems+=bean
        }
        eventList = eventListItems.toTypedArray()
    }

}
