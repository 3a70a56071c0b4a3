/*
 * Carries a form page's code, title, type and parameter map from one Activity to the next inside
 * an Intent. BuildParam collects the fields through chained setters, then its startActivity wraps
 * them in a NavParam and stores it under the navParam extra key. The receiving side rebuilds
 * NavParam through CREATOR, which reads the fields back in the same order writeToParcel wrote
 * them.
 */
package com.ixrenix.apaas.engine.bizuiengine

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

object FormPageNavHelper {
    val navParam = "navParam"
    val navParamCode = "navParamCode"

    class NavParam(val pageCode: String, val title: String, val pageType: String, val param: Map<String, Any>) : Parcelable {
        /**
         * Reads must follow the write order, three strings and then the map, and a null string is
         * read back as an empty one.
         */
        constructor(source: Parcel) : this(
            pageCode = source.readString()?:"",
            title = source.readString()?:"",
            pageType = source.readString()?:"",
            param = source.let {
                val map = mutableMapOf<String, Any>()
                // The map is filled in place, so its values can only be types that Parcel.writeMap
                // knows how to write.
                source.readMap(map, HashMap::class.java.classLoader)
                map
            }
        )
        override fun describeContents()= 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(pageCode)
            dest.writeString(title)
            dest.writeString(pageType)
            dest.writeMap(param)

        }
        companion object CREATOR : Parcelable.Creator<NavParam> {
            override fun createFromParcel(source: Parcel): NavParam = NavParam(source)
            override fun newArray(size: Int): Array<NavParam?> = arrayOfNulls(size)
        }

    }

    @Deprecated("")
    class BuildParam @Deprecated("") constructor(private val pageCode: String) {

        private var title: String = ""
        private var pageType: String = ""
        private val param: MutableMap<String, Any> = mutableMapOf()

        @Deprecated("")
        fun setTitle(title: String): BuildParam {
            this.title = title
            return this
        }

        @Deprecated("")
        fun setPageType(pageType: String): BuildParam {
            this.pageType = pageType
            return this
        }

        @Deprecated("")
        fun setParam(param: Map<String, Any>): BuildParam {
            // Merges rather than replaces, so repeated calls add keys and a later value wins for a
            // duplicate key.
            this.param.putAll(param)
            return this
        }

        @Deprecated("")
        fun startActivity(activity: Activity, clazz: Class<*>){
            val navParam = NavParam(pageCode, title, pageType, param)
            val i = Intent(activity, clazz)
            i.putExtra(FormPageNavHelper.navParam, navParam)
            activity.startActivity(i)
        }

    }

}
