/*
 * Turns a JSON array value into ImageUri entries and shows them in an ImageBrowseView whose link
 * text is the model's linkTitle, or 示例图片 when that is empty. initView and viewDidLoad both pass
 * the current list to the view, so a value set before the view exists still reaches it. Reading
 * the value back always gives null.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.ImageBrowseBean
import com.ixrenix.quarora.form.view.ImageBrowseView

import org.json.JSONArray
import org.json.JSONException

/**
 * 示例图片控件的 VM 层
 **/
class ImageBrowseViewModel : FormControlViewModel(), SimpleValueProtocol {
   private fun getTheModel(): ImageBrowseBean {
      return model as ImageBrowseBean
   }

   /**
    * Null until the first updateValue, and replaced by a new list on every update, so initView can
    * hand the view null.
    */
   private var imageUris: MutableList<ImageUri>? = null

   override fun initView(context: Context): FormViewBehavior<*> {
      val imageBrowseView = ImageBrowseView.Builder(context)
         .setTitle("")
         .setContent(
            if (TextUtils.isEmpty(getTheModel().linkTitle)) "示例图片" else getTheModel().linkTitle
         )
         .setImageUris(imageUris)
         .create()
      return imageBrowseView
   }

   override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
      val imageBrowseView = formViewBehavior as ImageBrowseView
      imageBrowseView.setViewObservable(this)
      imageBrowseView.setImageUris(imageUris)
   }

   override fun updateValue(value: Any?, setPropertyMixture: SetterPropertyMixture?) {
      // A null value is turned into an empty string so that buildImageUris still runs and resets
      // the list.
      val sValue = value?.toString() ?: ""
      buildImageUris(sValue)
   }

   override fun fetchValue(getPropertyMixture: GetterPropertyMixture?): String? {
      //暂时不需要赋值
      return null

   }


   /**
    * Each element must be a JSON object, whose source field becomes fileName and datetime becomes
    * createtime. optString reads a missing field as an empty string. For example,
    * [{"source":"a.jpg"}] gives one ImageUri with fileName a.jpg and an empty createtime. Bad JSON
    * or a non-object element is caught after the list has been reset, so the entries already added
    * are kept.
    */
   private fun buildImageUris(value: String) {
      //生成需要用到的数据，供组件使用
      imageUris = ArrayList()
      try {
         val array = JSONArray(value)
         if (array.length() > 0) {
            val len = array.length()
            for (i in 0 until len) {
               val imageUri = ImageUri()
               //解析Json
               val jobj = JSONArray(value).getJSONObject(i)
               imageUri.fileName = jobj.optString("source")
               imageUri.createtime = jobj.optString("datetime")
               imageUris?.add(imageUri)
            }
         }
      } catch (e: JSONException) {
         e.printStackTrace()
      }
   }

}
