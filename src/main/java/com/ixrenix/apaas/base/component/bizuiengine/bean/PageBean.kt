/*
 * Turns a page's JSON into beans in the constructor. The pageinfo object becomes a PageInfoBean
 * that the read-only getters forward to. The view object becomes ViewBean trees for body, menu,
 * floatlayout and subviews. The presenter object becomes EventBean arrays for initial, interface
 * and handlers. The view and presenter steps are open so subclasses can replace them.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bean.ViewBean

open class PageBean(param:JsonObject, rawValue:String):BaseBean(param) {

    /**
     * Assigned by parsePageInfo during construction; any forwarding getter read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pageInfoBean: PageInfoBean;

    override fun getCode(): String = pageInfoBean.code
    val title get() = pageInfoBean.title
    val ref get() = pageInfoBean.ref
    val pageDescr get() = pageInfoBean.pageDescr
    val type get() = pageInfoBean.type
    val returnAlertMessage get() = pageInfoBean.returnAlertMessage
    val eventList get() = pageInfoBean.eventList
    val  cache get() = pageInfoBean.cache
    val continuePhoto get() = pageInfoBean.continuePhoto
    val continuePhotoSetting get() = pageInfoBean.continuePhotoSetting
    /**
     * True only for the exact string "1"; a missing key yields the default "0" from PageInfoBean
     * and so false.
     */
    val enableshowrequiredonly get() =  "1" ==  pageInfoBean.enableshowrequiredonly

    @Deprecated("已经废弃的属性")
    var preprocessor:String = ""
        private set

    var body: ViewBean? = null
        private set

    var menu: ViewBean? = null
        private set

    var floatlayout: ViewBean? = null
        private set


    var subviews: Array<ViewBean>? = null
        private set

    var handlers: Array<EventBean>? = null
        private set

    var initial: Array<EventBean>? = null
        private set

    var interFace: Array<EventBean>? = null
        private set

    /**
     * Page info must be parsed first because parseView reads enableshowrequiredonly from
     * pageInfoBean. Overrides of the open parse methods run here, before a subclass's own property
     * initializers.
     */
    init {
        parsePageInfo(param)
        parseView(param)
        parsePresenter(param)
    }


    fun parsePageInfo(param:JsonObject){
        pageInfoBean = PageInfoBean(getAsObject(param,"pageinfo"))
    }


    open fun parseView(param:JsonObject){
        // Without a view entry, body, menu, floatlayout and subviews all stay null.
        if(!param.has("view")) return;
        val view = getAsObject(param,"view")
        //body
        body = ViewBean.createBeanNoException(getAsObject(view,"body"),null)

        // Puts a showRequireSwitch item at index 0 so it becomes the body's first child; nothing
        // is added when body or its subViewModels is null.
        if(enableshowrequiredonly){
            val switchItem =
            """ {
                "type": "showRequireSwitch"
            }
             """
            val obj = Gson().fromJson(switchItem, JsonObject::class.java)
            body ?.subViewModels?.add(0, ViewBean.createBeanNoException(obj,null))
        }
        // menu
        val menus = getAsArray(view,"menu")
        // The menu array is wrapped as the items of a synthetic object of type menu, e.g. entries
        // a and b give {type: menu, items: [a, b]}; an empty array leaves menu null.
        if(menus.size()>0){
            val menuItem = JsonObject()
            menuItem.addProperty("type","menu")
            menuItem.add("items", menus)
            menu = ViewBean.createBeanNoException(menuItem,null)
        }
        //floatlayout
        val floatlayoutElement = view.get("floatlayout")
        if(floatlayoutElement!=null && !floatlayoutElement.isJsonNull){
            floatlayout = ViewBean.createBeanNoException(floatlayoutElement.asJsonObject,null)
        }
        //subViews
        val subViewsArr = getAsArray(view,"subviews")
        val subViewArr = mutableListOf<ViewBean>()
        for (temp in subViewsArr){
            // Entries for which createBeanNoException returns null are dropped, so subviews may
            // hold fewer items than the JSON array.
            val bean = ViewBean.createBeanNoException(temp.asJsonObject,null) ?: continue
            subViewArr+=bean
        }
        subviews = subViewArr.toTypedArray()
    }


    open fun parsePresenter(param:JsonObject){
        //presenter
        val presenter = getAsObject(param,"presenter")
        //presenter.initial
        val initialItem = getAsArray(presenter,"initial")
        val initialItems = mutableListOf<EventBean>()
        for (temp in initialItem){
            // Each entry must be a JSON object, since asJsonObject throws on any other element.
            val bean =  EventBean(temp.asJsonObject)
            initialItems+=bean
        }
        initial = initialItems.toTypedArray()
        //presenter.interface
        val interfaceItem = getAsArray(presenter,"interface")
        val interfaceItems = mutableListOf<EventBean>()
        for (temp in interfaceItem){
            val bean =  EventBean(temp.asJsonObject)
            interfaceItems+=bean
        }
        interFace = interfaceItems.toTypedArray()
        //presenter.handlers
        val handlerItem = getAsArray(presenter,"handlers")
        val handlerItems = mutableListOf<EventBean>()
        for (temp in handlerItem){
            val bean =  EventBean(temp.asJsonObject)
            handlerItems+=bean
        }
        handlers = handlerItems.toTypedArray()
        // Reads presenter.preprocessor.default.script; when script is absent the property stays an
        // empty string.
        if(presenter.has("preprocessor")) {
            preprocessor = getAsObject(getAsObject(presenter,"preprocessor"),"default")
                .get("script")
                ?.asString ?: ""
        }
    }

}
