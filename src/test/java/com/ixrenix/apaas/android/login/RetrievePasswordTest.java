package com.ixrenix.apaas.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrenix.apaas.android.login.extension.RetrievePasswordActivity;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Forgotten password: an SMS code from the server, then a new password set on the reset page (strategy 2) or made by the server (strategy 1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RetrievePasswordTest {
    @Test
    public void resetBySmsCode() throws Exception {
        HttpServer server = backend.Backend.start(0);
        try {
            RetrievePasswordActivity activity = codeSent(server, "2");
            waitFor(activity, R.id.new_psw_input);
            assertTrue(((EditText) activity.findViewById(R.id.new_psw_input)).getHint().length() > 0 && ((EditText) activity.findViewById(R.id.new_psw_confirm_input)).getHint().length() > 0);
            ((EditText) activity.findViewById(R.id.enter_code_edittext)).setText(backend.Backend.of(server).lastSmsCode("13800000001"));
            ((EditText) activity.findViewById(R.id.new_psw_input)).setText("Alice#2027");
            ((EditText) activity.findViewById(R.id.new_psw_confirm_input)).setText("Alice#2027");
            shown(activity, R.id.reset_pwd_btn, "重置密码").performClick();
            waitFor(activity, R.id.tv_reset_success_hint);
            assertEquals("您的密码已修改成功,请注意保管",
                    ((TextView) activity.findViewById(R.id.tv_reset_success_hint)).getText().toString());
            shown(activity, R.id.btn_go_to_login, "返回登录页").performClick(); // back to the login screen, told of the reset
            assertTrue(activity.isFinishing() && shadowOf(activity).getResultCode() == 4001);
        } finally {
            server.stop(0);
        }
    }

    /** Reset way 1 (demo-east's): the SMS code confirmed, the server makes the new password and sends it to the mobile. */
    @Test
    public void resetByServerMadePassword() throws Exception {
        HttpServer server = backend.Backend.start(0);
        try {
            RetrievePasswordActivity activity = codeSent(server, "1");
            waitFor(activity, R.id.reset_passwrod_btn);
            assertEquals("重置密码", ((TextView) activity.findViewById(R.id.reset_passwrod_btn)).getText().toString());
            ((EditText) activity.findViewById(R.id.enter_code_edittext)).setText(backend.Backend.of(server).lastSmsCode("13800000001"));
            activity.findViewById(R.id.reset_passwrod_btn).performClick();
            waitFor(activity, R.id.tv_reset_success_hint);
            assertEquals("您的登录密码已经发送到您138****0001的手机上,请注意查收",
                    ((TextView) activity.findViewById(R.id.tv_reset_success_hint)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    /** The screen as the login screen opens it for the enterprise's reset way (no password rule), an SMS code asked for alice's mobile. */
    private static RetrievePasswordActivity codeSent(HttpServer server, String resetWay) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.context = app;
        BizHttpAddress.Companion.setBizEndpoint("http://127.0.0.1:" + server.getAddress().getPort());
        Intent intent = new Intent(app, RetrievePasswordActivity.class)
                .putExtra("regex", "").putExtra("tips", "").putExtra("resetPwdStrategy", resetWay);
        RetrievePasswordActivity activity = Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
        shown(activity, R.id.not_available_btn, "手机号不可用？").performClick(); // no mobile of one's own: told to ask the administrator
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((EditText) activity.findViewById(R.id.phone_edittext)).setText("13800000001");
        activity.findViewById(R.id.send_code_btn).performClick();
        return activity;
    }

    /** The button as the user finds it: the first shown view with its word, laid out with a size. */
    private static View shown(android.app.Activity activity, int id, String word) {
        View v = com.ixrenix.smartsfa.SignedIn.find(activity.getWindow().getDecorView(), word);
        assertTrue(word, v != null && v == activity.findViewById(id) && v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    private static void waitFor(android.app.Activity activity, int id) throws InterruptedException {
        for (int i = 0; i < 200 && activity.findViewById(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
