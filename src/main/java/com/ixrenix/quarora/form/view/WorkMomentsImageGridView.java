/*
 * Lays out up to four image cells in one row, fed by a WorkMomentsImageGridViewAdapter. setAdapter
 * rebuilds the children from a pool of reused item views, shows a placeholder, asks the adapter to
 * load each image and puts a "+N" overlay on the last cell when more images exist than fit.
 * onMeasure sizes the cells so three and a half fit the content width, and onLayout places them
 * side by side and wires clicks to the listener with each cell's index.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.vm.R;

import java.util.ArrayList;
import java.util.List;

public class WorkMomentsImageGridView extends ViewGroup {
    private Context context;
    private WorkMomentsImageGridViewAdapter adapter ;

    /**
     * Pool reused across setAdapter calls; index i holds the view for cell i, so a cached view is
     * rebound rather than recreated.
     */
    private List<WorkMomentsImageGridItemView> imageCache = new ArrayList<>();
    private int itemMargin;
    private OnImageClickListener clickListener ;

    /**
     * Also the divisor base in the cell-size formula in onMeasure.
     */
    private int columnCount = 4; // 最大展示个数
    private int itemWidth ;

    private int itemHeight;

    public WorkMomentsImageGridView(Context context) {
        super(context);
        this.itemMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5 , context.getResources().getDisplayMetrics());
        this.context = context ;
    }

    public WorkMomentsImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.itemMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5 , context.getResources().getDisplayMetrics());
        this.context = context ;
    }

    public void setImageClickListener(OnImageClickListener listener){
        this.clickListener = listener;
    }

    public void setAdapter(WorkMomentsImageGridViewAdapter adapter){
        this.adapter = adapter;
        removeAllViews();
        if(this.adapter!=null && this.adapter.getTotalCount()>0){
            int totalNum = this.adapter.getTotalCount();
            // With 7 images displayNum is 4 and remainNum 3, so the fourth cell shows +3; with 3
            // images remainNum is -1 and no overlay appears.
            int displayNum = totalNum <= columnCount ? totalNum : columnCount;
            int remainNum = totalNum - columnCount;

            for(int i=0 ; i<displayNum ; i++){
                WorkMomentsImageGridItemView itemView = getItemView(i);
                //default
                itemView.imageView.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed));
                // Adds the child without requesting a layout for each cell; the loop ends with one
                // invalidate.
                this.addViewInLayout(itemView , i ,itemView.getLayoutParams() , true);

                this.adapter.fetchImage(i ,itemView.imageView);

                // Passing 0 hides the overlay on every cell but the last one when there is a
                // remainder.
                itemView.setNumberText(( remainNum> 0 && i==(displayNum-1))?remainNum:0);
            }
            this.invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        // Cell i starts at paddingLeft + i × (itemWidth + itemMargin), and every cell is laid out
        // at the full square size.
        for(int i=0 ; i<childCount && i<this.columnCount ; i++){
            final WorkMomentsImageGridItemView view = (WorkMomentsImageGridItemView)getChildAt(i);

            int left = this.getPaddingLeft()+(itemWidth+itemMargin)*i;
            int top = this.getPaddingTop();
            view.layout(left , top , left+itemWidth,top+itemHeight);

            final int position = i ;
            // The listener is set again on each layout pass, capturing the cell's index; a null
            // clickListener is ignored at click time.
            view.setOnClickListener(v -> {
                if(clickListener !=null ){
                    clickListener.onImageClick(position , view);
                }
            });
        }
    }

    // premise : childCount>0
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        if(childCount>0 && columnCount>0){
            // An EXACTLY spec gives its size; an AT_MOST spec gives the smaller of its size and
            // padding plus minimum width, so cells get room only when the width is exact.
            int width = resolveSizeAndState(getPaddingLeft()+getPaddingRight()+getSuggestedMinimumWidth() , widthMeasureSpec , 1);

            int contentWidth = width-getPaddingLeft()-getPaddingRight();
            // Dividing by columnCount - 0.5 fits three full cells and half of the fourth: 700 px
            // of content with a 10 px margin gives (700 - 30) / 3.5 = 191 px cells, and the fourth
            // starts at 603, leaving about 97 px inside.
            int itemSizeTmp = (int)( (contentWidth - itemMargin*(columnCount-1)
                    )/(columnCount-0.5));
            this.itemHeight = this.itemWidth = itemSizeTmp ;

            // Height is one square cell plus vertical padding.
            int height = itemWidth+getPaddingTop()+getPaddingBottom();

            setMeasuredDimension(width , height);

            int leftSpec = MeasureSpec.makeMeasureSpec(itemSizeTmp , MeasureSpec.EXACTLY);
            int topSpec = MeasureSpec.makeMeasureSpec(height , MeasureSpec.EXACTLY);
            for( int i=0 ; i<childCount; i++){
                View child = this.getChildAt(i);

                // The fourth child is measured at half a cell wide, matching the half that fits.
                if(i==3) { leftSpec = MeasureSpec.makeMeasureSpec( (itemWidth/2 ) , MeasureSpec.EXACTLY); }

                child.measure(leftSpec , topSpec);
            }

        }else {
            // Without children the default ViewGroup measuring is used.
            super.onMeasure(widthMeasureSpec , heightMeasureSpec);
        }
    }

    private WorkMomentsImageGridItemView getItemView(int i) {
        if(i>=this.imageCache.size()){
            WorkMomentsImageGridItemView view = new WorkMomentsImageGridItemView(context);
             this.imageCache.add(view);
             return view;
        }
        return this.imageCache.get(i);
    }

    public class WorkMomentsImageGridItemView extends LinearLayout{
        public ImageView imageView ;
        public TextView txtTipView ;
        public View coverView;

        public WorkMomentsImageGridItemView(Context context){
            super(context);
            final LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(com.ixrenix.smartsfa.R.layout.widget_work_moments_list_item_image_grid , this,true);
            this.imageView = findViewById(com.ixrenix.smartsfa.R.id.work_moments_list_item_image);
            this.txtTipView = findViewById(com.ixrenix.smartsfa.R.id.work_moments_list_item_tip_text);
            this.coverView = findViewById(com.ixrenix.smartsfa.R.id.work_moments_list_item_cover_view);
            //note: 要求图片填充矩形且截断，因此要使用CENTER_CROP
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        /**
         * A positive num shows both the +num label and the dark cover; zero or negative hides
         * both, though the label text is still set.
         */
        public void setNumberText(int num){
            this.txtTipView.setVisibility( num> 0?View.VISIBLE : View.GONE);
            this.coverView.setVisibility( num> 0?View.VISIBLE : View.GONE);
            this.txtTipView.setText("+"+num);
        }

    }

    public interface OnImageClickListener{
        void onImageClick(int index, View view);
    }

    /**
     * getTotalCount may exceed four; fetchImage is called only for the shown indexes, 0 to 3.
     */
    public interface WorkMomentsImageGridViewAdapter{
        int getTotalCount();
        void fetchImage(int index , ImageView imageView );
    }
}
