package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.objpicker.FormObjPickerView;
import com.ixrenix.apaas.widget.view.objpicker.bean.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The object picker as its view model builds it: a tap opens the bottom sheet that lists the objects; a pick cancelled there keeps the selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObjPickerTest {
    @Test
    public void tapOpensTheSheetWithTheObjects() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FormObjPickerView view = new FormObjPickerView(activity, "plain", 0, false, new ViewBean(new JsonObject()));
        activity.setContentView(view);
        view.setDataSource(Arrays.asList(node("s1", "华联超市"), node("s2", "永辉超市")));
        List<Node> chosen = new ArrayList<>(List.of(node("s1", "华联超市")));
        view.refresh(new FormViewData<>(chosen));

        ((View) view.findViewById(R.id.tv_selectable_content).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ((BottomSheetDialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getView();
        RecyclerView list = sheet.findViewById(R.id.firstPageRv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("永辉超市", ((TextView) second.itemView.findViewById(R.id.label)).getText().toString());
        // picking another object and cancelling leaves the control's selection as it was
        second.itemView.performClick();
        sheet.findViewById(R.id.btn_cancel).performClick();
        assertEquals("s1", chosen.get(0).getKeyValue());
    }

    private static Node node(String key, String text) {
        Node n = new Node();
        n.setKeyValue(key);
        n.setTextValue(text);
        return n;
    }
}
