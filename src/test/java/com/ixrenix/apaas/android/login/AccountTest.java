package com.ixrenix.apaas.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.android.login.extension.LoginHistoryActivity;
import com.ixrenix.apaas.android.login.extension.ModifyPwdActivity;
import com.ixrenix.apaas.android.login.extension.UserDevicesActivity;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A signed-in account's own screens: modify password, bound devices and login history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountTest {

    @Test
    public void modifyPassword() throws Exception {
        SignedIn alice = new SignedIn();
        try {
            ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.edit_old_pwd)).setText("Alice#2026");
            ((EditText) screen.findViewById(R.id.edit_new_pwd)).setText("Alice#2027");
            ((EditText) screen.findViewById(R.id.edit_new_pwd_comfirm)).setText("Alice#2027");
            SignedIn.pump();
            for (int[] row : new int[][]{{R.id.modify_oldpwd, R.id.edit_old_pwd}, {R.id.modify_newpwd, R.id.edit_new_pwd}, {R.id.modify_confirmpwd, R.id.edit_new_pwd_comfirm}}) {
                EditText field = screen.findViewById(row[1]); // its label above it, the typing hidden
                assertTrue(screen.findViewById(row[0]).getBottom() <= field.getTop() && field.getTransformationMethod() instanceof PasswordTransformationMethod);
            }
            SignedIn.click(screen, "提交");
            StartApp.dialog("密码修改成功");
        } finally {
            alice.server.stop(0);
        }
    }

    /** The device the login bound shows in the device list, and its right button opens the login history with it: on a phone's screen, one readable row a device and a login, none over another. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void devicesAndLoginHistory() throws Exception {
        SignedIn alice = new SignedIn();
        try {
            alice.post("/api/teapi/rolepermission/accountDevice/bind", "{\"devicecode\":\"a1b2c3d4\",\"deviceinfo\":\"Robolectric phone\",\"sysversion\":\"15\"}");
            UserDevicesActivity devices = Robolectric.buildActivity(UserDevicesActivity.class).setup().get();
            assertTrue(SignedIn.waitFor(devices, "Robolectric phone"));
            assertEquals("1", ((TextView) devices.findViewById(R.id.title_count)).getText().toString());
            assertEquals(1, rowsShown(devices.findViewById(R.id.device_list), R.id.model, R.id.login_time));
            Finger.tap(SignedIn.find(devices.getWindow().getDecorView(), "登录历史"));
            Intent next = shadowOf(devices).getNextStartedActivity();
            LoginHistoryActivity history = Robolectric.buildActivity(LoginHistoryActivity.class, next).setup().get();
            assertTrue(SignedIn.waitFor(history, "Robolectric phone"));
            RecyclerView logins = history.findViewById(R.id.login_history_list);
            assertEquals(logins.getAdapter().getItemCount(), rowsShown(logins, R.id.model, R.id.login_time, R.id.sys_info));
        } finally {
            alice.server.stop(0);
        }
    }

    /** Asserts that each row of the list shows its fields with a size, one row under another, and gives the count of rows. */
    private static int rowsShown(RecyclerView list, int... fields) {
        int below = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue(row.getTop() >= below);
            below = row.getBottom();
            for (int id : fields) {
                TextView field = row.findViewById(id);
                assertTrue(field.getText() + " is off the screen", field.length() > 0 && Screens.onScreen(field));
            }
        }
        return list.getChildCount();
    }
}
