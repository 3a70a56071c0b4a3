/*
 * Shows a non-scrolling list of attachments, one row per AttachmentValue, with a category icon,
 * the file name, and either the formatted size or a transfer status. The row's transferState and
 * the editable flag decide which action buttons are visible. Retry, upload-cancel and delete
 * clicks go to the ActionListener, while download-cancel is handled here. Tapping an idle row
 * either opens the file at once or first downloads it through the shared downloader, showing the
 * row as downloading until the callback resets it. Static helpers turn a millisecond timestamp
 * into relative time text.
 */
package com.ixrenix.apaas.widget.view.attachment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.view.FormListView;
import com.ixrenix.apaas.widget.view.FormNoScrollListView;
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormAttachmentListView extends FormNoScrollListView<AttachmentValue> {

    /**
     * Last path component of the per-user store directory built in getStoreDir.
     */
    private static String ATTACHMENT         = "Attachment";
    /**
     * Cached lazily by getStoreDir; it is recomputed only while it is still empty.
     */
    private              String _storeDir;
    /**
     * Gates the retry, upload-cancel and delete buttons; setEditable re-renders the rows so a
     * change shows at once.
     */
    private              boolean       editable;
    private ActionListener             actionListener;
    /**
     * Read once from the static field on QuaroraWidgetModelManager when the view is constructed,
     * so a later reassignment of that field does not reach this view.
     */
    final           AttchmentDownloader downloader = QuaroraWidgetModelManager.attchmentDownloader;

    public FormAttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivide(true);
        setDelegate(new FormListView.FormListViewDelegate<AttachmentValue>() {

            @Override
            public void renderItemView(LinearLayout itemContainerView, int index) {

            }

            @Override
            public void fillItemView(LinearLayout itemView) {
                LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_formview_attachment, itemView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // Relies on itemView already carrying LinearLayout.LayoutParams; only the margins
                // of those params are cleared.
                params.setMargins(0, 0, 0, 0);
            }

            @Override
            public void fillItemData(View itemContainerView, LinearLayout itemView, AttachmentValue value, int index) {
                // transferState: 0 normal, 1 uploading, 2 upload failed, 3 downloading
                boolean uploading = value.transferState == 1;
                boolean failure = value.transferState == 2;
                boolean downloading = value.transferState == 3;
                TextView fileNameTextView = itemView.findViewById(R.id.formview_attachment_text);
                fileNameTextView.setText(value.filename);
                ImageView iconImage = (ImageView) itemView.findViewById(R.id.formview_attachment_icon);
                // Uses the declared type first and falls back to the file extension, so a file
                // with an unrecognized type can still get a specific icon.
                String category = fileCategory(value);
                iconImage.setImageBitmap(IconDataManager.INSTANCE.getInternalIcon(getContext(), getIconNameByCategory(category), getIconColorByCategory(category), 24));
                TextView countTextView = (TextView) itemView.findViewById(R.id.formview_attachment_info);

                MultiLanguageKt.translate("刚刚");
                MultiLanguageKt.translate("分钟前");
                MultiLanguageKt.translate("昨天");

                // The formatted size is the default text; the status checks below replace it while
                // a transfer is active or has failed.
                String text = AttachmentFileSizeFormatter.format(value.fileSize);
                fileNameTextView.setTextColor(Color.BLACK);
                // Failure wins over uploading, and uploading wins over downloading, if more than
                // one flag were ever set.
                if (failure) {
                    text = MultiLanguageKt.translate("上传失败");
                    countTextView.setTextColor(Color.parseColor("#FF4D4F"));
                } else if (uploading) {
                    text = MultiLanguageKt.translate("上传中");
                    countTextView.setTextColor(Color.parseColor("#1A85FF"));
                } else if (downloading) {
                    text = MultiLanguageKt.translate("下载中");
                    countTextView.setTextColor(Color.parseColor("#1A85FF"));
                } else {
                    countTextView.setTextColor(Color.parseColor("#8C8C8C"));
                }
                countTextView.setText(text);

                View downloadView = itemView.findViewById(R.id.icon_download);
                View downloadingView = itemView.findViewById(R.id.icon_downloading);
                View retry = itemView.findViewById(R.id.attachment_retry);
                View cancel = itemView.findViewById(R.id.attachment_cancel);
                View delete = itemView.findViewById(R.id.attachment_delete);

                // The download arrow appears only on idle rows whose file checkExist does not
                // report as present locally.
                downloadView.setVisibility((!uploading && !failure && !downloading && !downloader.checkExist(value)) ? View.VISIBLE : View.GONE);
                downloadingView.setVisibility(uploading || downloading ? View.VISIBLE : View.GONE);
                retry.setVisibility(editable && failure ? View.VISIBLE : View.GONE);
                // && binds tighter than ||, so this reads (editable && uploading) || downloading,
                // and a downloading row shows cancel even when the list is not editable.
                cancel.setVisibility(editable && uploading || downloading ? View.VISIBLE : View.GONE);
                // A failed row in an editable list shows both retry and delete.
                delete.setVisibility((editable && !uploading && !downloading) ? View.VISIBLE : View.GONE);

                ((ImageView) downloadView).setImageBitmap(IconDataManager.INSTANCE.getInternalIcon(getContext(), "cloud-download", Color.parseColor("#1A85FF"), 16));
                ((ImageView) retry).setImageBitmap(IconDataManager.INSTANCE.getIcon(getContext(), "refresh", Color.parseColor("#1A85FF"), 16));
                ((ImageView) cancel).setImageBitmap(IconDataManager.INSTANCE.getIcon(getContext(), "close", Color.parseColor("#8C8C8C"), 16));
                ((ImageView) delete).setImageBitmap(IconDataManager.INSTANCE.getIcon(getContext(), "close", Color.parseColor("#8C8C8C"), 16));
                // Listeners are reattached on every bind and capture this row's value, so a
                // rebound row never acts on a previous item.
                retry.setOnClickListener(v -> {
                    if (actionListener != null) {
                        actionListener.onRetry(value);
                    }
                });
                // The downloading flag was captured when the row was bound. A download is
                // cancelled here by resetting the row to state 0 and rebinding, while an upload
                // cancel is left to the listener.
                cancel.setOnClickListener(v -> {
                    if (downloading) {
                        downloader.cancel(value);
                        value.transferState = 0;
                        refreshList();
                        Toast.makeText(context, MultiLanguageKt.translate("已取消下载"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (actionListener != null) {
                            actionListener.onCancelUpload(value);
                        }
                    }
                });
                delete.setOnClickListener(v -> {
                    if (actionListener != null) {
                        actionListener.onDelete(value);
                    }
                });
            }

            @Override
            public boolean updateIsCheck(AttachmentValue value, int index) {
                return false;
            }

            @Override
            public void onItemClickEvent(AttachmentValue value, int index) {
                // Rows that are uploading or whose upload failed ignore taps; their buttons handle
                // those states.
                if (value.transferState == 1 || value.transferState == 2) {
                    return;
                }
                // A row already in state 3 matches neither check, so tapping it again does not
                // start a second download.
                if (value.transferState == 0) {
                    if (!downloader.checkExist(value)) {
                        // The state is set and the list rebuilt before the download starts, so the
                        // row shows the spinner and cancel button while it runs.
                        value.transferState = 3;
                        refreshList();
                        // The context is cast to Activity, so this view must be hosted in an
                        // Activity for a download to start.
                        downloader.download((Activity) getContext(), value, new AttachmentDownloadCallback() {
                            @Override
                            public void onSuccess() {
                                // The reset is posted to the view's message queue so that the
                                // state change and the list rebuild run on the UI thread.
                                FormAttachmentListView.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        value.transferState = 0;
                                        refreshList();
                                    }
                                });
                                // openFile is called directly in the callback, not inside the
                                // posted runnable, so it can run before the row is redrawn as
                                // idle.
                                downloader.openFile(getContext(), value);
                            }

                            @Override
                            public void onFailed(String msg) {
                                FormAttachmentListView.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        value.transferState = 0;
                                        refreshList();
                                        // If the downloader gives no message, a fixed fallback
                                        // text is shown instead.
                                        Toast.makeText(context, !TextUtils.isEmpty(msg) ? msg : "下载附件失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        // When the file is already present, the row is redrawn and the file is
                        // opened without any state change.
                        refreshList();
                        downloader.openFile(getContext(), value);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the list so the button visibility computed in fillItemData follows the new flag.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        this.refreshList();
    }

    /**
     * May be null; every click handler checks it before forwarding.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    //修改下载文件名
    private void reNameDownloadFile(AttachmentValue value)
    {
        String sourcePath = FilePathUtilKt.appendPathComponet(getStoreDir(),value.url);
        File file = new File(sourcePath);
        if(file.exists())
        {
            String newPath = sourcePath.substring(0,sourcePath.lastIndexOf("/")+1) + value.filename;
            file.renameTo(new File(newPath));
        }
    }

    /**
     * Synchronized so concurrent callers build and cache one path: the app external path, then the
     * package name, the user's unique ID and "Attachment".
     */
    private synchronized String getStoreDir(){
        if(TextUtils.isEmpty(_storeDir)){
            _storeDir = FilePathUtilKt.appendPathComponets(FilePathUtilKt.appExternalPath(),ApplicationContext.Companion.getContext().getPackageName(), UserInfo.Companion.getUserUniqueID(), ATTACHMENT);
            try {
                // A failure to create the directory is only logged; the path is still cached and
                // returned.
                FileUtil.createDirIfNeed(_storeDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _storeDir;
    }

    //根据文件分类返回图标的名字
    private String getIconNameByCategory(String category)
    {
        // Plain equals checks map each known category to an icon name; any other category,
        // including "unknown", gets doc-unknown-f.
        if (category.equals("image")){
            return "doc-img-f";
        } else if (category.equals("video")){
            return "doc-video-f";
        } else if (category.equals("audio")){
            return "doc-music-f";
        } else if (category.equals("excel")){
            return "doc-excel-f";
        } else if (category.equals("word")){
            return "doc-word-f";
        } else if (category.equals("pdf")){
            return "doc-pdf-f";
        } else if (category.equals("txt")){
            return "doc-txt-f";
        } else if (category.equals("ppt")){
            return "doc-ppt-f";
        } else if (category.equals("zip")){
            return "doc-zip-f";
        } else {
            return "doc-unknown-f";
        }
    }

    /**
     * Returns the category of value.type unless that is "unknown", in which case the category is
     * derived from the filename's extension.
     */
    private String fileCategory(AttachmentValue value) {
        String category = AttachmentValidator.categoryOf(value.type);
        if (!category.equals("unknown")) {
            return category;
        } else {
            return AttachmentValidator.categoryOf(AttachmentValidator.extensionOf(value.filename));
        }
    }

    //根据文件分类返回图标颜色
    private int getIconColorByCategory(String category)
    {
        // matches tests the whole string against the alternation, so all three media kinds share
        // one colour; zip and unknown fall through to grey.
        if (category.matches("image|video|audio")){
            return Color.parseColor("#0EA5E9");
        } else if (category.equals("excel")){
            return Color.parseColor("#1F8A4C");
        } else if (category.equals("word")){
            return Color.parseColor("#5B9BD5");
        } else if (category.equals("pdf")){
            return Color.parseColor("#F15642");
        } else if (category.equals("txt")){
            return Color.parseColor("#999999");
        } else if (category.equals("ppt")){
            return Color.parseColor("#FA8C16");
        } else {
            return Color.parseColor("#8C8C8C");
        }
    }

    //格式化时间差
    public static String secondToTime(String[] metadata, String second){
        if(TextUtils.isEmpty(second))
        {
            return "";
        }
        Date now = new Date();
        BigDecimal bigDecimal;
        try{
            bigDecimal = new BigDecimal(second);
        }
        catch (Exception e){
            e.printStackTrace();
            return "";
        }
        // Both sides are truncated to whole seconds before subtracting; a timestamp in the future
        // gives a negative difference.
        long timeSec = (now.getTime()/1000)-(bigDecimal.longValue()/1000);
        // This is the whole-hours part of the elapsed time within a day. For a timestamp 3h05m
        // ago, timeSec is 11100, so time_day is 3 and time_min is 5.
        long time_day = (timeSec%(3600*24))/3600;
        // The result is always below 60 and is negative for future timestamps, so such a same-day
        // timestamp falls into the metadata[0] branch.
        long time_min = (timeSec%3600)/60;
        String time = "";
        if (isToday(bigDecimal.longValue())) {
            // Uses the default locale and time zone: "a" gives the AM/PM marker and hh gives a
            // 12-hour clock.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("a hh:mm");
            time = simpleDateFormat.format(bigDecimal.longValue());
            // For a same-day timestamp an hour or more old the clock time is shown. Otherwise, 90
            // seconds ago gives metadata[0] and 5 minutes ago gives "5" followed by metadata[1].
            if (time_day >= 1) {
                return time;
            }else{
                if (time_min < 2){
                    return metadata[0];
                }else if (time_min < 60) {
                    time = time_min+metadata[1];
                }
            }
        }else if(isYesterday(bigDecimal.longValue())) {
            // Yesterday is decided by calendar date, not by 24 hours, so 23:50 the previous
            // evening counts as yesterday.
            time = metadata[2];
        }else if (isTheSameYear(bigDecimal.longValue())){
            // Older dates within the current calendar year omit the year; earlier years use the
            // full yyyy-MM-dd form.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
            time = simpleDateFormat.format(bigDecimal.longValue());
        }else{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            time = simpleDateFormat.format(bigDecimal.longValue());
        }
        return time;
    }

    //判断是否是今天
    public static boolean isToday(long timestampMilliseconds){
        // Compares year, month and day of month, taken in the default time zone, for the timestamp
        // and for the current time.
        Time time = new Time();
        time.set(timestampMilliseconds);
        int year = time.year;
        int month = time.month;
        int day = time.monthDay;

        time.set(System.currentTimeMillis());

        int yearNow = time.year;
        int monthNow = time.month;
        int dayNow = time.monthDay;

        boolean isToday = false;

        if (year == yearNow && month == monthNow && day == dayNow) {
            isToday = true;
        }

        return isToday;
    }

    public static boolean isYesterday(long timestampMilliseconds){
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampMilliseconds);
        // Calendar.add rolls the month and year over, so on January 1 the compared date is
        // December 31 of the previous year.
        today.add(Calendar.DATE,-1);
        boolean isYesterday = (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH));
        return isYesterday;
    }

    public static boolean isTheSameYear(long timestampMilliseconds){
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampMilliseconds);
        // Only the YEAR field is compared, in the default time zone.
        boolean isTheSameYear = (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR));
        return isTheSameYear;
    }

    /**
     * Receives the actions this view does not perform itself; each callback gets the row's
     * AttachmentValue.
     */
    public interface ActionListener {
        void onRetry(AttachmentValue value);

        void onCancelUpload(AttachmentValue value);

        void onDelete(AttachmentValue value);
    }
}
