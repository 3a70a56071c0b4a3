/*
 * Feeds an Android grid with GridItem entries, optionally followed by an "add" tile and a "reduce"
 * tile. init() rebuilds the shown list from the caller's list plus these tiles, and the overridden
 * notifyDataSetChanged runs init first, so changes to the caller's list appear on refresh. getView
 * reuses row views through ViewHolder, picks the tile kind by its distance from the end of the
 * list, and binds data cells according to the shared isReducing flag. Tapping the reduce tile
 * toggles delete mode, and tapping the add tile while in that mode leaves it. Images load
 * asynchronously, and the ImageView tag holds the file name so late results for a reused view are
 * dropped.
 */
package com.ixrenix.quarora.aiphoto.base;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.CompletionCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridViewBaseAdapter<T extends GridViewBaseAdapter.GridItem> extends BaseAdapter {

    int viewResource = R.layout.ai_item_formview_gridview;
    int addResource = R.drawable.img_grid_add;
    int reduceResource = R.drawable.img_grid_min;
    /**
     * The list actually shown: getCount and getItem read this, never the caller's list directly.
     */
    private List<T> gridData = new ArrayList<>();
    /**
     * Held by reference, not copied, so edits the caller makes to this list reach the grid on the
     * next init().
     */
    List<T> data;
    /**
     * Delete mode, flipped by the reduce tile; when true every data cell shows its delete marker
     * and reports taps as onReduceClick.
     */
    boolean isReducing = false;
    boolean operatorReduce;
    boolean operatorAdd;
    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();
    Context context;
    /**
     * Placeholder entry for the add tile; init() casts it to T without a check, and getView never
     * passes it to setData, so its empty title and icon are not displayed.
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
    private OnGridItemClickListener onGridItemClickListener;

    public GridViewBaseAdapter(Context context, List<T> data) {
        this(context, data, false, false);
    }

    public GridViewBaseAdapter(Context context, List<T> data, boolean operatorAdd, boolean operatorReduce) {
        this.data = data;
        this.context = context;
        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;
        // init() runs before any view is built, so getCount is correct from the first layout pass.
        init();
        setViewResource(viewResource);
    }

    public void setAddEnable(boolean operatorAdd) {
        this.operatorAdd = operatorAdd;
        this.notifyDataSetChanged();
    }

    /**
     * Unlike setAddEnable, this only rebuilds the list and does not ask the grid to redraw; the
     * change shows after the next notifyDataSetChanged.
     */
    public void setReduceEnable(boolean operatorReduce) {
        this.operatorReduce = operatorReduce;
        init();
    }

    /**
     * The add tile is appended before the reduce tile, so with both enabled add is second to last
     * and reduce is last; getView's position checks rely on this order.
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
    }

    public void setViewResource(int viewResource) {
        this.viewResource = viewResource;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before notifying keeps gridData in step with the caller's list on every
        // refresh.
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

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View rowView, ViewGroup viewGroup) {
        ViewHolder holder;
        View view = rowView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final T data = getItem(position);

        // Binding happens only when the parent currently holds exactly `position` children, e.g.
        // position 3 with 3 children is bound; position 0 with 5 children returns the view as it
        // is.
        if (viewGroup.getChildCount() != position) {
            return view;
        }


        // Tiles are chosen from the end of the list: with both tiles and a count of 5, position 4
        // is reduce, 3 is add, and 0–2 are data.
        if (this.operatorAdd && this.operatorReduce) {
            //有新增和删除
            if (position == (getCount() - 1)) {
                //删除按钮设置
                setReduceItem(view, holder);
            } else if (position == (getCount() - 2)) {
                //新增按钮设置
                setAddItem(view, holder);
            } else {
                setData(position, view, holder, data);
            }
        } else if (this.operatorAdd) {
            if (position == (getCount() - 1)) {
                //新增按钮设置
                setAddItem(view, holder);
            } else {
                setData(position, view, holder, data);
            }
        } else if (this.operatorReduce) {
            if (position == (getCount() - 1)) {
                //删除按钮设置
                setReduceItem(view, holder);
            } else {
                setData(position, view, holder, data);
            }
        } else {
            //只显示数据
            setData(position, view, holder, data);
        }
        return view;
    }

    /**
     * The inflated layout must contain the three ids looked up here, or later binds fail on a null
     * view.
     */
    public void initItemView(ViewHolder holder, View view) {
        holder.icon = (ImageView) view.findViewById(R.id.item_grid_icon);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setBackgroundResource(R.drawable.selector_rect_stroke_white);
        holder.name = (TextView) view.findViewById(R.id.item_grid_name);
        holder.reduce = view.findViewById(R.id.item_grid_reduce);
    }

    /**
     * Each bind replaces the cell's listeners; position and data are captured at bind time, so a
     * recycled cell always reports the item it currently shows.
     */
    public void setData(final int position, View view, ViewHolder holder, final T data) {
        ImageUri uri = data.getIcon();
        holder.name.setText(data.getTitle());
        loadImage(uri, holder.icon);
        if (isReducing) {
            //删除模式
            holder.reduce.setVisibility(View.VISIBLE);
            // In delete mode a tap on the whole cell means delete, so the long-press handler is
            // removed.
            view.setOnLongClickListener(null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onReduceClick(position, data);
                    }
                }
            });
        } else {
            holder.reduce.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onItemClickAliYun(position, data);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onItemLongClick(position, data);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    /**
     * Reloads an icon while skipping both memory and disk caches and without the file-name tag
     * check that loadImage uses.
     */
    public void refreshImage(View rowView, ImageUri uri) {
        ViewHolder holder;
        View view = rowView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RequestOptions options = new RequestOptions().error(R.drawable.ic_error).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.INSTANCE.setImageIntoView(uri, holder.icon, options,context.getDrawable(com.ixrenix.apaas.widget.R.drawable.form_image_pictures_failed));
    }

    private void loadImage(final ImageUri imageUri, ImageView icon) {
        // The tag holds the file name already bound, so rebinding the same item does not start
        // another load.
        if (icon.getTag() != null && icon.getTag().equals(imageUri.fileName)) {
            return;
        }
        // The placeholder and new tag are set before the async call, so a reused view stops
        // showing the previous item's picture.
        icon.setImageDrawable(context.getDrawable(com.ixrenix.apaas.widget.R.drawable.form_image_pictures_failed));
        icon.setTag(imageUri.fileName);
        // The weak reference keeps a pending load from holding the view alive after its row is
        // gone.
        final WeakReference weakImageView = new WeakReference(icon);
        // Decodes at 100 pixels with fitCenter and no caching, so each bind that passes the tag
        // check fetches the image again.
        RequestOptions options = new RequestOptions().override(100).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.INSTANCE.getImageBitmap(imageUri, options, new CompletionCallback<Bitmap>() {
            @Override
            public void failHandler(Exception exception) {
                ImageView imageView = (ImageView) weakImageView.get();
                if (imageView == null) {
                    return;
                }
                // Clearing the tag lets the next bind of the same item retry the load instead of
                // being skipped.
                imageView.setTag(null);
                exception.printStackTrace();
            }

            @Override
            public void successHandler(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                ImageView imageView = (ImageView) weakImageView.get();
                if (imageView == null) {
                    return;
                }
                // The view may have been reused for another item while loading; the bitmap is
                // applied only if the tag still matches this file name.
                if (imageView.getTag() != null && imageView.getTag().equals(imageUri.fileName)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void setAddItem(View view, ViewHolder holder) {
        holder.name.setText("");
        holder.reduce.setVisibility(View.GONE);
        //设置图标
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions options = new RequestOptions().error(R.drawable.ic_error);
        Glide.with(context.getApplicationContext()).load(addResource).apply(options).into(holder.icon);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // While in delete mode the add tile acts as a "done" button: it leaves delete mode
                // and redraws instead of reporting onAddClick.
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onAddClick();
                    }
                }
            }
        });
        view.setOnLongClickListener(null);
    }

    private void setReduceItem(final View view, ViewHolder holder) {
        holder.name.setText("");
        view.setOnLongClickListener(null);
        RequestOptions options = new RequestOptions().error(R.drawable.ic_error);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context.getApplicationContext()).load(reduceResource).apply(options).into(holder.icon);
        holder.reduce.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Flipping the flag and refreshing rebinds every data cell, which shows or hides
                // the delete markers and swaps the click behavior.
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    /**
     * Stored as the row view's tag so getView and refreshImage can reach the child views without
     * searching again.
     */
    protected class ViewHolder {
        public ImageView icon;
        public TextView name;
        public View reduce;
    }

    public interface GridItem {
        ImageUri getIcon();

        String getTitle();
    }

    /**
     * Callbacks from tile and cell taps; a null listener makes data-cell taps and the add tile do
     * nothing, but mode toggling still works.
     */
    public interface OnGridItemClickListener<T> {

        void onAddClick();

        void onReduceClick(int position,T data);

        void onItemLongClick(int position,T data);

        void onItemClickAliYun(int position,T data);
    }

}
