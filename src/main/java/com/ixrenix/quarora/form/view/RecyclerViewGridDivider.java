/*
 * Decorates a grid RecyclerView whose items are grouped. getItemOffsets reserves vertical space
 * above the first row, above each row that starts a new group and below the last row, and onDraw
 * paints group titles, gray bands and the top and bottom style drawables into that space. Both
 * sides read the same spanCount, gridmodels list and dp heights set by the three-argument
 * constructor, so the list must match the adapter's positions. The 50dp gap reserved before a new
 * group is exactly where drawGroupGridHorizontal puts its title and 30dp band. The two-argument
 * constructor only checks the orientation and loads the system list divider.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.viewmodel.GroupNavigationModel;

import java.util.List;

/** @description: recyclerGridView分割线
 * @className: RecyclerViewGridDivider
 * */
public class RecyclerViewGridDivider extends RecyclerView.ItemDecoration {

    /**
     * Single theme attribute read in the constructor; index 0 of the resulting TypedArray is the
     * system list divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private static final int VERTICAL = LinearLayoutManager.VERTICAL;
    private static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    /**
     * Drawn only by drawHorizontal and drawVertical; null when the theme defines no list divider,
     * which both methods check before drawing.
     */
    private Drawable mDivider;
    /**
     * Fill paint for the gray bands; it stays null under the two-argument constructor, and the two
     * single-strip draw methods then skip the rectangle.
     */
    private Paint mPaint;

    //分割线的高度
    private int mDividerHeight = 1;

    /**
     * 默认分割线：使用系统listDivider
     */
    public RecyclerViewGridDivider(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants throws before a resource is
        // read.
        if (orientation != VERTICAL && orientation != HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been taken from it.
        a.recycle();
    }

    /**
     * Holds the validated constructor argument; the grouped constructor passes HORIZONTAL.
     */
    private int mOrientation; //列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL

    /**
     * 设置item的上下偏移：分组的第一行预留标题空间，最后一行预留底部样式空间
     *
     * @param outRect Rect that contains the padding that should be added to the item. 需要对item的上下左右进行填充的Rect
     * @param view    RecyclerView子控件
     * @param parent  此样式所应用的RecyclerView
     * @param state   RecyclerView的当前统计信息
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int currentPosition = parent.getChildAdapterPosition(view);

        //选择上边框偏移量
        int top = 0;
        // Rounds the position down to the start of its row, so all items of a row get the same top
        // offset: with spanCount 4, position 6 gives 6 - 2 = 4.
        int firstPosition = currentPosition - currentPosition % spanCount; //每行第一个
        if (firstPosition == 0) {  //第一行
            top = firstLineHeight;
        } else if (firstPosition % spanCount == 0) {  //每行第一个
            // Compares the row start with the start of the row above; for row start 4 and span 4
            // that is position 0, and a different group id reserves mDividerHeight (50dp in the
            // grouped constructor) for the title and band drawn in onDraw.
            if (firstPosition - spanCount >= 0 && gridmodels.get(firstPosition).getGroupid() != gridmodels.get(firstPosition - spanCount).getGroupid()) {
                top = mDividerHeight;  //新分组第一行
            }
        }

        // The last row has at most spanCount items left from its start. With 10 items and span
        // 4, the row at 8 gives 8 + 4 = 12 >= 10. The bottom offset reserves room for bottomDivider
        // drawn in onDraw.
        if (firstPosition + spanCount >= gridmodels.size()) { //最后一行
            outRect.set(0, top, 0, styleHeight);
        } else {
            outRect.set(0, top, 0, 0);
        }
    }

    /**
     * Group data indexed by adapter position; getItemOffsets and drawGroupGridHorizontal read it
     * directly, so it must stay in step with the adapter's items.
     */
    private List<GroupNavigationModel> gridmodels;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Draws beneath the items, into the gaps reserved by getItemOffsets.
        drawGroupGridHorizontal(c,parent);
    }

