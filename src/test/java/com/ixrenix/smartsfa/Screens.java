package com.ixrenix.smartsfa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: what a screen shows, as text and as a PNG under target/screens. */
public final class Screens {
    private Screens() {
    }

    /** The texts of every shown TextView (buttons and edit fields included), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The shown words under view that a user can't read: each at 0 px ("word at 0 px"), or lying over other words ("word over word"). */
    public static List<String> unreadable(View view) {
        List<TextView> words = new ArrayList<>();
        List<Rect> at = new ArrayList<>();
        List<String> out = new ArrayList<>();
        wordsOf(view, words);
        for (TextView word : words) {
            int[] xy = new int[2];
            word.getLocationOnScreen(xy);
            Rect r = new Rect(xy[0], xy[1], xy[0] + word.getWidth(), xy[1] + word.getHeight());
            if (r.isEmpty()) out.add(word.getText() + " at 0 px");
            for (int i = 0; i < at.size(); i++) if (Rect.intersects(r, at.get(i))) out.add(word.getText() + " over " + words.get(i).getText());
            at.add(r);
        }
        return out;
    }

    private static void wordsOf(View view, List<TextView> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().length() > 0) out.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) wordsOf(((ViewGroup) view).getChildAt(i), out);
    }

    /** How a text reads on what is drawn behind it (the first opaque colour, plain or a shape's fill, of it or its parents, the window's included): the contrast ratio, 1 to 21. */
    public static double contrast(TextView text) {
        for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            int ground = v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor()
                    : v.getBackground() instanceof GradientDrawable && ((GradientDrawable) v.getBackground()).getColor() != null ? ((GradientDrawable) v.getBackground()).getColor().getDefaultColor() : 0;
            if (Color.alpha(ground) == 255) {
                return ColorUtils.calculateContrast(text.getCurrentTextColor(), ground);
            }
        }
        throw new AssertionError("nothing drawn behind " + text.getText());
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the view is shown with a size and lies inside the screen, as a user sees and taps it. */
    public static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = view.getResources().getDisplayMetrics();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels;
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
