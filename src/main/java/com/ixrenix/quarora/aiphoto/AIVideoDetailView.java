/*
 * Renders a stored AI video detection result. show parses the model's detectResult JSON into an
 * AIDetectModel, then fills the SKU list, four timing lines and the image area, or clears them all
 * when nothing parses. The constructor and refresh both go through show. The parsed model is kept
 * in a field that the click handlers read later, so taps act on the result shown most recently.
 * Playback runs inline in the FitVideoView, which takes the place of the thumbnail and play button
 * once started.
 */
package com.ixrenix.quarora.aiphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert;
import com.ixrenix.apaas.utils.GsonUtil;
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol;
import com.ixrenix.quarora.adapter.AIVideoDetailAdapter;
import com.ixrenix.quarora.aiphoto.view.FitVideoView;
import com.ixrenix.quarora.album.ShowMergeImageActivity;
import com.ixrenix.quarora.form.model.AIVideoModel;
import com.ixrenix.quarora.form.viewmodel.AIDetectModel;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view of a finished AI video detection. It shows the SKU counts, timing figures, a
 * thumbnail or result image, and plays the video inline. getData returns null, refresh shows a
 * value set after build, and setReadonly does nothing.
 */
public class AIVideoDetailView extends LinearLayout implements FormViewBehavior, View.OnClickListener, NotRebuildViewProtocol {
    /**
     * Model last passed to show; the constructor substitutes an empty one for null, and refresh
     * replaces it.
     */
    private AIVideoModel detailModel;
    private final FitVideoView videoView;
    private final ImageView thumbImg;
    private final ImageView playVideoImg;
    /**
     * Parsed detection result, or null when the model has none or its JSON fails to parse; onClick
     * and playVideo check it before use.
     */
    private AIDetectModel aiDetectModel;

