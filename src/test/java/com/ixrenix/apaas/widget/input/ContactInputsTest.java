package com.ixrenix.apaas.widget.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.input.FormPhoneNumberInputView;
import com.ixrenix.apaas.widget.view.input.PhoneLegalType;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The served store-contact page (widgets11_contact): the email input's verification rule, the phone number's format check, its call and message buttons and its view reused for another number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactInputsTest {
    private SignedIn served;
    private FormPageActivity2 page;

    @Before
    public void open() throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        page = served.openPage("widgets11_contact").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Mobile"));
    }

    @After
    public void close() {
        served.server.stop(0);
    }

    private String saved() {
        return served.post("/api/teapi/dy-biz/M_W11_CONTACT/L_W11_CONTACT_LIST", "{\"kx_w11contact\":{}}").toString();
    }

    @Test
    public void aMistypedEmailHoldsTheSaveBackUntilMended() throws Exception {
        EditText email = page.findViewById(R.id.form_text_input_view);
        email.getText().append("shop@"); // typed
        SignedIn.click(page, "Save");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "邮箱不符合规范"));
        assertFalse(saved().contains("shop@"));
        email.getText().append("harbor.cn");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the button takes one tap a second
        SignedIn.click(page, "Save");
        SignedIn.waitFor(() -> saved().contains("shop@harbor.cn"));
    }

    @Test
    public void aShortMobileIsFlaggedWhenTheUserLeavesIt() throws Exception {
        EditText mobile = page.findViewById(R.id.formview_phonenumber_content);
        mobile.requestFocus();
        mobile.getText().append("1391234"); // typed
        page.findViewById(R.id.form_text_input_view).requestFocus(); // on to the next field
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "请输入正确的手机号码"));
    }

    /** The phone view reused through its builder for another title and number shows them, and getData gives the number shown. */
    @Test
    public void aReusedPhoneViewShowsItsNewTitleAndNumber() throws Exception {
        FormPhoneNumberInputView phone = Screens.find(page.getWindow().getDecorView(), FormPhoneNumberInputView.class);
        FormPhoneNumberInputView.Builder builder = new FormPhoneNumberInputView.Builder();
        // the builder's String setters have a Kotlin property setter of the same name beside them, which Java can't tell apart; both set the same field
        for (String[] set : new String[][]{{"setTitle", "Store phone"}, {"setDefaultValue", "13912345678"}, {"setCountryCode", "none"}}) {
            FormPhoneNumberInputView.Builder.class.getMethod(set[0], String.class).invoke(builder, set[1]);
        }
        builder.setLegalType(PhoneLegalType.Mobile);
        FormPhoneNumberInputView.Builder.class.getMethod("setViewObservable", com.ixrenix.apaas.base.component.ViewObservable.class).invoke(builder, phone.getViewObservable());
        builder.viewReuse(phone);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).contains("Store phone") && !SignedIn.texts(page).contains("Mobile"));
        assertEquals("13912345678", ((EditText) page.findViewById(R.id.formview_phonenumber_content)).getText().toString());
        assertEquals("13912345678", phone.getData().getValue());
    }

    @Test
    public void theCallButtonDialsTheTypedMobile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((EditText) page.findViewById(R.id.formview_phonenumber_content)).getText().append("13912345678");
        page.findViewById(page.findViewById(R.id.formview_phonenumber_call).isShown() ? R.id.formview_phonenumber_call : R.id.formview_phonenumber_call_font).performClick();
        Intent call = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13912345678", call.getDataString());
    }

    @Test
    public void theMessageButtonTextsTheTypedMobile() throws Exception {
        ((EditText) page.findViewById(R.id.formview_phonenumber_content)).getText().append("13912345678");
        page.findViewById(R.id.formview_phonenumber_msg).performClick();
        Intent text = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:13912345678", text.getDataString());
    }
}
