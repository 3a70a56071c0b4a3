/*
 * Captures a video for AI SKU detection as a form field, then polls for the result. A tap starts
 * the XwAiSdk recording flow; the SDK returns local video and thumbnail paths, which are uploaded
 * to OSS, then reports a video id that is polled every five seconds until a terminal status or the
 * retry limit. The playVideo string is the state shared by clicks, long clicks, thumbnail loading
 * and polling: "0" means a result is stored and taps open the detail page, while any other value
 * starts a new detection. Model changes reach the caller through AIVideoUploadListener.
 */
package com.ixrenix.quarora.aiphoto;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;
import com.ixrenix.quarora.form.model.AIVideoBean;
import com.ixrenix.quarora.form.model.AIVideoModel;
import com.ixrenix.quarora.utils.GlideRoundTransform;

import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.bean.AIVideoDetectResult;
import net.dalrezo.aidetect.interfaces.AIVideoDetectCallback;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIVideoView extends LinearLayout implements FormViewBehavior<AIVideoModel>, View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private TextView errorTip;
    private LinearLayout titleContainer;
    private RelativeLayout formview_photo_singlecontentlayout;
    private ImageView videoImageview;
    private ImageView playClick;
    private ImageView deletecImg;

    /**
     * Recording limit passed to the SDK as a string; onClick sets it to "30" when empty.
     */
    private String maxduration;
    private String htmlopentye;
    /**
     * "0" once a detection result is stored (a tap opens the detail page, a long press offers
     * delete, thumbnail loads show the play button); any other value, null included, makes a tap
     * start a new detection.
     */
    private String playVideo;
    private String token, tenantCode;
    /**
     * Model being built for this field: the uploads fill the video URL, thumbnail and upload time,
     * the SDK callback fills the video id, and polling fills the detect result. Several paths
     * replace it with a fresh empty model.
     */
    private AIVideoModel detailModel;
    /**
     * Set when the SDK starts the upload and read when the video upload finishes, giving the
     * upload time in milliseconds.
     */
    private long startTime;
    private AIVideoBean aiVideoBean;
    private AIVideoUploadListener listener;

    public AIVideoView(Context context, AIVideoUploadListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.layout_aivideo_view, this, true);
        titleContainer = findViewById(R.id.titleContainer);
        formview_photo_singlecontentlayout = findViewById(R.id.formview_photo_singlecontentlayout);
        videoImageview = findViewById(R.id.formview_photo_singlecontent);
        playClick = findViewById(R.id.img_play_start);
        deletecImg = findViewById(R.id.aiphoto_del);
        errorTip = findViewById(R.id.formview_photo_errormsg);
        formview_photo_singlecontentlayout.setOnClickListener(this);
        formview_photo_singlecontentlayout.setOnLongClickListener(this);
        playClick.setOnClickListener(this);
        videoImageview.setOnClickListener(this);
        videoImageview.setOnLongClickListener(this);
        deletecImg.setOnClickListener(this);
        // Starts each view with an empty model, so the upload callbacks have an object to write
        // into before any refresh.
        if (detailModel == null) {
            detailModel = new AIVideoModel();
        }
    }

    public void setHtmlopentye(String htmlopentye) {
        this.htmlopentye = htmlopentye;
    }

    public void setPlayVideo(String playVideo) {
        this.playVideo = playVideo;
    }

    public void setMaxduration(String maxduration) {
        this.maxduration = maxduration;
    }

    @Override
    public FormViewData<AIVideoModel> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData<AIVideoModel> data) {
        // Replaces the model with the stored value; a null value leaves the displayed thumbnail as
        // it was.
        detailModel = data.getValue();
        if(detailModel != null){
            loadImageUrl(detailModel.getVideoThumb());
        }
    }

    private void loadImageUrl(String loadUrl) {
        // Only a stored result (playVideo "0") shows the play button; otherwise its visibility is
        // left unchanged.
        if ("0".equals(playVideo)) {
            playClick.setVisibility(View.VISIBLE);
        }
        // Placeholder and error use the same failure drawable, so a null URL, as after a failed
        // detection, also ends on it.
        RequestOptions myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(getContext().getDrawable(R.drawable.form_image_pictures_failed))
                .priority(Priority.HIGH)
                .transform(new GlideRoundTransform(getContext(), 4));
        Glide.with(getContext())
                .load(loadUrl)
                .apply(myOptions)
                .error(getContext().getDrawable(R.drawable.form_image_pictures_failed))
                .into(videoImageview);
    }

    /**
     * Reads token and tenantCode from a JSON string; absent keys keep the earlier values, and
     * malformed JSON is logged and changes nothing.
     */
    public void setAliyun(String aliyun) {
        try {
            JSONObject jsonObject = new JSONObject(aliyun);
            if (jsonObject.has("token")) {
                token = jsonObject.get("token").toString();
            }
            if (jsonObject.has("tenantCode")) {
                tenantCode = jsonObject.get("tenantCode").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReadonly(boolean b) {

    }

    public void setAIVideBean(AIVideoBean bean) {
        this.aiVideoBean = bean;
    }

    @Override
    public void onClick(View v) {
        // The thumbnail, its container and the play button all share one action.
        if (v == videoImageview || v == formview_photo_singlecontentlayout || v == playClick) {
            if ("0".equals(playVideo)) {
                listener.jumpVideoDetail(detailModel);
            } else {
                Activity activity = (Activity) getContext();
                // The default is written back into the field, so later taps reuse "30".
                if (TextUtils.isEmpty(maxduration)) {
                    maxduration = "30";
                }
                XwAiSdk.getInstance().skuVideoDetect(activity, htmlopentye, maxduration, new AIVideoDetectCallback() {
                    @Override
                    public void startUploadVideo(String localPath, String thumbPath, Object o, FinishUploadVideo finishUploadVideo) {
                        // startTime is taken before either upload so that uploadAIDetectImage can
                        // store the elapsed upload time.
                        startTime = System.currentTimeMillis();
                        // The video upload reports to the SDK through finishUploadVideo before the
                        // thumbnail upload starts, so the thumbnail is not part of the measured
                        // time.
                        uploadAIDetectImage(localPath, finishUploadVideo);
                        uploadAIVideoThumb(thumbPath);
                    }

                    @Override
                    public Object presentProgressView(Activity activity) {
                        // The SDK shows and later dismisses this dialog through
                        // presentProgressView and dismissProgressView, so the object returned here
                        // is the one cast back below.
                        return new ProgressDialog(activity, "上传中，请稍候");
                    }

                    @Override
                    public void dismissProgressView(Object progressDialog) {
                        ((ProgressDialog) progressDialog).closeProgress();
                    }

                    @Override
                    public void completionHandler(AIVideoDetectResult videoDetectResult, AIException error) {
                        // All handling is posted to the Activity's UI thread because it touches
                        // views.
                        activity.runOnUiThread(() -> {
                            if (error != null) {
                                ExceptionAlert.INSTANCE.show(activity, error, "");
                                // On failure the thumbnail falls back to the failure drawable and
                                // the uploaded URLs are dropped from the model.
                                loadImageUrl(null);
                                detailModel.setVideoThumb(null);
                                detailModel.setVideoUrl(null);
                            } else {
                                if (videoDetectResult == null) {
                                    ExceptionAlert.INSTANCE.show(activity, new Exception("没有获取到有效的AI识别结果"), "没有获取到有效的AI识别结果");
                                } else {
                                    // The SDK's detect data is taken as the video id that polling
                                    // queries.
                                    detailModel.setVideoId((String) videoDetectResult.getDetectData());
                                    // The shared progressDialog must be set before polling starts,
                                    // since every terminal poll branch closes it.
                                    progressDialog = new ProgressDialog(activity, "获取数据中，请稍候");
                                    uploadResultData(detailModel.getVideoId());
                                }
                            }
                        });
                    }

                    @Override
                    public String modifyDisplayDetectResult(String detectResult) {
                        // The SDK's display text is passed through unchanged.
                        return detectResult;
                    }
                });
            }
        } else if (v == deletecImg) {
            // Deleting resets to an empty model and playVideo "1", hides the thumbnail and play
            // button and reports the empty model, so the next tap records anew.
            detailModel = new AIVideoModel();
            playVideo = "1";
            playClick.setVisibility(View.GONE);
            videoImageview.setVisibility(View.GONE);
            listener.uploadVideo(detailModel);
            deletecImg.setVisibility(View.GONE);
            errorTip.setText("");
        }
    }

    /**
     * Each call makes one status request; a pending status schedules runnable, which calls back
     * here, forming the polling loop.
     */
    private void uploadResultData(String videoId) {
        XwAiSdk.getInstance().getVideoDetectResult(videoId, new HttpRequestCallback<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("数据请求",s);
                try {
                    JSONObject json = new JSONObject(s);
                    String status = json.get("status").toString();
                    // These two statuses end polling with an error alert, discard the model and
                    // set playVideo to "1".
                    if ("10040".equals(status) || "10050".equals(status)) {
                        downloadCounts = 0;
                        playVideo = "1";
                        progressDialog.closeProgress();
                        detailModel = new AIVideoModel();
                        handler.removeCallbacks(runnable);
                        ExceptionAlert.INSTANCE.show((Activity) getContext(), new Exception("出现异常，请联系管理员"), "服务出现异常，请联系管理员");
                    } else if ("10030".equals(status) || TextUtils.isEmpty(status)) {
                        errorTip.setText("识别完成");
                        downloadCounts = 0;
                        handler.removeCallbacks(runnable);
                        progressDialog.closeProgress();
                        loadImageUrl(detailModel.getVideoThumb());
                        playVideo = "0";
                        playClick.setVisibility(View.VISIBLE);
                        videoImageview.setVisibility(View.VISIBLE);
                        // The stored JSON keeps only the last frame, without its boxesInfo: a
                        // frameInfo of three frames becomes a one-element array holding the third.
                        // The whole response, status included, becomes detectResult, which
                        // AIVideoDetailView reads through its result key.
                        JSONObject result = (JSONObject) json.get("result");
                        JSONArray jsonArray = result.getJSONArray("frameInfo");
                        JSONObject object = (JSONObject) jsonArray.get(jsonArray.length() - 1);
                        object.remove("boxesInfo");
                        result.remove("frameInfo");
                        JSONArray jsonArray1 = new JSONArray();
                        jsonArray1.put(0,  object);
                        result.put("frameInfo", jsonArray1);
                        detailModel.setDetectResult(json.toString());
                        listener.uploadVideo(detailModel);
                    } else {
                        // Any other status counts as pending: the retry count rises and runnable
                        // runs again after 5000 ms.
                        downloadCounts += 1;
                        handler.postDelayed(runnable, 5000);
                    }
                } catch (JSONException e) {
                    // An unparseable response resets the field to an empty state and reports the
                    // empty model before alerting.
                    downloadCounts = 0;
                    handler.removeCallbacks(runnable);
                    progressDialog.closeProgress();
                    playVideo = "1";
                    detailModel = new AIVideoModel();
                    playClick.setVisibility(View.GONE);
                    videoImageview.setVisibility(View.GONE);
                    errorTip.setText("");
                    listener.uploadVideo(detailModel);
                    ExceptionAlert.INSTANCE.show((Activity) getContext(), new Exception("没有获取到有效的AI识别结果"), "没有获取到有效的AI识别结果");
                }
            }

            @Override
            public void onFailure(AIException e) {
                // A failed request stops polling here, since no retry is scheduled, and leaves the
                // model and playVideo as they were.
                downloadCounts = 0;
                progressDialog.closeProgress();
            }
        });
    }

    private ProgressDialog progressDialog;
    /**
     * Number of pending responses in the current polling round; reset to 0 whenever polling ends.
     */
    private int downloadCounts = 0;
    /**
     * Handler on the looper of the thread that creates the view; runnable runs there.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Counts 1 to 15 poll again, so a round makes at most 16 requests: after the 16th
            // pending response the count is 16 and the round ends, about 80 seconds of delays
            // after the first. Ending here closes the dialog, discards the model and resets
            // playVideo to "1".
            if (downloadCounts <= 15) {
                uploadResultData(detailModel.getVideoId());
            } else {
                downloadCounts = 0;
                playVideo = "1";
                progressDialog.closeProgress();
                detailModel = new AIVideoModel();
                handler.removeCallbacks(runnable);
            }
        }
    };

    private void uploadAIDetectImage(String localDir, AIVideoDetectCallback.FinishUploadVideo finish) {
        String currentTime = TrueTimeService.getTrueTime();
        // The file name is the text after the last '/', for example clip.mp4 from
        // /sdcard/v/clip.mp4; a path without '/' is used whole.
        String imagename = localDir.substring(localDir.lastIndexOf("/") + 1);
        try {
            // The file is uploaded under the current true time, and the same time and name rebuild
            // its URL.
            OSSStorageService.Companion.uploadFile("", currentTime, localDir);
            String relativePath = OSSStorageService.Companion.getFileFullUrl("", currentTime, imagename);
            if (relativePath.contains("?")) {
                relativePath = relativePath.substring(0, relativePath.indexOf("?"));
            }
            relativePath = relativePath.replace("http", "https");
            long endTime = System.currentTimeMillis();
            // Elapsed milliseconds since startUploadVideo; AIVideoDetailView divides this by 1000
            // for display.
            detailModel.setUploadTime(String.valueOf(endTime - startTime));
            detailModel.setVideoUrl(relativePath);
            // The URL goes back to the SDK; any upload or URL failure is reported instead as an
            // AIException carrying the message.
            finish.handler(relativePath, null);
        } catch (Exception e) {
            finish.handler(null, new AIException(e.getMessage()));
        }
    }

    private void uploadAIVideoThumb(String localDir) {
        String currentTime = TrueTimeService.getTrueTime();
        String imagename = localDir.substring(localDir.lastIndexOf("/") + 1);
        try {
            OSSStorageService.Companion.uploadFile("", currentTime, localDir);
            String relativePath = OSSStorageService.Companion.getFileFullUrl("", currentTime, imagename);
            if (relativePath.contains("?")) {
                relativePath = relativePath.substring(0, relativePath.indexOf("?"));
            }
            // The thumbnail URL keeps its scheme, unlike the video URL; a failure here is ignored,
            // so the model's thumbnail stays unchanged.
            detailModel.setVideoThumb(relativePath);
            loadImageUrl(relativePath);
        } catch (Exception ignored) {

        }
    }

    /**
     * Callbacks to the form: uploadVideo receives each changed model (a finished result, or an
     * empty one after delete or failure), and jumpVideoDetail receives the model to open when a
     * result is tapped.
     */
    public interface AIVideoUploadListener {
        void uploadVideo(AIVideoModel builder);

        void jumpVideoDetail(AIVideoModel builder);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == formview_photo_singlecontentlayout || v == videoImageview) {
            // Delete is offered only when a result is stored; returning true consumes every long
            // press on these views, so no click follows it.
            if ("0".equals(playVideo)) {
                deletecImg.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
}
