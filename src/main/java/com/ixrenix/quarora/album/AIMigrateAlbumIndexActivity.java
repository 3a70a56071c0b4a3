/*
 * Lists the device's photo folders in a grid and gathers the photos the user picks across them,
 * once storage permission is granted. onCreate sets up the toolbar and labels, then asks for
 * permission: a grant runs init, and a denial shows a toast and finishes. init groups MediaStore
 * images by folder through getPhotoAlbum and binds them to the grid. Tapping a folder puts it in
 * the shared AIMigrateAlbumDataStoreUtil holder and opens the folder screen. onActivityResult
 * takes the edited folder back from that holder, merges it, and rebuilds the selection. Submitting
 * passes the selected photos to the static AIQuaroraPhotoService.onAlbumListener and returns their
 * paths as the result.
 */
package com.ixrenix.quarora.album;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Consumer;

import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.utils.PermissionRequestUtil;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.utils.AIMigrateAlbumDataStoreUtil;
import com.ixrenix.quarora.utils.AIQuaroraPhotoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AIMigrateAlbumIndexActivity extends AppCompatActivity {

    /**
     * Labels from the caller: [0] toolbar title, [1] permission-denied toast, [2] limit text and
     * [4] submit label with a "\(var)" placeholder turned into %d, [3] submit label when nothing
     * is selected. A null or empty array falls back to built-in Chinese strings.
     */
    private String[] mlTexts;

    /**
     * Request code that onActivityResult matches to recognise the folder screen's result.
     */
    final private static int TagSelect = 1111;
    /**
     * Total number of photos allowed. init reads it from the "maxLimit" extra with a default of 1,
     * and a value of 1 hides the submit bar.
     */
    private int maxLimit = 1;
    private TextView maxLimitText;
    private Button btnSubmit;

    private View layoutSubmit;
    /**
     * Paths of the photos currently selected across every folder. They are rebuilt from the
     * folders each time the folder screen returns, and returnUri sends them back.
     */
    private List<String> uris = new ArrayList<>();
    private List<String> ids = new ArrayList<>();
    /**
     * Images the caller already had. Only their count is used: it is subtracted from maxLimit to
     * get how many more photos may be picked.
     */
    private List<AIImageUri> originUris = new ArrayList<>();

    private AIMigrateAlbumIndexAdapter adapter;
    private List<AIMigrateAlbumIndexItem> albumList;
    private GridView gridview;
    /**
     * Query projection for getPhotoAlbum, which reads the columns by index in this order, so
     * reordering it changes which value lands in each field.
     */
    private final static String[] STORE_IMAGES = {
            MediaStore.Images.Media.DISPLAY_NAME,//显示的图片名称
            MediaStore.Images.Media.DATA,//图片路径
            MediaStore.Images.Media.LONGITUDE,//经度
            MediaStore.Images.Media._ID,//图片id
            MediaStore.Images.Media.BUCKET_ID,//图片的目录id
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME//图片的目录名
    };

    AdapterView.OnItemClickListener ClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped folder travels through the shared store rather than the intent;
            // onActivityResult reads it back and resets the store.
            AIMigrateAlbumDataStoreUtil.Companion.setAlbumData(albumList.get(position));
            Intent intent = new Intent(AIMigrateAlbumIndexActivity.this, AIMigrateAlbumChoiceActivity.class);
            intent.putExtra("maxLimit", maxLimit);
            intent.putExtra("selectedTotal", uris.size());
            // Remaining slots: for example, maxLimit 9 with 3 existing images gives 6.
            intent.putExtra("unSelectedTotal", maxLimit - originUris.size());
            intent.putExtra("mlTexts", mlTexts);
            startActivityForResult(intent, TagSelect);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_migrate_albumindex);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            myToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.img_nav_left_white));
            myToolbar.setTitleTextColor(Color.WHITE);
        }

        this.mlTexts = this.getIntent().getStringArrayExtra("mlTexts");
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(this.mlTexts!=null && this.mlTexts.length>0){
            getSupportActionBar().setTitle(this.mlTexts[0]);
        }else{
            getSupportActionBar().setTitle("相册目录");
        }

        // Nothing reads the photo library before the grant, because init runs only inside this
        // callback.
        checkPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                if (!result) {
                    if(mlTexts!=null && mlTexts.length>0){
                        Toast.makeText(AIMigrateAlbumIndexActivity.this, mlTexts[1], Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(AIMigrateAlbumIndexActivity.this, "未能获取读取相册权限", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                } else {
                    init();
                }
            }
        });
    }

    private void init() {
        maxLimitText = findViewById(R.id.album_index_maxlimit);
        btnSubmit = findViewById(R.id.album_index_submit);
        layoutSubmit = findViewById(R.id.album_index_submitlayout);
        maxLimit = this.getIntent().getIntExtra("maxLimit", 1);

        List<String> selluris = new ArrayList<>();
        // Images the caller passed in; below, only their count matters.
        List<AIImageUri> uris = (ArrayList<AIImageUri>) getIntent().getSerializableExtra("uris");
        if (uris != null) {
            for (AIImageUri u : uris) {
                originUris.add(u);
            }
        }
        // selluris stays empty, so every photo is built as unselected.
        albumList = getPhotoAlbum(selluris);
        adapter = new AIMigrateAlbumIndexAdapter(albumList, this);
        gridview = findViewById(R.id.album_index_gridview);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(ClickListener);
        layoutSubmit.setVisibility(maxLimit > 1 ? View.VISIBLE : View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);


        if(this.mlTexts!=null && this.mlTexts.length>0){
            // For example, the template "Up to \(var) photos" with maxLimit 9 and 2 existing
            // images shows "Up to 7 photos".
            maxLimitText.setText(String.format(this.mlTexts[2].replace("\\(var)", "%d"), maxLimit - originUris.size()));
        }else{
            maxLimitText.setText(String.format("最多能选择%d张图片", maxLimit - originUris.size()));
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller waits on the album listener, not on this screen's result.
                reportSelected(null);
                returnUri();
            }
        });

        // Marks the folders that hold selected photos and collects those photos' paths; with
        // nothing preselected, uris stays empty.
        for (AIMigrateAlbumIndexItem item : albumList) {
            List<String> vs = item.getSelectedItemUris();
            if (vs.size() == 0) {
                item.setSelected(false);
            } else {
                item.setSelected(true);
                this.uris.addAll(vs);
            }
        }

        if(this.uris.size()==0){
            if(this.mlTexts!=null && this.mlTexts.length>0){
                btnSubmit.setText(String.format(this.mlTexts[3], this.uris.size()));
            }else{
                btnSubmit.setText(String.format("完成", this.uris.size()));
            }
        }else{
            if(this.mlTexts!=null && this.mlTexts.length>0){
                btnSubmit.setText(String.format(this.mlTexts[4].replace("\\(var)", "%d"), this.uris.size()));
            }else{
                btnSubmit.setText(String.format("完成(%d)", this.uris.size()));
            }
        }
    }

    private void checkPermission(Context context, Consumer<Boolean> consumer) {
        // A fresh request code ties this callback to the result that onRequestPermissionsResult
        // forwards.
        final int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
        PermissionRequestUtil.INSTANCE
                .addRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, (isAllGranted, resultMap) -> {
                    // Any exception from the consumer is printed and swallowed, and the callback
                    // still returns true to report the result handled.
                    try {
                        consumer.accept(isAllGranted);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                })
                .ensurePermissionGranted(requestCode, (Activity) context);
    }

    protected void returnUri() {
        Intent data = new Intent();
        // The result carries only paths, as a String array under Tag_uris.
        data.putExtra(AIMigrateAlbumIntentTag.Tag_uris, uris.toArray(new String[uris.size()]));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TagSelect && resultCode == RESULT_OK) {
            // The folder screen left its edited copy of the folder in the shared store. It is
            // taken and the store cleared before merging.
            AIMigrateAlbumIndexItem soruce = AIMigrateAlbumDataStoreUtil.Companion.getAlbumData();
            AIMigrateAlbumDataStoreUtil.Companion.resetAlbumData();
            uris.clear();
            ids.clear();
            for (AIMigrateAlbumIndexItem item : albumList) {
                // Only the folder with the same dir_id has its photo list replaced. Every folder
                // is then rescanned, so uris and ids reflect the selection in all folders.
                if (item.getDir_id().equals(soruce.getDir_id())) {
                    item.getBitList().clear();
                    item.getBitList().addAll(soruce.getBitList());
                }
                List<String> v = item.getSelectedItemUris();
                if (v.size() == 0) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                    this.uris.addAll(v);
                }
                List<String> i = item.getSelectedItemIds();
                if (i.size() == 0) {
                    continue;
                }
                this.ids.addAll(i);
            }
            // The folder screen asked to finish. The listener is fed first, because returnUri ends
            // this activity.
            if (data.getBooleanExtra(AIMigrateAlbumIntentTag.Tag_submit, false)) {
                reportSelected(soruce);
                returnUri();
            }
            if (this.uris.size() == 0) {
                btnSubmit.setText(String.format("完成", this.uris.size()));
            } else {
                btnSubmit.setText(String.format("完成(%d)", this.uris.size()));
            }
            // Redraws the folder checkmarks from the updated selected flags.
            adapter.notifyDataSetChanged();
        }
    }

    /** Hands the selected photos to the album listener once, then clears it; soruce, when set, first replaces its folder's photos. */
    private void reportSelected(AIMigrateAlbumIndexItem soruce) {
        if (AIQuaroraPhotoService.onAlbumListener != null) {
            List<AIImageUri> selectedUris = new ArrayList<>();

            for (AIMigrateAlbumIndexItem item : albumList) {
                if (soruce != null && item.getDir_id().equals(soruce.getDir_id())) {
                    item.getBitList().clear();
                    item.getBitList().addAll(soruce.getBitList());
                }
                for (AIMigrateAlbumPhotoItem photoIem : item.getBitList()) {
                    if (photoIem.isSelect()) {
                        AIImageUri workUri = new AIImageUri();
                        workUri.fileName = photoIem.getName();
                        workUri.localPath = photoIem.getPath();
                        // createtime records the moment of reporting, not when the photo was
                        // taken.
                        workUri.createtime = System.currentTimeMillis() + "";
                        selectedUris.add(workUri);
                    }
                }
            }

            AIQuaroraPhotoService.onAlbumListener.onAlbum(selectedUris);
            // Cleared so that one registered listener is called at most once.
            AIQuaroraPhotoService.onAlbumListener = null;
        }
    }

    private List<AIMigrateAlbumIndexItem> getPhotoAlbum(List<String> selectedUris) {
        List<AIMigrateAlbumIndexItem> list = new ArrayList<>();
        // Sorted newest first by _ID, so the first row seen for a folder supplies its cover image.
        Cursor cur = MediaStore.Images.Media.query(this.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, MediaStore.Images.Media._ID + " desc ");
        Map<String, AIMigrateAlbumIndexItem> map = new HashMap<>();
        while (cur.moveToNext()) {
            String name = cur.getString(0);
            String path = cur.getString(1);
            String id = cur.getString(3);
            String dir_id = cur.getString(4);
            String dir_name = cur.getString(5);
            boolean isSelected = selectedUris.contains(path);
            if (!map.containsKey(dir_id)) {
                AIMigrateAlbumIndexItem item = new AIMigrateAlbumIndexItem();
                item.setName(dir_name);
                item.setDir_id(dir_id);
                item.setBitmap(path);
                item.setCount("1");
                item.getBitList().add(new AIMigrateAlbumPhotoItem(SafeParser.safeToInt(id), name, path, isSelected));
                if (isSelected)
                    item.setSelected(true);
                map.put(dir_id, item);
            } else {
                AIMigrateAlbumIndexItem item = map.get(dir_id);
                // The count is kept as a string; each further photo in the folder parses and
                // increments it, so "4" becomes "5".
                item.setCount(String.valueOf(SafeParser.safeToInt(item.getCount()) + 1));
                item.getBitList().add(new AIMigrateAlbumPhotoItem(SafeParser.safeToInt(id), name, path, isSelected));
            }
        }
        cur.close();
        // Folder order follows HashMap iteration, not the order of the query.
        Iterator<String> ikeys = map.keySet().iterator();//遍历map
        while (ikeys.hasNext()) {
            list.add(map.get(ikeys.next()));
        }
        return list;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what delivers the grant result to the callback registered in
        // checkPermission.
        PermissionRequestUtil.INSTANCE.handlePermissionResultsAndReset(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static listener so it is not kept after this screen closes.
        AIQuaroraPhotoService.onAlbumListener = null;
    }
}
