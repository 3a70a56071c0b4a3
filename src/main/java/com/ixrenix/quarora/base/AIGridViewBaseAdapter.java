/*
 * Adapts a list of photo groups to a grid of cells, each group being a list of AIPhotoValue whose
 * first element supplies the cell's image and title. init() copies the caller's groups into
 * gridData and, when enabled, appends an "add" placeholder and then a "reduce" placeholder, and
 * notifyDataSetChanged re-runs it so the grid always mirrors the current data. getView tells
 * placeholders from real groups by position alone, then binds each cell and its click handlers,
 * which forward to an OnGridItemClickListener. A shared isReducing flag, flipped by the
 * placeholder cells, switches real cells between opening and deleting.
 */
package com.ixrenix.quarora.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.view.PathConstant;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.quarora.bean.AIPhotoValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 九宫格
 * 人工智能拼拍、相册 adapter
 */
public class AIGridViewBaseAdapter<T extends List<AIPhotoValue>> extends BaseAdapter {
    private OnGridItemClickListener onGridItemClickListener;
    int viewResource = R.layout.item_ai_splice_photo_view;
    int addResource = R.drawable.img_grid_add;
    int reduceResource = R.drawable.img_grid_min;

    private String token;
    private String tenantCode;

    /**
     * Rebuilt from data on every init(), so it must never be edited directly; any change here is
     * lost on the next notify.
     */
    private List<T> gridData = new ArrayList<>();   // all data = data + add item + reduce(delete) item
    /**
     * Holds the caller's list itself rather than a copy, so adding or removing groups in it shows
     * up after the next notifyDataSetChanged.
     */
    List<T> data;   // item data
    boolean operatorReduce;
    boolean operatorAdd;

    /**
     * Flipped by tapping the reduce cell, and cleared by tapping the add cell while set; while
     * true, tapping a photo cell reports onReduceClick instead of opening it.
     */
    boolean isReducing = false; //是否处于删除模式
    Context context;
    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();
    private Map<ImageView, String> imgMap = new HashMap<>();

    GridItem itemAdd = new GridItem() {
        @Override
        public ImageUri getIcon() {
            return new ImageUri();
        }

        @Override
        public String getTitle() {
            return "";
        }
    };

    GridItem itemReduce = new GridItem() {
        @Override
        public ImageUri getIcon() {
            return new ImageUri();
        }

        @Override
        public String getTitle() {
            return "";
        }
    };

