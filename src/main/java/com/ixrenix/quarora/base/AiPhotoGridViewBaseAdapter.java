/*
 * Shows a caller's AIPhotoValue list in a grid, with an optional "add" cell and an optional
 * "reduce" cell after the photos. init copies data into gridData and appends one placeholder per
 * enabled extra cell. getView then inflates or reuses a cell, sets the delete, retry and add-icon
 * state, and chooses by position whether to bind it as the add cell, the reduce cell or a photo
 * through setData. Delete mode (isShowDelBtn, toggled by long press) and reduce mode (isReducing,
 * toggled by the reduce cell) are shared by all cells, and clicks go to an
 * OnGridItemClickListener. After changing data, callers should use notifyDataSetChanged, because
 * it reruns init before the redraw.
 */
package com.ixrenix.quarora.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import java.util.List;

import net.dalrezo.aidetect.utils.photo.PhotoService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T must extend AIPhotoValue because the placeholders that init appends are plain AIPhotoValue
 * objects, and setData reads detectStatus and detectResult from each photo item.
 */
public class AiPhotoGridViewBaseAdapter<T extends AIPhotoValue> extends BaseAdapter {
    /**
     * Caller's list, stored as given; the grid reads from gridData, which init fills from this
     * list. The retry checks still index this list by grid position.
     */
    List<T> data;
    Context context;
    /**
     * Default cell layout. It must contain the view ids that initItemView looks up.
     */
    int viewResource =  R.layout.item_ai_splice_photo_view;
    int addEnableResource = R.drawable.img_grid_add_enable;
    int addUnableResource = R.drawable.img_grid_add_unable;
    int reduceResource = R.drawable.img_grid_min;

    private List<T> gridData = new ArrayList();
    /**
     * When true, init appends an add placeholder and getView binds that position with setAddItem.
     */
    boolean operatorAdd = false;
    /**
     * When true, init appends a reduce placeholder after the add placeholder, so the reduce cell
     * is always last.
     */
    boolean operatorReduce;
    /**
     * Reduce mode, toggled by the reduce cell. While it is on, tapping a photo calls onReduceClick
     * instead of onItemClickAliYun.
     */
    boolean isReducing = false;
    /**
     * Delete mode, toggled by a long press on a photo. It shows each cell's delete button, except
     * on the add cell.
     */
    private boolean isShowDelBtn= false;
    private OnGridItemClickListener onGridItemClickListener;
    private ImageUri tempImageUri;

    private boolean readOnly = false;
    /**
     * When set, setData shows a status tip for each photo and a retry button for status 6 and 8.
     */
    private boolean isNonBlockingTips = false;

    /**
     * Placeholder GridItem with an empty title and a new ImageUri.
     */
    GridItem itemAdd = new GridItem() {
        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public ImageUri getIcon() {
            return new ImageUri();
        }
    };

    GridItem itemReduce = new GridItem() {
        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public ImageUri getIcon() {
            return new ImageUri();
        }
    };

    /**
     * Uses the position as the id, so an item's id changes whenever items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    public interface GridItem {
        String getTitle();

        ImageUri getIcon();
    }

    /**
     * Delegates with add and reduce turned off, so gridData holds exactly the items of data.
     */
    public AiPhotoGridViewBaseAdapter(Context context, List<T> data) {
        this(context, data,false, false);
    }

    /**
     * notifyDataSetChanged reruns init, which adds or drops the add placeholder before the grid
     * redraws.
     */
    public void setAddEnable(boolean enable){
        operatorAdd = enable;
        notifyDataSetChanged();
    }
    /**
     * Rebuilds gridData but does not ask for a redraw, so the grid sees the new count only on its
     * next refresh.
     */
    public void setReduceEnable(boolean enable){
        operatorReduce = enable;
        init();
    }

    /**
     * Both flags must be set before init runs, because init reads them to decide how many
     * placeholders to append.
     */
    public AiPhotoGridViewBaseAdapter(Context context, List<T> data, boolean addEnable, boolean reduceEnable) {
        this.data = data;
        this.context = context;
        this.operatorReduce = reduceEnable;
        this.operatorAdd = addEnable;
        init();
        setViewResource(viewResource);

    }

