/*
 * Decorates a grid RecyclerView whose items are AppGridModel entries, spanCount per row, grouped
 * by group id. getItemOffsets reserves vertical space: a band above the first row, a larger band
 * above each row that starts a new group, and a band under the last row. onDraw paints into those
 * bands the group name, a filled strip and the top and bottom style drawables. Both passes index
 * gridmodels with adapter positions and compare a row's first item with the item spanCount
 * positions earlier, so gridmodels has to follow the adapter's order and size.
 */
package com.ixrenix.apaas.engine.newapproval.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.utils.DisplayUtil;

import java.util.List;

public class RecyclerViewGridDivider extends RecyclerView.ItemDecoration {
    /**
     * Theme attribute read once in the constructor to get the platform list-divider drawable.
     */
    private static final int[] ATTRS = new int[] {android.R.attr.listDivider};
    //对应RecyclerView的方向
    private int mOrientation;
    private Drawable mDivider;
    private Paint mPaint;
    private Paint cornerPaint;
    private TextPaint txtPaint;
    /**
     * These pixel defaults apply only with the two-argument constructor. The grouped constructor
     * replaces the sizes with dp-based values.
     */
    private int firstLineHeight = 1;
    private int mDividerHeight = 1;
    private int mdHeight = 1;
    private int styleHeight = 1;
    private int spanCount = 4;
    private Drawable bottomDivider;
    private Drawable topDivider;
    private List<AppGridModel> gridmodels;
    private int titleMargin =10;


    /**
     * Accepts only the two LinearLayoutManager orientation constants and throws
     * IllegalArgumentException for anything else.
     */
    public RecyclerViewGridDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;

