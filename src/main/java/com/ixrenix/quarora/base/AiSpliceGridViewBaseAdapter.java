/*
 * Backs an Android grid where each cell is a group of AIPhotoValue photos whose first photo is the
 * cover, optionally followed by an add cell and a reduce cell. init copies the caller's groups
 * into gridData and appends one placeholder group per enabled operation. notifyDataSetChanged
 * reruns init, so the placeholder cells stay at the end. getView reuses views through ViewHolder
 * and sends each position to setData, setAddItem or setReduceItem; setData draws the cover, a
 * photo count, a detection tip and an AIGC score badge, then wires taps to the registered
 * listener. Tapping the reduce cell flips isReducing, which turns data-cell taps into removal
 * callbacks.
 */
package com.ixrenix.quarora.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.view.SafeClickListener;
import com.ixrenix.quarora.bean.AIPhotoValue;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalrezo.aidetect.utils.LogUtils;

/**
 * T is one cell's photo group, so each adapter item is a whole group rather than a single photo.
 */
public class AiSpliceGridViewBaseAdapter<T extends List<AIPhotoValue>> extends BaseAdapter {
    /**
     * Layout inflated for each new cell. Views that were already inflated are reused, so a
     * replacement layout set after the first getView only reaches newly inflated cells.
     */
    int viewResource = R.layout.item_ai_splice_photo_view;
    int addResource = R.drawable.img_grid_add;
    /**
     * Drawable that setReduceItem loads into the reduce cell's cover.
     */
    int reduceResource = R.drawable.img_grid_min;
    /**
     * What the grid actually shows: the caller's groups followed by up to two placeholder groups.
     * init rebuilds it in place, so positions at or past data.size() belong to the add and reduce
     * cells.
     */
    private List<T> gridData = new ArrayList<>();
    /**
     * Removal mode. The reduce cell toggles it and the add cell clears it. While it is true, data
     * cells show the reduce marker and report taps through onReduceClick.
     */
    boolean isReducing = false;
    /**
     * Together with isSkuDetect, this picks the detection tip in setData. With isSkuDetect off and
     * this on, a photo that has no result but has an httpUrl counts as recognised.
     */
    boolean isFakeDetect = true;
    /**
     * When on, the first photo without a detectResult shows an in-progress label, whatever
     * isFakeDetect says.
     */
    boolean isSkuDetect = true;
    /**
     * Pass mark for AIGC scores; setAigcRule replaces it.
     */
    double scoreLevel = 8.5;
    boolean isOpenAigc = false;
    /**
     * In table mode setData skips the score badge and setAddItem hides both score layouts.
     */
    boolean isTable = false; // 是否表格
    /**
     * Set by setUserInfo and handed to onItemClickAliYun on each data-cell tap; null until then.
     */
    private String token;
    private String tenantCode;
    private volatile Map<String,Boolean> aliyunQueue = new HashMap<>();

    private Map<ImageView, String> imgMap = new HashMap<>();
    private OnGridItemClickListener onGridItemClickListener;


    GridItem itemAdd = new GridItem() {
        public String getTitle() {
            return "";
        }

        public ImageUri getIcon() {
            return new ImageUri();
        }
    };

