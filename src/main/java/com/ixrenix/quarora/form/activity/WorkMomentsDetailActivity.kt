/*
 * Shows one work-moments post in detail. onCreate reads the post id from the intent, binds the
 * views once in initView and then sends a business request, whose success callback wraps the reply
 * in a WorkMomentsListBean and calls initData. initData fills in the author, text, tag, photo
 * grid, address, like list, reaction icons and comment list. The view fields are nullable and are
 * only set by initView, so initView has to run before the reply arrives. Images go through
 * loadPhoto, which tags each ImageView with its URL so a late download cannot overwrite a newer
 * one.
 */
package com.ixrenix.quarora.form.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.service.ImageMerchant
import com.ixrenix.apaas.widget.view.image.RoundedCornersTransform
import com.ixrenix.apaas.widget.view.photo.PhotoValue
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.form.adapter.WorkMomentsCommentAdapter
import com.ixrenix.quarora.form.model.entity.WorkMomentsListBean
import com.ixrenix.quarora.form.view.WorkMomentsImageGridView
import com.ixrenix.quarora.util.WorkMomentsTimeUtil

class WorkMomentsDetailActivity : NavigationActivity() {
    /**
     * Stays null until a successful reply arrives; initData and showImageBrowser dereference it
     * with !!, so they may only run after that point.
     */
    var dataBean: WorkMomentsListBean? = null
    var  deleterecordcode: String = ""
    var imgAvatar: ImageView? = null
    var txtUserName: TextView? = null
    var txtPublicDate: TextView? = null
    var txtTag: TextView? = null
    var txtContent: TextView? = null
    var imgGridView: WorkMomentsImageGridView? = null
    var addressContainer: LinearLayout? = null
    var txtAddress: TextView? = null
    var btnDelete: TextView? = null
    var btnLike: ImageButton? = null
    var btnCollect:ImageButton? = null
    var likeUsersContainer: LinearLayout? = null
    var txtLikeUsers: TextView? = null
    var imgLikeUsers: ImageView? = null
    var btnComment: ImageButton?=null
    var btnCommentCounts: TextView?=null
    var commentView: RecyclerView? = null
    var contentId: String? = null
    var detailRoot: LinearLayout? = null
    /**
     * Cached width in pixels that is left for the like-users text; -1 is the sentinel for not yet
     * computed.
     */
    private var mLikeWidth: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workmoment_detail)
        navigationBar.setTitle("\u5de5\u4f5c\u5708")
        // Both the field and the local at the next step read the same extra, so the !! on the
        // field when requestData is called holds once the local has passed the emptiness check.
        contentId = intent.getStringExtra("workmoment")

        deleterecordcode = (intent.getStringExtra("deleterecordcode") as String?).toString()
        val contentId = intent.getStringExtra("workmoment")
        detailRoot = findViewById(R.id.ll_detail_root)
        // A missing or empty id hides the whole detail root and skips both view binding and the
        // request, so the screen stays blank.
        if (TextUtils.isEmpty(contentId)) {
            detailRoot!!.visibility = View.GONE
            return
        }
        // Must come before requestData, because the callback's initData uses every bound view with
        // !!.
        initView()
        requestData(this.contentId!!)
    }
    private fun requestData(contentId: String) {
        val workQOptMap: MutableMap<String, String> = mutableMapOf(
            "id" to contentId)
        val workHashMap: MutableMap<String, Any> = mutableMapOf(
            "kx_gzq_content" to workQOptMap)
        val requestObj: FetchedValue = FetchedValue()
        requestObj.appendBizData(workHashMap)
        // The post id is sent as {"kx_gzq_content": {"id": contentId}} and the reply is read back
        // under the same key. Failures show a short message, and the views keep their layout defaults.
        BusinessModelActor.execBizRequest2(null, "", "1679741247608197202", requestObj, RequestMethod("1"), object: CompletionCallback<Map<String, Any>?>{
            override fun successHandler(datas: Map<String, Any>?) {
                // A reply without this key is ignored without any message, and the views keep
                // their layout defaults.
                if (datas!!.containsKey("kx_gzq_content")) {
                    dataBean = WorkMomentsListBean(datas["kx_gzq_content"] as Map<String, Any>)
                    initData()
                }
            }

            override fun failHandler(error: Exception) {
                Toast.makeText(this@WorkMomentsDetailActivity, error.message ?: error.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun initData() {
        txtUserName!!.setText(dataBean!!.userName)
        txtContent!!.setText(dataBean!!.wordContent)
        txtPublicDate!!.setText(dataBean!!.publishDateFormatString())
        txtTag!!.setText(dataBean!!.dimensionName)

        setTextBg(txtTag!!, dataBean!!.dimensionName)


        //图片
        imgGridView!!.visibility = if (dataBean!!.photos.size > 0) View.VISIBLE else View.GONE
        // The adapter reads dataBean each time it is called rather than copying the list, and the
        // position check guards against the grid asking for a slot past the end of photos.
        imgGridView!!.setAdapter(object : WorkMomentsImageGridView.WorkMomentsImageGridViewAdapter {
            override fun getTotalCount() = dataBean!!.photos.size
            override fun fetchImage(position: Int, imageView: ImageView) {
                if (position < dataBean!!.photos.size) {
                    loadPhoto((dataBean!!.photos[position] as PhotoValue).imageUri, imageView)
                }
            }
        })
        // The tapped index is passed on, and showImageBrowser checks it against the photo count
        // again.
        imgGridView!!.setImageClickListener { index, _ ->
            showImageBrowser(index)
        }
        //地址
        addressContainer!!.visibility =
            if (TextUtils.isEmpty(dataBean!!.realAddress)) View.GONE else View.VISIBLE
        txtAddress!!.setText(dataBean!!.realAddress)
         // The delete button is hidden in every case, whatever the post data contains.
         btnDelete!!.visibility = View.GONE
        //点赞列表
        likeUsersContainer!!.visibility =
            if (dataBean!!.likeUsers.size > 0) View.VISIBLE else View.GONE
        // An expanded bean shows the full like string; otherwise the bean shortens it to fit the
        // width from getLikeWidth, measured with this TextView's own paint.
        txtLikeUsers!!.text =
            if (dataBean!!.isExpand) dataBean!!.likeUsersDisplayString else dataBean!!.getLikeUsersUnexpandString(
                txtLikeUsers!!.paint,
                this.getLikeWidth()
            )
        btnCommentCounts!!.text=WorkMomentsTimeUtil.parseCounts(dataBean!!.workMomentsCommentBeanList.size)
        // The flags are strings, and only an exact "1" counts as true; for example "0", "" or null
        // all give false and the outline icon.
        val isLike: Boolean = (!TextUtils.isEmpty(dataBean!!.isLike) && dataBean!!.isLike == "1")
        val isCollect: Boolean = (!TextUtils.isEmpty(dataBean!!.isCollect) && dataBean!!.isCollect == "1")
        val isComment: Boolean = (!TextUtils.isEmpty(dataBean!!.isowncomment) && dataBean!!.isowncomment == "1") //自己是否已经评论过

        //初始化选中图标样式
        val msg_B = IconDataManager.getIcon(this, "message", getColor(com.ixrenix.apaas.vm.R.color.text3), 18)
        // Each action has two icons: the plain name in the text3 colour for the unselected state
        // and the "-f" name in the primary colour for the selected state, all at size 18. The
        // selected flag and the bitmap below are both chosen from the same boolean.
        val msg_R = IconDataManager.getIcon(this, "message-f", getColor(R.color.primary), 18)
        val like_B = IconDataManager.getIcon(this, "like", getColor(com.ixrenix.apaas.vm.R.color.text3), 18)
        val like_R = IconDataManager.getIcon(this, "like-f", getColor(R.color.primary), 18)
        val collect_B = IconDataManager.getIcon(this, "star", getColor(com.ixrenix.apaas.vm.R.color.text3), 18)
        val collect_R = IconDataManager.getIcon(this, "star-f", getColor(R.color.primary), 18)
        if(btnLike != null){
            btnLike!!.isSelected = isLike
        }
        btnLike?.setImageBitmap(if (isLike) like_R else like_B)
        if (btnCollect != null) {
            btnCollect!!.isSelected = isCollect
        }
        btnCollect?.setImageBitmap(if (isCollect) collect_R else collect_B)
        if (btnComment != null) {
            btnComment!!.isSelected = isComment
        }
        btnComment?.setImageBitmap(if (isComment) msg_R else msg_B)

        // Without a header icon the bundled avatar drawable is shown; otherwise the avatar loads
        // with a radius of 8, which loadPhoto converts from dp to pixels.
        if (dataBean!!.authorInfo.headerIcon == null) {
            imgAvatar!!.setImageDrawable(getDrawable(R.drawable.workmoments_avatar))
        } else {
            loadPhoto(dataBean!!.authorInfo.headerIcon.imageUri, this.imgAvatar, 8)
        }
        // An empty comment list hides the RecyclerView; otherwise a vertical LinearLayoutManager
        // and a new adapter over the bean's list are set.
        if (dataBean!!.workMomentsCommentBeanList.size > 0) {
            commentView!!.visibility = View.VISIBLE
            val layoutMgr: RecyclerView.LayoutManager = LinearLayoutManager(this)
            commentView!!.layoutManager = layoutMgr
            val adapter =
                WorkMomentsCommentAdapter(
                    R.layout.widget_work_moments_comment_item,
                    dataBean!!.workMomentsCommentBeanList
                )

            commentView!!.adapter = adapter
        } else {
            commentView!!.visibility = View.GONE
        }


    }

    private fun initView() {
        imgAvatar = findViewById(R.id.work_moments_item_user_avatar)
        txtUserName = findViewById(R.id.work_moments_item_user_name)
        txtPublicDate = findViewById(R.id.work_moments_item_public_date)
        txtTag = findViewById(R.id.work_moments_item_tag)
        txtContent = findViewById(R.id.work_moments_item_content)
        imgGridView = findViewById(R.id.work_moments_item_grid_image)
        // Crops the avatar to fill its bounds instead of letterboxing it.
        imgAvatar!!.scaleType = ImageView.ScaleType.CENTER_CROP
        addressContainer = findViewById(R.id.work_moments_item_address_container)
        txtAddress = findViewById(R.id.work_moments_item_address)
        btnDelete = findViewById(R.id.work_moments_item_delete_button)
        btnLike = findViewById(R.id.work_moments_item_like_button)
        btnCollect = findViewById(R.id.work_moments_item_collect_button)
        likeUsersContainer = findViewById(R.id.work_moments_item_like_users_container)
        txtLikeUsers = findViewById(R.id.work_moments_item_like_users)
        imgLikeUsers = findViewById(R.id.work_moments_item_like_users_icon)
        commentView = findViewById(R.id.recycler_comment)
        btnComment = findViewById(R.id.work_moments_item_comment_button)
        btnCommentCounts= findViewById<TextView>(R.id.work_moments_item_comment_count)
    }

    /**
     * 加载图片
     */
    private fun loadPhoto(imageUri: ImageUri?, imageView: ImageView?, radius:Int=0) {
        // A null URI or view makes the call a no-op, and the view keeps whatever it already shows.
        if (imageUri != null && imageView != null) {
            val tag: String? = imageUri.httpUrl
            // The view is tagged with this request's URL, so the callback can tell whether the
            // view has since been pointed at another image.
            imageView.setTag(tag)
            //默认显示 加载失败的
            imageView.setImageDrawable(getDrawable(com.ixrenix.apaas.vm.R.drawable.form_image_pictures_failed))
            // Both the memory and the disk cache are bypassed, so every call downloads again, and
            // the result is scaled to 100 by 100.
            var options: RequestOptions =
                RequestOptions().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).override(100, 100)
            // A radius of 0 keeps square corners; any other value is converted from dp to pixels
            // for the corner transform.
            if(radius!=0){
                val corners = RoundedCornersTransform(DisplayUtil.dp2px(radius).toFloat())
                options.transform(corners)
            }
            ImageMerchant.downloadImage(
                ImageURI.from(
                    imageUri.fileName,
                    imageUri.createtime, "", Size(100, 100)
                ),
                options,
                object : CompletionCallback<Bitmap?> {
                    override fun successHandler(value: Bitmap?) {
                        Log.d("工作圈下载图片",tag+"------"+imageView.tag)
                        if (tag != null) {
                            // The bitmap is applied only while the view's tag still equals this
                            // request's URL, so when two loads target one view, only the later
                            // call shows its bitmap.
                            if (tag == imageView.tag) {
                                imageView.setImageBitmap(value)
                            }
                        }
                    }

                    override fun failHandler(error: Exception) {
                    }
                })
        }
    }
    private fun getLikeWidth(): Int {
        // -1 means not yet computed; once the icon has been laid out the value is cached. Example: a
        // 1080 px screen, 16 px padding on each side and a 40 px icon give 1080 - 16 - 16 - 40 =
        // 1008. Before layout the icon is measured and the result is not cached.
        if (mLikeWidth == -1) {
            var iconWidth = imgLikeUsers!!.width
            if (iconWidth == 0) {
                imgLikeUsers!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                iconWidth = imgLikeUsers!!.measuredWidth
            }
            val likeWidth = resources.displayMetrics.widthPixels - likeUsersContainer!!.paddingRight - likeUsersContainer!!.paddingLeft - iconWidth
            // A zero width means the icon has not been laid out yet, so the measured fallback is
            // returned without being cached and the next call computes it again.
            if (imgLikeUsers!!.width == 0) {
                return likeWidth
            }
            mLikeWidth = likeWidth
        }
        return mLikeWidth
    }

    /**
     * Returns true when the code is empty or no account is logged in, and otherwise true only if
     * the account's function codes lack the code; for example, a code that is present in
     * functionCodes gives false.
     */
    private fun checkFunctionCode(code: String): Boolean {
        if (TextUtils.isEmpty(code)) return true
        if (UserInfo.accountInfo == null) return true
        return !UserInfo.accountInfo!!.functionCodes.contains(code)
    }


    private fun showImageBrowser(imagePosition: Int) {
        // An index at or past the photo count returns without opening anything.
        if (imagePosition >= dataBean!!.photos.size) {
            return
        }
        val photos: List<PhotoValue> = dataBean!!.photos
        // All photo URIs are passed, so the browser can page through the whole set starting at the
        // tapped one; its result callback does nothing.
        val imgUris = photos.map { it.imageUri }
        QuaroraPhotoService.show(this, imgUris, true, imagePosition) { _, _ ->
        }
    }
    /**
     * Starts with a default text colour and tag background, and four exact tag texts each swap in
     * their own colour and drawable. Any other text, including an empty one, keeps the default.
     */
    private fun setTextBg(textView: TextView, text: String){
        var color = Color.parseColor("#4D5F7C")
        var bg = getDrawable(R.drawable.work_moments_list_item_tag_radius)
        when (text){
            "月报" -> {
                color = Color.parseColor("#F32B1D")
                bg =getDrawable(R.drawable.work_moments_list_item_tag_month_radius)
            }
            "日报" -> {
                color = Color.parseColor("#3AC892")
                bg = getDrawable(R.drawable.work_moments_list_item_tag_day_radius)
            }
            "分享" -> {
                color = Color.parseColor("#D03FF0")
                bg = getDrawable(R.drawable.work_moments_list_item_tag_share_radius)
            }
            "周报" -> {
                color = Color.parseColor("#F99D14")
                bg = getDrawable(R.drawable.work_moments_list_item_tag_week_radius)
            }
        }
        textView.setTextColor(color)
        textView.background = bg
    }
}
