/*
 * Shows one album's photos in a grid for picking, in multi-select or single-select mode depending
 * on maxLimit. The album is read from the shared AIMigrateAlbumDataStoreUtil store, which is
 * cleared right after reading. On submit, a copy of the album carrying its selection flags is
 * written back to the store, and the result intent holds submit=true. A running counter compares
 * selectedTotal with unSelectedTotal, and the latter caps how many photos may be checked. Labels
 * come from the optional mlTexts array, with built-in text as the fallback.
 */
package com.ixrenix.quarora.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrenix.apaas.aiphotolib.R;

import java.util.ArrayList;
import java.util.List;

public class AIMigrateAlbumChoiceActivity extends AppCompatActivity {


    private GridView gridview;
    /**
     * The same object is handed to the adapter, which writes the per-photo selection flags that
     * back() later copies.
     */
    private AIMigrateAlbumIndexItem album;
    /**
     * Above 1 means multi-select with a submit bar. Exactly 1 means a single tap returns at once.
     * Below 1 means taps mark a photo but nothing returns.
     */
    private int maxLimit;
    /**
     * Seeded from saved state or the intent, then moved by one per accepted toggle in multi-select
     * mode.
     */
    private int selectedTotal;
    /**
     * Acts both as the upper bound for selectedTotal and as the second number in the counter text.
     */
    private int unSelectedTotal;
    private TextView selectedTotalText;
    private Button btnSubmit;

    private View layoutSubmit;

    private AIMigrateAlbumChoiceAdapter adapter;

    /**
     * Any non-empty array is read at indexes 5 (title), 6 (counter format) and 7 (limit message),
     * so it must hold at least eight entries.
     */
    private String[] mlTexts;

