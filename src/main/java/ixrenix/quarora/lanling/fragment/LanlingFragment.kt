/*
 * Hosts a form page that the enclosing LanlingActivity has already created, inside a lazily loaded
 * tab. On the first resume it copies launch extras from the activity intent into fields, wraps
 * them as navigation parameters, and binds the page with a callback that gives it this fragment's
 * content view. A "__pagestatus" extra of "3" makes the form read-only. On destroy the page is
 * unbound from the fragment and unloaded by its page code.
 */
package ixrenix.quarora.lanling.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import ixrenix.quarora.lanling.R
import ixrenix.quarora.lanling.activity.LanlingActivity

class LanlingFragment:LazyTabViewPagerFragment2() {
    private var formPage: FormPage2? = null;
    private var contentView: FormDynamicView? = null;
    lateinit var pageCode:String
    lateinit var pagestatus:String
    lateinit var processId:String
    /**
     * Gives the Java setter of this property the name setId.
     */
    @set:JvmName("setId")
    lateinit var id_2:String
    lateinit var test:String



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = layoutInflater.inflate(R.layout.fragment_form,container,false)
        // Keeps the form's container view so that renderBodyToView can hand it to the page later.
        contentView = view.findViewById(R.id.content_form_root)
        return view
    }

    /**
     * pageCode is only set in onResumeLoadData; if that never ran, there is no page to
     * unload.
     */
    override fun onDestroy() {
        super.onDestroy()
        formPage?.unbinding()
        formPage?.run {
            unbindFragmentLifecycle(this@LanlingFragment)
        }
        //核心回收
        if (::pageCode.isInitialized) FormPageNavigation.unloadAPage(pageCode)
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        //页面不重新刷新
        if(!isFirst) return
        // A missing extra becomes the text "null" rather than a Kotlin null, so every lateinit
        // field here is always initialized.
        pageCode = activity?.intent?.getStringExtra("pagecode").toString()
        pagestatus = activity?.intent?.getStringExtra("__pagestatus").toString()
        processId = activity?.intent?.getStringExtra("processId").toString()
        id_2 = activity?.intent?.getStringExtra("id").toString()
        test = activity?.intent?.getStringExtra("test").toString()
        if(formPage!=null) return

        // Throws if the fragment is hosted by any activity other than LanlingActivity.
        val mActivity = (activity as LanlingActivity)

        loadForm(mActivity.formPage)

        if(pagestatus=="3"){
            // Runs after loadForm, so it applies to the page that is already bound.
            setReadOnly(formPage,true)
        }
    }

    private fun loadForm(page: FormPage2?): FormPage2? {
        this.formPage = page
        // Navigation parameters are assigned before binding and lifecycle registration take place.
        formPage?.navigationParams = getInitValue()?:throw PageNotFoundException(pageCode)
        formPage?.binding(FormPage2CallbackImp())
        formPage?.run {
            bindFragmentLifecycle(this@LanlingFragment)
        }
        return formPage
    }

    private fun setReadOnly(formPage: FormPage2?, readonly: Boolean) {
        // Read-only state is passed on as the string "1" or "0".
        formPage?.uiSet?.rootViewModel?.setReadonly(if (readonly) "1" else "0")
    }



    /**
     * Must run after onResumeLoadData has set the fields. For example, pagecode "A1" and id "7"
     * give {"__linkparam": {"pagecode": "A1", "id": "7", ...}}.
     */
    fun getInitValue(): Map<String,Any>{
        val params = HashMap<String,Any>()
        params.put("pagecode",pageCode)
        params.put("processId",processId)
        params.put("id",id_2)
        params.put("test",test)
        val vars = HashMap<String,Any>()
        //链接参数
        vars.put("__linkparam",params)
        return vars
    }

    inner class FormPage2CallbackImp:FormPage2Callback{
        override fun getActivity(): Activity? {
            // Returns null once the activity is finishing or destroyed, so the page gets no dying
            // activity.
            if(this@LanlingFragment.getActivity()?.isDestroyed == true || this@LanlingFragment.getActivity()?.isFinishing == true){
                return null
            }else{
                return this@LanlingFragment.getActivity();
            }
        }

        override fun renderBodyToView(): View {
            // Throws if onCreateView has not run or did not find content_form_root.
            return contentView!!
        }


        override fun renderPageMenu(menu: View?) {
            //不渲染按钮
        }

        override fun renderPageTitle(anyElement: Any) {
        //不渲染标题
        }

    }

}
