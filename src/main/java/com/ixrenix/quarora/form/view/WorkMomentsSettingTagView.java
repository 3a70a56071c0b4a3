/*
 * One setting tag row inflated from widget_work_moments_setting_item: a title and an icon showing
 * the add or the delete drawable by TagType. Icon clicks reach the listener only after
 * setListener, which also installs the click handler. No icon appears until setTagType is called,
 * since the default DELETE type is not applied at construction.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.smartsfa.R;

/**
 *新增分类的前图标 */
public class WorkMomentsSettingTagView extends LinearLayout {

    public enum TagType{
        ADD , DELETE;

        /**
         * Returns the position by scanning values(); for null nothing matches and the loop ends on
         * the last index, 1.
         */
        public static int indexOf(TagType type){
            TagType[] tagTypes = TagType.values();
            int i=-1;
            for(TagType tagType : tagTypes){
                i++;
                if(type==tagType) {
                    break;
                }
            }
            return i;
        }

        /**
         * Inverse of indexOf: 0 gives ADD, 1 gives DELETE, and any other index, negative included,
         * gives null.
         */
        public static TagType get(int index){
            int i=0;
            for(TagType tagType : TagType.values()){
                if(i++ == index){
                    return tagType ;
                }
            }
            return null;
        }
    }
    public interface WorkMomentsSettingTagViewListener{
        void onClickIcon( WorkMomentsSettingTagView self);
    }

    private TextView txtTitle ;

    private Drawable addIcon ;
    private Drawable deleteIcon ;

    private ImageView imgIcon ;
    /**
     * Default used by getCurrentIcon until setTagType replaces it.
     */
    private TagType tagType = TagType.DELETE ;

    private WorkMomentsSettingTagViewListener listener;

    public WorkMomentsSettingTagView(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_work_moments_setting_item , this,true);
        this.deleteIcon = context.getResources().getDrawable(R.drawable.work_moments_setting_delete);
        this.addIcon = context.getResources().getDrawable(R.drawable.work_moments_setting_add);
        this.txtTitle = findViewById(R.id.work_moments_setting_item_title);
        this.imgIcon = findViewById(R.id.work_moments_setting_item_icon);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setTagType(TagType tagType){
        this.tagType = tagType;
        this.imgIcon.setImageDrawable(getCurrentIcon());
    }

    public void setText(String text){
        this.txtTitle.setText(text);
    }

    public void setListener(WorkMomentsSettingTagViewListener listener){
        this.listener = listener;
        // Each call installs a new handler over the old one; with a null listener the handler
        // stays and editingAction does nothing.
        imgIcon.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                editingAction();
            }
        });
    }

    private void editingAction(){
        if(this.listener!=null){
            listener.onClickIcon(this);
        }
    }

    /**
     * Any type other than DELETE, null included, shows the add icon.
     */
    private Drawable getCurrentIcon(){
        return this.tagType==TagType.DELETE ?deleteIcon : addIcon;
    }
}
