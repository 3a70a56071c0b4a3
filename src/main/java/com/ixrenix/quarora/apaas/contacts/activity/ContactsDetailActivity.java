/*
 * Shows one contact's details, taken from a serialized ContactBean in the launching intent's
 * extras, and lets the user act on them. onCreate reads the bean before calling init, so init and
 * every click handler read a bean that has already been set. init fills each row, showing "—" for
 * empty fields. It turns the call and message icons blue and clickable only when the matching
 * number is present. onClick sends taps either through a confirm dialog and a CALL_PHONE
 * permission request to the dialer, or to the SMS composer, or to the system's new-contact screen.
 * The organisation path is shortened to its last three levels before display.
 */
package com.ixrenix.quarora.apaas.contacts.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.utils.PermissionRequestUtil;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import static com.ixrenix.apaas.utils.MultiLanguageKt.translate;

public class ContactsDetailActivity extends NavigationActivity implements View.OnClickListener{
    /**
     * Set once in onCreate from the "contactdetail" extra and read by init, onClick and
     * syncContactToNative.
     */
    ContactBean bean;
    private Handler handler;
    private static final int MSG_SYNC_SUCCESS = 1;
    /**
     * Taken from the photo module's shared downloader when the activity object is built.
     */
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactdetail_new);

        // Assumes the intent may carry no extras at all; an empty Bundle is used so the lookup
        // below gets no bundle-level NPE.
        navigationBar.setTitle(translate("联系人信息"));
        Intent intent= getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle==null){
            bundle = new Bundle();
        }
        bean = (ContactBean)bundle.getSerializable("contactdetail");
        // init must run after bean is assigned because every row reads from it.
        init();
        // Messages are handled on the main thread; only what == MSG_SYNC_SUCCESS has an effect, a
        // short toast, and other codes are ignored.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_SYNC_SUCCESS:
                        Toast.makeText(ContactsDetailActivity.this, translate(getString(R.string.sync_success)), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 初始化数据
     */
    private void init() {
        TextView avatar = findViewById(R.id.detail_avator);
        TextView userName = findViewById(R.id.detail_name);
        TextView userConpany = findViewById(R.id.company);
        TextView userPosition = findViewById(R.id.positionname);
        TextView organ_fullname = findViewById(R.id.organ_fullname);
        TextView phone = findViewById(R.id.phonenumber);
        TextView telnum = findViewById(R.id.telephonenumber);
        TextView shortnum = findViewById(R.id.shortnumber);
        TextView email = findViewById(R.id.email);
        TextView qq = findViewById(R.id.qqnumber);
        TextView wechat = findViewById(R.id.wechatnumber);
        LinearLayout da_bottom = findViewById(R.id.detail_bottom);
        TextView organ_fullname_all = findViewById(R.id.organ_fullname_all);

        // Static row labels go through translate so they follow the app's language setting.
        TextView contact_company = findViewById(R.id.contact_company);
        contact_company.setText(translate("公司"));
        TextView contact_phone = findViewById(R.id.contact_phone);
        contact_phone.setText(translate("手机号"));
        TextView contact_telephone = findViewById(R.id.contact_telephone);
        contact_telephone.setText(translate("固定电话"));
        TextView contact_short = findViewById(R.id.contact_shortnum);
        contact_short.setText(translate("短号"));
        TextView contact_email = findViewById(R.id.contact_email);
        contact_email.setText(translate("邮箱"));
        TextView contact_qq = findViewById(R.id.contact_qq);
        contact_qq.setText(translate("QQ"));
        TextView contact_wechat = findViewById(R.id.contact_wechat);
        contact_wechat.setText(translate("微信"));
        TextView contact_sysn = findViewById(R.id.contact_sync);
        contact_sysn.setText(translate("同步到手机通讯录"));

        ImageView iv_phone_call = findViewById(R.id.phone_call);
        ImageView iv_phone_msg = findViewById(R.id.phone_msg);
        ImageView iv_telenum_call = findViewById(R.id.telenum_call);
        ImageView iv_shortnum_call = findViewById(R.id.shortnum_call);

        //姓名
        userName.setText(bean.getBeanName());

        //头像显示名字后两个字
        if(bean.getBeanName().length() <= 2) {
            avatar.setText(bean.getBeanName());
        } else {
            String realavatar = bean.getBeanName().substring(bean.getBeanName().length() - 2, bean.getBeanName().length());
            avatar.setText(realavatar);
        }

        //公司面板

        if(bean.getFullname()!=null  && bean.getFullname().contains("/")){
            userConpany.setText(bean.getFullname().substring(0, bean.getFullname().indexOf("/")));
        }else{
            userConpany.setText(bean.getFullname());
        }

        //职位
        if(bean.getPositionName() != null){
            organ_fullname.setText(bean.getPositionName());
        }else{
            organ_fullname.setText("—");
        }
        //组织
        if(bean.getFullname() == null){
            userPosition.setText("—");
        }else {
            userPosition.setText(changeFullname(bean.getFullname(), '/'));
        }

        //手机号
        if(!TextUtils.isEmpty(bean.getPhonenumber())){
            iv_phone_call.setImageDrawable(getDrawable(R.drawable.icon_phone_blue));
            phone.setText(bean.getPhonenumber());
            iv_phone_call.setOnClickListener(this);
            iv_phone_msg.setOnClickListener(this);
        } else{
            iv_phone_call.setImageDrawable(getDrawable(R.drawable.icon_phnoe_grey));
            phone.setText("—");
        }
        //固定电话
        if(!TextUtils.isEmpty(bean.getTelenumber())){
            telnum.setText(bean.getTelenumber());
            iv_telenum_call.setImageDrawable(getDrawable(R.drawable.icon_phone_blue));
            iv_telenum_call.setOnClickListener(this);
        }else {
            iv_telenum_call.setImageDrawable(getDrawable(R.drawable.icon_phnoe_grey));
            telnum.setText("—");
        }
        //shortnum
        if(!TextUtils.isEmpty(bean.getShortnumber())){
            shortnum.setText(bean.getShortnumber());
            iv_shortnum_call.setImageDrawable(getDrawable(R.drawable.icon_phone_blue));
            iv_shortnum_call.setOnClickListener(this);
        }else {
            iv_shortnum_call.setImageDrawable(getDrawable(R.drawable.icon_phnoe_grey));
            shortnum.setText("—");
        }

        //email
        if(!TextUtils.isEmpty(bean.getEmail())){
            email.setText(bean.getEmail());
        }else{
            email.setText("—");
        }

        //qq number
        if(!TextUtils.isEmpty(bean.getQqnumber())){
            qq.setText(bean.getQqnumber());
        }else{
            qq.setText("—");
        }
        //wechat number
        if(!TextUtils.isEmpty(bean.getWechatnum())){
            wechat.setText(bean.getWechatnum());
        }else{
            wechat.setText("—");
        }
        // Part-time posts are shown only when both the position list and the organisation list are
        // non-empty; the two lists are then paired up by index.
        if(!TextUtils.isEmpty(bean.getMultiplePositionName())
                && !TextUtils.isEmpty(bean.getParttimeorgFullname()) ){
            displayCombinedStrings(bean.getMultiplePositionName(), bean.getParttimeorgFullname(), organ_fullname_all);
        }else {
            organ_fullname_all.setText("—");
        }
        da_bottom.setOnClickListener(this);
    }

    /**
     * Pairs the comma-separated position names with the comma-separated organisation paths by
     * index, one line per pair. Each path keeps only its last three "/" levels, joined with ">"
     * and drawn in grey. For example "Manager,Lead" with "A/B/C/D,X/Y" gives "Manager / B>C>D" and
     * "Lead / X>Y" on two lines.
     */
    private void displayCombinedStrings(String strings1, String strings2, TextView textView) {
        // 分割两个字符串
        String[] part1Array = strings1.split(",");
        String[] part2Array = strings2.split(",");

        // 确保两个字符串分割后的数组长度相同
        if (part1Array.length != part2Array.length) {
            textView.setText("—");
            return;
        }

        SpannableStringBuilder finalString = new SpannableStringBuilder();
        for (int i = 0; i < part1Array.length; i++) {
            String[] splitStrings1 = part2Array[i].split("/");
            StringBuilder combinedString2 = new StringBuilder();
            // 只保留最后三级
            int startIndex = Math.max(0, splitStrings1.length - 3);
            for (int j = startIndex; j < splitStrings1.length; j++) {
                combinedString2.append(splitStrings1[j]);
                // The ">" separator goes only between kept levels, never after the last.
                if(j< splitStrings1.length -1){
                    combinedString2.append(">");
                }

            }
            SpannableStringBuilder spannableString = new SpannableStringBuilder(combinedString2.toString());
            // 创建一个 ForegroundColorSpan
            int color = ColorUtil.parseColor("#909399");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // 设置字体颜色
            spannableString.setSpan(colorSpan, 0, combinedString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalString.append(part1Array[i])
                    .append(" / ")
                    .append(spannableString);
            // A newline goes between pairs but not after the last one.
            if (i < part1Array.length - 1) {
                finalString.append("\n");
            }
        }

        // 显示组合后的字符串
        textView.setText(finalString);
    }

    /**
     * Loads an avatar into img with centre-crop, skipping both Glide's memory cache and its disk
     * cache so each load fetches the image again; bar_avatar_w is the drawable passed alongside
     * the request.
     */
    private void loadPhoto(ImageUri imageUri, ImageView img){
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.INSTANCE.setImageIntoView(imageUri, img, options,
                getDrawable(R.drawable.bar_avatar_w));
    }

    @Override
    public void onClick(View view) {
        // Each branch checks again that its number is non-empty before acting and shows the
        // no-number dialog otherwise.
        switch (view.getId()) {
            case R.id.phone_call:
                String phone = bean.getPhonenumber();
                if (!TextUtils.isEmpty(phone)) {
                    showCallHintDialog(phone);
                } else {
                    showErrorDialog(translate(getString(R.string.null_phonenum)));
                }
                break;
            case R.id.phone_msg:
                String phonenum = bean.getPhonenumber();
                if (!TextUtils.isEmpty(phonenum)) {
                    gotoSendMessage(phonenum);
                } else {
                    showErrorDialog(translate(getString(R.string.null_phonenum)));
                }
                break;
            case R.id.shortnum_call:
                String shortnum = bean.getShortnumber();
                if (!TextUtils.isEmpty(shortnum)) {
                    showCallHintDialog(shortnum);
                } else {
                    showErrorDialog(translate(getString(R.string.null_phonenum)));
                }
                break;
            case R.id.telenum_call:
                String telenum = bean.getTelenumber();
                if (!TextUtils.isEmpty(telenum)) {
                    showCallHintDialog(telenum);
                } else {
                    showErrorDialog(translate(getString(R.string.null_phonenum)));
                }
                break;
            // Tapping the bottom bar starts the copy to the phone's address book.
            case R.id.detail_bottom:
                gotoSysnContact();
                break;
            default:
                break;
        }
    }

    /**
     * 打电话提示对话框
     */
    private void showCallHintDialog(String phoneNum) {
        // Asks for confirmation before dialling; only the positive button goes on to the
        // permission check and the call, and cancel does nothing.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(translate(getString(R.string.base_sf_system_information)))
                .setMessage(translate(getString(R.string.makesure_call)) + phoneNum + "?")
                .setPositiveButton(translate(getString(R.string.call)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoCallPhoneNum(phoneNum);
                    }
                })
                .setNegativeButton(translate(getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
        // getButton returns the buttons only once the dialog has been shown, which is why the
        // colours are set after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
    }

    /**
     * 显示操作错误
     */
    private void showErrorDialog(String text) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(translate(getString(R.string.base_sf_system_information)))
                .setMessage(text)
                .setPositiveButton(translate(getString(R.string.sure)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Returns how many times c occurs in str; for "A/B/C/D" with '/' it returns 3.
     */
    public int countStr(String str,char c){
        int count = 0;
        for(int i = 0; i < str.length(); i++){
            if(str.charAt(i) == c)
                count++;
        }
        return (count);
    }

    /**
     * Returns the index just past the (k-2)-th occurrence of c, or str.length() if there are
     * fewer. For "A/B/C/D/E" with k = 4 the loop stops at the second "/" with position 4, so
     * substring(4) starts at "C".
     */
    public int targetPosition(String str,char c, int k){
        int position = 0, count = 0;
        for(int i = 0; i < str.length(); i++){
            position++;
            if(str.charAt(i)==c) {
                count++;
                // With k equal to the total separator count, stopping at separator k-2 leaves
                // exactly two separators after it, that is the last three levels.
                if(count == k-2)
                    break;
            }
        }
        return (position);
    }

    //处理长度过长显示的问题
    public String changeFullname(String input,char targetChar){
        int k = countStr(input, targetChar);
        String result = "";
        if(k>=3)
            result = input.substring(targetPosition(input, targetChar, k));
        else
            result = input;

        // The replacement always uses "/", whatever targetChar was passed in.
        result = result.replaceAll("/", ">");
        return result;
    }

    /**
     * 直接拨打电话
     */
    private void gotoCallPhoneNum(final String phoneNum) {
        // 检查动态权限
        try {
            // A fresh request code ties this CALL_PHONE request to its callback, and
            // ensurePermissionGranted then runs the check against this activity.
            int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
            PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode, Manifest.permission.CALL_PHONE,
                    (aBoolean, strings) -> {
                        if (aBoolean) {
                            try {
                                // ACTION_CALL dials at once without the dialer's own confirmation,
                                // which is why both the confirm dialog and the CALL_PHONE grant
                                // come first.
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(callIntent);
                            } catch (Exception e) {
                                // If the call cannot start, the error is only logged and the user
                                // sees nothing.
                                e.printStackTrace();
                            }
                        } else {
                            // On denial the user gets a fixed, untranslated toast and no call is
                            // made.
                            Toast.makeText(this, "电话服务已被禁用，将无法拨打电话", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }).ensurePermissionGranted(requestCode, this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 直接发送短信
     */
    private void gotoSendMessage(final String phoneNum) {
        // ACTION_SENDTO with an "smsto:" URI opens a messaging app with the recipient filled in
        // and leaves the text for the user to write.
        Intent smsIntent = new Intent();
        smsIntent.setAction(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + phoneNum));
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void gotoSysnContact() {
        syncContactToNative();
    }

    /**
     * 弹出消息对话框
     */
    private void showErrorTipDialog(String message) {
        // Plain information dialog; its OK button has an empty listener, so the dialog simply
        // closes through AlertDialog's default dismissal.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(translate(getString(R.string.base_sf_system_information)))
                .setMessage(message)
                .setPositiveButton(translate("确定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * 同步到系统通讯录
     */
    private void syncContactToNative() {
        // ACTION_INSERT with the Contacts content type opens the system contact editor with the
        // extras below pre-filled; the user still has to save there.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // Name and mobile are always put, as empty strings when missing.
        String name = TextUtils.isEmpty(bean.getBeanName()) ? "" : bean.getBeanName();
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);                  // 名字

        String phoneNum = TextUtils.isEmpty(bean.getPhonenumber()) ? "" : bean.getPhonenumber();
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNum);                             // 电话
        // The mobile goes in as TYPE_MOBILE, and the fixed-line number, if any, as the secondary
        // phone with TYPE_HOME.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        String telPhoneNum = TextUtils.isEmpty(bean.getTelenumber()) ? "" : bean.getTelenumber();
        if (!TextUtils.isEmpty(telPhoneNum)) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, telPhoneNum);            // 副电话
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        }

        String email = TextUtils.isEmpty(bean.getEmail()) ? "" : bean.getEmail();
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);                    // 邮箱
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        // The company field uses the bean's orgname, not the text before the first "/" of the full
        // path that the screen shows as the company.
        String orgname = TextUtils.isEmpty(bean.getOrgname()) ? "" : bean.getOrgname();
        if (!TextUtils.isEmpty(orgname)) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, orgname);        // 公司
        }
        try {
            // Started for a result with request code 1001.
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
