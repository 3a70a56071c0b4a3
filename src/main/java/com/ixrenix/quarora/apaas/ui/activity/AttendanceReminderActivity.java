/*
 * Lets the user turn the clock-in and clock-out reminders on or off and choose how many minutes
 * early or late each one fires. onCreate reads the saved state from SPHelper under a per-account
 * store name, defaulting to on and "10", and applies it to the switches, labels and minute fields.
 * Switch changes and picks from the bottom list dialog go through the update methods, which save
 * each change at once and set hasModify. Leaving with hasModify set shows a restart prompt instead
 * of closing right away.
 */
package com.ixrenix.quarora.apaas.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AttendanceReminderActivity extends NavigationActivity implements View.OnClickListener {
    private String sp_name;
    private TextView tvEarlyReminder;
    private TextView tvDelayReminder;
    private Switch workSwitch;
    private Switch workOffSwitch;
    private TextView tvWorkOn;
    private TextView tvWorkOff;

    /**
     * Kept in step with the clock-in switch by its listener, which then saves the new state.
     */
    private boolean bWorkOnReminderStatus = false;  //上班提醒是否打开，默认不打开。
    private boolean bWorkOffReminderStatus = false;  //下班提醒是否打开，默认不打开。
    private Dialog bottomDialog;
    /**
     * Set by showBottomDialog before each list dialog opens and read by setTime to pick the field
     * to update; any value other than 1 is treated as clock-out.
     */
    private int mTagetType=0;  //1-上班时间提醒，2-下班时间提醒
    /**
     * True once any update method has saved a change; it decides whether leaving shows the restart
     * prompt or just finishes.
     */
    private boolean hasModify = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_attendance_reminder);
        getNavigationBar().setTitle(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.work_reminder)));//上下班打卡提醒
        tvWorkOn = findViewById(R.id.tv_work_on);
        tvWorkOn.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.work_on_reminder)));
        workSwitch = findViewById(R.id.switch_work);  //上班时间提醒开关
        // Every toggle saves the new state and marks the page modified, including one made in code
        // by setChecked further down.
        workSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bWorkOnReminderStatus = isChecked;
                updateWorkOnSwitchStatus(bWorkOnReminderStatus);
            }
        });
        tvWorkOff = findViewById(R.id.tv_work_off);
        tvWorkOff.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.work_off_reminder)));
        tvEarlyReminder = findViewById(R.id.tv_early_time);  //上班提醒时间
        tvEarlyReminder.setOnClickListener(this);

        TextView workdayOn = findViewById(R.id.workday_on);
        TextView workdayOff = findViewById(R.id.workday_off);
        String workDay = MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.working_day));
        workdayOn.setText(workDay);
        workdayOff.setText(workDay);
        TextView tvEarly = findViewById(R.id.tv_early);
        TextView tvDelay = findViewById(R.id.tv_delay);
        tvEarly.setText(MultiLanguageKt.translate("提前"));
        tvDelay.setText(MultiLanguageKt.translate("延迟"));
        TextView tvMin = findViewById(R.id.tv_min);
        TextView tvDelayMin = findViewById(R.id.tv_delay_min);

        String minString = MultiLanguageKt.translate("分钟");
        tvMin.setText(minString);
        tvDelayMin.setText(minString);
        workOffSwitch = findViewById(R.id.switch_off_work);  //下班时间提醒开关
        workOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bWorkOffReminderStatus = isChecked;
                updateWorkOffSwitchStatus(bWorkOffReminderStatus);
            }
        });
        tvDelayReminder = findViewById(R.id.tv_delay_time);//下班提醒时间
        tvDelayReminder.setOnClickListener(this);

        // Prefixing the account's user info ID gives each account its own store; with no account
        // info every user shares the bare "sp_work_remind" name.
        String suffix = UserInfo.Companion.getAccountInfo() == null ? "" : UserInfo.Companion.getAccountInfo().getUserInfoID();
        sp_name = suffix + "sp_work_remind";
        //sp_on_work:1-提醒，默认提醒
        int iWorkReminderStatus = com.ixrenix.apaas.utils.SPHelper.getInt(sp_name, "sp_on_work", 1);
        //sp_off_work:1-提醒，默认提醒
        int iDelayReminderStatus = com.ixrenix.apaas.utils.SPHelper.getInt(sp_name, "sp_off_work", 1);
        // A stored 1 checks the switch and any other value, such as the 0 written when off, leaves
        // it unchecked; label colour and field enablement below follow the same test.
        workSwitch.setChecked(iWorkReminderStatus == 1);
        workOffSwitch.setChecked(iDelayReminderStatus == 1);
        tvWorkOn.setTextColor(iWorkReminderStatus == 1 ? getResources().getColor(R.color.black) : getResources().getColor(R.color.col_attence_text_gray));
        tvWorkOff.setTextColor(iDelayReminderStatus == 1 ? getResources().getColor(R.color.black) : getResources().getColor(R.color.col_attence_text_gray));
        // Minutes are stored as strings, defaulting to "10", and shown as-is in the fields that
        // the list dialog edits.
        String sp_early_reminder_times = com.ixrenix.apaas.utils.SPHelper.getString(sp_name, "sp_remind_early_time", "10");
        String sp_delay_reminder_times = com.ixrenix.apaas.utils.SPHelper.getString(sp_name, "sp_remind_delay_time", "10");
        tvEarlyReminder.setText(sp_early_reminder_times);
        tvEarlyReminder.setEnabled(iWorkReminderStatus == 1);
        tvDelayReminder.setText(sp_delay_reminder_times);
        tvDelayReminder.setEnabled(iDelayReminderStatus == 1);


        // The navigation back button behaves exactly like onBackPressed.
        getNavigationBar().setLeftButton(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (hasModify) {
                    backPressAction();
                } else {
                    finish();
                }
            }
        });
        // setChecked above can fire the switch listeners, which save and set hasModify; clearing
        // it here means only changes the user makes after opening trigger the restart prompt.
        hasModify = false;
    }

    //更新上班提醒的开关状态
    private void updateWorkOnSwitchStatus(boolean on) {
        // Off greys the label and disables the minute field so it can't open the list; the store
        // gets 1 for on and 0 for off.
        tvWorkOn.setTextColor(on?getResources().getColor(R.color.black):getResources().getColor(R.color.col_attence_text_gray));
        tvEarlyReminder.setEnabled(on);
        com.ixrenix.apaas.utils.SPHelper.putInt(sp_name, "sp_on_work",on?1:0);
        hasModify = true;
    }

    //设置上班提醒时间，即提前x分钟提醒
    private void updateWorkOnEarlyTimes(String times){
        // Saved as the chosen string, e.g. "15", under the key that onCreate reads back.
        com.ixrenix.apaas.utils.SPHelper.putString(sp_name, "sp_remind_early_time", times);
        hasModify = true;
    }

    //更新下班提醒的开关状态
    private void updateWorkOffSwitchStatus(boolean on) {
        tvWorkOff.setTextColor(on?getResources().getColor(R.color.black):getResources().getColor(R.color.col_attence_text_gray));
        tvDelayReminder.setEnabled(on);
        com.ixrenix.apaas.utils.SPHelper.putInt(sp_name, "sp_off_work",on?1:0);
        hasModify = true;
    }
    //设置下班提醒时间，即延迟x分钟提醒
    private void updateWorkOffDelayTimes(String times){
        com.ixrenix.apaas.utils.SPHelper.putString(sp_name, "sp_remind_delay_time", times);
        hasModify = true;
    }


    @Override
    public void onClick(View v) {
        // Only the two minute fields register this listener; the number passed becomes mTagetType.
        switch (v.getId()){
            case R.id.tv_early_time: //上班提醒时间
                showBottomDialog(1);
                break;
            case R.id.tv_delay_time: //下班提醒时间
                showBottomDialog(2);
                break;
        }
    }

    private View generateContentView() {
        ListView lv = new ListView(this);
        // Fixed choices from 5 to 25 minutes in steps of 5; the pick is stored as the same string.
        List<String> data = Arrays.asList("5", "10", "15", "20", "25");
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, data);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectTime = (String) parent.getAdapter().getItem(position);
                showInfo("选择时间：" + selectTime);
                // Dismisses through the bottomDialog field, which showBottomDialog reassigns to
                // the dialog it just built, before the pick is applied.
                bottomDialog.dismiss();
                setTime(selectTime);
            }
        });
        return lv;
    }

    /**
     * Type 1 updates the clock-in field and its stored value; type 2, or any other value, updates
     * the clock-out one.
     */
    private void setTime(String time) {
        // 1-上班时间提醒，2-下班时间提醒
        if (mTagetType == 1) {
            tvEarlyReminder.setText(time);
            updateWorkOnEarlyTimes(time);
        } else {
            tvDelayReminder.setText(time);
            updateWorkOffDelayTimes(time);
        }
    }

    //想要展示到屏幕最下方，则对 Dialog 指定该style
    private void showBottomDialog(int type) {
        mTagetType = type;
        // A new dialog and list are built on every open, so nothing carries over from an earlier
        // pick.
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = generateContentView();
        bottomDialog.setContentView(contentView);
        // The content view only has layout params once setContentView has attached it; its width
        // is then widened to the full screen width in pixels.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;

        contentView.setLayoutParams(layoutParams);
        contentView.setBackgroundColor(getResources().getColor(com.ixrenix.apaas.vm.R.color.white_translucent));
        // Bottom gravity with the BottomDialog style and animation shows the list along the bottom
        // edge; touching outside cancels without a pick.
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (hasModify) {
            backPressAction();
        } else {
            finish();
        }
    }

    /**
     * Only reached when a change was saved. Choosing restart posts a "relogin" update to
     * GlobalObservable and leaves this page open; choosing later just finishes it.
     */
    private void backPressAction() {
        Function1<TipDialog.ButtonType, Unit> function = type -> {
            switch (type) {
                case POSITIVE:
                    //刷新其他页面
                    GlobalObservable.INSTANCE.postUpdate("relogin", null);
                    break;
                case NEGATIVE:
                    finish();
                    break;
                default:
                    break;
            }
            // Kotlin's Function1 needs a Unit result, and returning null satisfies the Java
            // signature.
            return null;
        };
        new MaterialDialog.Builder(this)
                .title("请求")
                .content("此设置重启应用后生效。是否立即重启?")
                .positiveText("立即重启")
                .onPositive((dialog, which) -> function.invoke(TipDialog.ButtonType.POSITIVE))
                .negativeText("稍后手动重启")
                .onNegative((dialog, which) -> function.invoke(TipDialog.ButtonType.NEGATIVE))
                .build()
                .show();
    }
}
