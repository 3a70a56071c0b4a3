/*
 * Estimates the size a text cell needs by wrapping the text at a given width with a 15dp
 * default-typeface paint, padding the resulting line count, and returning width, height and line
 * count as a TextRectInfo.
 */
package com.ixrenix.apaas.widget.table.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.model.TextRectInfo;

public class MeasureTextUtil {
    //测量文字宽高
    public static TextRectInfo calculateTextRect(Context context, String text, int suggestedMinimumWidth){
        String drawText = text;
        if (TextUtils.isEmpty(text)) {
            drawText = "";
        }
        int viewWidth = suggestedMinimumWidth;
        // A zero or negative width falls back to the default cell width, so wrapping always has a
        // positive limit.
        if(viewWidth <= 0){
            viewWidth = (int) context.getResources().getDimension(R.dimen.table_cell_default_width);
        }
        float textSize = DensityUtil.dip2px(context, 15);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        int lineCount = 0;
        // Each newline-separated segment wraps on its own; an empty segment adds no line, so empty
        // text gives zero lines and zero height.
        String[] textInnerArr = drawText.split("\\n");
        for (String item : textInnerArr) {
            int length = item.length();
            int start = 0;
            while (start < length) {
                int oldStart = start;
                start += textPaint.breakText(item, start, length, true, viewWidth, null);
                lineCount++;
                // breakText returns how many characters fit; when none fit, stop instead of
                // looping forever at the same position.
                if (oldStart == start) {
                    break;
                }
            }
        }
        // Extra lines act as spacing: 1 line stays 1, 2 become 4, 3 become 6 and 8 become 12.
        if(lineCount>7){
            lineCount+=4;
        }else if(lineCount>2){
            lineCount+=3;
        }else if(lineCount==2){
            lineCount+=2;
        }
        Rect bounds = new Rect();
        // The bounds of "Py" span an ascender and a descender, which serves as the height of one
        // line.
        textPaint.getTextBounds("Py", 0, 2, bounds);
        int textViewHeight = bounds.height() * lineCount;
        // Width is the whole text measured as one unwrapped run, so it does not depend on the wrap
        // width used for the line count.
        textPaint.getTextBounds(drawText, 0, drawText.length(), bounds);
        //额外增加边距值
        int textViewWidth = bounds.width()+10;
        return new TextRectInfo(textViewWidth,textViewHeight,lineCount);
    }
}
