/*
 * Profile page that fills its labels from the logged-in account, shows the avatar, and lets the
 * user pick a new one from the camera or the album. A chosen image is compressed into the image
 * directory, wrapped in an AvatarInfo and handed to UploadAvatarListener, which performs whatever
 * happens next. The avatar is shown from two sources: refresh() reads the account's photo, while
 * refresh(FormViewData) takes points and a photo JSON from a map. Avatar loads skip memory and
 * disk caching, so each load fetches the image again.
 */
package com.ixrenix.quarora.form.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.Constant;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.album.OnAlbumListener;
import com.ixrenix.apaas.photolib.camera.OnCameraListener;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.ImageURI;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.service.ImageMerchant;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.model.entity.AvatarInfo;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalView extends LinearLayout implements FormViewBehavior<Map<String,String>>, View.OnClickListener {

    private TextView modifyAvatarView, tvPoints;


    private ImageView backView,avatarView;
    private UploadAvatarListener uploadAvatarListener;

    public interface UploadAvatarListener{
        void onUpload(AvatarInfo avatarInfo);
    }

    /**
     * Inflates no layout and binds no views; only the two-argument constructor builds a working
     * page.
     */
    public PersonalView(Context context) {
        super(context);
    }
    /**
     * Order matters: initView binds avatarView and the click handlers before initData fills the
     * account text, and refresh draws into avatarView; the account avatar is only fetched when
     * Constant.isOnline is true.
     */
    public PersonalView(Context context, UploadAvatarListener listener) {
        super(context);
        this.uploadAvatarListener=listener;
        LayoutInflater.from(context).inflate(R.layout.page_personal,this,true);
        initView();
        initData();
        if(Constant.isOnline)
            refresh();
    }

    private void initData() {
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        ((TextView)findViewById(R.id.tv_personal_name)).setText(accountInfo.getUserInfoName());

        final TextView tv_mobile = findViewById(R.id.tv_personal_mobile);
        tv_mobile.setText(accountInfo.getPhoneNumber());
        // The line count is only known after layout, so the check is posted to run after the next
        // layout pass; a number that wraps is aligned to the start, a single line to the end.
        tv_mobile.post(new Runnable() {
            @Override
            public void run() {
                if (tv_mobile.getLayout().getLineCount()>1){
                    tv_mobile.setGravity(Gravity.START);
                }else {
                    tv_mobile.setGravity(Gravity.END);
                }

            }
        });
        ((TextView)findViewById(R.id.tv_personal_enter)).setText(accountInfo.getTenantName());
        ((TextView)findViewById(R.id.tv_personal_branch)).setText(accountInfo.getOrgName());
        ((TextView)findViewById(R.id.tv_personal_work)).setText(accountInfo.getPositionName());
        ((TextView)findViewById(R.id.tv_personal_phone)).setText(accountInfo.getPhoneNumber());

    }


    private void initView() {
        backView=findViewById(R.id.image_personal_back);
        avatarView=findViewById(R.id.image_avatar);
        modifyAvatarView=findViewById(R.id.image_personal_avatar);
        tvPoints = findViewById(R.id.tv_points);
        backView.setOnClickListener(this);
        modifyAvatarView.setOnClickListener(this);
        ((TextView)findViewById(R.id.textView10)).setText(MultiLanguageKt.translate("个人信息"));
        modifyAvatarView.setText(MultiLanguageKt.translate("修改头像"));
        ((TextView)findViewById(R.id.personal_name)).setText(MultiLanguageKt.translate("姓名"));
        ((TextView)findViewById(R.id.personal_enter)).setText(MultiLanguageKt.translate("公司"));
        ((TextView)findViewById(R.id.tv_title_personal_branch)).setText(MultiLanguageKt.translate("营销组织(当前)"));
        ((TextView)findViewById(R.id.tv_personal_work)).setText(MultiLanguageKt.translate("职位(当前)"));
        ((TextView)findViewById(R.id.personal_phone)).setText(MultiLanguageKt.translate("手机号码"));
        ((TextView)findViewById(R.id.personal_points)).setText(MultiLanguageKt.translate("积分"));
    }


    @Override
    public void onClick(View view) {
        // The back case casts the context to Activity and finishes it, so the view must be created
        // with an Activity context; the avatar case opens the camera/album choice.
        switch (view.getId()){
            case R.id.image_personal_back:
                ((Activity)getContext()).finish();
                break;
            case R.id.image_personal_avatar:
                showChoice();
            break;

        }
    }


    /**
     * Shows the default head first, so it stays visible when there is no account or the account
     * photo lacks a source or datetime.
     */
    public void refresh() {
        avatarView.setImageResource(com.ixrenix.apaas.vm.R.drawable.head_default);
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        if(accountInfo==null){
            return;
        }
        // component1 and component2 give the photo's source and datetime; both must be non-empty
        // before a download is started.
        String source = accountInfo.getPhoto().component1();
        String datetime = accountInfo.getPhoto().component2();
        if(!TextUtils.isEmpty(source) && !TextUtils.isEmpty(datetime)){
            downloadAvatar(ImageURI.Companion.from(source,datetime));
        }
    }

    @Override
    public FormViewData<Map<String,String>> getData() {
        return null;
    }

    @Override
    public void refresh(FormViewData<Map<String,String>> viewData) {
        // Only keys present in the map are applied; a missing key leaves the current points or
        // avatar as they are, while an empty or null points value clears the text.
        Map<String,String> data = viewData.getValue();

        if (data.containsKey("points")){
            String points = data.get("points");
            tvPoints.setText(TextUtils.isEmpty(points)?"":points);
        }

        if (data.containsKey("photo")){
            // AvatarInfo serves here only as a carrier for the photo JSON string.
            AvatarInfo info=new AvatarInfo();
            info.setPhoto(data.get("photo"));
            loadAvatar(info);
        }
    }


    /**
     * Expects a JSON array whose first object has source and datetime, e.g.
     * [{"source":"s","datetime":"t"}]; a missing key becomes an empty string through optString.
     * Malformed JSON or an empty array throws JSONException, which restores the default head and
     * dismisses any progress dialog.
     */
    private void loadAvatar(AvatarInfo info){
        String photo=info.getPhoto();
        if(TextUtils.isEmpty(photo))
            return;
        try {
            JSONArray array=new JSONArray(photo);
            JSONObject jObj=array.getJSONObject(0);
            String source=jObj.optString("source");
            String datetime=jObj.optString("datetime");
            downloadAvatar(ImageURI.Companion.from(source,datetime));
        } catch (JSONException e) {
            e.printStackTrace();
            avatarView.setImageResource(com.ixrenix.apaas.vm.R.drawable.head_default);
            ApaasUtils.dismissProgressDialog();
        }
    }

    private void downloadAvatar(ImageURI uri){
        // With both caches disabled, a changed avatar is never shown from a stale cached copy.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageMerchant.setImageIntoView(uri,avatarView,requestOptions,getContext().getDrawable(com.ixrenix.apaas.vm.R.drawable.head_default));
    }


    private void showChoice() {

        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        // Item 0 is the camera entry and item 1 the album entry; the which check below relies on
        // this order.
        builder.setItems(new String[]{MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.person_page_camera)), MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.person_page_album))}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    modifyAvatarFromCamera();
                }else {
                    modifyAvatarFromAlbum();
                }
            }
        });
        builder.show();
    }


    private void modifyAvatarFromCamera() {
        // A random UUID name keeps each capture from overwriting an earlier file.
        String fileName = UUID.randomUUID().toString() + ".png";
        String path = PathConstant.IMAGEPATH;
        QuaroraPhotoService.camera(getContext(), fileName, path, new OnCameraListener() {
            @Override
            public void onCamera(ImageUri imageUri) {
                PersonalView.this.handlePhoto(imageUri);
            }
        });
    }

    /**
     * Compresses the captured or chosen image into a new UUID-named file in the image directory,
     * then fills an AvatarInfo with the user id, trusted time, a photo descriptor built from the
     * file name, time and "storage", the file name and the compressed file's path.
     * uploadAvatarListener comes from the two-argument constructor and is called without a null
     * check.
     */
    private void handlePhoto(ImageUri imageUri){
        String fileName = UUID.randomUUID().toString() + ".png";
        String srcFile=imageUri.localPath;
        String dstFile = FilePathUtilKt.appendPathComponet(PathConstant.IMAGEPATH, fileName);
        QuaroraPhotoService.compress(srcFile, dstFile, 100);

        AvatarInfo info=new AvatarInfo();
        info.setUserinfoid(UserInfo.Companion.getAccountInfo().getUserInfoID());
        // The time is set first because the photo descriptor on the next line reads it back.
        info.setTime(TrueTimeService.getTrueTime());
        info.setPhoto(ApaasUtils.constructPicInfo(fileName,info.getTime(),"storage"));
        info.setFileName(fileName);
        info.setLocalAvatarPath(dstFile);
        uploadAvatarListener.onUpload(info);
    }


    /**
     * Supplies eight translated strings for the album screen, in the order the array comment
     * describes; the \\(var) markers are passed through translation unchanged in the source text.
     */
    private String[] getMLTexts(){
        String[] texts = new String[8]; //用数组按文案出现顺序存放文案

        texts[0] = MultiLanguageKt.translate("相册目录");
        texts[1] = MultiLanguageKt.translate("未能获取读取相册权限");
        texts[2] = MultiLanguageKt.translate("最多能选择\\(var)张图片");
        texts[3] = MultiLanguageKt.translate("完成");
        texts[4] = MultiLanguageKt.translate("完成(\\(var))");
        texts[5] = MultiLanguageKt.translate("选择照片");
        texts[6] = MultiLanguageKt.translate("已选择\\(var) / \\(var)");
        texts[7] = MultiLanguageKt.translate("你最多只能同时选择\\(var)张照片");

        return texts;
    }

    private void modifyAvatarFromAlbum() {

        QuaroraPhotoService.album(getContext(), getMLTexts(), null, "image", 1, new OnAlbumListener() {
            @Override
            public void onAlbum(List<ImageUri> list) {
                // Only the first image in the returned list is used as the new avatar.
                PersonalView.this.handlePhoto(list.get(0));
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean isReadOnly) {
    }

}
