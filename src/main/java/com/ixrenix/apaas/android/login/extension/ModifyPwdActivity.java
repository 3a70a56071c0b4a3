/*
 * Shows a screen where the user enters an old password, a new one and a confirmation, checks them
 * locally and sends them to PasswordOperation. The launching intent's "type" extra picks the mode.
 * EXPIRED_PWD calls changeExpiredPwd and clears TokenStore if the user backs out; any other value
 * calls changePassword. The last-login record in UserInfoDB supplies the rules: its checkpwdexp
 * pattern and changepwdtip text drive the hint label, its colour and the validation dialogs. A
 * shared text watcher keeps the submit button enabled only while all three fields hold text; on
 * success the screen posts a "relogin" update, sets result 2001 and finishes.
 */
package com.ixrenix.apaas.android.login.extension;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.servicese.BizResult;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException;
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.Objects;
import java.util.regex.Pattern;

public class ModifyPwdActivity extends NavigationActivity {

    private Button btnCommit;
    private EditText oldText;
    private EditText newText;
    private EditText confirmText;
    private TextView tvTip;

    /**
     * Values of the "type" intent extra, read once in onCreate and checked again on submit and on
     * back press.
     */
    public static final int MODIFY_PWD = 0;
    public static final int EXPIRED_PWD = 1;
    /**
     * Mode of this screen; it is fixed once onCreate has read the intent.
     */
    private int type = MODIFY_PWD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        // A missing extra defaults to MODIFY_PWD, and any value other than EXPIRED_PWD follows the
        // MODIFY_PWD path.
        type = getIntent().getIntExtra("type", MODIFY_PWD);
        navigationBar.setTitle(MultiLanguageKt.translate("修改密码"));
        oldText = findViewById(R.id.edit_old_pwd);
        newText = findViewById(R.id.edit_new_pwd);
        confirmText = findViewById(R.id.edit_new_pwd_comfirm);
        btnCommit = findViewById(R.id.btn_commit);
        tvTip = findViewById(R.id.tv_tip);

        // The hint is replaced only when the record carries a password pattern; otherwise the
        // layout's own text stays. A non-empty changepwdtip is shown in preference to the built-in
        // length hint.
        LastLoginEntHistory lastLoginEnt = UserInfoDB.getLastLoginEntInfo();
        if (lastLoginEnt != null && StringUtil.isNotBlank(lastLoginEnt.getCheckpwdexp())) {
            String tip = lastLoginEnt.getChangepwdtip() != null ? lastLoginEnt.getChangepwdtip() : "";
            if (!TextUtils.isEmpty(tip)) {
                tvTip.setText(tip);
            } else {
                tvTip.setText("6～20位字符");
            }
        }

