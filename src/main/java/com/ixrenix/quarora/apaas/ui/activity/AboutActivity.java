package com.ixrenix.quarora.apaas.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.android.login.APaaSLoginModule;
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.DateFormat;
import com.ixrenix.apaas.utils.DateUtilKt;
import com.ixrenix.apaas.utils.DeviceUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SPUtils;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.webview.activity.WebViewerActivity;
import com.ixrenix.quarora.xiaotong.XtSpeechTestActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AboutActivity extends NavigationActivity implements View.OnClickListener {

    private TextView tvVersion, tvHotLine,copyright1,copyright2;
    private TextView upgradeBtn;
    private UpgradeReceiver receiver = null;

    private TextView retractBtn;
    private TextView appRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tvVersion = findViewById(R.id.tv_app_version);
        tvHotLine = findViewById(R.id.tv_hot_line);
        tvHotLine.setOnClickListener(this);
        // Only the first element of the client version array is shown.
        tvVersion.setText(DeviceUtil.Companion.getClientVersion()[0]);
        getNavigationBar().setTitle(MultiLanguageKt.translate(getResources().getString(R.string.page_about_title)));

        copyright1 = findViewById(R.id.textView5);
        copyright2 = findViewById(R.id.textView6);

        copyright1.setText(MultiLanguageKt.translate(getString(R.string.app_about)));
        copyright2.setText(MultiLanguageKt.translate(getString(R.string.app_about_copyright)));

        String year = MultiLanguageKt.translate(getString(R.string.app_about_copyright));

        String trueTime  = DateUtilKt.formatTimestamp(TrueTimeService.getTrueTime(), DateFormat.y);
        if(trueTime!=null){
            year = year.replace("2027",trueTime);
        }

        copyright2.setText(year);

        appRecord = findViewById(R.id.tv_app_record);
        appRecord.setText(APaaSLoginModule.Companion.getSettings().getAppRecord());
        appRecord.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The click action is optional in settings, and without one, tapping the record
                // line does nothing.
                if (APaaSLoginModule.Companion.getSettings().getAppRecordClickAction() != null) {
                    APaaSLoginModule.Companion.getSettings().getAppRecordClickAction().invoke();
                }
            }
        });

        final RecyclerView list = findViewById(R.id.list_user_agreement);
        list.setLayoutManager(new LinearLayoutManager(this));

        // Each entry in the app_agreements preferences becomes one row, ordered by a string sort
        // of the keys, so "10" comes before "2". A null stored value throws from requireNonNull.
        Map<String, ?> all = SPUtils.getAll(this, "app_agreements");
        List<String> keys = new ArrayList<>(all.keySet());
        Collections.sort(keys);

        ArrayList<String> list1 = new ArrayList<>();
        for (String key : keys) {
            list1.add(Objects.requireNonNull(all.get(key)).toString());
        }

        final AgreementAdapter adapter = new AgreementAdapter(list1);
        list.setAdapter(adapter);
        upgradeBtn = findViewById(R.id.check_update);
        // The first label reflects a download already in progress when the screen opens: it shows
        // the updating text with clicks disabled, otherwise the check-for-updates text. Later
        // changes arrive through UpgradeReceiver.
        if (SlientUpgradeManager.INSTANCE.isDownloading()) {
            upgradeBtn.setText("正在更新");
            upgradeBtn.setClickable(false);
        } else {
            upgradeBtn.setText("检查更新");
            upgradeBtn.setClickable(true);
        }

        findViewById(R.id.check_update).setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
              SlientUpgradeManager.INSTANCE.manualUpgrade(AboutActivity.this);
            }
        });


        retractBtn = findViewById(R.id.retract_agreement);

        findViewById(R.id.xt_speech_test).setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivity(new Intent(AboutActivity.this, XtSpeechTestActivity.class));
            }
        });
        retractBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Confirming clears the stored agreement text and the user_agreed flag in the
                // apaas_login_module preferences, then closes this task and every activity in its
                // affinity. Cancelling only dismisses the dialog.
                AlertDialog dialog = new AlertDialog.Builder(AboutActivity.this).setMessage("是否撤销已同意的协议并退出APP").setPositiveButton("确认", (dialog1, which) -> {
                    SPUtils.putString(AboutActivity.this, "apaas_login_module", "app_user_agreement_new", "");
                    SPUtils.putBoolean(AboutActivity.this, "apaas_login_module", "user_agreed", false);
                    dialog1.dismiss();
                    finishAndRemoveTask();
                    finishAffinity();
                }).setNegativeButton("取消", (dialog12, which) -> {
                    dialog12.dismiss();
                }).create();
                // Touching outside does not dismiss the dialog, so the user must pick a button.
                dialog.setCanceledOnTouchOutside(false);
                // The positive button only exists once the dialog is shown, so its red color is
                // applied from the show listener.
                dialog.setOnShowListener(dialog13 -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED));
                dialog.show();
            }
        });
        // Pairs with the unregister in onDestroy. The receiver field stays null until this point,
        // and onDestroy checks for that.
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPGRADE_STATUS_REFRESH");
        receiver = new UpgradeReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hot_line) {
            // Hands the number from the hot line string resource to DeviceUtil.call.
            DeviceUtil.Companion.call(this, getString(R.string.page_about_hot_line_num));
        }
    }

    /**
     * Adapter over the sorted agreement strings. Each item is split on commas, with part 0 as the
     * display title and part 1 as the value passed to the web page.
     */
    private class AgreementAdapter extends RecyclerView.Adapter<AgreementAdapter.VHolder> {

        private final List<String> agreementList;

        public AgreementAdapter(List<String> agreementList) {
            this.agreementList = agreementList;
        }

        @NonNull
        @Override
        public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_agreement, parent, false);
            return new VHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VHolder holder, int position) {
            String itemContent = agreementList.get(position);
            final String[] contents = itemContent.split(",");
            // Example: "《Terms》,abc" shows 《Terms》 and opens WebViewerActivity with title "Terms",
            // with the book-title marks stripped, and value "abc". Anything after a second comma
            // is not passed.
            if (contents.length > 1) {
                holder.title.setText(contents[0]);
                holder.title.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        Intent intent = new Intent(AboutActivity.this, WebViewerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", contents[0].replace("《", "").replace("》", ""));
                        bundle.putString("value", contents[1]);
                        intent.putExtra("params", bundle);
                        startActivity(intent);
                    }
                });

            } else {
                // Rows are recycled, so an entry without a comma must clear both the text and the
                // click listener left from a previous binding.
                holder.title.setText("");
                holder.title.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return agreementList.size();
        }

        class VHolder extends RecyclerView.ViewHolder {

            TextView title;

            public VHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.privacy_content_layout);
            }
        }
    }

    /**
     * Handles UPGRADE_STATUS_REFRESH. A missing status extra defaults to true and shows the
     * updating label with clicks disabled, while false restores the check-for-updates label. A
     * non-blank tip extra is also shown as a toast.
     */
    private class UpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Locks on this receiver instance, so concurrent deliveries to it run one at a time.
            synchronized (this) {
                if (intent != null) {
                    if (intent.getBooleanExtra("status", true)) {
                        upgradeBtn.setText("正在更新");
                        upgradeBtn.setClickable(false);
                    } else {
                        upgradeBtn.setText("检查更新");
                        upgradeBtn.setClickable(true);
                    }
                    String tip = intent.getStringExtra("tip");
                    if (StringUtil.isNotBlank(tip)) {
                        TipDialog.Companion.showToast(tip, AboutActivity.this);
                    }

                }

            }
        }

    }


}