    /**
     * Draws a mDividerHeight strip under every child across the parent's padded width, with the
     * system divider and the band paint when each is present.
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

    private Paint cornerPaint;

    /**
     * Runs the orientation check and divider lookup through this(...), then converts every spacing
     * from dp or sp with DisplayUtil so sizes follow screen density: 30dp above the first row,
     * 50dp gap before a new group, a 30dp band, 10dp style drawables and a 5dp title indent.
     */
    public RecyclerViewGridDivider(Context context, int spanCount, List <GroupNavigationModel> gridmodels) {
        this(context, HORIZONTAL);
        this.gridmodels =gridmodels;
        this.firstLineHeight = DisplayUtil.dp2px(30);
        this.mDividerHeight = DisplayUtil.dp2px(50);
        this.mdHeight =  DisplayUtil.dp2px(30);
        this.styleHeight = DisplayUtil.dp2px(10);
        this.titleMargin = DisplayUtil.dp2px(5);
        this.spanCount = spanCount;
        this.initTextPaint(context);
        this.initDividerPaint(context, Color.parseColor("#f5f6fa"));
        this.initCornerPaint(context, Color.parseColor("#3FB838"));

        this.bottomDivider = ContextCompat.getDrawable(context , R.drawable.grid_bottom_style);
        this.topDivider = ContextCompat.getDrawable(context , R.drawable.grid_top_style);
    }

    private void initTextPaint(Context context) {
        int textSize = DisplayUtil.sp2px(15);
        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setColor(Color.BLACK);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setTextSize(textSize);
    }

    private void initDividerPaint(Context context, int color) {
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setColor(color);
        this.mPaint.setStyle(Paint.Style.FILL);
    }

    private void initCornerPaint(Context context, int color) {
        this.cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cornerPaint.setColor(color);
        this.cornerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * These defaults are replaced by the grouped constructor: firstLineHeight is the space above
     * row one, mdHeight the gray band between groups, styleHeight the height of the top and bottom
     * style drawables, titleMargin the left indent of a group title.
     */
    private int firstLineHeight = 1;
    private int mdHeight = 1;
    private int styleHeight = 1;
    private int spanCount = 4;
    private int titleMargin = 10;
    private TextPaint txtPaint;
    private Drawable bottomDivider;
    private Drawable topDivider;

    /**
     * Visits one child per row by stepping the child index by spanCount and treating that child as
     * the row's first, which relies on the first attached child starting a row.
     */
    private void drawGroupGridHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i += spanCount) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // top is the row's upper edge; bottomTop is the top of the 50dp gap reserved above a
            // new group's row.
            final int top = child.getTop() - params.topMargin;
            int bottomTop = top - mDividerHeight;
            int pos = parent.getChildAdapterPosition(child);
            // Stops at a child with no adapter position (NO_POSITION is -1), such as one being
            // removed.
            if(pos>gridmodels.size() || pos<0) {
                break;
            }
            int groupId =gridmodels.get(pos).getGroupid();
            String groupName = gridmodels.get(pos).getGroupName();
            if (pos == 0) {  //第一个item
                // The title's baseline sits on the row's top edge, so the text lands in the
                // reserved gap just above the row.
                c.drawText(groupName, left + titleMargin, top, txtPaint);
                // self_top is the top of the firstLineHeight strip; a styleHeight band and the top
                // style drawable fill its uppermost part.
                int self_top = top -firstLineHeight;
                c.drawRect(left, self_top, right, self_top+styleHeight , mPaint);
                topDivider.setBounds(left, self_top, right, self_top+styleHeight);
                topDivider.draw(c);
            } else {
                if (pos - spanCount >= 0 && groupId != gridmodels.get(pos - spanCount).getGroupid()) { //与上一行分组不同
                    c.drawText(groupName, left + titleMargin, top, txtPaint);
                    // A mdHeight (30dp) gray band starts at the top of the 50dp gap; the bottom
                    // style closes the previous group at the band's top and the top style opens
                    // the new group at its bottom, each covering 10dp of the band.
                    c.drawRect(left, bottomTop, right, bottomTop + mdHeight, mPaint);
                    bottomDivider.setBounds(left , bottomTop , right,  bottomTop+styleHeight);
                    bottomDivider.draw(c);
                    topDivider.setBounds(left, bottomTop + mdHeight -styleHeight, right, bottomTop + mdHeight);
                    topDivider.draw(c);
                }
            }
            //最后一行
            if (pos + spanCount >= gridmodels.size()) {
                // Uses the same last-row rule as getItemOffsets; the band and bottom style go
                // directly under the row, into the styleHeight offset reserved there.
                int self_bottom = child.getBottom() + params.bottomMargin;
                c.drawRect(left, self_bottom, right, self_bottom+styleHeight, mPaint);
                bottomDivider.setBounds(left , self_bottom , right, styleHeight+ self_bottom);
                bottomDivider.draw(c);
            }
        }
    }

    /**
     * Draws a vertical strip mDividerHeight wide to the right of every child, spanning the
     * parent's padded height.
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

}