        ((TextView) findViewById(R.id.modify_oldpwd)).setText(MultiLanguageKt.translate("旧密码"));
        ((TextView) findViewById(R.id.modify_newpwd)).setText(MultiLanguageKt.translate("新密码"));
        ((TextView) findViewById(R.id.modify_confirmpwd)).setText(MultiLanguageKt.translate("确认新密码"));
        // The keyboard is dismissed first, then the mode chosen at creation picks which validation
        // path runs.
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                if (type == EXPIRED_PWD) {
                    modifyExpiredPwd();
                } else {
                    modifyPwd();
                }
            }
        });
        // Runs once before the watchers are attached, so the button starts disabled while the
        // fields are empty.
        setSubmitBtnIsEnable();

        // One watcher is shared by all three fields; only afterTextChanged does work,
        // re-evaluating the button after each edit.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                setSubmitBtnIsEnable();
            }
        };
        oldText.addTextChangedListener(watcher);
        newText.addTextChangedListener(watcher);
        confirmText.addTextChangedListener(watcher);
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the token store is cleared;
        // backing out of the expired-password screen drops the stored token.
        super.onBackPressed();
        if (type == EXPIRED_PWD) {
            TokenStore.INSTANCE.clear();
        }
    }

    /**
     * Enabled only when all three trimmed values are non-blank; for example, a field holding just
     * spaces trims to empty and keeps the button disabled at half opacity.
     */
    private void setSubmitBtnIsEnable() {
        if (StringUtil.isNotBlank(oldText.getText().toString().trim()) &&
                StringUtil.isNotBlank(newText.getText().toString().trim()) &&
                StringUtil.isNotBlank(confirmText.getText().toString().trim())) {
            btnCommit.setEnabled(true);
            btnCommit.setAlpha(1);
        } else {
            btnCommit.setEnabled(false);
            btnCommit.setAlpha(0.5f);
        }
    }

    /**
     * The checks run in this order: login record present, hint colour from the pattern, no blank
     * field, new equals confirmation, new differs from old, trimmed length 6 to 20, pattern match.
     * The first failure shows a dialog and stops; changeExpiredPassword is called only when all of
     * them pass.
     */
    private void modifyExpiredPwd() {
        LastLoginEntHistory lastLoginPwd = UserInfoDB.getLastLoginEntInfo();
        if (lastLoginPwd == null) {
            TipDialog.Companion.showInfo(ModifyPwdActivity.this, MultiLanguageKt.translate(getString(R.string.login_info_missing)), MultiLanguageKt.translate("提示"));
            return;
        }
        String pwd = newText.getText().toString().trim();
        // Colours the hint before any other check, so the user gets feedback even when a later
        // check fails; this block shows no dialog.
        if (StringUtil.isNotBlank(lastLoginPwd.getCheckpwdexp())) {
            String tip = "";
            if (lastLoginPwd.getChangepwdtip() != null) {
                tip = lastLoginPwd.getChangepwdtip();
            }
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(lastLoginPwd.getCheckpwdexp());
            java.util.regex.Matcher m = p.matcher(pwd);
            // find() accepts a match anywhere in the text rather than the whole string: with the
            // pattern [0-9], "abcdef1" passes unless the pattern itself is anchored.
            if (!m.find()) {
                tvTip.setTextColor(getResources().getColor(R.color.red));
            } else {
                tvTip.setTextColor(getResources().getColor(R.color.text3));
            }
        }
        if (!checkBlank()) {
            TipDialog.Companion.showInfo(ModifyPwdActivity.this,
                    MultiLanguageKt.translate(getString(R.string.login_not_blank)),
                    MultiLanguageKt.translate("提示"));
            return;
        }
        // The comparison is on trimmed text, so a trailing space in only one field does not count
        // as a mismatch.
        if (!newText.getText().toString().trim().equals(confirmText.getText().toString().trim())) {
            TipDialog.Companion.showInfo(ModifyPwdActivity.this,
                    MultiLanguageKt.translate(getString(R.string.login_owd_not_same)),
                    MultiLanguageKt.translate("提示"));
            return;
        }
        // Only the expired path rejects a new password equal to the old one; modifyPwd has no such
        // check.
        if (oldText.getText().toString().trim().equals(newText.getText().toString().trim())) {
            TipDialog.Companion.showInfo(ModifyPwdActivity.this,
                    MultiLanguageKt.translate(getString(R.string.modify_pwd_error)),
                    MultiLanguageKt.translate("提示"));
            return;
        }
        try {
            if (lastLoginPwd == null) {
                TipDialog.Companion.showInfo(ModifyPwdActivity.this, MultiLanguageKt.translate(getString(R.string.login_info_missing)), MultiLanguageKt.translate("提示"));
                return;
            } else {
                // The bounds apply to the trimmed text: 5 characters fails, 6 and 20 pass, 21
                // fails.
                if (pwd.length() < 6 || pwd.length() > 20) {
                    TipDialog.Companion.showInfo(ModifyPwdActivity.this,
                            MultiLanguageKt.translate(getString(R.string.modify_pwd)),
                            MultiLanguageKt.translate("提示"));
                    tvTip.setTextColor(getResources().getColor(R.color.red));
                    return;
                }
                if (StringUtil.isNotBlank(lastLoginPwd.getCheckpwdexp())) {
                    String tip = "";
                    if (lastLoginPwd.getChangepwdtip() != null) {
                        tip = lastLoginPwd.getChangepwdtip();
                    }
                    java.util.regex.Pattern p = java.util.regex.Pattern.compile(lastLoginPwd.getCheckpwdexp());
                    java.util.regex.Matcher m = p.matcher(pwd);
                    // On a mismatch the dialog shows the translated changepwdtip and the hint
                    // turns red.
                    if (!m.find()) {
                        TipDialog.Companion.showInfo(ModifyPwdActivity.this, MultiLanguageKt.translate(tip), MultiLanguageKt.translate("提示"));
                        tvTip.setTextColor(getResources().getColor(R.color.red));
                        return;
                    }
                }
                // Resets the hint to its normal colour once every check passes, then sends the
                // trimmed old and new passwords.
                tvTip.setTextColor(getResources().getColor(R.color.text3));
                changeExpiredPassword(oldText.getText().toString().trim(), pwd);
            }
        } catch (Exception ex) {
            TipDialog.Companion.showInfo(ModifyPwdActivity.this,
                    MultiLanguageKt.translate(getString(R.string.modify_pwd)),
                    MultiLanguageKt.translate("提示"));
            tvTip.setTextColor(getResources().getColor(R.color.red));
        }

    }

    /**
     * Same sequence as modifyExpiredPwd without the old-equals-new check, ending in
     * changePassword; here the hint colour is not reset after the checks pass.
     */
    private void modifyPwd() {
        LastLoginEntHistory lastLoginPwd = UserInfoDB.getLastLoginEntInfo();
        if (lastLoginPwd == null) {
            TipDialog.Companion.showInfo(ModifyPwdActivity.this, MultiLanguageKt.translate(getString(R.string.login_info_missing)), MultiLanguageKt.translate("提示"));
            return;
        }
        String pwd = newText.getText().toString().trim();
        if (StringUtil.isNotBlank(lastLoginPwd.getCheckpwdexp())) {
            String tip = "";
            if (lastLoginPwd.getChangepwdtip() != null) {
                tip = lastLoginPwd.getChangepwdtip();
            }
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(lastLoginPwd.getCheckpwdexp());
            java.util.regex.Matcher m = p.matcher(pwd);
            if (!m.find()) {
                tvTip.setTextColor(getResources().getColor(R.color.red));
            } else {
                tvTip.setTextColor(getResources().getColor(R.color.text3));
            }
        }
        if (!checkBlank()) {
            TipDialog.Companion.showInfo(ModifyPwdActivity.this,
                    MultiLanguageKt.translate(getString(R.string.login_not_blank)),
                    MultiLanguageKt.translate("提示"));
            return;
        }
        if (!newText.getText().toString().trim().equals(confirmText.getText().toString().trim())) {
            TipDialog.Companion.showInfo(ModifyPwdActivity.this,
                    MultiLanguageKt.translate(getString(R.string.login_owd_not_same)),
                    MultiLanguageKt.translate("提示"));
            return;
        }
        try {
            if (lastLoginPwd == null) {
                TipDialog.Companion.showInfo(ModifyPwdActivity.this, MultiLanguageKt.translate(getString(R.string.login_info_missing)), MultiLanguageKt.translate("提示"));
                return;
            } else {
                if (pwd.length() < 6 || pwd.length() > 20) {
                    TipDialog.Companion.showInfo(ModifyPwdActivity.this,
                            MultiLanguageKt.translate(getString(R.string.modify_pwd)),
                            MultiLanguageKt.translate("提示"));
                    tvTip.setTextColor(getResources().getColor(R.color.red));
                    return;
                }
                if (StringUtil.isNotBlank(lastLoginPwd.getCheckpwdexp())) {
                    String tip = "";
                    if (lastLoginPwd.getChangepwdtip() != null) {
                        tip = lastLoginPwd.getChangepwdtip();
                    }
                    java.util.regex.Pattern p = java.util.regex.Pattern.compile(lastLoginPwd.getCheckpwdexp());
                    java.util.regex.Matcher m = p.matcher(pwd);
                    if (!m.find()) {
                        TipDialog.Companion.showInfo(ModifyPwdActivity.this, MultiLanguageKt.translate(tip), MultiLanguageKt.translate("提示"));
                        tvTip.setTextColor(getResources().getColor(R.color.red));
                        return;
                    }
                }
                // Submits the trimmed old and new passwords; the outcome is handled in
                // changePassword's callback.
                changePassword(oldText.getText().toString().trim(), pwd);
            }
        } catch (Exception ex) {
            TipDialog.Companion.showInfo(ModifyPwdActivity.this,
                    MultiLanguageKt.translate(getString(R.string.modify_pwd)),
                    MultiLanguageKt.translate("提示"));
            tvTip.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Returns false when any field is empty after trimming, the same condition under which the
     * button is disabled.
     */
    private boolean checkBlank() {
        if (oldText.getText().toString().trim().equals("") || newText.getText().toString().trim().equals("") || confirmText.getText().toString().trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a progress dialog with the loading text, then runs PasswordOperation.changePassword;
     * the callback closes that dialog first, whatever the outcome.
     */
    private void changePassword(String oldPwd, String newPwd) {
        PasswordOperation operation = new PasswordOperation();
        ProgressDialog dialog = new ProgressDialog(ModifyPwdActivity.this, getResources().getString(R.string.app_loading_tip));
        operation.changePassword(oldPwd, newPwd, response -> {
            dialog.closeProgress();
            if (response.getCode() == BizResult.Companion.getNoError()) {
                // requireNonNull throws if a success response has no data. The days value goes
                // into the message as returned: "90" gives a message naming 90 days, while "-1"
                // switches to the message without a day count.
                String s = "密码修改成功,有效期"+Objects.requireNonNull(response.getData()).get("pwdExpireDays")+"天,请重新登录";
                if ("-1".equals(response.getData().get("pwdExpireDays"))){
                    s = "密码修改成功,请重新登录";
                }

                // The relogin broadcast, result code 2001 and finish run inside the dialog's
                // callback, not straight after the success response.
                TipDialog.Companion.showInfo(ModifyPwdActivity.this, s, type -> {
                    GlobalObservable.INSTANCE.postUpdate("relogin", null);
                    ModifyPwdActivity.this.setResult(2001);
                    ModifyPwdActivity.this.finish();
                    return null;
                });
            } else if (response.getException() != null) {
                Exception ex = response.getException();
                // A cancelled task ends quietly, with no dialog.
                if (ex instanceof BizTaskCancelException){
                    return 0;
                }
                String msg = ex.getMessage();
                // Falls back to a fixed network-failure message when the exception carries no
                // text.
                if (msg == null || msg.isEmpty()) {
                    msg = "连接服务器失败,请检查网络";
                }
                TipDialog.Companion.showError(ModifyPwdActivity.this, msg, null);
            }
            return 0;
        });
    }

    /**
     * Mirrors changePassword but calls changeExpiredPwd; success and error handling are the same,
     * including the relogin post and result 2001.
     */
    private void changeExpiredPassword(String oldPwd, String newPwd) {
        PasswordOperation operation = new PasswordOperation();
        ProgressDialog dialog = new ProgressDialog(ModifyPwdActivity.this, getResources().getString(R.string.app_loading_tip));
        operation.changeExpiredPwd(oldPwd, newPwd, response -> {
            dialog.closeProgress();
            if (response.getCode() == BizResult.Companion.getNoError()) {
                String s = "密码修改成功,有效期"+Objects.requireNonNull(response.getData()).get("pwdExpireDays")+"天,请重新登录";
                if ("-1".equals(response.getData().get("pwdExpireDays"))){
                    s = "密码修改成功,请重新登录";
                }

                // As in changePassword, the relogin post, result 2001 and finish run only from the
                // dialog's callback.
                TipDialog.Companion.showInfo(ModifyPwdActivity.this, s, type -> {
                    GlobalObservable.INSTANCE.postUpdate("relogin", null);
                    ModifyPwdActivity.this.setResult(2001);
                    ModifyPwdActivity.this.finish();
                    return null;
                });
            } else if (response.getException() != null) {
                Exception ex = response.getException();
                // Cancellation is ignored here as well, so a cancelled request closes the progress
                // dialog and shows nothing.
                if (ex instanceof BizTaskCancelException){
                    return 0;
                }
                String msg = ex.getMessage();
                if (msg == null || msg.isEmpty()) {
                    msg = "连接服务器失败,请检查网络";
                }
                TipDialog.Companion.showError(ModifyPwdActivity.this, msg, null);
            }
            return 0;
        });
    }
}