        // The TypedArray is recycled after index 0 is read. mDivider is null if the theme defines
        // no list divider.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();

    }

    /**
     * Chains to the two-argument constructor with HORIZONTAL, then sets the sizes: a 30dp
     * first-row band, a 50dp group band (mDividerHeight), a 30dp drawn group strip (mdHeight), a
     * 10dp style band and a 5dp title inset. The fill paint uses #f5f6fa.
     */
    public RecyclerViewGridDivider(Context context, int spanCount,  List<AppGridModel> gridmodels) {
        this(context, LinearLayoutManager.HORIZONTAL);
        this.gridmodels = gridmodels;
        firstLineHeight = DisplayUtil.dp2px(30);
        mDividerHeight = DisplayUtil.dp2px(50);
        mdHeight = DisplayUtil.dp2px(30);
        //分组之间分隔线的高度（分组中是内部）
        styleHeight = DisplayUtil.dp2px(10);
        titleMargin = DisplayUtil.dp2px(5);
        //设置每行显示多少列
        this.spanCount = spanCount;
        initTextPaint(context);
        int bgEEEEEEColor=Color.parseColor("#f5f6fa");
        initDividerPaint(context,bgEEEEEEColor);
        int bg2280edColor=Color.parseColor("#3FB838");
        initCornerPaint(context,bg2280edColor);
        bottomDivider = ContextCompat.getDrawable(context, R.drawable.grid_bottom_style);
        topDivider = ContextCompat.getDrawable(context, R.drawable.grid_top_style);
    }
    private void initTextPaint(Context context) {
        int textSize = DisplayUtil.sp2px(15);
        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setColor(Color.BLACK);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setTextSize(textSize);
    }
    private void initDividerPaint(Context context,int color) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }
    private void initCornerPaint(Context context,int color) {
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(color);
        cornerPaint.setStyle(Paint.Style.FILL);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int left=0, right=0, top=0, bottom=0;
        int positionOfCurrentItem = parent.getChildAdapterPosition(view);
        // Rounds the position down to the start of its row. For example, with spanCount 4,
        // position 6 gives 6 - 2 = 4.
        int firstItemOfCurrentRow = positionOfCurrentItem - positionOfCurrentItem % spanCount;
        if (firstItemOfCurrentRow == 0) {
            top = firstLineHeight;
        } else {
            //当前位置在一行的开始
            if (firstItemOfCurrentRow % spanCount == 0) {
                int headerHeight = 0;
                // Each row after the first compares its first item with the first item one row up.
                // A different group id adds mDividerHeight above the row, and the same id adds
                // nothing; TextUtils.equals treats two nulls as equal. With spanCount 4, the row
                // starting at 8 compares item 8 with item 4.
                if (firstItemOfCurrentRow - spanCount >= 0) {
                    //判断当前分组的id和上一组的id是否相等
                    // 如果相等说明在同一组中不需要添加边距，
                    if(TextUtils.equals(gridmodels.get(firstItemOfCurrentRow).getGroupId(), gridmodels.get(firstItemOfCurrentRow-spanCount).getGroupId())) {
                        headerHeight = 0;
                    }else {
                        //否则有边距：顶部组的高度
                        headerHeight = mDividerHeight;
                    }
                }
                top = headerHeight;
            }
        }
        // 如果当前item在最后一行，底部留出styleHeight的边距
        if (firstItemOfCurrentRow+spanCount >= gridmodels.size()) {
            bottom = styleHeight;
            outRect.set(left, top, right, bottom);
        }else{
            outRect.set(left, top, right, bottom);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        //绘制分组条目
        drawGroupGridHorizontal(c, parent);
    }
    /**
     * Draws a full-width band mDividerHeight tall below each child, first with the theme divider
     * and then with the fill paint.
     */
    @Deprecated
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
    /**
     * Draws a full-height band mDividerHeight wide to the right of each child, first with the
     * theme divider and then with the fill paint.
     */
    @Deprecated
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
    /**
     * Visits every spanCount-th attached child as a row start and looks up its group by adapter
     * position.
     */
    private void drawGroupGridHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i = i + spanCount) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // top is the row's top edge and the group name's baseline, so the text sits just above
            // the row. bottom lies mDividerHeight above it, at the upper edge of the group band.
            final int top = child.getTop() - params.topMargin;
            final int bottom = top - mDividerHeight;

            final int childPosition = parent.getChildAdapterPosition(child);
            final String groupId = gridmodels.get(childPosition).getGroupId();
            final String groupName = gridmodels.get(childPosition).getGroupName();
            // For the first row, the name is drawn at the top, and the strip and top style
            // drawable, styleHeight tall, begin firstLineHeight above the row.
            if(childPosition == 0){
                c.drawText(groupName, left+titleMargin, top, txtPaint);
                int firstBottom = top-firstLineHeight;
                c.drawRect(left, firstBottom, right, firstBottom+styleHeight, mPaint);
                topDivider.setBounds(left, firstBottom, right, firstBottom+styleHeight);
                topDivider.draw(c);
            }else{
                int preGrpPositon = childPosition - spanCount;
                if (preGrpPositon >= 0){
                    // When a new group starts, the name goes over the row and the mdHeight strip
                    // begins at the band's upper edge. The bottom style closes the previous group
                    // at that edge, and the top style ends where the strip ends. In dp, the strip
                    // runs from 50 to 20 above the row, the bottom drawable from 50 to 40 and the
                    // top drawable from 30 to 20.
                    if (!TextUtils.equals(groupId, gridmodels.get(preGrpPositon).getGroupId())){
                        //分割线
                        c.drawText(groupName, left+titleMargin, top, txtPaint);
                        c.drawRect(left, bottom, right, bottom + mdHeight, mPaint);
                        bottomDivider.setBounds(left, bottom, right, bottom+styleHeight);
                        bottomDivider.draw(c);
                        topDivider.setBounds(left, bottom + mdHeight - styleHeight, right, bottom + mdHeight);
                        topDivider.draw(c);
                    }
                }
            }
            // For the last row, a strip and the bottom style drawable, styleHeight tall, are drawn
            // just below the row, inside the band that getItemOffsets reserved.
            if (childPosition + spanCount >= gridmodels.size()){
                final int bottomLast = child.getBottom() + params.bottomMargin;
                c.drawRect(left, bottomLast, right, bottomLast+styleHeight, mPaint);
                bottomDivider.setBounds(left, bottomLast, right, bottomLast+styleHeight);
                bottomDivider.draw(c);
            }
        }
    }

}
