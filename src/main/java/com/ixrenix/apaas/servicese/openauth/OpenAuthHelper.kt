/*
 * Parses login entries stored on the last logged-in enterprise record. For each enabled entry, it
 * passes a fresh ImageView to a caller callback and then loads that entry's logo into the view
 * with Glide.
 */
package com.ixrenix.apaas.servicese.openauth

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.ApplicationContext

object OpenAuthHelper {
  /**
   * Null means there is no stored enterprise or the JSON does not parse, while an empty array
   * means nothing is configured; renderEntry draws nothing in both cases.
   */
  fun readConfig(): Array<OpenAuthBean>? {
    val entInfo = UserInfoDB.getLastLoginEntInfo() ?: return null
    val configJSON = entInfo.openauths
    if (configJSON.isNullOrEmpty()) {
      return arrayOf()
    }
    try {
      return Gson().fromJson(entInfo.openauths, Array<OpenAuthBean>::class.java)
    } catch (e: Exception) {
      e.printStackTrace()
      return null
    }
  }
  
  /**
   * 加载第三方登录按钮图标
   */
  fun loadOpenAuthImage(
    url: String,
    imageView: ImageView
  ) {
    Glide.with(ApplicationContext.context).load(url).into(imageView)
  }

  fun renderEntry(activity: Activity, each: (entry: OpenAuthBean, image: View) -> Unit) {
    val openAuths = readConfig() ?: return
    openAuths.forEach {
      if (it.isenable) {
        val logo: String? = it.logo
        val image = ImageView(activity)
        // The callback runs before the image load starts, so it can attach or size the view first.
        each(it, image)
        // 加载图标
        if (logo != null) loadOpenAuthImage(logo, image)
      }
    }
  }
}
