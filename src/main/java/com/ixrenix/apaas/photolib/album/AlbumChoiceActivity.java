/*
 * Shows the photos of one album in a grid and tracks how many are picked. The album comes from
 * AlbumDataStoreUtil, which is cleared right after reading. The limits and labels come from intent
 * extras. With maxLimit above 1, checks update a counter and the submit button returns the result.
 * With maxLimit of 1, the first pick submits on its own. back copies the album into the store and
 * finishes with a "submit" flag. A cancel either returns unsubmitted or clears the selections,
 * depending on "one-off".
 */
package com.ixrenix.apaas.photolib.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.util.AlbumDataStoreUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.BasicActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlbumChoiceActivity extends BasicActivity {
    private GridView gridview;
    private AlbumChoiceAdapter adapter;
    private AlbumIndexItem album;
    /**
     * Acts as the pick cap: validate rejects a new check once selectedTotal reaches it, and it is
     * the second number in the counter label.
     */
    private int unSelectedTotal;
    private int selectedTotal;
    private int maxLimit;
    private Button btnSubmit;
    private TextView selectedTotalText;
    private String[] mlTexts;
    /**
     * Chooses what a back press does: true returns a result with submit false, and false clears
     * selections and finishes with no result set.
     */
    private boolean isOneOff = false;
    private View layoutSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumchoice);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.img_nav_left_white));
            toolbar.setTitleTextColor(Color.WHITE);
        }

        // When present and non-empty, entries 5, 6 and 7 are read as the title, counter template
        // and limit message, so such an array needs at least eight elements.
        mlTexts = getIntent().getStringArrayExtra("mlTexts");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumChoiceActivity.this.onBackPressed();
            }
        });

        if (mlTexts != null && mlTexts.length > 0) {
            getSupportActionBar().setTitle(mlTexts[5]);
        } else {
            getSupportActionBar().setTitle("选择照片");
        }

        selectedTotalText = findViewById(R.id.album_choice_selectedTotal);
        gridview = findViewById(R.id.album_choice_gridview);
        btnSubmit = findViewById(R.id.album_choice_submit);
        layoutSubmit = findViewById(R.id.album_choice_submitlayout);

        album = AlbumDataStoreUtil.Companion.getAlbumData();
        // The store is emptied as soon as its album is taken, so this screen holds the only copy
        // until back puts one again.
        AlbumDataStoreUtil.Companion.resetAlbumData();
        isOneOff = getIntent().getBooleanExtra("one-off", false);
        maxLimit = getIntent().getIntExtra("maxLimit", 1);
        selectedTotal = getIntent().getIntExtra("selectedTotal", 0);
        unSelectedTotal = getIntent().getIntExtra("unSelectedTotal", 0);


        // The submit bar only appears in multi-pick mode; single pick submits from the selection
        // listener instead.
        layoutSubmit.setVisibility(maxLimit > 1 ? View.VISIBLE : View.GONE);

        adapter = new AlbumChoiceAdapter(AlbumChoiceActivity.this, album, maxLimit > 1);
        gridview.setAdapter(adapter);


        if (mlTexts != null && mlTexts.length > 0) {
            selectedTotalText.setText(MultiLanguageKt.translate(mlTexts[6], "" + selectedTotal, "" + unSelectedTotal));
        } else {
            selectedTotalText.setText(MultiLanguageKt.translate("已选择\\(var) / \\(var)", "" + selectedTotal, "" + unSelectedTotal));
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumChoiceActivity.this.back(true);
            }
        });

        btnSubmit.setText(MultiLanguageKt.translate("完成"));

        adapter.setOnCheckBoxSelectedListener(new AlbumChoiceAdapter.OnCheckBoxSelectedListener() {
            @Override
            public void onSelected(int position, boolean isChecked) {
                // Multi-pick keeps a running count: with selectedTotal 2, a check makes it 3 and
                // an uncheck makes it 1.
                if (maxLimit > 1) {
                    if (isChecked)
                        selectedTotal++;
                    else
                        selectedTotal--;

                    if (mlTexts != null && mlTexts.length > 0) {
                        selectedTotalText.setText(MultiLanguageKt.translate(mlTexts[6], "" + selectedTotal, "" + unSelectedTotal));
                    } else {
                        selectedTotalText.setText(MultiLanguageKt.translate("已选择\\(var) / \\(var)", "" + selectedTotal, "" + unSelectedTotal));
                    }
                } else if (maxLimit == 1) {
                    // Single pick shows a progress dialog, waits 200 ms on the main looper, then
                    // runs back(true) on a new thread. It closes the dialog by posting back to the
                    // main-looper handler.
                    ProgressDialog.Continue.INSTANCE.open(AlbumChoiceActivity.this, "正在处理选中文件");
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        Runnable runnable = () -> {
                            AlbumChoiceActivity.this.back(true);
                            ProgressDialog.Continue _continue = ProgressDialog.Continue.INSTANCE;
                            Objects.requireNonNull(_continue);
                            handler.post(() -> {
                                _continue.close();
                            });
                        };
                        try {
                            new Thread(runnable).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 200);

                }
            }

            @Override
            public boolean validate(AlbumPhotoItem item, boolean isChecked) {
                if (isChecked) {
                    // Example: with a cap of 3, a check passes at selectedTotal 2 but is refused
                    // with a toast at 3. Unchecking is never blocked.
                    if (selectedTotal < unSelectedTotal) {
                        // A registered album listener gets the final say on each check through
                        // selectValidate, by file name and path.
                        if (QuaroraPhotoService.onAlbumListener != null) {
                            return QuaroraPhotoService.onAlbumListener.selectValidate(item.getName(), item.getPath());
                        }
                        return true;
                    } else {
                        if (mlTexts != null && mlTexts.length != 0) {
                            Toast.makeText(AlbumChoiceActivity.this, MultiLanguageKt.translate(mlTexts[7], "" + unSelectedTotal), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AlbumChoiceActivity.this, MultiLanguageKt.translate("你最多只能同时选择\\(var)张照片", "" + unSelectedTotal), Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private void backPressAction() {
        if (isOneOff) {
            back(false);
        } else {
            updateAlbumStatus();
        }
    }

    @Override
    public void onBackPressed() {
        // The base call runs before backPressAction, so the finish from the superclass comes
        // first.
        super.onBackPressed();
        Log.d("ChoiceActivity", "onBackPressed " + isOneOff);
        backPressAction();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("ChoiceActivity", "onNaviBack " + isOneOff);
            backPressAction();
            // The back key runs backPressAction directly and returns without calling
            // super.onKeyDown.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a fresh AlbumIndexItem with a new list that holds the same photo objects, so the
     * selection flags set here go with it into the store.
     */
    private void back(boolean submit) {
        Intent intent = new Intent();

        List<AlbumPhotoItem> arrayList = new ArrayList<>();
        AlbumIndexItem album1 = new AlbumIndexItem();
        for (AlbumPhotoItem albumPhotoItem : this.album.getBitList()) {
            arrayList.add(albumPhotoItem);
        }
        album1.setBitList(arrayList);
        album1.setBitmap(this.album.getBitmap());
        album1.setCount(this.album.getCount());
        album1.setDir_id(this.album.getDir_id());
        album1.setName(this.album.getName());
        album1.setSelected(this.album.isSelected());

        AlbumDataStoreUtil.Companion.setAlbumData(album1);


        intent.putExtra("submit", submit);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Unchecks every photo and resets the counter label, then finishes without setting a result.
     */
    private void updateAlbumStatus() {

        for (AlbumPhotoItem item : album.getBitList()) {
            if (item.isSelect()) {
                item.setSelect(false);
            }
        }
        selectedTotal = 0;
        if (mlTexts != null && mlTexts.length > 0) {
            selectedTotalText.setText(MultiLanguageKt.translate(mlTexts[6], "" + selectedTotal, "" + unSelectedTotal));
        } else {
            selectedTotalText.setText(MultiLanguageKt.translate("已选择\\(var) / \\(var)", "" + selectedTotal, "" + unSelectedTotal));
        }

        finish();
    }
}