    public void setAddEnable(boolean operatorAdd) {
        this.operatorAdd = operatorAdd;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds gridData at once but does not call notifyDataSetChanged, so the grid only redraws
     * when a notify follows.
     */
    public void setReduceEnable(boolean operatorReduce) {
        this.operatorReduce = operatorReduce;
        init();
    }

    public void init() {
        gridData.clear();
        gridData.addAll(data);
        // Each placeholder is a one-element list holding a blank AIPhotoValue, cast unchecked to
        // T; its content is never read, because getView recognises it by position.
        if (operatorAdd) {
            List addList = new ArrayList();
            addList.add(new AIPhotoValue());
            gridData.add((T)addList);
        }
        // Reduce is appended after add, which is the order getView relies on: the reduce cell is
        // last and the add cell second to last.
        if (operatorReduce) {
            List reduceList = new ArrayList<>();
            reduceList.add(new AIPhotoValue());
            gridData.add((T)reduceList);
        }
    }

    public AIGridViewBaseAdapter(Context context, List<T> data) {
        this(context, data, false, false);
    }

    public AIGridViewBaseAdapter(Context context, List<T> data, boolean operatorAdd, boolean operatorReduce) {
        this.data = data;
        this.context = context;
        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;
        init();
        // Runs after init(), so it only sets the layout for cells inflated later; a different
        // layout passed to setViewResource likewise affects only new cells.
        setViewResource(viewResource);
    }

    public void setViewResource(int resource) {
        this.viewResource = resource;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before the base notify keeps getCount and getItem in step with any change to
        // data or to the operator flags.
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridData.size();
    }

    @Override
    public T getItem(int position) {
        return gridData.get(position);
    }

    /**
     * 将gridData的数据，一个一个添加到 view中
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResource, null);
            viewHolder = new ViewHolder();
            initItemView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        T data = getItem(position);

        // Every call binds the cell for its position, so recycled views never keep the content of
        // another item.
        {
            // With both placeholders on and three groups, getCount is 5: position 4 is the reduce
            // cell, position 3 the add cell, and positions 0 to 2 are groups.
            if (operatorAdd && operatorReduce) {
                if (position == getCount() - 1) {
                    setReduceItem(convertView, viewHolder);
                } else if (position == getCount() - 2) {
                    setAddItem(convertView, viewHolder);
                } else {
                    setData(position, convertView, viewHolder, data);
                }
            } else if (operatorAdd) {
                if (position == getCount() - 1) {
                    setAddItem(convertView, viewHolder);
                } else {
                    setData(position, convertView, viewHolder, data);
                }
            } else if (operatorReduce) {
                if (position == getCount() - 1) {
                    setReduceItem(convertView, viewHolder);
                } else {
                    setData(position, convertView, viewHolder, data);
                }
            } else {
                setData(position, convertView, viewHolder, data);
            }
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes whenever an earlier group is inserted or
        // removed.
        return position;
    }


    /**
     * Must run once per inflated cell before its ViewHolder is stored as the view's tag; every
     * later bind reads these references back from the tag.
     */
    public void initItemView(ViewHolder viewHolder, View convertView) {
        viewHolder.icon = convertView.findViewById(R.id.item_grid_icon);
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.icon.setBackgroundResource(R.drawable.selector_rect_stroke_white);
        viewHolder.name = convertView.findViewById(R.id.item_grid_name);
        viewHolder.reduce = convertView.findViewById(R.id.item_grid_reduce);
        viewHolder.tvTip = convertView.findViewById(R.id.tv_tip);
        viewHolder.tvCount = convertView.findViewById(R.id.item_grid_count);
    }

    public void setData(final int position, final View convertView, ViewHolder viewHolder, final T data) {
        // An empty group leaves the cell untouched, so a recycled cell keeps whatever it last
        // showed.
        if (data.isEmpty()) {
            //数据为空，直接返回
            return;
        }
        ImageUri imageUri = data.get(0).getIcon();
        viewHolder.name.setText(data.get(0).getTitle());

        if (data instanceof List) {
            viewHolder.tvCount.setVisibility(View.VISIBLE);
            // 相册标识符是0   AI拼拍 为1
            viewHolder.tvCount.setText(data.get(0).cameraType == 0 ? String.valueOf(data.size()) : "拼");
            // AI 识别 loading 效果
            boolean flag = true;
            // A single blank detectResult stops the scan, so the completion tip only appears once
            // every photo in the group has a result.
            for (AIPhotoValue aiPhotoValue : data) {
                String detectResult = aiPhotoValue.detectResult;
                if (TextUtils.isEmpty(detectResult)) {
                    flag = false;
                    break;
                }
            }
            // 全部识别完成
            if (flag) {
                // Equal current and maximum make refreshProgress show the bare tip, so the cell
                // reads "识别完成" with no counter.
                refreshProgress(convertView, 1, 1, "识别完成");
            }
        }

        loadImage(imageUri, viewHolder.icon);

        // The click listener is replaced on every bind, so a recycled cell always reports the
        // position and group it now shows.
        if(isReducing){
            viewHolder.reduce.setVisibility(View.VISIBLE);
            //添加删除事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onGridItemClickListener!=null) {
                        onGridItemClickListener.onReduceClick(position, data);
                    }
                }
            });
        } else {
            viewHolder.reduce.setVisibility(View.GONE);

            //添加点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onGridItemClickListener!=null) {
                        // The adapter fills the last three slots with the token and tenant code
                        // from setUserInfo and the camera path constant; both are null until
                        // setUserInfo has been called.
                        onGridItemClickListener.onItemClickAliYun(position, data,token,tenantCode, PathConstant.CAMERAPATH);
                    }
                }
            });

            //添加长按事件
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onGridItemClickListener!=null) {
                        onGridItemClickListener.onItemLongClick(position, data);
                    }
                    return true;
                }
            });
        }
    }

    //刷新图片
    public void refreshImage(View convertView, ImageUri imageUri){
        ViewHolder viewHolder;
        // With no view given, it inflates a fresh cell of its own and loads into that, not into
        // any cell on screen.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResource, null);
            viewHolder = new ViewHolder();
            initItemView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageView icon = viewHolder.icon;
        //异步加载图片
      RequestOptions requestOptions = new RequestOptions()
           .error(R.drawable.ic_error)
           .skipMemoryCache(true)
           .diskCacheStrategy(DiskCacheStrategy.NONE);
       ImageLoader.INSTANCE.setImageIntoView(
           imageUri,
           icon,
           requestOptions,
           context.getDrawable(R.drawable.form_image_pictures_failed)
       );
    }

    /**
     * Finds the cell's tip view through the same tag lookup as getView, so the view passed in must
     * be a cell this adapter inflated.
     */
    public void refreshProgress(View convertView, long curProgress, long maxProgress, String tip){
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResource, null);
            viewHolder = new ViewHolder();
            initItemView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            TextView tvTip = viewHolder.tvTip;
            // A maximum of zero or less leaves the tip's visibility as it was and only replaces
            // its text.
            if (maxProgress > 0 ) {
                tvTip.setVisibility(View.VISIBLE);
            }
            String str;
            if (curProgress != maxProgress) {
                // For tip "上传", current 2 and maximum 5 the text becomes "上传2/5"; once both match,
                // only the tip is shown.
                str = curProgress + "/" + maxProgress;
                str = tip + str;
            } else {
                str = tip;
            }

            tvTip.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步加载图片，压缩到100防止内存溢出
     *
     * @param ImageUri
     * @param imageView
     */
    private void loadImage(ImageUri ImageUri, final ImageView imageView) {
        // 判断是否有 网络 resource 路径
        // AI 拼拍 & 相册
        if (ImageUri instanceof AIPhotoValue && ((AIPhotoValue) ImageUri).cameraType == 1 ) {
            // Only an AI splice photo with a non-empty httpUrl is loaded from the network; every
            // other case falls through to the local bitmap path below.
            if (!TextUtils.isEmpty(ImageUri.httpUrl)) {
                // Clearing the tag makes any local load still pending for this recycled view fail
                // its tag check, so it cannot overwrite the network image.
                imageView.setTag(null);
                Glide.with(context).load(ImageUri.httpUrl).into(imageView);
                return;
            }
        }

        imageView.setImageDrawable(context.getDrawable(com.ixrenix.apaas.widget.R.drawable.form_image_pictures_failed));
        // The file name is stored as the view's tag so the callback can tell whether the view has
        // since been rebound to another photo.
        imageView.setTag(ImageUri.fileName);
        // The callback holds the view only weakly, so a pending load does not keep a discarded
        // cell in memory.
        WeakReference weakImageView = new WeakReference(imageView);

            RequestOptions requestOptions = new RequestOptions()
           .override(100)
           .fitCenter();
        ImageLoader.INSTANCE.getImageBitmap(
           ImageUri,
           requestOptions,
           new CompletionCallback<Bitmap>() {
            @Override
            public void failHandler(Exception e) {
                ImageView weakImg = (ImageView) weakImageView.get();
                if (weakImg == null) {
                    return;
                }
                weakImg.setTag(null);
                e.printStackTrace();
            }

            @Override
            public void successHandler(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }

                ImageView weakImg = (ImageView) weakImageView.get();
                if (weakImg == null) {
                    return;
                }

                // A missing or different tag means the view was rebound or switched to a network
                // load while this bitmap was decoding, so the stale result is dropped.
                if (weakImg.getTag() == null || !weakImg.getTag().equals(ImageUri.fileName)) {
                    return;
                }

                weakImg.setImageBitmap(bitmap);
            }
        });

    }

    //设置阿里云上传权限
    public void setUserInfo(String accessToken, String code){
        this.token=accessToken;
        this.tenantCode=code;
    }

    /**
     * Created once per inflated cell and kept in its tag, so getView, refreshImage and
     * refreshProgress reach the cell's widgets without searching again.
     */
    protected class ViewHolder {
        public ImageView icon;
        public TextView name;
        public View reduce;
        // 上传 loading
        public TextView tvTip;
        // 图片数量/拼
        public TextView tvCount;
    }

    /**
     * 判断上下文是否可用
     *
     * @param context
     * @return
     */
    private boolean assertContext(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Hides the delete badge and both overlays so a recycled photo cell shows none of its old
     * state.
     */
    private void setAddItem(View convertView, ViewHolder viewHolder) {
        viewHolder.reduce.setVisibility(View.GONE);
        viewHolder.tvTip.setVisibility(View.INVISIBLE);
        viewHolder.tvCount.setVisibility(View.INVISIBLE);
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions requestOptions = new RequestOptions()
            .error(R.drawable.ic_error);
        Glide.with(context.getApplicationContext()).load(addResource).apply(requestOptions).into(viewHolder.icon);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While in delete mode, tapping the add cell only leaves delete mode; the
                // listener's onAddClick fires only on a tap outside it.
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                    return;
                }

                if (onGridItemClickListener != null) {
                    onGridItemClickListener.onAddClick();
                }
            }
        });

        //移除长按事件
        convertView.setOnLongClickListener(null);
    }

    private void setReduceItem(View convertView, ViewHolder viewHolder) {
        RequestOptions requestOptions = new RequestOptions()
            .error(R.drawable.ic_error);
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(context.getApplicationContext()).load(reduceResource).apply(requestOptions).into(viewHolder.icon);
        viewHolder.reduce.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles delete mode, and the notify rebinds every cell so photo cells
                // swap their click handlers and badge visibility.
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });

        //移除长按事件
        convertView.setOnLongClickListener(null);
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    public boolean isOperatorAdd() {
        return operatorAdd;
    }

    /**
     * The adapter uses this raw, so T here is not tied to the adapter's T; the adapter passes each
     * group as data and never calls onItemClick.
     */
    public interface OnGridItemClickListener<T> {
        void onItemClick(int position, T data);

        void onAddClick();

        void onReduceClick(int position, T data);

        void onItemLongClick(int position, T data);

        void onItemClickAliYun(final int position,final T data, String oss_accessKeyId, String oss_accessKeySecret, String oss_bucketName);
    }

    public interface GridItem {
        //获取对象name
        String getTitle();

        //获取对象icon
        ImageUri getIcon();
    }

    /**
     * Returns the same list the grid renders from, so edits to it take effect after the next
     * notifyDataSetChanged.
     */
    public List<T> getData() {
        return data;
    }
}
