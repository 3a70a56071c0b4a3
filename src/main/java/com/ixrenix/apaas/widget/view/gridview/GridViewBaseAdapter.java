/*
 * Adapts a caller's list of grid items into Android grid cells, appending an optional add cell and
 * then an optional reduce cell after the data items. init rebuilds gridData from the list and both
 * flags, and the overridden notifyDataSetChanged runs it first so each refresh sees the current
 * list. getView inflates or reuses a cell and applies the loading, tag and delete-button state. It
 * then picks setAddItem, setReduceItem or setData by counting back from the end. Images come from
 * a local file through Glide or from ImageLoader, and taps go to OnGridItemClickListener or
 * UpLoadInstantlyListener depending on readOnly, isOnClickEvent and reducing mode.
 */
package com.ixrenix.apaas.widget.view.gridview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.bean.PhotoTagsData;
import com.ixrenix.apaas.widget.bean.PhotoViewModelData;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.service.WaterMarkTransformation;
import com.ixrenix.apaas.widget.util.WidgetUtil;
import com.ixrenix.apaas.widget.view.DrawableTextView;
import com.ixrenix.apaas.widget.view.SafeClickListener;
import com.ixrenix.apaas.widget.view.shortvideo.view.LoadingView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GridViewBaseAdapter<T extends GridViewBaseAdapter.GridItem> extends BaseAdapter {
    /**
     * Layout inflated for every cell; init and setViewResource compare it with the default form
     * layout to choose which add-cell background pair to use.
     */
    int viewResource = com.ixrenix.apaas.widget.R.layout.item_formview_gridview;
    int addEnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray;
    int addUnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray_unenable;
    /**
     * Drawable that setReduceItem loads through Glide into the reduce cell's icon.
     */
    int reduceResource = com.ixrenix.apaas.widget.R.drawable.img_grid_min;
    /**
     * The list the grid actually shows, as read by getCount and getItem; init rebuilds it from
     * data plus the add and reduce sentinels.
     */
    private List<T> gridData = new ArrayList<>();
    /**
     * Tag definitions; showPhotoTagView matches their keys against the keys that viewModelData
     * holds for each position.
     */
    private List<PhotoTagsData> photoTags = new ArrayList<>();
    /**
     * Per-position tag keys, indexed by grid position, so entry i belongs to data item i.
     */
    private List<PhotoViewModelData> viewModelData = new ArrayList<>();
    private int index = 0;
    /**
     * Only together with readOnly does a tap on a data cell go to upLoadInstantlyListener instead
     * of onItemClickAliYun.
     */
    private boolean isOnClickEvent = false;
    /**
     * While true, data cells show the loading view and iconNull instead of their icon.
     */
    private boolean isStart = false;
    /**
     * Toggled by the reduce cell; while true, data cells show their reduce marker and a tap
     * reports onReduceClick.
     */
    boolean isReducing = false;
    /**
     * Turned on by a long press and off by a tap; while true, data cells show their delete button.
     */
    private boolean isShowDelBtn = false;
    private boolean readOnly = false;
    /**
     * Sentinel for the add cell, cast unchecked to T in init; getView routes its position to
     * setAddItem, so its empty title and icon are never bound.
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
    /**
     * Sentinel for the reduce cell, always kept after itemAdd so it occupies the last position.
     */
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
     * The caller's list, held by reference; init copies it on each refresh, so edits to it show
     * after notifyDataSetChanged.
     */
    List<T> data;
    /**
     * Used for inflation and resources; the delete handlers cast it to Activity to show the
     * dialog, so it must be an Activity.
     */
    Context context;
    boolean operatorReduce;
    boolean operatorAdd;
    private OnGridItemClickListener onGridItemClickListener;
    private UpLoadInstantlyListener upLoadInstantlyListener;
    /**
     * Set to the last item bound by setData.
     */
    private T tempImageUri;

    /**
     * Builds a grid with neither an add nor a reduce cell.
     */
    public GridViewBaseAdapter(Context context, List<T> data) {
        this(context, data, false, false);
    }

    /**
     * init runs before setViewResource, so the background pair is first picked from the field's
     * default layout and then set again for the same layout.
     */
    public GridViewBaseAdapter(Context context, List<T> data, boolean operatorAdd, boolean operatorReduce) {
        super();
        this.data = data;
        this.context = context;
        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;
        init();
        setViewResource(com.ixrenix.apaas.widget.R.layout.item_formview_gridview);
    }

    /**
     * notifyDataSetChanged runs init, so the add sentinel is added or removed before the redraw.
     */
    public void setAddEnable(boolean operatorAdd) {
        this.operatorAdd = operatorAdd;
        this.notifyDataSetChanged();
    }

    /**
     * When a different list is passed, the previously held list object is emptied in place before
     * being replaced. Nothing is redrawn here, so the caller must notify.
     */
    public void setPhotoData(List<PhotoTagsData> photoTags, List<PhotoViewModelData> viewModelData) {
        if (this.viewModelData != viewModelData) {
            this.viewModelData.clear();
        }
        this.photoTags = photoTags;
        this.viewModelData = viewModelData;
    }

    public void setIsOnClickEvent(boolean isOnClickEvent, UpLoadInstantlyListener valueData) {
        this.isOnClickEvent = isOnClickEvent;
        upLoadInstantlyListener = valueData;
    }

    /**
     * Redraws so each cell starts or stops its loading view.
     */
    public void setLoadViewStartOrStop(boolean isStart) {
        this.isStart = isStart;
        this.notifyDataSetChanged();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Only rebuilds gridData and does not notify observers, so the grid shows the new count on the
     * next notifyDataSetChanged.
     */
    public void setReduceEnable(boolean operatorReduce) {
        this.operatorReduce = operatorReduce;
        init();
    }

    /**
     * Example: three items with both flags on give [d0, d1, d2, add, reduce], so getCount is 5.
     */
    public void init() {
        gridData.clear();
        gridData.addAll(data);
        if (operatorAdd) {
            gridData.add((T) itemAdd);
        }
        if (operatorReduce) {
            gridData.add((T) itemReduce);
        }
        // The default form layout uses the plain gray pair; any other layout uses the table pair.
        if (viewResource == com.ixrenix.apaas.widget.R.layout.item_formview_gridview) {
            addEnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray;
            addUnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray_unenable;
        } else {
            addEnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray_table;
            addUnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray_table_unenable;
        }
    }

    public void setViewResource(int viewResource) {
        if (viewResource == com.ixrenix.apaas.widget.R.layout.item_formview_gridview) {
            addEnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray;
            addUnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray_unenable;
        } else {
            addEnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray_table;
            addUnableResource = com.ixrenix.apaas.widget.R.drawable.bg_photo_gray_table_unenable;
        }

        this.viewResource = viewResource;
    }

    /**
     * Does not redraw; the value is read when a data cell is tapped or long-pressed.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * init must run before the base notification, or the grid would use a stale count.
     * setShowDelBtn calls the base method directly and skips this rebuild.
     */
    @Override
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Includes the add and reduce sentinels.
        return gridData.size();
    }

    @Override
    public T getItem(int position) {
        return gridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(viewResource, null);
            viewHolder = new ViewHolder();
            initItemView(viewHolder, view, position);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // Drops any add background that setIconToImageView left on this recycled view.
            viewHolder.icon.setBackground(null);
            // Only data cells (checkPosition true) show the spinner; add and reduce cells always
            // stop it.
            if (isStart) {
                if (checkPosition(position, operatorAdd)) {
                    viewHolder.iconNull.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.loadingView.setVisibility(View.VISIBLE);
                    viewHolder.loadingView.setLoadingViewColor(Color.BLACK);
                    viewHolder.loadingView.startLoading(position);
                } else {
                    viewHolder.iconNull.setVisibility(View.GONE);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.loadingView.setVisibility(View.GONE);
                    viewHolder.loadingView.stopLoading(true);
                }
            } else {
                viewHolder.iconNull.setVisibility(View.GONE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.loadingView.setVisibility(View.GONE);
                viewHolder.loadingView.stopLoading(true);
            }
            showPhotoTagView(viewHolder, position, checkPosition(position, operatorAdd));

            // The delete button appears only on data cells, and only in delete-button mode.
            viewHolder.itemDelBtn.setVisibility(isShowDelBtn && checkPosition(position, operatorAdd) ? View.VISIBLE : View.GONE);
            if (isShowDelBtn) {
                // isEnable is false only for the last cell when add is on. If that is the only
                // cell (count 1, no data), delete mode is switched off. Every branch passes
                // addEnableResource.
                if (isEnable(position, operatorAdd)) {
                    view.setEnabled(true);
                    setIconToImageView(position, viewHolder, addEnableResource);
                } else {
                    if ((getCount() - 1) == 0) {
                        isShowDelBtn = false;
                        view.setEnabled(true);
                        setIconToImageView(position, viewHolder, addEnableResource);
                    } else {
                        setIconToImageView(position, viewHolder, addEnableResource);
                    }
                }
            } else {
                view.setEnabled(true);
                setIconToImageView(position, viewHolder, addEnableResource);
            }

            // The listener is bound again on every reuse because it captures this position. The
            // item passed is the one at that position.
            viewHolder.itemDelBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (onGridItemClickListener != null) {
                        // The confirmation dialog reports onReduceClick only when the positive
                        // button is chosen.
                        TipDialog.Companion.showTip((Activity) context, "提示", "确认删除照片？", "确定", "取消", null, type -> {
                            if (type == TipDialog.ButtonType.POSITIVE) {
                                onGridItemClickListener.onReduceClick(position, getItem(position));
                            }
                            return null;
                        });
                    }
                }
            });

        }

        // Example: with both flags on and three items, count is 5, so position 4 is reduce,
        // position 3 is add, and positions 0–2 are data.
        T item = getItem(position);
        if (operatorAdd && operatorReduce) {
            if (position == (getCount() - 1)) {
                setReduceItem(view, viewHolder);
            } else if (position == (getCount() - 2)) {
                setAddItem(view, viewHolder);
            } else {
                setData(position, view, viewHolder, item);
            }
        } else if (operatorAdd) {
            if (position == (getCount() - 1)) {
                setAddItem(view, viewHolder);
            } else {
                setData(position, view, viewHolder, item);
            }
        } else if (operatorReduce) {
            if (position == (getCount() - 1)) {
                setReduceItem(view, viewHolder);
            } else {
                setData(position, view, viewHolder, item);
            }
        } else {
            setData(position, view, viewHolder, item);
        }


        return view;
    }


    /**
     * Passing true applies a partly transparent black filter. Passing false sets color 0, a fully
     * transparent filter that leaves the image visually unchanged.
     */
    private void updateImageViewShadowLayer(ImageView imageView, boolean showShadowLayer) {
        if (showShadowLayer) {
            imageView.setColorFilter(Color.parseColor("#66000000"));
        } else {
            imageView.setColorFilter(0);
        }
    }

    /**
     * 检查图标位置
     *
     * @param operatorAdd true, 有添加图标,检查当前位置是否是添加图标的位置
     */
    private boolean checkPosition(int position, boolean operatorAdd) {
        // False for the add and reduce cells, which come last. They get no loading view, tags or
        // delete button.
        return position < getCount() - (operatorAdd ? 1 : 0) - (operatorReduce ? 1 : 0);
    }

    /**
     * Here the parameter shadows the field. Example: add on and count 4 gives false only for
     * position 3.
     */
    private boolean isEnable(int position, boolean operatorAdd) {
        return !operatorAdd || position != getCount() - 1;
    }

    /**
     * Runs once per inflated view: looks up the child views, then applies the same state that
     * getView applies on reuse. Its delete button uses showAsk rather than showTip.
     */
    public void initItemView(final ViewHolder viewHolder, View view, final int position) {
        viewHolder.itemDelBtn = view.findViewById(com.ixrenix.apaas.widget.R.id.item_grid_delete);
        // Close icon tinted with the text1 color at size 16.
        viewHolder.itemDelBtn.setImageBitmap(IconDataManager.INSTANCE.getIcon(context, "close", context.getResources().getColor(R.color.text1), 16));
        viewHolder.flexboxLayout = view.findViewById(com.ixrenix.apaas.widget.R.id.item_grid_flexboxLayout);
        viewHolder.cardPhoto = view.findViewById(com.ixrenix.apaas.widget.R.id.item_card_photo);
        viewHolder.icon = view.findViewById(com.ixrenix.apaas.widget.R.id.item_grid_icon);
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A reused view has this background cleared in getView, so it lasts only until the view is
        // first recycled.
        viewHolder.icon.setBackgroundResource(com.ixrenix.apaas.widget.R.drawable.selector_rect_stroke_white);
        viewHolder.loadingView = view.findViewById(com.ixrenix.apaas.widget.R.id.item_grid_loading_view);
        viewHolder.iconNull = view.findViewById(com.ixrenix.apaas.widget.R.id.item_grid_icon_null);
        viewHolder.name = view.findViewById(com.ixrenix.apaas.widget.R.id.item_grid_name);
        viewHolder.reduce = view.findViewById(com.ixrenix.apaas.widget.R.id.item_grid_reduce);

        if (isStart) {
            if (checkPosition(position, operatorAdd)) {
                viewHolder.iconNull.setVisibility(View.VISIBLE);
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.loadingView.setVisibility(View.VISIBLE);
                viewHolder.loadingView.setLoadingViewColor(Color.BLACK);
                viewHolder.loadingView.startLoading(position);
            } else {
                viewHolder.iconNull.setVisibility(View.GONE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.loadingView.setVisibility(View.GONE);
                viewHolder.loadingView.stopLoading(true);
            }
        } else {
            viewHolder.iconNull.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.loadingView.setVisibility(View.GONE);
            viewHolder.loadingView.stopLoading(true);
        }
        showPhotoTagView(viewHolder, position, checkPosition(position, operatorAdd));


        viewHolder.itemDelBtn.setVisibility(isShowDelBtn && checkPosition(position, operatorAdd) ? View.VISIBLE : View.GONE);
        if (isShowDelBtn) {
            if (isEnable(position, operatorAdd)) {
                view.setEnabled(true);
                setIconToImageView(position, viewHolder, addEnableResource);
            } else {
                if ((getCount() - 1) == 0) {
                    isShowDelBtn = false;
                    view.setEnabled(true);
                    setIconToImageView(position, viewHolder, addEnableResource);
                } else {
                    setIconToImageView(position, viewHolder, addEnableResource);
                }
            }
        } else {
            view.setEnabled(true);
            setIconToImageView(position, viewHolder, addEnableResource);
        }

        // Captures the position at inflation; getView binds a new listener each time the view is
        // reused.
        viewHolder.itemDelBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (onGridItemClickListener != null) {
                    TipDialog.Companion.showAsk((Activity) context, "确认删除照片？", type -> {
                        if (type == TipDialog.ButtonType.POSITIVE) {
                            onGridItemClickListener.onReduceClick(position, getItem(position));
                        }
                        return null;
                    });
                }
            }
        });
    }

    /**
     * 显示图片标签
     */
    private void showPhotoTagView(ViewHolder viewHolder, int position, boolean isItem) {
        // Starts visible; the checks below decide its final state.
        viewHolder.flexboxLayout.setVisibility(View.VISIBLE);
        // Tags need definitions, a non-empty viewModelData and an entry at this position;
        // otherwise the bar is hidden.
        if (!gridData.isEmpty() && viewModelData != null && !viewModelData.isEmpty() && !photoTags.isEmpty() && position < viewModelData.size()) {
            boolean flag = false;
            try {
                // A null key list throws at size(); the catch leaves flag false, so the bar ends
                // hidden.
                List<String> tagKeys = viewModelData.get(position).getTags();
                if (tagKeys.size() == 0) {
                    viewHolder.flexboxLayout.setVisibility(View.GONE);
                } else {
                    flag = true;
                    // Cleared first so a recycled cell doesn't keep the previous position's chips.
                    viewHolder.flexboxLayout.removeAllViews();
                    // The outer loop runs over photoTags, so chips follow definition order and a
                    // key repeated in tagKeys adds its chip twice. Example: definitions [A, B] and
                    // keys [B, A] give A, then B.
                    for (PhotoTagsData photoTagsData : photoTags) {
                        for (String s1 : tagKeys) {
                            if (photoTagsData.getKey().equals(s1)) {
                                DrawableTextView drawableTextView = createDrawableTextView(photoTagsData);
                                viewHolder.flexboxLayout.addView(drawableTextView);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hidden when no chip was built or the cell is the add or reduce cell.
            viewHolder.flexboxLayout.setVisibility(!flag || !isItem ? View.GONE : View.VISIBLE);
        } else {
            viewHolder.flexboxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 标签栏添加文本视图
     */
    private DrawableTextView createDrawableTextView(final PhotoTagsData photoTag) {
        // A tag without an icon shows its translated text at 12sp. A tag with an icon shows the
        // icon font glyph at 20sp, and shows nothing if the typeface or code point can't be found.
        DrawableTextView drawableTextView = new DrawableTextView(context);
        drawableTextView.setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(photoTag.getIcon())) {
            drawableTextView.setText(MultiLanguageKt.translate(photoTag.getText()));
            drawableTextView.setTextSize(12);
        } else {
            Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace(photoTag.getIcon(), context);
            String unicode = IconDataManager.INSTANCE.getIconUnicode(photoTag.getIcon());
            if (typeface != null && unicode != null) {
                drawableTextView.setTypeface(typeface);
                drawableTextView.setText(unicode);
                drawableTextView.setTextSize(20);
            }
        }

        // Falls back to the primary color when the tag's color can't be parsed.
        drawableTextView.setTextColor(ColorUtil.parseColor(photoTag.getColor(), context.getResources().getColor(R.color.primary)));
        // Padding of 2dp at the sides and 4dp at the top and bottom, converted to pixels.
        int dp2Padding = WidgetUtil.dpToPixel(context, 2);
        ViewCompat.setPaddingRelative(drawableTextView, dp2Padding, dp2Padding * 2, dp2Padding, dp2Padding * 2);
        return drawableTextView;
    }

    /**
     * Acts only on the add cell when one is shown. Any pending Glide load is cleared
     * first so a late result cannot cover the add background.
     */
    private void setIconToImageView(int position, ViewHolder viewHolder, int resource) {

        // The add cell sits at count-2 when a reduce cell follows and at count-1 otherwise.
        // Example: both flags on and count 5 give position 3.
        if (operatorAdd && position == (operatorReduce ? getCount() - 2 : getCount() - 1)) {
            Glide.with(context.getApplicationContext()).clear(viewHolder.icon);
            viewHolder.icon.setBackground(context.getDrawable(resource));
            // Clears the foreground image so only the add background shows.
            viewHolder.icon.setImageResource(0);

        }
    }

    /**
     * Also records the item as tempImageUri. While in reduce mode a tap removes the item instead
     * of opening it.
     */
    public void setData(final int position, final View view, ViewHolder holder, final T data) {
        // Binds title and image. In reduce mode a tap reports onReduceClick; otherwise a tap opens
        // the item and a long press enables delete mode.
        ImageUri iconUri = data.getIcon();
        tempImageUri = data;
        holder.name.setText(data.getTitle());
        loadImage(iconUri, holder.icon);
        if (isReducing) {
            holder.reduce.setVisibility(View.VISIBLE);
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onReduceClick(position, data);
                    }
                }
            });
        } else {
            holder.reduce.setVisibility(View.GONE);
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Any tap on a data cell first leaves delete-button mode.
                    setShowDelBtn(false);
                    if (readOnly && isOnClickEvent) {
                        if (upLoadInstantlyListener != null) {
                            upLoadInstantlyListener.onClickEvent();
                        }
                    } else {
                        if (onGridItemClickListener != null) {
                            onGridItemClickListener.onItemClickAliYun(position, data);
                        }
                    }
                }
            });
            // A long press on a data cell turns on delete-button mode when the grid is editable.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Read-only grids pass false, so a long press there only clears delete mode.
                    // Returning true consumes the event, so no click follows.
                    setShowDelBtn(!readOnly);
                    return true;
                }
            });
        }
    }

    /**
     * Calls the base notification directly, so gridData is not rebuilt and only the cells redraw.
     */
    public void setShowDelBtn(boolean isShowDelBtn) {
        this.isShowDelBtn = isShowDelBtn;
        super.notifyDataSetChanged();
    }

    /**
     * The view's tag holds the file name being shown; a rebind with the same name returns early
     * and keeps the current image. The failure placeholder, or the damage image, is set first. A
     * null file name stops there, with the tag set to null.
     */
    private void loadImage(ImageUri image, ImageView imageView) {
        if (imageView.getTag() != null && imageView.getTag().equals(image.fileName)) {
            return;
        }
        Glide.with(imageView.getContext()).clear(imageView);
        imageView.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed));
        if (image.isDamage){
            imageView.setImageDrawable(context.getDrawable(R.drawable.image_damage));
        }
        imageView.setTag(image.fileName);
        if (image.fileName == null) {
            return;
        }
        WeakReference<ImageView> weakImageView = new WeakReference<>(imageView);
        // Size comes from the view's current width and height passed through dp2px; memory and
        // disk caching are both turned off.
        RequestOptions requestOptions = new RequestOptions()
                .override(DisplayUtil.dp2px(imageView.getWidth()), DisplayUtil.dp2px(imageView.getHeight()))
                .fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        // A file already in the local image directory is loaded directly, and ImageLoader is used
        // only otherwise.
        if (isFileExist(image.fileName)) {
            gradleImageByFile(image, requestOptions, imageView);
            return;
        }

        ImageLoader.INSTANCE.getImageBitmap(image, requestOptions, new CompletionCallback<Bitmap>() {
            @Override
            public void failHandler(Exception e) {
                // The view is held weakly, so a late callback after the view is gone does nothing.
                ImageView imageView = weakImageView.get();
                if (imageView == null) {
                    return;
                }
                // Clearing the tag makes the next bind of this file try again instead of returning
                // early.
                imageView.setTag(null);
                e.printStackTrace();
            }

            @Override
            public void successHandler(Bitmap result) {
                if (result == null) {
                    return;
                }
                ImageView imageView = weakImageView.get();
                if (imageView == null) {
                    return;
                }
                // the view may have been rebound to another image meanwhile
                if (imageView.getTag() != null && imageView.getTag().equals(image.fileName)) {
                    imageView.setImageBitmap(result);
                }
            }
        });
    }

    /**
     * 根据文件渲染图片
     */
    private void gradleImageByFile(ImageUri image, RequestOptions requestOptions, ImageView imageView) {
        // The preview watermark is drawn only when its composite mode is "attached". Both branches
        // fall back to the damage image on error.
        WaterMark waterMark = image.waterMark;
        File file = new File(PathConstant.IMAGEPATH, image.fileName);
        if (waterMark != null && "attached".equals(waterMark.waterMarkComposite)) {
            WaterMarkTransformation waterMarkTransformation = WaterMarkTransformation.buildPreview(waterMark);
            Context context = imageView.getContext();
            ((RequestBuilder) Glide.with(context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).apply(RequestOptions.bitmapTransform(waterMarkTransformation)).apply(requestOptions).error(Glide.with(context).load(ApplicationContext.context.getDrawable(R.drawable.image_damage))).into(imageView);
        } else {
            Context context = imageView.getContext();
            ((RequestBuilder) Glide.with(context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).apply(requestOptions).error(Glide.with(context).load(ApplicationContext.context.getDrawable(R.drawable.image_damage))).into(imageView);
        }
    }

    /**
     * 判断本地是否存在文件
     *
     * @param file 文件名
     */
    private boolean isFileExist(String file) {
        // Names are resolved against PathConstant.IMAGEPATH, the same directory gradleImageByFile
        // reads from.
        File dia = new File(PathConstant.IMAGEPATH, file);
        return dia.exists();

    }

    /**
     * Nulling the tag makes loadImage reload when this view later shows a data item. A tap leaves
     * reduce mode if it is on and reports onAddClick otherwise. The long-click listener is removed
     * so a recycled data cell's long press can't carry over.
     */
    private void setAddItem(final View view, ViewHolder holder) {
        holder.reduce.setVisibility(View.GONE);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setTag(null);
        holder.icon.setImageResource(0);

        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onAddClick(view);
                    }
                }
            }
        });
        view.setOnLongClickListener(null);
    }

    private void setReduceItem(final View view, ViewHolder holder) {
        // Shows ic_error if the reduce drawable fails to load.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.ic_error);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context.getApplicationContext()).load(reduceResource)
                .apply(requestOptions).into(holder.icon);

        holder.reduce.setVisibility(View.GONE);
        // Each tap flips reduce mode, and the full refresh rebinds every data cell with the
        // matching click behavior.
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Stored as a raw type; setData and the delete handlers pass items of type T to it.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    /**
     * The default onAddClick(View) forwards to the deprecated no-argument version, so
     * implementations that only override the older method still receive add taps.
     */
    public interface OnGridItemClickListener<T> {
        void onItemClick(int position, T data);

        void onItemLongClick(int position, T data);

        void onItemClickAliYun(int position, T data);

        default void onAddClick(View view) {
            onAddClick();
        }

        @Deprecated
        default void onAddClick() {
        }

        void onReduceClick(int position, T data);
    }

    /**
     * Stored as the inflated view's tag so a reused view skips the findViewById lookups.
     */
    protected class ViewHolder {
        public ImageView itemDelBtn;
        public ImageView icon, iconNull;
        public View reduce;
        public TextView name;
        public FlexboxLayout flexboxLayout;
        public CardView cardPhoto;
        public LoadingView loadingView;
    }

    /**
     * getIcon must not return null, because loadImage reads fields of the returned ImageUri.
     */
    public interface GridItem {
        ImageUri getIcon();

        String getTitle();
    }

}
