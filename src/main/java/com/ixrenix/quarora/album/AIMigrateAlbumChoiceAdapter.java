/*
 * Feeds an album's photo list to a grid. Each cell is bound through a ViewHolder that loads the
 * image file with Glide and darkens selected photos. In multi-select mode the checkbox area
 * toggles a photo only when the listener's validate accepts it, and tapping the photo opens a
 * read-only single-image viewer. In single-select mode a tap marks the photo selected and reports
 * it. Selection lives on the photo items themselves, so recycled cells are redrawn from that
 * state.
 */
package com.ixrenix.quarora.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.bean.AIImageUriParams;
import com.ixrenix.quarora.display.AIMigrateImageViewPagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AIMigrateAlbumChoiceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so selection flags set here are visible to whoever passed the album in.
     */
    private AIMigrateAlbumIndexItem album;
    private boolean isMultipleChoice;
    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;

    public AIMigrateAlbumChoiceAdapter(Context c,AIMigrateAlbumIndexItem album, boolean isMultipleChoice)
    {
        context = c;
        this.album=album;
        this.isMultipleChoice=isMultipleChoice;
    }

    public int getCount() {
        return album.getBitList().size();
    }

    public AIMigrateAlbumPhotoItem getItem(int position) {
        return album.getBitList().get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a
        // photo.
        return position;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final AIMigrateAlbumPhotoItem photoItem = getItem(position);
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ai_migrate_album_choice, null);
            // One holder is created per inflated view and stored as its tag, and recycled views
            // reuse it.
            ViewHolder holder=new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Rebinds image, overlay and listeners on every call, because a recycled view may last
        // have shown another photo.
        holder.setValue(convertView,photoItem,position);
        return convertView;
    }

    class ViewHolder
    {
        ImageView photoView;
        CheckBox cbSelected;
        LinearLayout cbLayout;

        public void init(View convertView)
        {
            photoView=convertView.findViewById(R.id.item_albumselected_photo);
            cbSelected=convertView.findViewById(R.id.item_albumselected_cb);
            cbLayout =convertView.findViewById(R.id.item_albumselected_cblayout);
        }

        public void setValue(final View convertView ,final AIMigrateAlbumPhotoItem photoItem,final int position)
        {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The application context ties the load to the application's lifecycle rather than the
            // hosting screen's.
            Glide.with(context.getApplicationContext()).load(new File(photoItem.getPath())).into(photoView);
            // Resets the overlay from the stored flag so a recycled cell does not keep the
            // previous photo's tint.
            updateImageViewShadowLayer(photoView,photoItem.isSelect(),false);
            if(isMultipleChoice)
            {
                cbSelected.setVisibility(View.VISIBLE);
                cbLayout.setVisibility(View.VISIBLE);
                cbSelected.setChecked(photoItem.isSelect());
                // The box itself ignores taps, so the surrounding layout alone decides the new
                // state.
                cbSelected.setClickable(false);
                cbLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new state is the inverse of what the box currently shows.
                        boolean wouldBeSelected=!cbSelected.isChecked();
                        if(onCheckBoxSelectedListener!=null)
                        {
                            if(onCheckBoxSelectedListener.validate(wouldBeSelected))
                            {
                                // Runs before the item flag changes, so the listener still sees
                                // the old value on the photo item.
                                onCheckBoxSelectedListener.onSelected(position,wouldBeSelected);
                                cbSelected.setChecked(wouldBeSelected);
                                photoItem.setSelect(wouldBeSelected);
                                updateImageViewShadowLayer(photoView,wouldBeSelected, true);
                            }
                        }
                        else
                        {
                            // Without a listener the toggle has no limit and nothing is reported.
                            cbSelected.setChecked(wouldBeSelected);
                            photoItem.setSelect(wouldBeSelected);
                            updateImageViewShadowLayer(photoView,wouldBeSelected, false);
                        }

                    }
                });
                // Taps outside the checkbox area open a preview, while the area's own listener
                // handles taps on it.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<AIImageUri> imageUriList = new ArrayList<>();
                        AIImageUri imageUri = new AIImageUri();
                        imageUri.fileName = photoItem.getName();
                        imageUri.localPath = photoItem.getPath();
                        // The creation time is set to the current time, not the photo's own.
                        imageUri.createtime = System.currentTimeMillis() + "";
                        imageUriList.add(imageUri);
                        Intent i = new Intent();
                        i.setClass(context, AIMigrateImageViewPagerActivity.class);
                        // A one-item list opened at position 0 in read-only mode.
                        i.putExtra("defaultPosition", 0);
                        i.putExtra("ReadOnly", true);
                        i.putExtra("ImageUriParams", new AIImageUriParams(imageUriList));
                        context.startActivity(i);
                    }
                });
            }
            else
            {
                cbSelected.setVisibility(View.GONE);
                cbLayout.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing in this mode clears the flag. The listener is told without any
                        // validate call.
                        photoItem.setSelect(true);
                        if(onCheckBoxSelectedListener!=null)
                        {
                            onCheckBoxSelectedListener.onSelected(position,true);
                        }
                    }
                });
            }
        }
    }

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    /**
     * In multi-select mode validate receives the state about to be applied, and onSelected follows
     * only if it returns true.
     */
    public interface OnCheckBoxSelectedListener
    {
        boolean validate(boolean wouldBeSelected);

        void onSelected(int position,boolean wouldBeSelected);
    }

    // Darkens selected photos with a translucent overlay.
    private void updateImageViewShadowLayer(ImageView imageView,boolean isSelected,boolean recycleBitmap)
    {
        // #66000000 is black at alpha 0x66 (102 of 255, about 40%). Color 0 is fully transparent,
        // which leaves the image untinted.
        if(isSelected)
        {
            if(recycleBitmap)
            {
                imageView.setColorFilter(0);
            }
            imageView.setColorFilter(Color.parseColor("#66000000"));
        }
        else
        {
            imageView.setColorFilter(0);
        }
    }
}