    public AIVideoDetailView(Context context, AIVideoModel model) {
        super(context);
        // An empty model parses to no result, so show takes its clearing branch instead of failing
        // on a null model.
        if (model == null) {
            model = new AIVideoModel();
        }
        this.detailModel = model;
        LayoutInflater.from(context).inflate(R.layout.layout_aivideo_detail_view, this, true);
        this.videoView = findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        // The background is cleared to transparent only once the first video frame
                        // renders, so it stays visible until there is a frame to display.
                        if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setBackgroundColor(0x00000000);
                        }
                        // Returning true marks every info event as handled, not only the rendering
                        // start.
                        return true;
                    }
                });
            }
        });
        this.thumbImg = findViewById(R.id.img_thumb);
        // Tapping the thumbnail opens the full image only when the result carries an image URL;
        // see onClick.
        thumbImg.setOnClickListener(this);
        this.playVideoImg = findViewById(R.id.img_play_start);
        playVideoImg.setOnClickListener(this);
        show(model);
    }

    private void show(AIVideoModel model) {
        // Reset first so a failed parse during refresh does not leave the previous result in
        // place.
        this.aiDetectModel = null;
        if (model.getDetectResult() != null) {
            try {
                JSONObject jsonObject = new JSONObject(model.getDetectResult());
                // The stored JSON wraps the detection under a top-level result key; AIVideoView
                // stores the whole response with frameInfo cut down to its last frame, which is
                // the frame read below.
                String result = jsonObject.get("result").toString();
                this.aiDetectModel = GsonUtil.gsonToBean(result, AIDetectModel.class);
            } catch (JSONException e) {
                // A malformed string leaves aiDetectModel null, so the view falls into the
                // clearing branch.
                e.printStackTrace();
            }
        }
        TextView uploadTimeView = findViewById(R.id.tv_upload_time);
        TextView parseTimeView = findViewById(R.id.tv_pars_time);
        TextView downloadTimeView = findViewById(R.id.tv_download_time);
        TextView uploadResultTimeView = findViewById(R.id.tv_result_upload_time);
        if (aiDetectModel != null) {
            // Only the last frame's SKU counts are listed; with a single-frame list that frame is
            // the one shown.
            List<AIDetectModel.FrameInfoBean.SkuCountBean> selectList = ((AIDetectModel.FrameInfoBean) aiDetectModel.getFrameInfo().get(aiDetectModel.getFrameInfo().size() - 1)).getSkuCount();
            RecyclerView recyclerView = findViewById(R.id.recyclerView_detail);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            AIVideoDetailAdapter adapter = new AIVideoDetailAdapter(R.layout.recycler_video_detail_item, selectList);
            recyclerView.setAdapter(adapter);
            // A missing upload time is shown as zero instead of being parsed.
            if (TextUtils.isEmpty(model.getUploadTime())) {
                setTextValue(uploadTimeView,"视频上传时间：", "00.00s");
            } else {
                // uploadTime is in milliseconds, shown in seconds to two decimals. For example,
                // 75300 is shown as "75.30s".
                setTextValue(uploadTimeView,"视频上传时间：", countTime(Long.parseLong(model.getUploadTime()) / 1000.0) + "s");
            }
            // Unlike the upload time, these durations are formatted without division, with an s
            // suffix added.
            setTextValue(parseTimeView,"视频解析时间：", countTime(aiDetectModel.getUsedTime().getProcessTime()) + "s");
            setTextValue(downloadTimeView,"视频下载时间：", countTime(aiDetectModel.getUsedTime().getDownloadTime()) + "s");
            setTextValue(uploadResultTimeView,"结果上传时间：", countTime(aiDetectModel.getUsedTime().getUploadTime()) + "s");
            RequestOptions options = new RequestOptions();
            // A result image, when present, takes the place of the video: the video view and play
            // button are hidden and the thumbnail area shows the image, which a tap then opens
            // full screen.
            if (!TextUtils.isEmpty(aiDetectModel.getImageUrl())) {
                videoView.setVisibility(GONE);
                playVideoImg.setVisibility(GONE);
                Glide.with(getContext()).load(TextUtils.isEmpty(aiDetectModel.getImageUrl()) ? "" : aiDetectModel.getImageUrl())
                        .apply(options.placeholder(getContext().getDrawable(R.drawable.form_image_pictures_failed))
                                .error(getContext().getDrawable(R.drawable.form_image_pictures_failed))
                                .dontAnimate())
                        .into(thumbImg);
            } else {
                // Without a result image the video thumbnail is shown and the play button keeps
                // the visibility the layout gave it.
                Glide.with(getContext()).load(TextUtils.isEmpty(model.getVideoThumb()) ? "" : model.getVideoThumb())
                        .apply(options.placeholder(getContext().getDrawable(R.drawable.form_image_pictures_failed))
                                .error(getContext().getDrawable(R.drawable.form_image_pictures_failed))
                                .dontAnimate())
                        .into(thumbImg);
            }
        } else {
            ((RecyclerView) findViewById(R.id.recyclerView_detail)).setAdapter(null);
            // Everything is blanked so that a refresh without a result leaves nothing of an
            // earlier one on screen.
            uploadTimeView.setText("");
            parseTimeView.setText("");
            downloadTimeView.setText("");
            uploadResultTimeView.setText("");
            thumbImg.setImageDrawable(null);
        }
    }

    /**
     * Builds hint + value as one string where only the value part is bold and dark grey. For hint
     * 视频上传时间： (7 characters) and value 75.30s, both spans cover characters 7 to 13.
     */
    private void setTextValue(TextView textView,String hint, String value) {
        SpannableString spannableString =  new SpannableString(hint + value);
        StyleSpan styleSpan=new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan  foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#222222"));
        spannableString.setSpan(foregroundColorSpan, hint.length(),spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(styleSpan, hint.length(), hint.length() + value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);// 字体样式
        textView.setText(spannableString);
    }

    /**
     * new BigDecimal(double) keeps the double's exact binary value, then HALF_UP rounds it to two
     * places: 0.125 gives "0.13" and 2.5 gives "2.50", since toString keeps the trailing zero.
     */
    private String countTime(double processTime) {
        BigDecimal b1 = new BigDecimal(processTime);
        return b1.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    @Override
    public FormViewData getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData formViewData) {
        // a value set after the view was built (the page's data arriving) is shown as at build
        if (formViewData != null && formViewData.getValue() instanceof AIVideoModel) {
            this.detailModel = (AIVideoModel) formViewData.getValue();
            show(detailModel);
        }
    }

    @Override
    public void setReadonly(boolean b) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_play_start) {
            playVideo();
        } else if (v.getId() == R.id.img_thumb) {
            // Taps on the thumbnail do nothing unless a result image URL exists.
            if (aiDetectModel != null && !TextUtils.isEmpty(aiDetectModel.getImageUrl())) {
                Intent intent = new Intent(getContext(), ShowMergeImageActivity.class);
                intent.putExtra("loadUrl", aiDetectModel.getImageUrl());
                getContext().startActivity(intent);
            }
        }
    }

    private void playVideo() {
        // Both URLs must be present before playback; otherwise an alert is shown on the hosting
        // Activity, which the cast requires getContext to be.
        if (null == detailModel || null == aiDetectModel
                || TextUtils.isEmpty(aiDetectModel.getUploadUrl()) || TextUtils.isEmpty(detailModel.getVideoUrl())) {
            ExceptionAlert.INSTANCE.show((Activity) getContext(), new Exception("视频不存在!"), "视频不存在!");
            return;
        }
        // The thumbnail and play button stay hidden for the whole playback; only the play button
        // returns on completion, switched to a replay icon, and tapping it calls playVideo again.
        playVideoImg.setVisibility(GONE);
        thumbImg.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        Uri uri = Uri.parse(TextUtils.isEmpty(aiDetectModel.getUploadUrl()) ? detailModel.getVideoUrl() : aiDetectModel.getUploadUrl());
        videoView.setScrollContainer(true);
        videoView.requestFocus();
        videoView.setOnCompletionListener(mp -> {
            playVideoImg.setVisibility(VISIBLE);
            playVideoImg.setImageResource(R.drawable.icon_replay);
        });
        //开始播放视频
        videoView.setVideoURI(uri);
        videoView.start();
    }
}