    GridItem itemReduce = new GridItem() {
        public String getTitle() {
            return "";
        }

        public ImageUri getIcon() {
            return new ImageUri();
        }
    };

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a group's id changes when an earlier group is removed.
        return position;
    }

    /**
     * @param context
     * @param data
     * @param operatorAdd    true: 表示允许增加
     * @param operatorReduce true:表示允许删除
     */
    public AiSpliceGridViewBaseAdapter(Context context, List<T> data, boolean operatorAdd, boolean operatorReduce) {
        // The fields are assigned before init runs because init reads data and both operator
        // flags; with data still null, addAll would throw.
        this.data = data;
        this.context = context;
        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;
        init();
        setViewResource(viewResource);
    }

    public AiSpliceGridViewBaseAdapter(Context context, List<T> data) {
        this(context, data, false, false);
    }

    public void setAddEnable(boolean enable) {
        // notifyDataSetChanged reruns init, so the add cell appears or disappears at once.
        this.operatorAdd = enable;
        notifyDataSetChanged();
    }

    public void setAigcRule(String scoreLevel, boolean isOpenAigc) {
        // Parsed with Double.valueOf, so "8.5" becomes 8.5. Null or non-numeric text throws here
        // and leaves both fields unchanged. No refresh is sent; the new rule applies at the next
        // bind.
        this.scoreLevel = Double.valueOf(scoreLevel);
        this.isOpenAigc = isOpenAigc;
    }

    /**
     * Takes a boxed Boolean, so passing null throws on unboxing.
     */
    public void setTable(Boolean table) {
        isTable = table;
    }

    /**
     * Rebuilds gridData but sends no change notice, so the grid shows the new cell count only
     * after the next notifyDataSetChanged.
     */
    public void setReduceEnable(boolean enable) {
        this.operatorReduce = enable;
        init();
    }

    /**
     * Copies references to the caller's groups, not their photos. Edits inside a group show up at
     * the next bind, but adding or removing groups needs this to run again. Each placeholder is a
     * one-photo group holding a blank AIPhotoValue, and add is appended before reduce to match
     * getView's position checks.
     */
    public void init() {
        gridData.clear();
        gridData.addAll(data);
        if (operatorAdd) {
            List list = new ArrayList<>();
            list.add(new AIPhotoValue());
            gridData.add((T) list);
        }
        if (operatorReduce) {
            List list2 = new ArrayList<>();
            list2.add(new AIPhotoValue());
            gridData.add((T) list2);
        }
    }

    /**
     * The caller's list, kept by reference; init reads it each time it runs.
     */
    List<T> data;

    Context context;
    boolean operatorReduce;
    boolean operatorAdd;

    public void setViewResource(int viewResource) {
        this.viewResource = viewResource;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before notifying is what makes groups added to data get counted; without it,
        // getCount would keep the old size.
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Includes the placeholder cells: three groups with both operations enabled gives 5.
        return gridData.size();
    }

    @Override
    public T getItem(int i) {
        return gridData.get(i);
    }

    @Override//  getView()方法返回的View就是你在GridView里面看到的View。需要用到convertView的情况仅仅是：当返回的convertView不为null的时候。如果你想看到你想要的效果的话，你需要重写以下getView()方法
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, view);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        T itemData = getItem(i);
        if (operatorAdd && operatorReduce) {
            if (i == getCount() - 1) {//最后一项是删除图片
                setReduceItem(view, holder);
            } else if (i == getCount() - 2) {//倒数第二项是添加图片
                setAddItem(view, holder);
            } else {
                setData(i, view, holder,itemData);
            }
        } else if (operatorAdd) {
            if (i == getCount() - 1) {//最后一项是添加图片
                setAddItem(view, holder);
            } else {
                setData(i, view, holder,itemData);
            }
        } else if (operatorReduce) {
            if (i == getCount() - 1) {//最后一项是删除图片
                setReduceItem(view, holder);
            } else {
                setData(i, view, holder,itemData);
            }
        } else {
            setData(i, view, holder,itemData);
        }

        return view;
    }

    /**
     * Looks up each widget once per inflated view and sets up the cover's rounded clipping; later
     * binds only change content and visibility.
     */
    public void initItemView(ViewHolder holder, View view) {
        holder.icon = view.findViewById(R.id.item_grid_icon);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setBackgroundResource(R.drawable.selector_rect_stroke_white);
        // Corner radius of 8dp converted to pixels, for example 16px at density 2.0.
        float radius = context.getResources().getDisplayMetrics().density * 8;
        holder.icon.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline only shapes the shadow; with it, the image itself is cut to the
        // rounded rectangle.
        holder.icon.setClipToOutline(true);
        holder.name = view.findViewById(R.id.item_grid_name);
        holder.reduce = view.findViewById(R.id.item_grid_reduce);
        holder.tvTip = view.findViewById(R.id.tv_tip);
        holder.tvCount = view.findViewById(R.id.item_grid_count);
        holder.scoreLayout = view.findViewById(R.id.rly_aigc_score);
        holder.scoreEmptyLayout = view.findViewById(R.id.rly_aigc_empty);
        holder.scoreImg = view.findViewById(R.id.img_aigc_score);
        holder.scoreTv = view.findViewById(R.id.tv_aigc_score);
        holder.aigcDoingTv = view.findViewById(R.id.tv_aigc_doing);
        // addIcon may be absent from the layout, so each use checks it for null.
        holder.addIcon = view.findViewById(R.id.item_grid_add);  // camera
        if(holder.addIcon != null){
            holder.addIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Photo 0 supplies the cover, title, AIGC fields and detect status, while the whole group
     * drives the count and the detection tip.
     */
    public void setData(int i, View view, ViewHolder holder, T data) { // i表示位置，data表示项所对应的数据
        // An empty group returns before any widget or listener is touched.
        if (data.isEmpty())
            return;

        if(holder.addIcon != null){
            holder.addIcon.setVisibility(View.GONE);
        }
        // Undoes setAddItem's hiding of the cover when this view last showed the add cell.
        holder.icon.setVisibility(View.VISIBLE);

        View rlyPhotoView = view.findViewById(R.id.rly_photo);
        if (rlyPhotoView != null) {
            // Clears the gray background setAddItem may have left on a reused view.
            rlyPhotoView.setBackground(null);
        }
        ImageUri item = data.get(0).getIcon();
        holder.name.setVisibility(View.GONE);

        // The score badge is drawn only outside table mode with AIGC on, and only cameraType 0 is
        // passed as an original shot for scoring.
        if (!isTable && isOpenAigc){
            holder.name.setText(data.get(0).getTitle());
            refreshAigcProgress(holder, data.get(0).aigcScore, data.get(0).localPath,data.get(0).isAigcDoing, data.get(0).cameraType == 0); // 翻拍不计算aigc分数
        }

        // T is always a List, so this block runs for every non-empty group.
        if (data instanceof List) {
            //设置数量
            holder.tvCount.setVisibility(View.VISIBLE);
            // Three photos with cameraType 0 show "3"; any other cameraType shows the splice mark
            // instead of a count.
            holder.tvCount.setText(data.get(0).cameraType == 0 ? String.valueOf((data).size()) : "拼");// 0原拍； 1截图

            //进度条状态
            int detectStatus = data.get(0).detectStatus;
            // Statuses 2, 3, 5 and 11 map straight to a label. Status 4, status 10 and every other
            // value scan the photos: the scan stops at the first photo without a detectResult and
            // labels from it, and "已识别" comes from the last photo only when every photo has a
            // result.
            switch (detectStatus) {

                case 2: // 正在上传
                    refreshProgress(view, "正在上传");
                    break;
                case 3: // 正在AI翻拍识别
                    refreshProgress(view, "翻拍识别");
                    break;
                case 5:
                    refreshProgress(view, "拼接图片");
                    break;
                case 4: { // SKU识别
                    Iterator<AIPhotoValue> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        AIPhotoValue item2 = iterator.next();
                        if(TextUtils.isEmpty(item2.detectResult)){
                            // With isSkuDetect on, this branch is always taken and shows the
                            // in-progress label. With it off, isFakeDetect plus an httpUrl gives
                            // "已识别", and every other case writes no tip text.
                            if(!isFakeDetect || isSkuDetect || TextUtils.isEmpty(item2.httpUrl)){
                                if(isSkuDetect){
                                    refreshProgress(view, "SKU识别");
                                    // This break leaves the while loop, not the switch; the
                                    // switch's own break follows the loop.
                                    break;
                                }
                            }else {
                                refreshProgress(view, "已识别");
                                break;
                            }
                            break;
                        }else {
                            // Reached only when this photo has a result. For example, three photos
                            // that all have results get "已识别" when the third is checked.
                            if(!iterator.hasNext()){
                                refreshProgress(view, "已识别");
                                break;
                            }
                        }

                    }
                    break;
                }
                // Same scan as status 4, with the shop-front label.
                case 10: { // 店头识别
                    Iterator<AIPhotoValue> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        AIPhotoValue item2 = iterator.next();
                        if(TextUtils.isEmpty(item2.detectResult)){
                            if(!isFakeDetect || isSkuDetect || TextUtils.isEmpty(item2.httpUrl)){
                                if(isSkuDetect){
                                    refreshProgress(view, "店头识别");
                                    break;
                                }
                            }else {
                                refreshProgress(view, "已识别");
                                break;
                            }
                            break;
                        }else {
                            if(!iterator.hasNext()) {
                                refreshProgress(view, "已识别");
                                break;
                            }
                        }
                    }
                    break;
                }
                case 11:
                    refreshProgress(view, "已识别");
                    break;
                // Same scan as status 4, except that a photo still marked isDoing gets no "待识别"
                // label.
                default: { // 待识别
                    Iterator<AIPhotoValue> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        AIPhotoValue item2 = iterator.next();
                        if(TextUtils.isEmpty(item2.detectResult)){
                            if(!isFakeDetect || isSkuDetect || TextUtils.isEmpty(item2.httpUrl)){
                                if(isSkuDetect && !item2.isDoing){
                                    refreshProgress(view, "待识别");
                                    break;
                                }
                            }else {
                                refreshProgress(view, "已识别");
                                break;
                            }
                            break;
                        }
                        else {
                            if(!iterator.hasNext()){
                                refreshProgress(view, "已识别");
                                break;
                            }
                        }
                    }
                    break;
                }
            }

            LogUtils.d("aigc识别中:" + data.get(0).isAigcDoing + "aisku识别状态" + data.get(0).detectStatus);
        }

        // Only the cover is drawn; the other photos in the group are only fetched.
        loadImage(item, holder.icon);

        // Runs on every bind, so a photo whose file is still missing is requested again each time
        // the cell is shown.
        downloadImage(data);

        if (isReducing) {
            holder.reduce.setVisibility(View.VISIBLE);
            // The click listener is rebound on every bind; the long-click listener is cleared and
            // the badge stops taking taps, so no listener keeps another cell's position and data.
            view.setOnLongClickListener(null);
            holder.scoreLayout.setClickable(false);
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (onGridItemClickListener != null)
                        onGridItemClickListener.onReduceClick(i, data);
                }
            });
        } else {
            holder.reduce.setVisibility(View.GONE);
            // In normal mode a tap passes the group together with the token and tenantCode from
            // setUserInfo and the image directory.
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (onGridItemClickListener != null){
                        onGridItemClickListener.onItemClickAliYun(i, data,token,tenantCode,PathConstant.IMAGEPATH);
                    }
                }
            });
            // The badge has its own listener, so taps on it report onAigcItemClick instead of the
            // cell's tap.
            holder.scoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGridItemClickListener != null)
                        onGridItemClickListener.onAigcItemClick(i, data);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onGridItemClickListener != null)
                        onGridItemClickListener.onItemLongClick(i, data);
                    // Returning true consumes the long press, so the cell's tap callback does not
                    // also fire.
                    return true;
                }
            });
        }
    }

    // 拼接图使用   下载预览图
    private void downloadImage(List<AIPhotoValue> data) {
        // Index 0 is the cover, drawn by loadImage, so only the remaining photos are fetched. A
        // later photo whose local file exists is skipped. With photo 1 missing, photo 2 present
        // and photo 3 missing, photos 1 and 3 are fetched.
        for (int i = 0; i < data.size(); i++) {
            if (i != 0) {
                ImageUri imageUri = data.get(i).getIcon();
                // Photos with an empty localPath are skipped outright, because the existence check
                // needs a path.
                if (!TextUtils.isEmpty(imageUri.localPath)) {
                    File file = new File(imageUri.localPath);
                    if (!file.exists() || file.length() <= 0) {
                        // localPath is rewritten to the image directory before the fetch, so later
                        // checks look there.
                        imageUri.localPath = PathConstant.IMAGEPATH + File.separatorChar + imageUri.fileName;
                        RequestOptions options = new RequestOptions().override(100).fitCenter();
                        ImageLoader.INSTANCE.getImageBitmap(imageUri, options, new CompletionCallback<Bitmap>(){

                            @Override
                            public void failHandler(Exception exc) {
                                exc.printStackTrace();
                            }

                            @Override
                            public void successHandler(Bitmap obj) {

                            }
                        });
                    } else {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Redraws one cell's cover outside getView, reading the holder stored as the view's tag. Both
     * Glide caches are skipped so the uri is loaded again rather than served from cache, and
     * ic_error is the error drawable.
     */
    public void refreshImage(View convertView, ImageUri icon) {
        ViewHolder holder;
        View view;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, view);
            view.setTag(holder);
        }
        ImageView imageView = holder.icon;
        RequestOptions options = new RequestOptions().error(R.drawable.ic_error).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.INSTANCE.setImageIntoView(icon, imageView, options, context.getDrawable(R.drawable.form_image_pictures_failed)); // 加载失败的图片设置
    }

    public void refreshProgress(View convertView, String progress) {
        ViewHolder holder;
        View view;
        // When no view is given, a fresh holder is built so the call still has widgets to write
        // to.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, view);
            view.setTag(holder);
        }
        try {
            TextView tvProgress = holder.tvTip;
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(progress);
            // Same 8dp radius as the cover outline, so the tip strip matches its rounded bottom
            // corners.
            float radius = context.getResources().getDisplayMetrics().density * 8;
            GradientDrawable shape = new GradientDrawable();
            // ARGB color with alpha 0x80, which is black at about half opacity.
            shape.setColor(0X80000000);
            // The pairs go top-left, top-right, bottom-right, bottom-left, so only the two bottom
            // corners are rounded.
            shape.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius}); //分别为四个边角的 x半径和y半径。
            tvProgress.setBackground(shape);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 前台 aigc进度条
     */
    public void refreshAigcProgress(ViewHolder holder,String score, String localPath, Boolean isDoing, Boolean isOriginal) {

        // The checks run in order: not an original shot, AIGC off, no localPath, in progress, then
        // scored. Each of the first three shows the empty badge and returns. A null isDoing fails
        // on unboxing and also ends in the empty badge through the catch.
        try {
            if(!isOriginal) { //拍照后才显示/翻拍不计算
                holder.scoreLayout.setVisibility(View.GONE); //翻拍不显示分数
                if(holder.scoreEmptyLayout.getVisibility() == View.GONE)
                    holder.scoreEmptyLayout.setVisibility(View.VISIBLE);
                return;
            }else {
                if(!isOpenAigc){ // 单个域不开启
                    holder.scoreLayout.setVisibility(View.GONE);
                    if(holder.scoreEmptyLayout.getVisibility() == View.GONE)
                        holder.scoreEmptyLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }

            if(TextUtils.isEmpty(localPath)){
                holder.scoreLayout.setVisibility(View.GONE);
                if(holder.scoreEmptyLayout.getVisibility() == View.GONE)
                    holder.scoreEmptyLayout.setVisibility(View.VISIBLE);
                return;
            }
            // The in-progress state replaces the score icon and number with the in-progress text
            // on its own background.
            if(isDoing){
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.scoreEmptyLayout.setVisibility(View.GONE);
                holder.scoreLayout.setBackgroundResource(R.drawable.aigc_doing_shape);
                holder.scoreImg.setVisibility(View.GONE);
                holder.scoreTv.setVisibility(View.GONE);
                holder.aigcDoingTv.setVisibility(View.VISIBLE);
            }else {
                // Scores below scoreLevel are failures; a score equal to it passes. With
                // scoreLevel 8.5, "8.4" shows the warning style and "8.5" the good style. A null
                // or non-numeric score throws here, and the catch shows the empty badge.
                if(scoreLevel > Double.valueOf(score)){ // 不及格
                    holder.scoreLayout.setVisibility(View.VISIBLE);
                    holder.scoreEmptyLayout.setVisibility(View.GONE);
                    holder.scoreImg.setVisibility(View.VISIBLE);
                    holder.scoreTv.setVisibility(View.VISIBLE);
                    holder.aigcDoingTv.setVisibility(View.GONE);
                    holder.scoreLayout.setBackgroundResource(R.drawable.aigc_warning_shape);
                    holder.scoreImg.setImageResource(R.drawable.img_aigc_warning);
                    holder.scoreTv.setText(score + "分");
                    holder.scoreTv.setTextColor(Color.parseColor("#303133"));
                }else { // 及格
                    holder.scoreLayout.setVisibility(View.VISIBLE);
                    holder.scoreEmptyLayout.setVisibility(View.GONE);
                    holder.scoreTv.setVisibility(View.VISIBLE);
                    holder.scoreImg.setVisibility(View.VISIBLE);
                    holder.aigcDoingTv.setVisibility(View.GONE);
                    holder.scoreLayout.setBackgroundResource(R.drawable.aigc_good_shape);
                    holder.scoreImg.setImageResource(R.drawable.img_aigc_good);
                    holder.scoreTv.setText(score + "分");
                    holder.scoreTv.setTextColor(Color.parseColor("#303133"));
                }
            }
        }catch (Exception e){
            holder.scoreLayout.setVisibility(View.GONE);
            holder.scoreEmptyLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Screenshot photos (cameraType 1) with an httpUrl go straight to Glide by URL. All others are
     * read from the image directory and fetched only when the file there is missing or empty.
     */
    private void loadImage(ImageUri imageUri, ImageView imageView) {
        if (imageUri instanceof AIPhotoValue && ((AIPhotoValue) imageUri).cameraType == 1 && !TextUtils.isEmpty(imageUri.httpUrl)) {
            Glide.with(context).load(imageUri.httpUrl).into(imageView);
        } else {
            imageView.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed)); // 每张图片（单元格）加载前均设置失败占位图
            // The tag records which file this ImageView is waiting for; the success callback
            // compares it before drawing, so a reused cell does not get another cell's bitmap.
            imageView.setTag(imageUri.fileName); // Tag设置为文件名
            // Any earlier localPath on the uri is replaced by the image-directory path.
            imageUri.localPath = PathConstant.IMAGEPATH + File.separatorChar + imageUri.fileName;
            File file = new File(imageUri.localPath);
            if (file.exists() && file.length() > 0) { // 存在本地文件
                // Decoded on the calling thread at the file's full size.
                imageView.setImageBitmap(BitmapFactory.decodeFile(imageUri.localPath));
            } else {
                // A weak reference keeps the pending request from holding the view alive.
                WeakReference<ImageView> weakImageView = new WeakReference<ImageView>(imageView);
                // A 100px fitCenter thumbnail, bypassing both Glide caches.
                RequestOptions options = new RequestOptions().override(100).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                ImageLoader.INSTANCE.getImageBitmap(imageUri, options, new CompletionCallback<Bitmap>() {
                    @Override
                    public void failHandler(Exception exc) {
                        ImageView img = weakImageView.get();
                        if (img == null)
                            return;
                        // Clearing the tag stops any other pending callback for this file from
                        // drawing into the view.
                        img.setTag(null);
                        exc.printStackTrace();
                    }

                    @Override
                    public void successHandler(Bitmap bitmap) {
                        if (bitmap == null)
                            return;
                        ImageView img = weakImageView.get();
                        if (img == null)
                            return;
                        // 视图已被复用给其他图片时不再设置
                        if (img.getTag() == null || !img.getTag().equals(imageUri.fileName))
                            return;
                        img.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }


    /**
     * Both values are read when a cell is tapped, so calling this after cells are bound still
     * reaches later taps.
     */
    public void setUserInfo(String token, String tenantCode){
        this.token = token;
        this.tenantCode = tenantCode;
    }

    /**
     * Returns false for a null context or for an Activity that is finishing or destroyed, and true
     * for any other context.
     */
    private boolean assertContext(Context context) {
        if (context == null)
            return false;
        if (context instanceof Activity) {
            Activity comeActivity = (Activity) context;
            if (comeActivity.isFinishing())
                return false;
            return !comeActivity.isDestroyed();
        }
        return true;
    }

    /**
     * Stored as each inflated view's tag; refreshImage and refreshProgress cast the tag back, so
     * they need views inflated by this adapter.
     */
    protected class ViewHolder {
        public ImageView icon, addIcon;
        public TextView name,aigcDoingTv;
        public View reduce;
        public TextView tvTip, tvCount,scoreTv;
        public RelativeLayout scoreLayout,scoreEmptyLayout;
        public ImageView scoreImg;
    }

    /**
     * Turns a reused cell into the add button by hiding every data widget and showing the camera
     * icon when the layout has one.
     */
    private void setAddItem(View view, ViewHolder holder) {
        holder.name.setVisibility(View.GONE);
        if(!isTable && isOpenAigc){ //表格及单个域单个行不显示
            holder.scoreLayout.setVisibility(View.GONE);//新增封面
            if(holder.scoreEmptyLayout.getVisibility() == View.GONE)
                holder.scoreEmptyLayout.setVisibility(View.VISIBLE);
        }else {
            holder.scoreLayout.setVisibility(View.GONE);
            holder.scoreEmptyLayout.setVisibility(View.GONE);
        }
        holder.reduce.setVisibility(View.GONE);
        holder.tvTip.setVisibility(View.INVISIBLE);
        holder.tvCount.setVisibility(View.INVISIBLE);
        holder.icon.setVisibility(View.GONE);
        if(holder.addIcon != null){ //前台camera
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.addIcon.setImageResource(com.ixrenix.apaas.widget.R.drawable.img_camera);
        }


        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        View rlyPhotoView = view.findViewById(R.id.rly_photo);
        if (rlyPhotoView != null)
            rlyPhotoView.setBackgroundResource(com.ixrenix.apaas.widget.R.drawable.bg_photo_gray_v2);
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // In removal mode the add cell's first tap only leaves that mode; onAddClick fires
                // on a later tap.
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else if (onGridItemClickListener != null)
                    onGridItemClickListener.onAddClick();
            }
        });
        // Cleared so a view reused from a data cell does not keep its long-press callback.
        view.setOnLongClickListener(null);
    }

    /**
     * Tapping the reduce cell toggles removal mode and rebuilds the grid, so every data cell binds
     * again with its reduce marker shown or hidden.
     */
    private void setReduceItem(View view, ViewHolder holder) {
        if(holder.addIcon != null)
            holder.addIcon.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
        View rlyPhotoView = view.findViewById(R.id.rly_photo);
        if (rlyPhotoView != null) {
            rlyPhotoView.setBackground(null);
        }
        RequestOptions options = new RequestOptions().error(R.drawable.ic_error);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The application context is used to load the drawable instead of the adapter's own
        // context.
        Glide.with(context.getApplicationContext()).load(reduceResource).apply(options).into(holder.icon);
        holder.reduce.setVisibility(View.GONE);
        holder.tvTip.setVisibility(View.INVISIBLE);
        holder.tvCount.setVisibility(View.INVISIBLE);
        holder.scoreLayout.setVisibility(View.GONE);
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
        view.setOnLongClickListener(null);
    }

    /**
     * grid item click listener
     */
    public interface OnGridItemClickListener<T> {
        void onItemClick(int position, T data);

        void onItemLongClick(int position, T data);

        void onAigcItemClick(int position, T data);

        void onAddClick();

        void onReduceClick(int position, T data);

        /**
         * accountCode receives the tenantCode from setUserInfo, and path receives the image
         * directory.
         */
        void onItemClickAliYun(int position, T data, String token,String accountCode,String path);
    }

    /**
     * Stored as a raw type, so callbacks receive the group without its generic type. A null
     * listener means no callback is made.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    public interface GridItem {
        String getTitle();

        ImageUri getIcon();
    }

    public void setFakeDetect(boolean fakeDetect) {
        // Changes the detection tip from the next bind on; no refresh is sent.
        isFakeDetect = fakeDetect;
    }

    public void setSkuDetect(boolean skuDetect) {
        // Like setFakeDetect, this takes effect at the next bind.
        isSkuDetect = skuDetect;
    }

    public boolean isOperatorAdd() {
        return operatorAdd;
    }

    public List<T> getData() {
        // Returns the caller's list, without the placeholder groups held in gridData.
        return data;
    }
}
