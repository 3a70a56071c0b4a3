/*
 * Draws a vertical A–Z plus "#" index on an image button. Touching a letter's band scrolls the
 * attached RecyclerView to the first contact with that first letter and shows the letter in a
 * popup text view. The owning layout must call init, which finds the popup and creates the
 * handler, and setListView before any touch, then supply the letter index with setAlphaIndexer.
 * The touched band index is kept in choose; onDraw highlights it, and release resets it to -1.
 */
package com.ixrenix.quarora.apaas.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirstAlphaBar extends AppCompatImageButton {
    /**
     * These 27 entries fix both the band height in onDraw and the touch-to-letter mapping.
     */
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private RecyclerView mList;
    private float mHight;
    private TextView mDialogText;
    private Handler mHandler;
    private List<ContactBean> newContactlist;
    private int widthPixels;
    /**
     * This is the owning layout's letter index, held by reference, so changes made there apply
     * here.
     */
    private ArrayList<Map<String, String>> list ;
    public FirstAlphaBar(Context context) {
        super(context);
    }
    public FirstAlphaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstAlphaBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void init(View view) {
        setBackgroundDrawable(new ColorDrawable(0));
        mDialogText = view.findViewById(R.id.fast_position);
        mDialogText.setVisibility(View.GONE);
        mHandler = new Handler();
    }

    public void setListView(RecyclerView list) {
        mList = list;
    }

    public void setAlphaIndexer(ArrayList<Map<String, String>> l) {
        list = l;
    }
    public void setNewContactlist(List<ContactBean> list){
        newContactlist =  list;
    }

    public void widthPixelsOfPhone(int screenWidth) {
        widthPixels = screenWidth;
    }
    boolean showBkg = false;
    /**
     * A value of -1 means no letter is highlighted.
     */
    int choose = -1;
    Paint paint = new Paint();

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Bands use integer height. For example, a height of 540 gives 540 / 27 = 20 px per band,
        // so y = 45 maps to c = 2, which is "C".
        final int c = (int)(y/(getHeight()/letters.length));
        // The range check skips touches above the bar and in the leftover strip below the last
        // full band.
        if(c>-1 && c < letters.length){
            // This is -1 when no contact's first letter matches. The scroll happens on every
            // event, including release.
            int position = getMinDistancePosition(letters[c]);
            Log.v("onClick", "boolean------");
            mList.getLayoutManager().scrollToPosition(position);
            Log.v("onClick", "position------" + position);
            mDialogText.setText(letters[c]);
        }
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                setBackgroundResource(R.drawable.sortlistview_sidebar_background);
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.length) {
                        choose = c;
                        invalidate();
                    }
                }

                if(mHandler!=null){
                    // Cancelling pending callbacks drops a hide queued by an earlier release, so a
                    // quick re-touch keeps the popup showing.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialogText != null && mDialogText.getVisibility() == View.GONE) {
                                mDialogText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.length) {
                        choose = c;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                showBkg = false;
                setBackgroundDrawable(new ColorDrawable(0));
                choose = -1;
                invalidate();
                if(mHandler!=null){
                    // The popup stays up for 500 ms after the finger lifts.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialogText != null && mDialogText.getVisibility() == View.VISIBLE) {
                                mDialogText.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int height = getHeight();
        final int width = getWidth();
        // This uses the same integer division as onTouchEvent, so drawn bands line up with touched
        // bands.
        final int singleHeight = height / letters.length;


        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#565656"));
            int num = widthPixels;

            if (num >= 1000) {
                paint.setTextSize(42);
            } else if (num >= 700) {
                paint.setTextSize(32);
            } else if (num >= 480) {
                paint.setTextSize(21);
            }
            // Whatever size the branches above chose, the text is drawn at 32 px.
            paint.setTextSize(32f);
            paint.setColor(Color.parseColor("#C0C4CC"));
            paint.setAntiAlias(true);
            if (i == choose) {
                paint.setColor(getContext().getColor(R.color.primary));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of band i. With 20 px bands, "A" is drawn at y = 20
            // and "#" at y = 540.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);

            // The reset clears colour, size and bold, which is why each letter sets its paint
            // again from scratch.
            paint.reset();
        }

    }

    /**
     * This is a linear scan that returns the first index whose "firstalpha" starts with the
     * pressed letter. For example, with entries A, A, B, pressing "B" returns 2. Each entry's
     * firstalpha must be non-empty, because its first character is read.
     */
    public int getMinDistancePosition(String pressLetter) {
        int position = -1;
        if (list!= null) {
            for (int i = 0; i < list.size(); i++) {
                String str = String.valueOf(list.get(i).get("firstalpha").charAt(0));
                if (pressLetter.toUpperCase().equals(str)) {
                    return i;
                }
            }
        }
        return position;
    }

    /**
     * Clears the highlight, background and popup without needing a touch event.
     */
    public void redrawSideBar() {
        setBackgroundDrawable(new ColorDrawable(0));
        choose = -1;
        invalidate();
        if(mDialogText!=null){
            mDialogText.setVisibility(View.GONE);
        }
    }
}
