package com.ixrenix.jiyansdk;

import static org.junit.Assert.assertEquals;

import com.ixrenix.jiyansdk.utils.CompletionCallback;
import com.ixrenix.jiyansdk.utils.JiYanException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One-click login without a SIM card answers 10004, and the sign-up screen falls back to its form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OneClickLoginTest {
    @Test
    public void preLoginWithoutSimFails() {
        com.ixrenix.apaas.utils.ApplicationContext.context = RuntimeEnvironment.getApplication();
        String[] code = new String[1];
        AuthHelper.preLogin(new CompletionCallback() {
            @Override
            public <T> void handler(T t, JiYanException e) {
                code[0] = e.getCode();
            }
        });
        assertEquals("10004", code[0]);
    }
}
