package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.storeinput.FormStoreInput;
import com.ixrenix.apaas.widget.view.storeinput.FormStoreInputCallback;
import com.ixrenix.apaas.widget.view.storeinput.StoreInputPickerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The store input as its view model builds it: the map icon opens the store picker with the name, typing reports the text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreInputTest {
    @Test
    public void typedTextGoesToThePicker() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FormStoreInput view = new FormStoreInput(activity, "plain", 0, new ViewBean(new JsonObject()));
        activity.setContentView(view);
        List<String> typed = new ArrayList<>();
        view.setCallback(new FormStoreInputCallback() {
            public void willEnterPickerView() { }
            public void textChange(String text) { typed.add(text); }
        });

        view.refresh(new FormViewData<>("华联"));
        view.findViewById(R.id.map_imageview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreInputPickerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("华联", next.getStringExtra("inputTextKey"));

        ((EditText) view.findViewById(R.id.form_store_input_view)).getText().append("超市");
        assertEquals("华联超市", typed.get(typed.size() - 1));
    }

    @Test
    public void aFieldLeftAtOnceShowsItsStoresWhenFocusedAgain() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FormStoreInput first = new FormStoreInput(activity, "plain", 0, new ViewBean(new JsonObject()));
        FormStoreInput second = new FormStoreInput(activity, "plain", 0, new ViewBean(new JsonObject()));
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(first);
        form.addView(second);
        activity.setContentView(form);

        first.findViewById(R.id.form_store_input_view).requestFocus();
        second.findViewById(R.id.form_store_input_view).requestFocus(); // moved on within 250 ms
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        first.findViewById(R.id.form_store_input_view).requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertTrue(first.getPopupWindow() != null && first.getPopupWindow().isShowing());
    }
}
