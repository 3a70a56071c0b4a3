/*
 * A full-screen bottom dialog that searches for place suggestions near the current location and
 * returns the one the user taps. The caller sets the current location and a selection listener,
 * then shows the dialog. onCreate inflates the layout, sizes the window and wires up every view.
 * Typed text toggles the search button and the delete icon. A search started from the keyboard or
 * from the button sends the keyword and the current coordinates to QuaroraLBSService, and its
 * callback refills the list. Each row shows a place name, its address and its distance from the
 * current location, and a tap hands that LocationValue to the listener and closes the dialog.
 */
package com.ixrenix.apaas.widget.view.address.poi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.LocationUtil;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.view.FormListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AddressTipSearchDialog extends Dialog {

    private FormListView listTips;
    private EditText editContent;
    private TextView tvSearch;
    private OnOptionClickListener listener;
    private volatile boolean isChangePoint = false;
    /**
     * Must be set through setCurrentLocationValue before a search runs or a row is drawn, because
     * both read its latitude and longitude.
     */
    LocationValue locationValue; //当前定位的具体值

    /**
     * Receives the suggestion the user tapped; the dialog closes right after this call.
     */
    public interface OnOptionClickListener{
        void onOptionClick(LocationValue selectedItem);
    }

    public AddressTipSearchDialog(Context context) {
        // Applies the bottom-dialog theme; the window's placement and size are set later, in
        // setWindowAttributes.
        super(context, R.style.BottomDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because initViews looks up every view by id in this
        // layout.
        setContentView(R.layout.layout_address_tip_dialog);
        setWindowAttributes();
        initViews();
    }

    /**
     * 设置Dialog显示在底部，宽度和高度占满屏幕
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialogAnimation);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Lets the window shrink when the keyboard opens, so the search field and the list
            // stay above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        // 点击事件，点击dialog外部区域，关闭dialog
        findViewById(R.id.view_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listTips = (FormListView) findViewById(R.id.address_tip_listview);
        ImageView iv_del = (ImageView) findViewById(R.id.iv_del);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        View line = findViewById(R.id.view_line);
        tvSearch = (TextView) findViewById(R.id.tv_tip_search);

        iv_del.setImageBitmap(IconDataManager.INSTANCE.getIcon(getContext(),"close-circle", Color.BLACK, 18));
        ivBack.setImageBitmap(IconDataManager.INSTANCE.getIcon(getContext(),"chevron-left", Color.BLACK, 18));

        editContent = (EditText) findViewById(R.id.address_tip_edit);
        editContent.setEms(16);//宽度为16个字符
        // Waits for the show event so the field is on screen before it takes focus and the
        // keyboard is requested; SHOW_IMPLICIT asks for the keyboard without forcing it.
        setOnShowListener(dialogInterface -> {
            editContent.requestFocus();
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editContent, InputMethodManager.SHOW_IMPLICIT);
        });

        //添加键盘搜索事件
        editContent.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Only the keyboard's search key is handled here; returning false for any other action
            // leaves it to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (editContent.getText() != null) {
                    String keywork = editContent.getText().toString();
                    doTipsSearch(keywork);
                    // The keyboard is hidden once the request is sent, so it does not cover the
                    // result list.
                    hideInput();
                }
                return true;
            } else {
                return false;
            }
        });

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text disables the search button, hides the delete icon and clears the list
                // so old suggestions disappear. Any text re-enables them: typing "a" colours the
                // button and shows the icon, and deleting it resets both.
                if (TextUtils.isEmpty(editable.toString())) {
                    tvSearch.setTextColor(getContext().getResources().getColor(R.color.text3));
                    tvSearch.setEnabled(false);
                    iv_del.setVisibility(View.GONE);
                    List<LocationValue> locationValues = new ArrayList<>();
                    listTips.refresh(new FormViewData(locationValues));
                } else {
                    tvSearch.setTextColor(getContext().getResources().getColor(R.color.primary));
                    tvSearch.setEnabled(true);
                    line.setVisibility(View.VISIBLE);
                    iv_del.setVisibility(View.VISIBLE);

                }
            }
        });

        tvSearch.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (editContent.getText() != null) {
                    String keywork = editContent.getText().toString();
                    doTipsSearch(keywork);
                    hideInput();
                }
            }
        });
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires the watcher above, which hides this icon and
                // empties the list.
                editContent.setText("");
                tvSearch.setTextColor(getContext().getResources().getColor(R.color.text3));
                tvSearch.setEnabled(false);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        listTips.setDelegate(new FormListView.FormListViewDelegate<LocationValue>() {

            @Override
            public void renderItemView(LinearLayout itemView, int position) {

            }

            @Override
            public void onItemClickEvent(LocationValue item, int position) {
                // Without a listener a tap does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onOptionClick(item);
                    dismiss();
                }
            }

            @Override
            public boolean updateIsCheck(LocationValue item, int position) {
                // No row is ever shown as checked.
                return false;
            }

            @Override
            public void fillItemView(LinearLayout itemView) {
                // Inflates the row layout into the item container. fillItemData then finds its
                // text views inside that container, so this must run for a row first.
                LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_address_tips, itemView);
            }

            @Override
            public void fillItemData(View contentView, LinearLayout itemView, LocationValue item, int position) {
                TextView title = itemView.findViewById(R.id.itemview_address_tips_title);
                TextView distance = itemView.findViewById(R.id.itemview_address_tips_distance);
                TextView detail = itemView.findViewById(R.id.itemview_address_tips_detail);

                double currentLatitude = locationValue.getLatitude();
                double currentLongitude = locationValue.getLongitude();
                double itemLatitude = item.getLatitude();
                double itemLongitude = item.getLongitude();
                // The result is treated as whole metres between the listed place and the current
                // location.
                int distanceValue = LocationUtil.getDistanceBetweenTwoPoints(itemLatitude,itemLongitude,currentLatitude,currentLongitude);
                String disStr = distanceValue + "m";
                // At 1000 or more the distance switches to kilometres with at most one decimal.
                // For example, 1530 becomes 1.53 and prints as 1.5km, and 2000 prints as 2km;
                // below that, 999 prints as 999m.
                if (distanceValue >= 1000) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.#");
                    disStr = decimalFormat.format(distanceValue / 1000F) + "km";
                }
                distance.setText(disStr);
                title.setText(item.getPoiname());
                detail.setText(item.getAddress());
            }

        });

    }

    /**
     * Closes the soft keyboard for the window that holds the edit field.
     */
    private void hideInput() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
    }


    /**
     * 输入提示搜索
     */
    private void doTipsSearch(String keyword) {
        // Requires locationValue to be set. The keyword is passed exactly as typed, with no
        // trimming.
        double latitude = locationValue.getLatitude();
        double longitude = locationValue.getLongitude();
        QuaroraLBSService.INSTANCE.doTipSearch(getContext(), keyword, latitude, longitude, new OnTipSearchListener() {
            @Override
            public void onResult(List<LocationValue> results) {
                // The results replace the whole list, and the list is made visible.
                listTips.refresh(new FormViewData(results));
                listTips.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String error) {
                // On failure the list is emptied so earlier suggestions are not left showing; the
                // error text is not displayed.
                List<LocationValue> locationValues = new ArrayList<>();
                listTips.refresh(new FormViewData(locationValues));
            }
        });
    }

    public void setOnOptionClickListener(OnOptionClickListener listener){
        this.listener = listener;
    }

    public void setCurrentLocationValue(LocationValue locationValue) {
        this.locationValue = locationValue;
    }

}