    @Override
    protected void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_ai_migrate_albumchoice);
        Toolbar mToolbar= (Toolbar) findViewById(R.id.my_toolbar);
        if(mToolbar!=null)
        {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.img_nav_left_white));
            mToolbar.setTitleTextColor(Color.WHITE);
        }
        mlTexts=getIntent().getStringArrayExtra("mlTexts");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(mlTexts!=null&&mlTexts.length>0)
        {
            getSupportActionBar().setTitle(mlTexts[5]);
        }
        else
        {
            getSupportActionBar().setTitle("选择照片");
        }
        selectedTotalText=findViewById(R.id.album_choice_selectedTotal);
        gridview =  findViewById(R.id.album_choice_gridview);
        btnSubmit=findViewById(R.id.album_choice_submit);
        layoutSubmit=findViewById(R.id.album_choice_submitlayout);
        // The store is emptied once read, so only back() refills it. Leaving with the back key
        // leaves it empty. A recreated screen takes the album from its saved state instead.
        album=saveInstanceState!=null?(AIMigrateAlbumIndexItem)saveInstanceState.getSerializable("album"):com.ixrenix.quarora.utils.AIMigrateAlbumDataStoreUtil.Companion.getAlbumData();
        com.ixrenix.quarora.utils.AIMigrateAlbumDataStoreUtil.Companion.resetAlbumData();
        // A missing extra defaults to 1, which gives single-select mode.
        maxLimit=getIntent().getIntExtra("maxLimit",1);
        // After recreation the saved count wins over the intent, so toggles made before the
        // restart are kept. unSelectedTotal is re-read from the intent instead.
        selectedTotal=saveInstanceState!=null?saveInstanceState.getInt("selectedTotal"):getIntent().getIntExtra("selectedTotal",0);
        unSelectedTotal=getIntent().getIntExtra("unSelectedTotal",0);
        layoutSubmit.setVisibility(maxLimit>1? View.VISIBLE : View.GONE);
        adapter = new AIMigrateAlbumChoiceAdapter(this, album,maxLimit>1);
        gridview.setAdapter(adapter);
        if(mlTexts!=null&&mlTexts.length>0){
            // The "\(var)" placeholders are replaced literally (not as a regex) with %d and filled
            // in order. For example, "\(var) / \(var)" with 3 and 9 gives "3 / 9".
            selectedTotalText.setText(String.format(mlTexts[6].replace("\\(var)","%d"),selectedTotal,unSelectedTotal));
        }
        else{
            selectedTotalText.setText(String.format("已选择 %d / %d",selectedTotal,unSelectedTotal));
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(true);
            }
        });

        // The adapter calls validate first and calls onSelected only when validate returns true.
        adapter.setOnCheckBoxSelectedListener(new AIMigrateAlbumChoiceAdapter.OnCheckBoxSelectedListener() {
            @Override
            public void onSelected(int position, boolean selected) {
                if(maxLimit>1)
                {
                    if(selected)
                    {
                        selectedTotal++;
                    }
                    else
                    {
                        selectedTotal--;
                    }
                    if(mlTexts!=null&&mlTexts.length>0)
                    {
                        selectedTotalText.setText(String.format(mlTexts[6].replace("\\(var)","%d"),selectedTotal,unSelectedTotal));
                    }
                    else
                    {
                        selectedTotalText.setText(String.format("已选择 %d / %d",selectedTotal,unSelectedTotal));
                    }

                }
                else if(maxLimit==1)
                {
                    back(true);
                }
            }

            @Override
            public boolean validate(boolean wouldBeSelected) {
                boolean canOperate;
                if(wouldBeSelected)
                {
                    // Unchecking is always allowed. Checking stops at the cap: with
                    // unSelectedTotal 9 and selectedTotal 9 the toggle is refused and a message
                    // naming 9 is shown.
                    if(selectedTotal<unSelectedTotal)
                    {
                        canOperate=true;
                    }
                    else
                    {
                        canOperate=false;
                        if(mlTexts!=null&&mlTexts.length>0){
                            Toast.makeText(AIMigrateAlbumChoiceActivity.this,String.format(mlTexts[7].replace("\\(var)","%d"),unSelectedTotal),Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(AIMigrateAlbumChoiceActivity.this,String.format("你最多只能同时选择%d张照片",unSelectedTotal),Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                else
                {
                    canOperate=true;
                }
                return canOperate;
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The album is saved here because the store was cleared in onCreate and cannot supply it
        // again after recreation.
        outState.putSerializable("album",album);
        outState.putInt("selectedTotal",selectedTotal);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key unchecks everything and finishes from inside updateAlbumStatus.
            // Returning false skips the superclass key handling, and no result is set.
            case KeyEvent.KEYCODE_BACK:
                updateAlbumStatus();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both callers pass true. The store must be filled before finish so the caller can read it
     * when the result arrives.
     */
    private void back(boolean isSubmit)
    {
        Intent data=new Intent();
        List<AIMigrateAlbumPhotoItem> photoItemList = new ArrayList<>();
        AIMigrateAlbumIndexItem albumIndexItem=new AIMigrateAlbumIndexItem();
        // A new list holding the same photo item objects, so their selection flags travel with the
        // copy.
        for(AIMigrateAlbumPhotoItem photoItem :album.getBitList()){
            photoItemList.add(photoItem);
        }
        albumIndexItem.setBitList(photoItemList);
        albumIndexItem.setBitmap(album.getBitmap());
        albumIndexItem.setCount(album.getCount());
        albumIndexItem.setDir_id(album.getDir_id());
        albumIndexItem.setName(album.getName());
        albumIndexItem.setSelected(album.isSelected());
        com.ixrenix.quarora.utils.AIMigrateAlbumDataStoreUtil.Companion.setAlbumData(albumIndexItem);
        data.putExtra("submit",isSubmit);
        setResult(Activity.RESULT_OK,data);
        finish();
    }

    /**
     * Clears every selection flag and the counter before closing. The store is not refilled.
     */
    private void updateAlbumStatus()
    {
        for(AIMigrateAlbumPhotoItem photoItem :album.getBitList()){
            if(photoItem.isSelect()){
                photoItem.setSelect(false);
            }
        }
        selectedTotal=0;
        if(mlTexts!=null&&mlTexts.length>0)
        {
            selectedTotalText.setText(String.format(mlTexts[6].replace("\\(var)","%d"),selectedTotal,unSelectedTotal));
        }
        else
        {
            // Formats a literal 0, the value selectedTotal has just been set to.
            selectedTotalText.setText(String.format("已选择 %d / %d",0,unSelectedTotal));
        }
        finish();
    }

}