    /**
     * Resets gridData to the contents of data plus placeholders. The add placeholder comes before
     * the reduce placeholder. Example: 3 photos with both flags set gives count 5, with add at
     * position 3 and reduce at position 4.
     */
    public void init(){
        gridData.clear();
        gridData.addAll(data);
        if(operatorAdd) {
            AIPhotoValue AIPhotoValue = new AIPhotoValue();
            // Unchecked cast; the placeholder is a base AIPhotoValue, not a T subclass instance.
            gridData.add((T) AIPhotoValue);
        }

        if(operatorReduce) {
            AIPhotoValue AIPhotoValue = new AIPhotoValue();
            gridData.add((T) AIPhotoValue);
        }
    }


    public void setViewResource(int resourceId) {
        this.viewResource = resourceId;
    }

    /**
     * Leaving delete mode here only changes the flag; the cells keep their look until the next
     * redraw.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        isShowDelBtn = false;
    }

    public void setNonBlockingTips(boolean nonBlockingTips) {
        isNonBlockingTips = nonBlockingTips;
    }

    /**
     * Runs init before the redraw, so changes made to data or to the add and reduce flags reach
     * gridData.
     */
    @Override
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridData.size();
    }

    @Override
    public T getItem(int i) {
        return gridData.get(i);
    }

    /**
     * A new cell gets its holder and listeners in initItemView; a reused cell gets the same setup
     * again in the else branch, bound to the current position. The cell is then bound by type
     * according to which extra cells exist.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder,view,position);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            //删除按钮处理
            holder.itemDelBtn.setVisibility(isShowDelBtn && checkPosition(position,operatorAdd) ? View.VISIBLE : View.GONE);
            //重试按钮
            try {
                // data is indexed by grid position. Placeholder positions past data.size() have no
                // entry in data, so their retry button is hidden.
                if (holder.itemDelBtn.getVisibility() == View.VISIBLE) {
                    // A visible delete button takes priority, so retry and delete never show
                    // together.
                    holder.ivRetry.setVisibility(View.GONE);
                } else if (isNonBlockingTips && position < data.size() && (data.get(position).detectStatus == 6 || data.get(position).detectStatus == 8)) {
                    //删除按钮未显示、且是异常状态，则展示重试按钮
                    holder.ivRetry.setVisibility(View.VISIBLE);
                } else {
                    holder.ivRetry.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception from the status lookup is printed, and the cell is still bound
                // below.
                e.printStackTrace();
            }
            // While delete mode is on, the add cell (last, or second to last when operatorReduce
            // is also set) is disabled
            // and greyed. The exception is when it is the only cell, for example when data is
            // empty and only the add placeholder remains.
            if(isShowDelBtn){
                //删除按钮点亮时
                if(isEnable(position,operatorAdd)) {
                    view.setEnabled(true);
                    setIconToImageView(position,holder,addEnableResource);
                } else {
                    //addItem 存在且唯一时不置灰
                    if (getCount() - 1 == 0) {
                        view.setEnabled(true);
                        setIconToImageView(position,holder,addEnableResource);
                    } else {
                        view.setEnabled(false);
                        setIconToImageView(position,holder,addUnableResource);
                    }
                }
            } else {
                view.setEnabled(true);
                setIconToImageView(position,holder,addEnableResource);
            }
            // The listener captures this position. With two or fewer cells, for example one photo
            // plus the add cell, delete mode is turned off before the callback. Only the flag
            // changes here; no redraw is requested.
            holder.itemDelBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if(onGridItemClickListener != null){
                        if(getCount() <= 2){
                            isShowDelBtn = false;
                        }
                        onGridItemClickListener.onReduceClick(position,getItem(position));
                    }
                }
            });
            // The retry button is hidden at once. onRetry fires only for positions inside data, so
            // a placeholder position never reaches it.
            holder.ivRetry.setOnClickListener(v -> {
                if (onGridItemClickListener != null) {
                    holder.ivRetry.setVisibility(View.GONE);
                    if (position < data.size()) {
                        onGridItemClickListener.onRetry(position, data.get(position));
                    }
                }
            });
        }
        // Dispatch by position. With both extra cells the last is reduce and the one before it is
        // add; with one extra cell it is last. Example: count 4 with only operatorAdd makes
        // position 3 the add cell and positions 0 to 2 photos.
        T item = getItem(position);
        if(operatorAdd && operatorReduce){
            if(position == (getCount()-1)){
                setReduceItem(view,holder);
            } else if (position == (getCount()-2)){
                setAddItem(view,holder);
            } else {
                setData(position,view,holder,item);
            }
        } else if (operatorAdd){
            if(position ==(getCount()-1)){
                setAddItem(view,holder);
            }else {
                setData(position,view,holder,item);
            }
        } else if (operatorReduce) {
            if(position == (getCount()-1)){
                setReduceItem(view,holder);
            } else {
                setData(position,view,holder,item);
            }
        } else {
            setData(position,view,holder,item);
        }
        return view;

    }

    /**
     * Returns false only for the add placeholder, which is at count-2 when a reduce cell follows
     * and at count-1 otherwise. Example: count 5 with both flags returns false for position 3.
     */
    private boolean checkPosition(int position,boolean isShowAddItem){
        if(isShowAddItem && position == (operatorReduce ? getCount()-2 : getCount()-1)){
            return false;
        }
        return true;
    }

    /**
     * Same position test as checkPosition; in delete mode a false result greys out and disables
     * the add cell.
     */
    private boolean isEnable(int position,boolean isShowAddItem){
        if(isShowAddItem && position == (operatorReduce ? getCount()-2 : getCount()-1)){
            return false;
        }
        return true;
    }

    /**
     * Looks up the cell's views once and keeps them in the holder, which getView and
     * refreshProgress later read from the view's tag.
     */
    public void initItemView(ViewHolder holder,View view,int position){

        // The delete button's id comes from the widget library's R, not this module's R.
        holder.itemDelBtn = view.findViewById(com.ixrenix.apaas.widget.R.id.item_grid_delete);
        holder.icon = view.findViewById(R.id.item_grid_icon);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setBackgroundResource(R.drawable.selector_rect_stroke_white);
        // The corner radius is 8dp turned into pixels; at density 3 it is 24px. The outline clips
        // the photo to a rounded rectangle.
        final float density = context.getResources().getDisplayMetrics().density;
        final float corner = 8.0f * density;
        //设置圆角
        holder.icon.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view2, Outline outline) {
                outline.setRoundRect(0, 0, view2.getWidth(), view2.getHeight(), corner);
            }
        });
        holder.icon.setClipToOutline(true);
        holder.name = view.findViewById(R.id.item_grid_name);
        holder.tvTip = (TextView) view.findViewById(R.id.tv_tip);
        holder.tvCount = view.findViewById(R.id.item_grid_count);
        holder.reduce = view.findViewById(R.id.item_grid_reduce);
        holder.ivRetry = view.findViewById(R.id.iv_retry);
        holder.addIcon = (ImageView) view.findViewById(R.id.item_grid_add);
        if (holder.addIcon != null) {
            holder.addIcon.setVisibility(View.GONE); // 从Layout加入的布局暂时隐藏起来
        }
        // Same delete-button rule as the reuse path in getView: visible only in delete mode and
        // never on the add cell.
        holder.itemDelBtn.setVisibility(isShowDelBtn && checkPosition(position,operatorAdd) ? View.VISIBLE : View.GONE);
        //重试按钮
        try {
            // Unlike getView, there is no branch here that hides retry, so otherwise it keeps the
            // visibility set in the layout.
            if (holder.itemDelBtn.getVisibility() == View.VISIBLE) {
                holder.ivRetry.setVisibility(View.GONE);
            } else if (isNonBlockingTips && !data.isEmpty() && (data.get(position).detectStatus == 6 || data.get(position).detectStatus == 8)) {
                //删除按钮未显示、且是异常状态，则展示重试按钮
                holder.ivRetry.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(isShowDelBtn){

            //删除按钮点亮时
            if(isEnable(position,operatorAdd)) {
                view.setEnabled(true);
                setIconToImageView(position,holder,addEnableResource);
            } else {
                //addItem 存在且唯一时不置灰
                if (getCount() - 1 == 0) {
                    view.setEnabled(true);
                    setIconToImageView(position,holder,addEnableResource);
                } else {
                    view.setEnabled(false);
                    setIconToImageView(position,holder,addUnableResource);
                }
            }
        } else {
            view.setEnabled(true);
            setIconToImageView(position,holder,addEnableResource);

        }
        // Same rule as in getView: with two or fewer cells, delete mode ends before onReduceClick
        // is called.
        holder.itemDelBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(onGridItemClickListener != null){
                    if(getCount() <= 2){
                        isShowDelBtn = false;
                    }
                    onGridItemClickListener.onReduceClick(position,getItem(position));
                }
            }
        });
        holder.ivRetry.setOnClickListener(v -> {
            if (onGridItemClickListener != null) {
                holder.ivRetry.setVisibility(View.GONE);
                if (position < data.size()) {
                    onGridItemClickListener.onRetry(position, data.get(position));
                }
            }
        });
    }

    /**
     * Acts only when the position is the last cell and operatorAdd is set; for any other position
     * the resource is ignored. Both Glide caches are skipped, so each call decodes the drawable
     * again.
     */
    private void setIconToImageView(int position,ViewHolder holder,int resource){
        // 添加的图标
        if (position == getCount() - 1 && operatorAdd) {
            RequestOptions options = new RequestOptions().error(R.drawable.ic_error);
            Glide.with(context.getApplicationContext())
                    .load(Integer.valueOf(resource))
                    .apply(options)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.icon);
        }
    }

    /**
     * Binds a real photo item. It shows the photo icon, clears the add cell's grey background and
     * icon left from reuse, sets the status tip, loads the image and installs click handlers that
     * depend on reduce mode.
     */
    public void setData(int position, View convertView, final ViewHolder holder, final T aliItem) {
        if (holder.addIcon != null) {
            holder.addIcon.setVisibility(View.GONE); // 从Layout加入的布局暂时隐藏起来
        }
        holder.icon.setVisibility(View.VISIBLE);

        View rlyPhoto = convertView.findViewById(R.id.rly_photo);
        if(rlyPhoto != null) {
            rlyPhoto.setBackground(null); // 去除背景色
        }

        ImageUri currentImageUri = aliItem.getIcon();

        // Records the ImageUri of the item bound most recently.
        tempImageUri = currentImageUri;

        holder.name.setText(aliItem.getTitle());
        if (isNonBlockingTips) {
            //自动识别状态
            switch (aliItem.detectStatus) {
                case 8: // 待识别
                    refreshProgress(convertView,"待识别", position,isNonBlockingTips);
                    break;
                case 6: // 待上传
                    refreshProgress(convertView,"待上传", position,isNonBlockingTips);
                    break;
                case 7:
                    refreshProgress(convertView,"待识别", position,false);
                    break;
                case 0:
                    boolean isAutorecognized;
                    try { //识别结果解析失败时按已识别处理
                        // Counts as recognized only when detectResult is a JSON object with a
                        // taskId key. Example: an empty result shows the 待识别 tip, {"taskId":1}
                        // shows 已识别, and text that fails to parse also shows 已识别.
                        isAutorecognized = !TextUtils.isEmpty(aliItem.detectResult) && new JSONObject(aliItem.detectResult).has("taskId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isAutorecognized = true;
                    }
                    if (isAutorecognized) {
                        refreshProgress(convertView,"已识别", position,false);
                    } else {
                        refreshProgress(convertView,"待识别", position,false);
                    }
                    break;
            }
        }
        // Runs for every photo whether or not tips are enabled, and returns early if this cell
        // already shows the same file.
        loadImage(currentImageUri,holder.icon);
        // In reduce mode the reduce overlay is shown and a tap asks the listener to remove this
        // item. No long-click listener is set on this branch.
        if(isReducing){
            holder.reduce.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if(onGridItemClickListener!= null){
                        onGridItemClickListener.onReduceClick(position,aliItem);
                    }
                }
            });
        } else {
            holder.reduce.setVisibility(View.GONE);
            // 正常处理点击事件
            convertView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The delete button's visibility is read right after setShowDelBtn, before the
                    // redraw runs, so it still reflects the state at the moment of the tap. A tap
                    // that only leaves delete mode does not open the item.
                    setShowDelBtn(false);
                    if(onGridItemClickListener!=null){
                        if(holder.itemDelBtn.getVisibility() == View.GONE) { //如果只是还原状态，不触发点击事件
                            onGridItemClickListener.onItemClickAliYun(position, aliItem);
                        }
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Read-only grids skip the delete-mode toggle, but the listener is still told
                    // about the long press.
                    if(!readOnly){
                        isShowDelBtn = !isShowDelBtn;
                        setShowDelBtn(isShowDelBtn);
                        if (isShowDelBtn) {
                            holder.ivRetry.setVisibility(View.GONE);
                        } else if (isNonBlockingTips && (aliItem.detectStatus == 6 || aliItem.detectStatus == 8)) {
                            holder.ivRetry.setVisibility(View.VISIBLE);
                        }
                    }
                    if(onGridItemClickListener != null){
                        onGridItemClickListener.onItemLongClick(position,aliItem);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Shows the status tip, and sets the retry button when isRetry asks for it. If no view is
     * given, a new cell is inflated and set up for this call alone.
     */
    public void refreshProgress( View v, String message, int position, boolean isRetry){
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder,v,position);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        try {
            holder.tvTip.setVisibility(View.VISIBLE);
            holder.tvTip.setText(message);
        final float density = context.getResources().getDisplayMetrics().density;
        final float corner = 8.0f * density;
        GradientDrawable shape = new GradientDrawable();
        // The tip background is half-transparent black, and only its bottom corners are rounded.
        // The radii array runs top-left, top-right, bottom-right, bottom-left.
        shape.setColor(0x80000000);
        shape.setCornerRadii(new float[]{0, 0, 0, 0, corner, corner, corner, corner});
        holder.tvTip.setBackground(shape);
            // When isRetry is true but the delete button is visible, the retry visibility is left
            // unchanged.
            if (isRetry && holder.itemDelBtn.getVisibility() != View.VISIBLE) {
                //显示重试按钮
                holder.ivRetry.setVisibility(View.VISIBLE);
            } else if (!isRetry) {
                holder.ivRetry.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls the base notifyDataSetChanged directly, so gridData is not rebuilt and only the cells
     * redraw with the new delete state.
     */
    public void setShowDelBtn(boolean showDelBtn) {
        isShowDelBtn = showDelBtn;
        super.notifyDataSetChanged(); // 不刷新Grid

    }

    /**
     * Cached child views of one cell, stored in the cell's tag so a reused cell skips the lookups.
     */
    protected class ViewHolder {
        public ImageView itemDelBtn;
        public ImageView icon;

        public TextView name;

        public TextView tvTip; // 识别状态提示

        public TextView tvCount;

        public View reduce;
        // 重试按钮
        public ImageView ivRetry;

        public ImageView addIcon ; // 这里的addIcon是定义在Layout中的。
    }

    /**
     * The image view's tag holds the file name it last started loading, and it is used both to
     * skip reloading and to drop late results.
     */
    private void loadImage(ImageUri imageUri, ImageView imageView) {
        if (imageView.getTag() != null && imageView.getTag().equals(imageUri.fileName)) {
            // 该Adapter借用到了缓存，每次Item重新创建的时候，要进来检查，有缓存了，就不要在设置为重新加载中。
            return;
        }

        // The failure image is shown as soon as a new file is bound, and stays if the file name is
        // null or loading fails.
        Drawable defaultImage = context.getDrawable(R.drawable.form_image_pictures_failed);
        imageView.setImageDrawable(defaultImage);
        imageView.setTag(imageUri.fileName);

        if(imageUri.fileName == null){
            return;
        }
        final WeakReference<ImageView> weakImageView = new WeakReference<>(imageView);
        // Sets the ImageUri's localPath, so the item passed in is changed as a side effect.
        imageUri.localPath = PhotoService.getCachePath(context) + File.separatorChar + imageUri.fileName;
        File cacheFile = new File(PathConstant.IMAGEPATH + File.separatorChar + imageUri.fileName);
        // A non-empty file under PathConstant.IMAGEPATH is decoded on the calling thread, and the
        // image loader is not used.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(cacheFile.getAbsolutePath()));
            return;
        }
        // The loader request is resized to 100 and bypasses both Glide caches.
        RequestOptions options = new RequestOptions()
                .override(100)
                .fitCenter().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.INSTANCE.getImageBitmap(imageUri, options, new CompletionCallback<Bitmap>() {
            @Override
            public void failHandler(Exception e) {
                // The weak reference lets a discarded cell be collected while a load is running.
                // On failure the tag is cleared so the next bind tries again.
                ImageView weakImage = weakImageView.get();
                if (weakImage == null) return;
                weakImage.setTag(null);
                e.printStackTrace();
            }

            @Override
            public void successHandler(Bitmap result) {
                if (result == null) return;
                ImageView weakImage = weakImageView.get();
                if (weakImage == null) return;

                // If the cell was rebound to another file while loading, the tags differ and the
                // late bitmap is ignored.
                if (weakImage.getTag() == null || !weakImage.getTag().equals(imageUri.fileName))
                    return;
                weakImage.setImageBitmap(result);
            }
        });
    }

    /**
     * Turns the cell into the add button: the photo icon and tip are hidden, the layout's addIcon
     * shows a camera and the background turns grey.
     */
    private void setAddItem(View convertView, ViewHolder holder) {
        holder.reduce.setVisibility(View.GONE);
        holder.tvTip.setVisibility(View.INVISIBLE);
        holder.icon.setVisibility(View.GONE);
        if (holder.addIcon != null) {
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.addIcon.setImageResource(com.ixrenix.apaas.widget.R.drawable.img_camera);
        }
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setTag(null);
        View rlyPhoto = convertView.findViewById(R.id.rly_photo);
        if (rlyPhoto != null) {
            rlyPhoto.setBackgroundResource(com.ixrenix.apaas.widget.R.drawable.bg_photo_gray_v2);
        }
        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // While reduce mode is on, the add cell only leaves reduce mode and does not call
                // onAddClick.
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else {
                    if(onGridItemClickListener != null){
                        onGridItemClickListener.onAddClick();
                    }
                }
            }
        });
        // Removes any long-click listener left on a reused photo cell, so a long press on the add
        // cell never toggles delete mode.
        convertView.setOnLongClickListener(null);
    }

    /**
     * Shows the reduce drawable through Glide's default caching. The tag is cleared so that a
     * later photo bind on this reused cell always reloads.
     */
    private void setReduceItem(View convertView, ViewHolder holder) {
        if (holder.addIcon != null) {
            holder.addIcon.setVisibility(View.GONE); // 从Layout加入的布局暂时隐藏起来
        }
        holder.icon.setVisibility(View.VISIBLE);

        View rlyPhoto = convertView.findViewById(R.id.rly_photo);
        if(rlyPhoto != null) {
            rlyPhoto.setBackground(null); // 去除背景色
        }
        RequestOptions options = new RequestOptions().error(R.drawable.ic_error);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setTag(null);
        Glide.with(context.getApplicationContext())
                .load(Integer.valueOf(reduceResource))
                .apply(options)
                .into(holder.icon);
        holder.reduce.setVisibility(View.GONE);
        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Toggling reduce mode and redrawing switches every photo cell between
                // delete-on-tap with an overlay and the normal click handlers.
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Callbacks from cell taps. Photo taps reach onItemClickAliYun or onReduceClick, long presses
     * reach onItemLongClick, the add cell calls onAddClick, and the retry button calls onRetry.
     */
    public interface OnGridItemClickListener<T> {
        void onItemClick(int position, T t);
        void onItemClickAliYun(int position, T t);

        void onItemLongClick(int position, T t); // 长按事件

        void onAddClick(); // 新增时需要点击

        void onReduceClick(int position,T t); // 删除

        void onRetry(int position, T t); // 重试
    }

    /**
     * Raw type; the callbacks receive the items as stored in gridData.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }


}
