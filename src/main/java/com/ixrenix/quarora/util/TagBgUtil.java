/*
 * Builds rounded-rectangle backgrounds for tag-like views in code. Each method creates a new
 * GradientDrawable with a 1dp stroke, a fill color and corner radii, and sets it as the view
 * background. Most variants also set padding, and some set the text color. Sizes go through
 * dpToPx, which uses the system display density, and randomColor supplies a color from the fixed
 * palette.
 */
package com.ixrenix.quarora.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class TagBgUtil {


    /**
     * randomColor reads this palette by indices 0 to 19; "#FC7C6F" appears twice, so it is picked
     * twice as often as the others.
     */
    public static String[] colors = {"#F5BA48", "#47DE57", "#D7A78C", "#F35656", "#FFC64B", "#A4CAFF", "#FF9149",
            "#FF635B", "#37A2EE", "#FC7C6F", "#79AFFF", "#79DA9F", "#81E65E", "#3BE740", "#7BBDF1", "#F2526D",
            "#31D4B5", "#B0AED9", "#FC7C6F", "#D48BF0"};

    public static void setTagTextViewBg(TextView textView) {
        int px = dpToPx(1);
        int radipx = dpToPx(5);
        // The same green is used for the border and the text on a white fill, giving an outlined
        // tag.
        int sthColor=Color.parseColor("#79DA9F");
        int backgroundColor=Color.parseColor("#ffffff");
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(backgroundColor);
        dr.setCornerRadius(radipx);
        dr.setStroke(px, sthColor);
        textView.setBackground(dr);
        // 10dp left and right, 2dp top and bottom; at density 2.0 that is 20px and 4px.
        textView.setPadding(dpToPx((int) 10), dpToPx(2), dpToPx(10), dpToPx(2));
        textView.setTextColor(sthColor);
    }

    public static void setTagRightTextViewBg(TextView textView) {
        int px = dpToPx(1);
        int radipx = dpToPx(5);
        int sthColor=Color.parseColor("#c416ff");
        // Fill and stroke share one color, so the border does not show as a separate line; the
        // text color is left unchanged.
        int backgroundColor=Color.parseColor("#c416ff");
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(backgroundColor);
        dr.setCornerRadius(radipx);
        // setCornerRadii takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, and it overrides setCornerRadius. Only the right corners are rounded, so
        // the left edge stays square.
        float[] fleo=new float[]{0, 0, radipx,radipx,radipx,radipx,0, 0};
        dr.setCornerRadii(fleo);
        dr.setStroke(px, sthColor);
        textView.setBackground(dr);
        textView.setPadding(dpToPx((int) 5), dpToPx(2), dpToPx(5), dpToPx(2));

    }

    public static void setTagRightTextViewBg(TextView textView,int sthColor) {
        int px = dpToPx(1);
        int radipx = dpToPx(5);
        int backgroundColor=sthColor;
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(backgroundColor);
        dr.setCornerRadius(radipx);
        float[] fleo=new float[]{0, 0, radipx,radipx,radipx,radipx,0, 0};
        dr.setCornerRadii(fleo);
        dr.setStroke(px, sthColor);
        textView.setBackground(dr);
        textView.setPadding(dpToPx((int) 5), dpToPx(2), dpToPx(5), dpToPx(2));

    }

    /**
     * Same right-rounded shape as setTagRightTextViewBg, applied to a LinearLayout that is filled
     * and outlined in sthColor.
     */
    public static void setTagRightLayoutBg(LinearLayout linearLayout,int sthColor){
        int px = dpToPx(1);
        int radipx = dpToPx(5);
        int backgroundColor=sthColor;
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(backgroundColor);
        dr.setCornerRadius(radipx);
        float[] fleo=new float[]{0, 0, radipx,radipx,radipx,radipx,0, 0};
        dr.setCornerRadii(fleo);
        dr.setStroke(px, sthColor);
        linearLayout.setBackground(dr);
        linearLayout.setPadding(dpToPx((int) 5), dpToPx(2), dpToPx(5), dpToPx(2));
    }

    public static void setTagRightLayoutBg(LinearLayout linearLayout,int sthColor,int backgroundColor){
        int px = dpToPx(1);
        int radipx = dpToPx(5);
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(backgroundColor);
        dr.setCornerRadius(radipx);
        float[] fleo=new float[]{0, 0, radipx,radipx,radipx,radipx,0, 0};
        dr.setCornerRadii(fleo);
        dr.setStroke(px, sthColor);
        linearLayout.setBackground(dr);
        linearLayout.setPadding(dpToPx((int) 5), dpToPx(2), dpToPx(5), dpToPx(2));
    }

    public static void setTagIconNameLayoutBg(ViewGroup layout ,int sthColor,int backgroundColor){
        int px = dpToPx(1);
        int radipx = dpToPx(5);

        GradientDrawable dr = new GradientDrawable();
        dr.setColor(backgroundColor);
        dr.setCornerRadius(radipx);
        // All four corners are rounded. Unlike the right-rounded variants, no padding is set, so
        // the layout keeps its existing padding.
        float[] fleo=new float[]{radipx, radipx, radipx,radipx,radipx,radipx,radipx, radipx};
        dr.setCornerRadii(fleo);
        dr.setStroke(px, sthColor);
        layout.setBackground(dr);
    }

    public static void setTagIconLayoutBg(ViewGroup layout ,int sthColor){
        int px = dpToPx(1);
        int radipx = dpToPx(5);
        int backgroundColor=Color.parseColor("#ffffff");
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(backgroundColor);
        dr.setCornerRadius(radipx);
        // Only the left corners are rounded, mirroring the right-rounded shapes, with a white
        // fill.
        float[] fleo=new float[]{radipx, radipx, 0,0,0,0,radipx, radipx};
        dr.setCornerRadii(fleo);
        dr.setStroke(px, sthColor);
        layout.setBackground(dr);
    }


    public static void setTagTextViewBg(TextView textView,int sthColor) {
        int px = dpToPx(1);
        int radipx = dpToPx(5);
        // The fill is fixed green, while sthColor sets both the stroke and the text color.
        int backgroundColor=Color.parseColor("#79DA9F");
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(backgroundColor);
        dr.setCornerRadius(radipx);
        dr.setStroke(px, sthColor);
        textView.setBackground(dr);
        textView.setPadding(dpToPx((int) 10), dpToPx(2), dpToPx(10), dpToPx(2));
        textView.setTextColor(sthColor);
    }

    public static void setTagTextViewBg(TextView textView,int sthColor,int backgroundColor) {
        int px = dpToPx(1);
        // This overload uses a 2dp corner radius instead of 5dp.
        int radipx = dpToPx(2);
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(backgroundColor);
        dr.setCornerRadius(radipx);
        dr.setStroke(px, sthColor);
        textView.setBackground(dr);
        textView.setPadding(dpToPx((int) 10), dpToPx(2), dpToPx(10), dpToPx(2));
        textView.setTextColor(sthColor);
    }

    public static int randomColor(){
        Random rd=new Random();
        // nextInt(20) yields 0 to 19, matching the palette's 20 entries; a new Random is created
        // on each call.
        int r=rd.nextInt(20);
        return Color.parseColor(colors[r]);
    }

    public static int dpToPx(int dp) {
        // Uses the system density rather than a Context's and truncates toward zero, e.g. 5dp at
        // density 2.75 gives 13.75, stored as 13.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
