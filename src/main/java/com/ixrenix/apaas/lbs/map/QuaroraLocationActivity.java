/*
 * Shows a saved location on a map with its address and offers two actions: pick a map app to
 * navigate there, or reopen the location in AddressPickerActivity. Input arrives as Intent extras
 * read once in onCreate: a Serializable LocationValue and three booleans that default to false.
 * The navigation action hands the coordinates and a name to the shared NavigationRouter, whose
 * dialog reference is released in onDestroy. The activity forwards its resume, pause, destroy and
 * save-state calls to the map view.
 */
package com.ixrenix.apaas.lbs.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.NavigationRouter;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QuaroraLocationActivity extends AppCompatActivity {

    /**
     * 地图控件
     */
    QuaroraMapView mapView;

    /**
     * 切換到地址選擇的LayoutView
     */
    LinearLayout layoutExchange;

    /**
     * 导航顯示LayoutView
     */
    LinearLayout layoutGuide;

    /**
     * 地址欄返回Icon
     */
    CardView addressBack;

    /**
     * 切換到地址選擇的Icon
     */
    ImageView imgExchange;

    /**
     * 導航Icon
     */
    ImageView imgPath;

    /**
     *  中間點位置詳細地址
     */
    TextView middleAdText;

    /**
     * 地址信息實體類
     */
    LocationValue value;

    /**
     * 是否只讀
     */
    Boolean isReadonly ;

    /**
     * 是否自動定位中心點
     */
    Boolean isAutoLocate;

    Boolean regionMark;

    /**
     * Translated once, when the class is initialised, so a later language change does not alter
     * it.
     */
    private static final String STR = MultiLanguageKt.translate("中心位置:");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout must be set before the findViewById lookups below.
        setContentView(R.layout.activity_quarora_location);

        //把导航栏改成纯图标的形式
        ImageView imgBack=(ImageView)findViewById(R.id.iv_address_back);
        IconDataManager iconDataManager= IconDataManager.INSTANCE;
        // IconDataManager draws each icon as a bitmap from its icon name, in black at size 16.
        Bitmap ivbackCancel= iconDataManager.getIcon(this,"chevron-left-l", Color.BLACK,16);
        imgBack.setImageBitmap(ivbackCancel);

        mapView = findViewById(R.id.map_view);
        layoutExchange = findViewById(R.id.layout_exchange);
        layoutGuide = findViewById(R.id.guideline_layout);
        addressBack = findViewById(R.id.address_back);
        imgExchange = findViewById(R.id.iv_exchange);
        imgPath = findViewById(R.id.address_path);
        middleAdText = findViewById(R.id.address_middle_position_now);


        Intent intent = getIntent();
        // value is null when the extra is missing; the booleans fall back to false.
        value = (LocationValue) intent.getSerializableExtra("locationValue");
        isReadonly = intent.getBooleanExtra("isReadonly",false);
        isAutoLocate = intent.getBooleanExtra("isAutoLocate",false);
        regionMark = intent.getBooleanExtra("regionMark",false);


        // Read-only mode hides only the switch-to-picker action; navigation stays available.
        if (isReadonly){
            layoutExchange.setVisibility(View.GONE);
        }

        //設置IconFont
        imgExchange.setImageBitmap(iconDataManager.getIcon(this,"edit-f", Color.BLACK,16));
        imgPath.setImageBitmap(iconDataManager.getIcon(this,"guide", Color.BLACK,16));

        mapView.showCenter(false);

        mapView.isAddress(true);

        if (value != null) {
            // An address-only value shows its text without a map overlay.
            if(!value.isAddressOnly()){
                mapView.showOverLay(value);
            }
            middleAdText.setText(MultiLanguageKt.translate(value.getAddress()));
        } else {
            // With no value the label holds only STR; with a value it holds the translated address
            // without that prefix.
            middleAdText.setText(STR);
        }

        //開始導航
        layoutGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if(value!=null){
                    // The router's titles replace this empty list. They always hold at least one
                    // entry, because a placeholder is added when no known map app is installed.
                    List<String> mapTitle = new ArrayList<>();
                    // The call below builds a fresh WeakReference to this activity. The router
                    // returns early while a dialog built for this same activity is still showing,
                    // so repeated taps don't stack dialogs. Coordinates are passed as their
                    // String.valueOf text.
                    NavigationRouter navigationRouter = NavigationRouter.getInstance();

                    //列出目前已安裝的所有第三方APP地圖客戶端
                    mapTitle = navigationRouter.getMapTitleWithPackageName(QuaroraLocationActivity.this);

                    //目標地名稱
                    String address = value.getPoiname();
                    // The name falls back from POI name to detailed address to address, each step
                    // taken only when the previous result is null or empty; the last may still be
                    // empty.
                    if(TextUtils.isEmpty(address)){
                        address = value.getDetailaddr();
                    }
                    if(TextUtils.isEmpty(address)){
                        address = value.getAddress();
                    }

                    //彈出導航地圖客戶端選擇列表窗口  title:窗口標題 address目標地詳細地址
                    navigationRouter.showNavigationDialog(new WeakReference<Context>(QuaroraLocationActivity.this),
                            MultiLanguageKt.translate(getString(R.string.navigation_select)),
                            mapTitle,
                            String.valueOf(value.getLatitude()),
                            String.valueOf(value.getLongitude()),
                            address
                    );
                }else {

                    //如果沒有地址則彈出提示
                    Snackbar.make(v,MultiLanguageKt.translate("目前没有选定目标地址，无法导航"),Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        //切換到地址選擇
        layoutExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is re-sent as Gson JSON, not as the Serializable this activity
                // received, with an empty title; the two flags pass through unchanged. This
                // activity then finishes, so going back from the picker does not return here.
                final Intent intent = new Intent(QuaroraLocationActivity.this, AddressPickerActivity.class);
                intent.putExtra("locationValue",new Gson().toJson(value));
                intent.putExtra("naviTitle","");
                intent.putExtra("isAutoLocate",isAutoLocate);
                intent.putExtra("regionMark",regionMark);
                startActivity(intent);
                finish();
            }
        });

        addressBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon and onBackPressed both clear the picker's static callback before
                // finishing; the home menu item in onOptionsItemSelected finishes without doing
                // so.
                AddressPickerActivity.callback = null;
                QuaroraLocationActivity.this.finish();
            }
        });
    }

    /**
     * 进行定位和搜索
     */
    private void locateAndSearch() {
        LbsOption option = new LbsOption().setScene("QuaroraLocationActivity");

        QuaroraLBSService.INSTANCE.doLocation(this,option,info->{
            mapView.setCurrentLocation(info,false);
        });
    }


    @Override
    public void onBackPressed() {
        AddressPickerActivity.callback = null;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the router's reference to its last dialog, whichever screen built it.
        mapView.onDestroy();
        NavigationRouter.getInstance().release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state goes into the same Bundle after super has written the activity's own state.
        mapView.onSaveState(outState);
    }
}
