/*
 * Renders rich-text HTML in a web view and fills template placeholders from a JSON variable
 * source. Values come in through updateValue as inline JSON, or as a file reference that is read
 * locally or downloaded first; both paths end in formatDataFromJson. That method parses the view
 * data and, once a view exists, has the layout load the HTML built by getRealHtml. getRealHtml
 * wraps the body in a fixed head, then runs ordered passes for plain placeholders, dynamic table
 * rows, image comments, checkbox option sets and viewer-mode checkbox disabling. fetchValue
 * returns the variable source, a screenshot description or the whole view data, and a screenshot
 * is recaptured only when data changed after the last capture.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.model.widget.FormRichTextEditorBean
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.widget.bean.RichTextEditorVMData
import com.ixrenix.apaas.widget.bean.WebviewImageUri
import com.ixrenix.apaas.widget.view.FormRichTextEditorLayout
import com.ixrenix.apaas.widget.view.FormRichTextWebView
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFile
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloadCallback
import org.json.JSONArray
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import java.io.File
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern

class FormRichTextEditorViewModel : FormControlViewModel(), SimpleValueProtocol,
    FileTakerProtocol, ShareContentProviderProtocol {

    /**
     * Looked up in setModel under "onloaded" and fired from the layout's image-load listener set
     * in viewDidLoad; when the model defines no such event, the listener does nothing.
     */
    private var onLoadedEvent: EventTriggerBean? = null
    /**
     * Replaced wholesale by every successful formatDataFromJson, which is why varSourceMap keeps
     * the variable source separately and copies it back.
     */
    private var richTextVMData: RichTextEditorVMData = RichTextEditorVMData()
    private var gson: Gson = Gson()
    /**
     * Last variable source passed through updateValue; reapplied to freshly parsed view data
     * whenever it is non-empty.
     */
    private var varSourceMap: String? = null
    /**
     * Head markup passed along with the generated HTML on every loadData call.
     */
    private var meta =
        "<meta charset=\"UTF-8\">\n    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />"
    /**
     * Copied from the model; only the exact value "viewer" makes handleCheckBoxByStatus disable
     * checkboxes.
     */
    private var useage: String? = null
    /**
     * True when the last value update was recognised as a file reference rather than inline view
     * data.
     */
    private var isFetchValueByFile = false
    private var viewwidth: String? = null
    /**
     * Shared downloader used to check whether a referenced rich-text file is present and to fetch
     * it when it is not.
     */
    private val downloader = QuaroraWidgetModelManager.richTextFileDownloader

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The model must be a FormRichTextEditorBean, or the cast below throws.
     */
    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        onLoadedEvent = getEvent("onloaded")
        val richTextEditorBean = model as FormRichTextEditorBean
        useage = richTextEditorBean.useage
        viewwidth = richTextEditorBean.viewwidth
        if (!TextUtils.isEmpty(viewwidth)) {
            val width = SafeParser.safeToFloat(viewwidth)
            java.lang.String.valueOf(width)
        }

    }

    /**
     * Every other method casts behavior to FormRichTextEditorLayout, so this layout is the only
     * view type they support.
     */
    override fun initView(context: Context?): FormViewBehavior<*> {
        return FormRichTextEditorLayout(context)
    }

    /**
     * Data that arrived before the view existed was only stored, because the update methods return
     * early without a behavior; this renders that stored data.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        if (behavior == null) {
            return
        }
        val richTextEditorLayout = behavior as FormRichTextEditorLayout
        // getRealHtml must run before setImageBeanList, because its image pass rebuilds
        // richTextVMData.imageUris.
        val realHtml = getRealHtml(richTextVMData)
        richTextEditorLayout.setImageBeanList(richTextVMData.imageUris)
        richTextEditorLayout.loadData(realHtml, meta)
        richTextEditorLayout.setImageLoadListener {
            val event = onLoadedEvent
            if (event != null) {
                execEvent2(event)
            }
        }
    }

    /**
     * The value is cast to String, so a non-string value throws. A "varsource" property stores the
     * source and re-renders. An empty or "value" property treats the string as view data.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value == null) {
            return
        }
        val property = propertyMixture?.component ?: ""
        val str = value as String
        if ("varsource" == property) {
            try {
                varSourceMap = str
                richTextVMData.varsource = str
                // Stamping the update time makes needGenNewScreenShot treat any earlier screenshot
                // as stale.
                richTextVMData.setLastDataUpdateTime(ImageLoader.getTrueTime())
                if (behavior == null) {
                    return
                }
                val realHtml = getRealHtml(richTextVMData)
                val richTextEditorLayout = behavior as FormRichTextEditorLayout
                richTextEditorLayout.setImageBeanList(richTextVMData.imageUris)
                richTextEditorLayout.loadData(realHtml, meta)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // An empty component name also counts as a value update, so a mixture without a component
        // lands here.
        if (TextUtils.isEmpty(property) || "value" == property) {
            // A JSON object with both "source" and "datetime" keys, such as
            // {"source":"a.json","datetime":"t"}, is taken as a file reference. Anything else,
            // including invalid JSON, goes to formatDataFromJson, which catches its own parse
            // errors.
            isFetchValueByFile = isFetchValueByFile(str)
            if (isFetchValueByFile) {
                formatDataFromFile(str)
            } else {
                formatDataFromJson(str)
            }
        }
    }

    /**
     * By default the whole view data is serialized. "screenshot" and "fileInfo" both go through
     * genScreenShotJson, which adds filePath only for "fileInfo".
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        var value: String? = ""
        val prop = propertyMixture?.component ?: ""
        if ("varsource" == prop) {
            value = richTextVMData.varsource
        } else if ("screenshot" == prop || "fileInfo" == prop) {
            value = genScreenShotJson(prop)
        } else {
            if (richTextVMData != null) {
                value = gson.toJson(richTextVMData)
            }
        }
        return value
    }

    /**
     * The file is read from PathConstant.ATTACHMENT + "/" + source. When it is missing it is
     * downloaded first, and parsing happens in onSuccess; this path requires context to be an
     * Activity. A failed download leaves the current data unchanged.
     */
    private fun formatDataFromFile(json: String) {
        val file = gson.fromJson<RichTextFile>(json,
            object : TypeToken<RichTextFile>() {}.type)
        if (!downloader.checkExist(file!!)) {
            downloader.download(
                context as Activity,
                file,
                object : RichTextFileDownloadCallback {
                    override fun onFailed(msg: String) {
                    }

                    override fun onSuccess() {
                        val filePath = PathConstant.ATTACHMENT + "/" + file.source
                        val content = FileUtil.getFileContent(File(filePath))
                        formatDataFromJson(content)
                    }

                })
        } else {
            // Same path and parsing as the success callback, used when the file is already
            // present.
            val filePath = PathConstant.ATTACHMENT + "/" + file.source
            val content = FileUtil.getFileContent(File(filePath))
            formatDataFromJson(content)

        }
    }

    /**
     * Parse errors are caught and printed; the old data remains because the assignment only
     * happens after parsing returns.
     */
    fun formatDataFromJson(json: String?) {
        try {
            richTextVMData = gson.fromJson(json, object : TypeToken<RichTextEditorVMData?>() {}.type)
            // A variable source set earlier through updateValue wins over any carried in the
            // parsed data, so the order of the two updates does not matter once varSourceMap is
            // non-empty.
            if (!TextUtils.isEmpty(varSourceMap)) {
                richTextVMData.varsource = varSourceMap
            }
            richTextVMData.setLastDataUpdateTime(ImageLoader.getTrueTime())
            // Without a view the data is only stored, and viewDidLoad renders it later.
            if (behavior == null) return
            val html = getRealHtml(richTextVMData)
            val richTextEditorLayout = behavior as FormRichTextEditorLayout
            richTextEditorLayout.setImageBeanList(richTextVMData.imageUris)
            richTextEditorLayout.loadData(html, meta)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * When a fresh capture is needed and a view exists, the layout supplies the array, and the new
     * uri is recorded with the capture time. Otherwise a one-element array is built from the
     * stored uri. For example, fileName "s.png", createtime "t" and prop "screenshot" give
     * [{"source":"s.png","datetime":"t","watermark":"","storage":""}]. An empty array yields "".
     */
    private fun genScreenShotJson(prop: String): String {
        var jarray: JsonArray? = JsonArray()
        var needGen = needGenNewScreenShot()
        if (needGen) {
            if (behavior != null) {
                val richTextEditorLayout = behavior as FormRichTextEditorLayout
                jarray = richTextEditorLayout.getBitmapFromWebview(prop)
                val webviewImageURI = richTextEditorLayout.screenShotUri
                richTextVMData.screenShotUri = webviewImageURI
                richTextVMData.setLastGenScreenShotTime(ImageLoader.getTrueTime())
            }
        } else {
            val imgUri = richTextVMData.screenShotUri
            val jsonObject = JsonObject()
            if (imgUri != null) {
                jsonObject.addProperty("source", imgUri.fileName)
                jsonObject.addProperty("datetime", imgUri.createtime)
                jsonObject.addProperty("watermark", "")
                jsonObject.addProperty("storage", "")
                if ("fileInfo" == prop) {
                    jsonObject.addProperty("filePath", imgUri.localPath)
                }
            }
            jarray?.add(jsonObject)
        }
        if (jarray != null && jarray.size() > 0) {
            return jarray.toString()
        }
        return ""
    }

    /**
     * No stored screenshot means a capture is needed. Otherwise a capture strictly later than the
     * last data update is reused, while an equal or earlier one is regenerated. For example,
     * update 1000 and capture 1000 regenerate, but capture 1001 is reused. Both times must be set
     * once a uri exists, or the non-null assertions throw.
     */
    private fun needGenNewScreenShot(): Boolean {
        var needGen = false
        if (richTextVMData == null) {
            needGen = false
        } else {
            val screenShotUri = richTextVMData.screenShotUri
            if (screenShotUri == null) {
                needGen = true
            } else {
                val lastUpdateTime = richTextVMData.lastDataUpdateTime!!.toLong()
                val lastGenImageTime = richTextVMData.lastGenScreenShotTime!!.toLong()
                if (lastGenImageTime > lastUpdateTime) {
                    needGen = false
                } else {
                    needGen = true
                }
            }
        }
        return needGen
    }

    /**
     * Lets the web view consume the back press first, and falls back to the default when there is
     * no view or no web view.
     */
    override fun onVMBackPressed(): Boolean {
        if (behavior != null) {
            val webView = (behavior as FormRichTextEditorLayout).webView ?: return super.onVMBackPressed()
            return (webView as FormRichTextWebView).onVMBackPressed()
        } else {
            return super.onVMBackPressed()
        }
    }

    /**
     * An empty body yields "" whatever the variable source holds. Without a variable source, only
     * the checkbox-disabling pass runs, so placeholders stay as written.
     */
    private fun getRealHtml(vmData: RichTextEditorVMData?): String {
        if (vmData == null) {
            return ""
        }
        if (TextUtils.isEmpty(vmData.body)) {
            return ""
        }
        val xml = vmData.varsource
        if (TextUtils.isEmpty(xml)) {
            // Every generated page links the same stylesheets from the app's asset folder and
            // opens its body with the image script.
            var realXml =
                " <head> " + "\n          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/boostrap.css\"> " +
                        "\n          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/contents.css\"> " +
                        "\n          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/index.css\"> \n         </head>" +
                        "<body class=\"richeditor-viewer-template document-editor\">" + createImgFunctionToHtml() + vmData.body + "</body>"
            return handleCheckBoxByStatus(realXml)
        }
        var realXml =
            " <head> " + "\n          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/boostrap.css\"> " +
                    "\n          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/contents.css\"> " +
                    "\n          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/index.css\"> \n         </head>" +
                    "<body class=\"richeditor-viewer-template document-editor\">" + createImgFunctionToHtml() + vmData.body + "</body>"
        try {
            // The variable source must parse as a JSON object. If a pass throws, realXml keeps the
            // output of the passes that completed before it.
            val document = gson.fromJson(xml, JsonObject::class.java)
            // Runs first and skips dotted codes, leaving row placeholders such as {list.name} for
            // the table pass.
            realXml = handleNotTableElement(realXml, vmData, document)
            realXml = handleTableElement(realXml, vmData, document)
            // Besides rewriting image comments, this pass replaces vmData.imageUris with the
            // images rendered this time.
            realXml = handleImgElement(realXml, vmData, document)
            realXml = handleInputCheckBoxElement(realXml, vmData, document)
            realXml = handleCheckBoxByStatus(realXml)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return realXml
    }

    /**
     * Defines javacalljswith(arg, imgid), which sets the src of the element whose id is imgid;
     * createImageHtmlAtrr produces tags carrying such ids.
     */
    private fun createImgFunctionToHtml(): String {
        return "<script type=\"text/javascript\">" +
                "function javacalljswith(arg,imgid){document.getElementById(imgid).src = " +
                "arg;" +
                "}</script>"
    }

    /**
     * Values are HTML-encoded here because they are inserted into markup as text.
     */
    private fun handleNotTableElement(
        xml: String,
        vmData: RichTextEditorVMData,
        varsource: JsonElement
    ): String {
        return replaceObjectCodes(xml, vmData, varsource, true)
    }

    /**
     * Each {...} code has its spaces removed; codes containing "." are skipped. The rest are
     * looked up under "obj" and replaced by the value at index 0. For example, "{ name }" mapped
     * to object "user", field "title", with {"user":{"title":"A&B"}}, becomes "A&amp;B" when
     * encoding. Unmapped codes stay, since appendTail copies everything not replaced.
     * quoteReplacement keeps "$" and "\" in values literal.
     */
    private fun replaceObjectCodes(
        xml: String,
        vmData: RichTextEditorVMData,
        varsource: JsonElement,
        htmlEncode: Boolean
    ): String {
        val p = Pattern.compile("\\{(.*?)\\}")
        val m = p.matcher(xml)
        val sb = StringBuffer()
        while (m.find()) {
            val tempCode = m.group(1)
            val realCode = tempCode?.replace(" ", "")
            if (realCode?.contains(".") == true) {
                continue
            }
            val custom = vmData.getCustom("obj", realCode)
            if (custom != null) {
                val objName = custom.objname
                val fieldName = custom.fieldname
                val value = getValueFromJsonTree(varsource, objName, fieldName, 0)
                val text = if (htmlEncode) TextUtils.htmlEncode(value) else value
                m.appendReplacement(sb, Matcher.quoteReplacement(text))
            }
        }
        m.appendTail(sb)
        return sb.toString()
    }

    /**
     * Each table with a sourceobj attribute has its template row detached, and one filled clone
     * per array element is appended to its tbody; other tables are untouched. For example,
     * {"orders":[{},{},{}]} adds three rows. When tables exist, the result is Jsoup's reserialized
     * document rather than the original string.
     */
    private fun handleTableElement(xml: String, vmData: RichTextEditorVMData, varsource: JsonElement): String {
        var xml = xml
        try {
            val doc = Jsoup.parse(xml)
            val tableElements = doc.getElementsByTag("table")
            if (tableElements.size == 0) {
                return xml
            }
            var tableSize = tableElements.size
            for (i in 0 until tableSize) {
                val tableElement = tableElements[i]
                if (tableElement.hasAttr("sourceobj")) { //这是动态表格
                    val trNode = getTableTrNode(tableElement)
                    val tableCount = getDynamicTableTrCount(trNode, vmData, varsource)
                    for (j in 0 until tableCount) {
                        // The template is detached from the DOM, so each row is a fresh copy
                        // filled with its own index.
                        val newTrNode = trNode!!.clone()
                        replaceTableTrContent(newTrNode, vmData, varsource, j)
                        insertTableTrContent(tableElement, newTrNode)
                    }
                }
            }
            xml = doc.html()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return xml
    }

    /**
     * Finds HTML comments beginning with IMG# and compares each whole match with image refs that
     * have spaces removed; the first equal entry wins. Its src gets unencoded placeholder
     * substitution, and the result is written back into the entry. A non-empty JSON array src
     * turns the comment into an img tag with a random id and adds a WebviewImageUri from the first
     * object's source and datetime. An empty array leaves the comment. A non-array src yields an
     * img with an id ending "_undefine" and no uri. Unmatched comments remain.
     */
    private fun handleImgElement(
        xml: String,
        vmData: RichTextEditorVMData,
        varsource: JsonElement
    ): String {
        val reference = "\\<!--(\\s*)IMG#.*?-->"
        val p = Pattern.compile(reference)
        val m = p.matcher(xml)
        val sb = StringBuffer()
        val uriList = arrayListOf<WebviewImageUri>()
        while (m.find()) {
            val target = m.group(0)
            val imgs = vmData.images
            var src = ""
            if(imgs != null && imgs.size > 0 ){
                outImage@for (img in imgs){
                    if(!TextUtils.isEmpty(img.ref)){
                        val imgRef = img.ref
                        if(target == imgRef?.replace(" ","")){
                            src = if(TextUtils.isEmpty(img.src)) "" else img.src
                            img.src = replaceObjectCodes(src, vmData, varsource, false)
                            src = img.src
                            //判断图片是否存在
                            if (GsonUtil.isJsonArray(src)) {
                                try {
                                    if (JSONArray(src).length() > 0) {
                                        val webviewImageUri = WebviewImageUri()
                                        val temp = JSONArray(src).getJSONObject(0)
                                        webviewImageUri.fileName = temp.optString("source")
                                        webviewImageUri.createtime = temp.optString("datetime")
                                        webviewImageUri.imgid = UUID.randomUUID().toString()
                                        uriList.add(webviewImageUri)
                                        val imgid = webviewImageUri.imgid
                                        src = createImageHtmlAtrr(imgid,img.pixel,img.alt)
                                        m.appendReplacement(sb, Matcher.quoteReplacement(src))
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                val imgid = UUID.randomUUID().toString() + "_undefine"
                                src = createImageHtmlAtrr(imgid,img.pixel,img.alt)
                                m.appendReplacement(sb, Matcher.quoteReplacement(src))
                            }
                            break@outImage
                        }
                    }
                }
            }
        }

        vmData.setImageUris(uriList)
        m.appendTail(sb)
        return sb.toString()
    }

    /**
     * Each option-set placeholder is swapped, in match order, for its processed inner HTML. This
     * relies on each placeholder yielding exactly one extracted entry, so the nth match lines up
     * with resultList[n].
     */
    private fun handleInputCheckBoxElement(
        xml: String,
        vmData: RichTextEditorVMData,
        varsource: JsonElement
    ): String {
        val inputCheckBoxList = getInputCheckBoxHtml(xml)
        val resultList = arrayListOf<String>()
        if (inputCheckBoxList.size == 0) {
            return xml
        }
        for (item in inputCheckBoxList) {
            val realInputContent = replaceInputContent(item, vmData, varsource)
            resultList.add(realInputContent)
        }
        val p = Pattern.compile("\\{.*?选项集开始.*?选项集结束.*?\\}")
        val m = p.matcher(xml)
        val sb = StringBuffer()
        var index = 0

        while (m.find()) {
            val target = resultList[index]
            m.appendReplacement(sb, Matcher.quoteReplacement(target))
            index++
        }

        m.appendTail(sb)
        return sb.toString()
    }

    /**
     * The outer pattern finds a placeholder running from "{" through the start and end marker
     * words to "}". The inner pattern captures the text between the first "}" and the "{" that
     * opens the end marker. For example, "{S}<input name='a' value='1'>{E}", with S and E holding
     * the markers, yields "<input name='a' value='1'>".
     */
    private fun getInputCheckBoxHtml(xml: String): ArrayList<String> {
        val list = arrayListOf<String>()
        val p = Pattern.compile("\\{.*?选项集开始.*?选项集结束.*?\\}")
        val m = p.matcher(xml)
        while (m.find()) {
            val insertCode = m.group(0)
            if (insertCode != null && "" != insertCode) {
                val p = Pattern.compile("\\}(.*?)\\{.*选项集结束.*\\}")
                val m = p.matcher(insertCode)
                while (m.find()) {
                    val realInputContent = m.group(1)
                    list.add(realInputContent)
                }
            }
        }
        return list
    }

    /**
     * 查看状态需要禁止编辑复选框
     */
    private fun handleCheckBoxByStatus(realxml: String): String {
        // Only inputs whose type is exactly "checkbox" get disabled. The HTML is reserialized
        // through Jsoup only in viewer mode, and any exception returns the input untouched.
        try {
            if (useage != "viewer") {
                return realxml
            }
            val doc = Jsoup.parse(realxml)
            val inputCheckBoxes = doc.getElementsByTag("input")
            if (inputCheckBoxes == null || inputCheckBoxes.size == 0) {
                return realxml
            }
            for (checkBoxElement in inputCheckBoxes) {
                val type = checkBoxElement.attr("type")
                if (type == "checkbox") {
                    checkBoxElement.attr("disabled", "disabled")
                }
            }
            return doc.html()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return realxml
    }

    /**
     * Wrapping in p makes the inputs direct children for Jsoup. Each input's name is looked up as
     * a code under "obj", and the input is checked when the mapped value equals its value
     * attribute. For example, name "gender" with value "F" is checked when the field holds "F".
     * The last non-empty p content in the serialized document becomes the result.
     */
    private fun replaceInputContent(
        inputxml: String,
        vmData: RichTextEditorVMData,
        varsource: JsonElement
    ): String {
        var inputxml = inputxml
        inputxml = "<p>" + inputxml + "</p>"
        try {
            val doc = Jsoup.parse(inputxml)
            val aElements = doc.getElementsByTag("p")
            if (aElements == null || aElements.size == 0) {
                return ""
            }
            for (elementIndex in 0 until aElements.size) {
                val pElement = aElements[elementIndex]
                val inputElements = pElement.children()
                if (inputElements == null || inputElements.size == 0) {
                    // A fragment with no element children is returned still wrapped in the added p
                    // tag.
                    return inputxml
                }
                for (index in 0 until inputElements.size) {
                    val inputElement = inputElements[index]
                    val tagName = inputElement.tagName()
                    if ("input" == tagName) {
                        val inputType = inputElement.attr("name")
                        val value = inputElement.attr("value")
                        val custom = vmData.getCustom("obj", inputType)
                        if (custom != null) {
                            val obj = custom.objname
                            val field = custom.fieldname
                            val realValue = getValueFromJsonTree(varsource, obj, field, 0)
                            if (realValue == value) {
                                inputElement.attr("checked", "checked")
                            }
                        }
                    }
                }
            }
            inputxml = doc.html()
            val p = Pattern.compile("<p>\n*?(.*?)</p>")
            val m = p.matcher(inputxml)
            while (m.find()) {
                if (!TextUtils.isEmpty(m.group(1))) {
                    inputxml = m.group(1)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return inputxml
    }

    /**
     * The size is split at the first "*", so "120*80" gives width:120px;height:80px. A non-empty
     * size without "*" keeps 50 for both. An empty size omits the style, and an empty alt omits
     * alt. All values are HTML-encoded.
     */
    private fun createImageHtmlAtrr(imgId: String,pixel : String,alt : String): String {
        //pixel is "width*height"
        var width = "50"
        var height = "50"
        var edgeIndex = -1
        if(TextUtils.isEmpty(pixel)){
        }else{
            edgeIndex = pixel.indexOf("*")
        }
        if(edgeIndex != -1){
            width =  pixel.substring(0,edgeIndex)
            height = pixel.substring(edgeIndex + 1,pixel.length)
        }
        val imgBuilder = StringBuilder()
        imgBuilder.append("<img id=\"").append(imgId).append("\" ")
        if(!TextUtils.isEmpty(pixel)){
            imgBuilder.append("style=\"").append("width:")
                .append(TextUtils.htmlEncode(width)).append("px;")
                .append("height:").append(TextUtils.htmlEncode(height)).append("px;").append("\" ")
        }
        if(!TextUtils.isEmpty(alt)){
            imgBuilder.append("alt=").append("\"").append(TextUtils.htmlEncode(alt)).append("\" ")
        }
        imgBuilder.append("/>")
        return imgBuilder.toString()
    }

    /**
     * Takes the first dotted placeholder in the template row's text and resolves its prefix with
     * getSourcMapByObjLabel to an object name. It then returns the size of that array in the
     * variable source. For example, "{orders.id}" mapped to "order_list", with
     * {"order_list":[{},{}]}, gives 2. An empty row, no dotted code, a missing mapping or a
     * non-array value gives 0.
     */
    private fun getDynamicTableTrCount(
        trNode: Element?,
        vmData: RichTextEditorVMData,
        varsource: JsonElement
    ): Int {
        var count = 0
        if (trNode == null) {
            return count
        }
        val content = trNode.text()
        if (content == null) {
            return count
        }
        if (content == "") {
            return count
        }
        val p = Pattern.compile("\\{(.*?)\\}")
        val matcher = p.matcher(content)
        var obj: String? = ""
        while (matcher.find()) {
            val code = matcher.group(1)
            val realCode = code.replace(" ".toRegex(), "")
            //过滤静态内容
            if (!realCode.contains(".")) {
                continue
            }
            val custom = vmData.getSourcMapByObjLabel(realCode.split(".").toTypedArray()[0])
            if (custom != null) {
                obj = custom.objname
            }
            // Stops after the first dotted code even if its mapping was missing, so one table is
            // driven by one object.
            break
        }
        if (varsource.isJsonObject) {
            val entries = varsource.asJsonObject.entrySet()
            for (mapItem in entries) {
                val key = mapItem.key
                val value = mapItem.value
                if (key != obj) {
                    continue
                }
                if (value.isJsonArray) {
                    val values = value.asJsonArray
                    count = values.size()
                    break
                }
            }
        }
        return count
    }

    /**
     * Only direct td children are filled; other child tags are left as they are.
     */
    private fun replaceTableTrContent(
        trNode: Element,
        vmData: RichTextEditorVMData,
        varsource: JsonElement,
        trIndex: Int
    ) {
        val tdElements = trNode.children()
        if (tdElements != null && tdElements.size > 0) {
            for (index in 0 until tdElements.size) {
                val element = tdElements[index]
                if ("td" == element.tagName()) {
                    replaceTableTdContent(element, vmData, varsource, trIndex)
                }
            }
        }
    }

    /**
     * Only dotted codes are replaced. The first two parts go to getCustomArray, and the value is
     * read from array element trIndex; for example, row 1 with "{orders.id}" reads the second
     * element. The cell is rebuilt from its text, and Element.text(String) replaces the cell's
     * children, so any markup inside it is lost.
     */
    private fun replaceTableTdContent(
        tdNode: Element,
        vmData: RichTextEditorVMData,
        varsource: JsonElement,
        trIndex: Int
    ) {
        val content = tdNode.text()
        val p = Pattern.compile("\\{(.*?)\\}")
        val m = p.matcher(content)
        val sb = StringBuffer()
        while (m.find()) {
            val tempCode = m.group(1)
            val realCode = tempCode.replace(" ".toRegex(), "")
            if (realCode.contains(".")) {
                val dynamicCode = realCode.split(".").toTypedArray()
                val custom = vmData.getCustomArray(dynamicCode[0], dynamicCode[1])
                if (custom != null) {
                    m.appendReplacement(
                        sb,
                        Matcher.quoteReplacement(
                            getValueFromJsonTree(
                                varsource,
                                custom.objname,
                                custom.fieldname,
                                trIndex
                            )
                        )
                    )
                }
            }
        }
        m.appendTail(sb)
        tdNode.text(sb.toString())
    }

    /**
     * Returns the second tr of the first direct tbody that has two rows, after detaching it. The
     * first row stays in place, and null comes back when no tbody has two rows.
     */
    private fun getTableTrNode(tableNode: Element?): Element? {
        if (tableNode == null) {
            return null
        }
        val level1 = tableNode.children()
        if (level1 == null) {
            return null
        }
        for (i in 0 until level1.size) {
            val e = level1[i]
            if ("tbody" == e.nodeName()) {
                val level2 = e.children()
                if (level2 == null) {
                    return null
                }
                var trCount = 0
                for (j in 0 until level2.size) {
                    val e2 = level2[j]
                    if ("tr" == e2.nodeName()) {
                        if (trCount == 1) {
                            e2.remove()
                            return e2
                        } else {
                            trCount++
                        }
                    }
                }
            }
        }
        return null
    }


    /**
     * Appends the row under direct tbody children; a table without children is left unchanged.
     */
    private fun insertTableTrContent(tableNode: Element, newChild: Node?) {
        if (newChild == null) {
            return
        }
        val level1 = tableNode.children()
        if (level1 == null || level1.size == 0) {
            return
        }
        for (i in 0 until level1.size) {
            if ("tbody" == level1[i].tagName()) {
                val tbodyElement = level1[i]
                tbodyElement.appendChild(newChild)
            }
        }
    }

    /**
     * Finds the top-level key objname. For an object value the field is read directly and index is
     * ignored. For an array value the element at index is read, so index must be in range. JSON
     * null and missing keys or fields give "". For example, {"user":{"age":30}} gives "30" for
     * ("user","age",0), and {"rows":[{"a":"x"},{"a":"y"}]} gives "y" for ("rows","a",1).
     */
    private fun getValueFromJsonTree(
        e: JsonElement,
        objname: String,
        fieldname: String,
        index: Int
    ): String {
        if (e.isJsonObject()) {
            val entries = e.getAsJsonObject().entrySet()
            for (item in entries) {
                val key = item.key
                val value = item.value
                if (key == objname) {
                    if (value.isJsonObject) {
                        val items = value.asJsonObject.entrySet()
                        for (realItem in items) {
                            val realKey = realItem.key
                            if (realKey == fieldname) {
                                val realValue = realItem.value
                                return if (realValue.isJsonNull) "" else realValue.asString
                            }
                        }
                    }
                    if (value.isJsonArray) {
                        val realValue = value.asJsonArray.get(index)
                        if (realValue != null) {
                            for (realItem in (realValue as JsonObject).entrySet()) {
                                val realKey = realItem.key
                                if (realKey == fieldname) {
                                    val realRealValue = realItem.value
                                    return if (realRealValue.isJsonNull) "" else realRealValue.asString
                                }
                            }
                        }
                    }
                } else {
                    continue
                }
            }
        }
        return ""
    }

    /**
     * Returns null when there is no view or the layout has no web view.
     */
    override fun fetchShareContent(): Bitmap? {
        if (behavior == null) {
            return null
        }
        val layout = behavior as FormRichTextEditorLayout
        val webview = layout.webView ?: return null
        return webview.getSystemWebviewBitmap()
    }

    /**
     * Returns at most one entry, built by passing the stored screenshot's createtime and localPath
     * to UploadFileInfo. The list is empty until a screenshot has been recorded by
     * genScreenShotJson.
     */
    override fun fetchUploadFileInfo(): List<UploadFileInfo> {
        val infoList = arrayListOf<UploadFileInfo>()
        if (richTextVMData == null) {
            return infoList
        }
        val screenShotUri = richTextVMData.screenShotUri ?: return infoList
        val thumbName = screenShotUri.createtime
        val filePath = screenShotUri.localPath
        val info = UploadFileInfo(thumbName, filePath)
        infoList.add(info)
        return infoList
    }

    /**
     * Non-object JSON and unparsable text both yield false, so such strings are treated as inline
     * view data.
     */
    private fun isFetchValueByFile(json: String): Boolean{
        if( TextUtils.isEmpty(json)){
            return false
        }
        val obj = try { gson.fromJson(json, JsonObject::class.java) } catch (e: Exception) { null }
        if(obj != null && obj.has("source") && obj.has("datetime")){
            return true
        }
        return false
    }
}
