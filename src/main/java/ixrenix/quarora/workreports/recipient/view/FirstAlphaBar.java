/*
 * Draws a vertical A–Z plus # index strip and maps each touch on it to a letter. It scrolls the
 * attached ListView to the first row whose firstalpha entry starts with that letter and shows the
 * letter in a popup TextView. init, setListView and setAlphaIndexer must all run before the first
 * touch, since the touch code uses their results unguarded. onDraw highlights the letter held in
 * choose, and lifting the finger clears it.
 */
package ixrenix.quarora.workreports.recipient.view;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class FirstAlphaBar extends AppCompatImageButton {
	private final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };
	private ListView mList;
	private TextView mDialogText;
	private Handler mHandler;
	private float mHight;
	private ArrayList<Map<String,String>> list;
	Paint paint = new Paint();
	/**
	 * Index of the highlighted letter, or -1 for none.
	 */
	int choose = -1;
	private List<Node<RecipientBean>> newContactlist;
	private int widthPixels;

	public FirstAlphaBar(Context context) {
		super(context);
	}

	public FirstAlphaBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FirstAlphaBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(View view) {
		setBackgroundDrawable(new ColorDrawable(0));
		mDialogText = (TextView) view.findViewById(R.id.fast_position);

		mDialogText.setVisibility(View.GONE);
		mHandler = new Handler();
	}

	public void setListView(ListView _list) {
		mList = _list;
	}
	public void setAlphaIndexer(ArrayList<Map<String,String>> mlist){
		list = mlist;
	}
	public void setNewContactlist(List<Node<RecipientBean>> mlist){
		newContactlist = mlist;
	}

	public void widthPixelsOfPhone(int widthPixels){//设置手机屏幕宽度

		this.widthPixels = widthPixels;
	}

	boolean showBkg = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final int lenth = this.getHeight();
		// Each letter owns an equal band of the height: a 540 px bar gives 540 / 27 = 20 px, so y
		// = 65 yields c = 3, the letter D, and values of c outside 0..26 are ignored.
		int c = (int) (y / (lenth / letters.length));
		if (c > -1 && c < letters.length) {
			// 定位到列表中首字母与所选字母相同的第一个条目
			int position = getMinDistancePosition(letters[c]);
			Log.v("onClick", "boolean------");
			// ListView positions count header views first, so with two headers data row 5 becomes
			// list position 7; -1 means no row starts with the letter and the list stays put.
			if (mList.getHeaderViewsCount() > 0) {
				if (position != -1) {
					mList.setSelectionFromTop(position + mList.getHeaderViewsCount(), 0);
				}
			} else {
				if (position != -1) {
					mList.setSelectionFromTop(position, 0);
					Log.v("onClick", "position------" + position);
				}
			}
			mDialogText.setText(letters[c]);
		}

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				showBkg = true;
				setBackgroundResource(R.drawable.sortlistview_sidebar_background);

				if (oldChoose != c && c >= 0 && c < letters.length) {
					choose = c;
					invalidate();
				}
				if (mHandler != null) {
					// Dropping pending callbacks cancels a hide still queued from an earlier lift,
					// so a quick second press keeps the popup visible.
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
				if (oldChoose != c && c >= 0 && c < letters.length) {
					choose = c;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				showBkg = false;
				setBackgroundDrawable(new ColorDrawable(0));
				choose = -1;
				invalidate();
				if (mHandler != null) {
					// Hides the popup 500 ms after the lift unless a new press removes this step
					// first.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mDialogText != null
									&& mDialogText.getVisibility() == View.VISIBLE) {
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
		int height = getHeight();
		int width = getWidth();
		// The baseline of letter i sits at the bottom of its band, singleHeight * (i + 1), and
		// xPos centres it using the measured text width.
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			if (widthPixels >= 1000){
				paint.setTextSize(42);
			}else if (widthPixels >= 700){
				paint.setTextSize(32);
			}else if (widthPixels >= 480){
				paint.setTextSize(21);
			}
			paint.setTextSize(28);
			paint.setColor(Color.parseColor("#DEDEDE"));
			paint.setAntiAlias(true);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Resetting the paint keeps the chosen letter's colour and bold from carrying over to
			// the following letters.
			paint.reset();
		}
	}
	/**
	 * Scans the index data in order for the first entry whose firstalpha starts with the letter,
	 * compared in upper case; entries apple, bob, bill give 1 for B and -1 for Z.
	 */
	public int getMinDistancePosition(String n) {
		int position = 0;
		for(int i=0;i<list.size();i++){
			String firstAlpha = String.valueOf(list.get(i).get("firstalpha").charAt(0)).toUpperCase();
			if(n.toUpperCase().equals(firstAlpha)){
				position=i;
				return position;
			}
		}
		return -1;
	}
	/**
	 * Returns the bar to the idle state a finger lift reaches, but hides the popup at once instead
	 * of after 500 ms.
	 */
	public void redrawSideBar(){
		setBackgroundDrawable(new ColorDrawable(0));
		choose = -1;
		invalidate();
		if (mDialogText != null) {
			mDialogText.setVisibility(View.GONE);
		}

	}
}
