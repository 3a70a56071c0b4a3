package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A wheel of text rows: the row in the middle is selected; dragging moves the rows and the wheel settles on the nearest one. */
public class NewDateRangePickerView extends View {
    public interface onSelectListener {
        void onSelect(String text);
    }

    private final List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    private float mMoveLen;
    private float mLastDownY;
    private boolean canScroll = true;
    private onSelectListener mSelectListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewDateRangePickerView(Context context) {
        this(context, null);
    }

    public NewDateRangePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        mDataList.clear();
        if (datas != null) mDataList.addAll(datas);
        mCurrentSelected = Math.min(mCurrentSelected, Math.max(0, mDataList.size() - 1));
        invalidate();
    }

    public void setSelected(int selected) {
        if (selected < 0 || selected >= mDataList.size()) return;
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    public void setSelected(String mSelectItem) {
        setSelected(mDataList.indexOf(mSelectItem));
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    private float rowHeight() {
        return getResources().getDisplayMetrics().density * 40;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList.isEmpty()) return;
        float row = rowHeight();
        float textSize = getResources().getDisplayMetrics().density * 16;
        for (int i = 0; i < mDataList.size(); i++) {
            float offset = (i - mCurrentSelected) * row + mMoveLen;
            float y = getHeight() / 2f + offset;
            if (y < -row || y > getHeight() + row) continue;
            float scale = Math.max(0.3f, 1 - Math.abs(offset) / (getHeight() / 2f + row));
            mPaint.setTextSize(textSize * (0.8f + 0.2f * scale));
            mPaint.setColor(i == mCurrentSelected && Math.abs(mMoveLen) < row / 2 ? Color.BLACK : Color.GRAY);
            mPaint.setAlpha((int) (255 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (fm.bottom + fm.top) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll || mDataList.isEmpty()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                float row = rowHeight();
                while (mMoveLen > row / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= row;
                }
                while (mMoveLen < -row / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null) mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                break;
        }
        return true;
    }
}
