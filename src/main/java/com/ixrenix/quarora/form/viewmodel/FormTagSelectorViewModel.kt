/*
 * Backs a form tag-selection control by holding a tree of selectable tags and the list of selected
 * tags, and pushing both to a FormTagselectView. Options arrive through updateOption2 as a list of
 * maps that is built into a tree. The value arrives through updateValue as a JSON array string and
 * leaves through fetchValue as a JSON array of key, text and color objects. Every change ends in
 * updateView, which does nothing until the base class holds a behavior; the value-change event
 * fires after each user selection.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.FormTagSelectorBean
import com.ixrenix.quarora.form.view.FormTagselectView
import com.ixrenix.quarora.tagselect.bean.TagSelectNode
import com.ixrenix.quarora.tagselect.generator.TagDataGenerator
import com.ixrenix.quarora.tagselect.generator.TagTree

class FormTagSelectorViewModel : FormControlViewModel(),SimpleValueProtocol,PickerProtocol{
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Stays null until updateOption2 receives map data, and is handed to the view unchanged on
     * every refresh.
     */
    private var rootNode: TagSelectNode? = null
    /**
     * Replaced by user selection, cleared and refilled by updateValue, and read by fetchValue.
     */
    private var tagSelectValues: MutableList<TagSelectNode> = mutableListOf<TagSelectNode>()

    private var onLoadModel: EventTriggerBean? = null
    private var onValueChangeModel: EventTriggerBean? = null

    /**
     * These two flags only count as true in initView when they equal the string "1".
     */
    private var showpopup: String? = null
    private var fold: String? = null

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        onLoadModel = getEvent("onload")
        onValueChangeModel = getEvent("onvaluechange")
        // The cast throws ClassCastException for any ControlBean that is not a
        // FormTagSelectorBean.
        val tagBean = model as FormTagSelectorBean
        showpopup = tagBean.showPopup
        fold = tagBean.fold
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val view = FormTagselectView.Builder(context)
                .setTitle(title)
                .setReadonly(readonly == "1")
                .setFold(fold == "1")
                .setShowpopup(showpopup == "1")
                .create()
        view.setViewObservable(this)
        // The onload event runs before the view is returned, so before viewDidLoad registers the
        // selection listener.
        execEvent2(onLoadModel)
        return view
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Picker
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as FormTagselectView).setOnTagSelectedListener(object : FormTagselectView.OnTagSelectedListener {
            override fun onSelected(list: List<TagSelectNode>?) {
                // A null list keeps the previous selection, but the view is still refreshed and
                // the change event still fires.
                if (list != null){
                    // A fresh list is filled so later edits here do not alter the list the view
                    // passed in.
                    tagSelectValues = mutableListOf()
                    tagSelectValues.addAll(list)
                }
                updateView()
                onValueChangeModel?.let {
                    if(!TextUtils.isEmpty(it.handler)) execEvent2(onValueChangeModel)
                }
            }
        })
        // Applies any options or value that arrived before the view was attached.
        updateView()
    }

    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        if (setterMixture != null && values != null && values.dataIsMap()){
            val map = values.convertToMap()
            // If the entry under keyName is not a List, the safe cast yields null, which is passed
            // on to createAreaData.
            val data = (map?.get(setterMixture.keyName)) as? List<Map<String, Any?>>
            // Each call builds a new tree and replaces the previous one.
            rootNode = TagTree.createAreaTree(TagDataGenerator.createAreaData(setterMixture.properties, data))
            updateView()
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value == null) return
        // A non-String value throws here, outside the try, so it is not caught.
        val values = value as String
        try {
            // Clearing before parsing means malformed JSON leaves the selection empty, or partial:
            // for [{...},5] the first node is added and then the cast of 5 fails.
            tagSelectValues.clear()
            // value is a JSON array of tag objects
            if (!values.isBlank()) {
                val list = Gson().fromJson(values, JsonArray::class.java)
                list.forEach {
                    tagSelectValues.add(TagSelectNode(it as JsonObject))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The view is refreshed even when parsing failed.
        updateView()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // An empty selection yields "" rather than "[]".
        if (tagSelectValues.size > 0) {
            val tags = mutableListOf<TagBean>()
            tagSelectValues.forEach {
                val bean = TagBean()
                // Blank fields fall back: key "" with id "7" gives key "7", and an empty text
                // takes name.
                bean.key = if (!TextUtils.isEmpty(it.key)) it.key else it.id
                bean.text = if (!TextUtils.isEmpty(it.text)) it.text else it.name
                bean.color = it.color
                tags.add(bean)
            }
            // Gson omits null fields by default, so a tag with no color serializes as
            // {"key":"7","text":"Red"}.
            return Gson().toJson(tags)
        }
        return ""
    }

    private fun updateView() {
        // State is kept while no view exists and is applied by the updateView call in viewDidLoad.
        if (behavior == null) return
        (behavior as FormTagselectView).refresh(FormViewData(tagSelectValues))
        (behavior as FormTagselectView).setRootNode(rootNode)
        (behavior as FormTagselectView).resetDefaultSelect()
    }

    /**
     * Used only to shape the JSON that fetchValue returns.
     */
    inner class TagBean {
        var key: String? = null
        var text: String? = null
        var color: String? = null
    }

}
