// Test: view-model controls on served pages (menu, reorder list, rule validator, display and layout controls, address, recorder and short-video downloads), driven as a user does.
package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServedControlsTest {
    private SignedIn served;

    private FormPageActivity2 open(String pagecode, String shown) throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage(pagecode).get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, shown));
        return page;
    }

    @Test
    public void menuShowsTheGrantedItemAndRunsIt() throws Exception {
        FormPageActivity2 page = open("vm8_menu", "Export");
        assertFalse(SignedIn.texts(page).contains("Audit"));
        SignedIn.click(page, "Export");
        assertTrue(SignedIn.waitFor(page, "Exported"));
    }

    @Test
    public void reorderListShowsTheRowsAndSavesTheOrder() throws Exception {
        FormPageActivity2 page = open("vm8_reorderlist", "Hill Market");
        SignedIn.click(page, "排序");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the button takes one tap a second
        SignedIn.click(page, "确定");
        assertTrue(SignedIn.waitFor(page, "Order saved"));
    }

    /** On a 360x640 dp screen, after 排序 a finger held on a row and drawn below the next one moves the row there, its index following; 确定 saves the order. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void reorderRowMovesByAFingersDrag() throws Exception {
        FormPageActivity2 page = open("vm8_reorderlist", "Hill Market");
        Finger.tap(SignedIn.find(page.getWindow().getDecorView(), "排序"));
        View harbor = row(page, "Harbor Foods"), hill = row(page, "Hill Market");
        assertTrue(Screens.onScreen(harbor) && Screens.onScreen(hill) && Screens.onScreen(harbor.findViewById(R.id.form_reorderlist_flag)));
        int[] at = new int[2];
        harbor.getLocationOnScreen(at);
        float x = at[0] + harbor.getWidth() / 2f, y = at[1] + harbor.getHeight() / 2f;
        View root = page.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held: the long press picks the row up
        float item = ((View) harbor.getParent()).getHeight();
        for (float dy : new float[]{0.3f, 0.6f, 0.9f}) { // drawn down over its own place
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * item, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // then below the next row and lifted there (held past the list's edge, the helper would scroll the list each frame)
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + 1.5f * item, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 1.5f * item, 0));
        SignedIn.waitFor(() -> top(row(page, "Hill Market")) < top(row(page, "Harbor Foods")));
        assertTrue(Screens.texts(row(page, "Hill Market")).contains("1") && Screens.texts(row(page, "Harbor Foods")).contains("2"));
        Finger.tap(SignedIn.find(page.getWindow().getDecorView(), "确定"));
        assertTrue(SignedIn.waitFor(page, "Order saved"));
        served.server.stop(0);
    }

    /** On a 360x640 dp screen, the rule card's words read at 3:1 or more while it waits for the count, when it isn't met and when it is; its colour tells the three apart; emptied after a verdict, it waits again with no verdict word or mark. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ruleValidatorGradesTheEnteredIndicator() throws Exception {
        FormPageActivity2 page = open("vm8_rulevalidator", "待录入");
        EditText count = SignedIn.waitFor(() -> find(page.getWindow().getDecorView(), EditText.class).stream().findFirst().orElse(null));
        int waiting = readableCard(page);
        count.setText("1");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "不达标"));
        int unmet = readableCard(page);
        count.setText("5");
        SignedIn.waitFor(() -> SignedIn.texts(page).contains("达标") && !SignedIn.texts(page).contains("不达标"));
        int met = readableCard(page);
        assertTrue(waiting != unmet && unmet != met && met != waiting);
        count.setText("1");
        assertTrue(SignedIn.waitFor(page, "不达标"));
        count.setText("");
        SignedIn.waitFor(() -> readableCard(page) == waiting);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).contains("待录入") && !SignedIn.texts(page).toString().contains("达标"));
        assertFalse(page.findViewById(R.id.iv_result_icon).isShown());
        served.server.stop(0);
    }

    /** Asserts each shown word of the rule card reads at 3:1 or more on what lies behind it; returns the card's colour. */
    private static int readableCard(FormPageActivity2 page) {
        ShadowLooper.idleMainLooper();
        View card = find(page.getWindow().getDecorView(), com.ixrenix.apaas.widget.view.rulevalidator.FormRulevalidator.class).get(0);
        for (android.widget.TextView word : find(card, android.widget.TextView.class)) {
            if (word.isShown() && word.length() > 0) assertTrue(word.getText() + " " + Screens.contrast(word), Screens.contrast(word) >= 3);
        }
        return ((android.graphics.drawable.GradientDrawable) card.getBackground()).getColor().getDefaultColor();
    }

    /** A manual count entered on the second of two products without ids only, saved and loaded back, stays on that product: the saved data reads back the same. */
    @Test
    public void ruleValidatorValueOfALaterProductReloadsOnIt() throws Exception {
        com.ixrenix.apaas.utils.ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        String rule = "{\"ruleid\":\"R2\",\"rulename\":\"Facings\",\"scenename\":\"Main shelf\",\"ruleaisupport\":\"0\",\"ruleitems\":[{\"conditionExpression\":{\"operator\":\"1\",\"params\":[{\"conditionkey\":\"c1\"}]},"
                + "\"conditions\":[{\"applytype\":1,\"conditionkey\":\"c1\",\"conditionname\":\"Facings\",\"indicatormode\":\"1\",\"indicatorsExpression\":{\"operator\":\"1\"},"
                + "\"objects\":[{\"objectkeys\":[\"p1\"],\"objectnames\":[\"Tea\"]},{\"objectkeys\":[\"p2\"],\"objectnames\":[\"Coffee\"]}],"
                + "\"indicatordefines\":[{\"indicatorid\":\"i1\",\"indicatorname\":\"Facing count\",\"inputmode\":\"0\",\"indicatorvaluetype\":1,\"options\":[],\"params\":[],"
                + "\"targetvalues\":[{\"operator\":\"ge\",\"value\":\"\"},{\"operator\":\"ge\",\"value\":\"3\"}]}]}]}]}"; // only the second product has a target
        String entered = "{\"processstatus\":\"RESULT_CALC_SUCCEEDED\",\"rulevalue\":\"\",\"conditionvalues\":[{\"conditionkey\":\"c1\",\"conditionvalue\":\"\",\"indicatorvalues\":"
                + "[{\"indicatorid\":\"i1\",\"valuesource\":\"manual\",\"indicatorvalue_ai\":[],\"indicatorvalue\":[{\"objectid\":\"\",\"value\":\"\"},{\"objectid\":\"\",\"value\":\"5\"}]}]}]}";
        String saved = ruleCalcData(rule, entered);
        assertEquals(saved, ruleCalcData(rule, saved));
    }

    /** A new rule validator given the rule and then the rule data: the rule data it would save. */
    private static String ruleCalcData(String rule, String calcData) throws Exception {
        com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol vm = (com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol)
                com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory.INSTANCE.makeViewModel(com.ixrenix.apaas.base.component.bean.ViewBean.createBean(
                        com.google.gson.JsonParser.parseString("{\"type\":\"rulevalidator\",\"code\":\"rv\",\"title\":\"Shelf rule\",\"associatedphoto\":[]}").getAsJsonObject(), null));
        vm.updateValue(rule, new com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture(new kotlin.Pair<>("rule", "rule")));
        vm.updateValue(calcData, new com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture(new kotlin.Pair<>("rulecalcdata", "rulecalcdata")));
        return vm.fetchValue(new com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture(new com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean(
                com.google.gson.JsonParser.parseString("{\"ctrl\":{\"code\":\"rv\",\"component\":\"rulecalcdata\"}}").getAsJsonObject())));
    }

    /** On a 360x640 dp screen, the rule's tips icon beside its name, tapped, runs the control's onclicktips handler: its toast reads at 4.5:1 on its own ground over the bar, as a page's toast does over the page, its title above its message. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ruleValidatorTipsRunTheirHandler() throws Exception {
        FormPageActivity2 page = open("vm8_rulevalidator", "Facing count");
        View tips = page.findViewById(R.id.iv_tips);
        assertTrue(Screens.onScreen(tips));
        Finger.tap(tips);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Count the front row only"));
        android.widget.TextView tip = page.getWindow().getDecorView().findViewById(R.id.quaroraToastMessage);
        assertTrue(Screens.contrast(tip) + "", ((View) tip.getParent()).getBackground() != null && Screens.contrast(tip) >= 4.5);
        com.ixrenix.apaas.widget.toast.QuaroraToast.INSTANCE.show(page, com.ixrenix.apaas.widget.toast.ToastConfig.Companion.normalize("Saved as draft", "Visit", null, null, "center"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        android.widget.TextView title = page.getWindow().getDecorView().findViewById(R.id.quaroraToastTitle), message = page.getWindow().getDecorView().findViewById(R.id.quaroraToastMessage);
        int[] titleAt = new int[2], messageAt = new int[2];
        title.getLocationOnScreen(titleAt);
        message.getLocationOnScreen(messageAt);
        assertTrue(Screens.contrast(title) >= 4.5 && Screens.contrast(message) >= 4.5 && titleAt[1] + title.getHeight() <= messageAt[1]);
        served.server.stop(0);
    }

    /** On a 360x640 dp screen, a tap on 收起详情 folds the rule's conditions away and a tap on 展开详情 shows them again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ruleValidatorDetailsFoldAndUnfoldByATap() throws Exception {
        FormPageActivity2 page = open("vm8_rulevalidator", "收起详情");
        View expand = page.findViewById(R.id.layout_rule_validator_expand), conditions = page.findViewById(R.id.layout_conditions_container);
        assertTrue(Screens.onScreen(expand) && Screens.texts(expand).contains("收起详情") && conditions.isShown());
        Finger.tap(expand);
        assertTrue(SignedIn.waitFor(page, "展开详情"));
        assertFalse(conditions.isShown());
        Finger.tap(expand);
        assertTrue(SignedIn.waitFor(page, "收起详情"));
        assertTrue(conditions.isShown());
        served.server.stop(0);
    }

    /** A type-7 report page (vm15_aliases) whose controls use the second names VMService registers: each renders through its view model. */
    @Test
    public void reportPageOfType7RendersTheAliasedControls() throws Exception {
        FormPageActivity2 page = open("vm15_aliases", "2.1 km from the store");
        assertTrue(page.getFormPage() instanceof com.ixrenix.apaas.vm.scene.report.FormReportPage);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).containsAll(List.of("Visit day", "Add line", "Signed by")));
        java.util.Map<String, String> vms = new java.util.HashMap<>();
        for (Object vm : page.getFormPage().getUiSet().getAllViewModels()) vms.put(((com.ixrenix.apaas.base.component.FormViewModel) vm).getCode(), vm.getClass().getSimpleName());
        assertTrue(vms.toString(), vms.entrySet().containsAll(java.util.Map.of("t_dist", "FormTextViewModel", "d_visit", "FormDatePickerViewModel",
                "sb_store", "FormSearchBarViewModel", "lines", "FormFragmentEditorViewModel", "sig", "FormSignatureViewModel").entrySet()));
    }

    @Test
    public void dynamicTextShowsTheOptionOfTheLoadedValue() throws Exception {
        FormPageActivity2 page = open("vm8_display", "Key account");
        assertFalse(SignedIn.texts(page).contains("Regular account"));
    }

    @Test
    public void dynamicLayoutShowsTheLoadedState() throws Exception {
        FormPageActivity2 page = open("vm8_display", "Active customer");
        assertFalse(SignedIn.texts(page).contains("Closed customer"));
    }

    @Test
    public void functionMenuShowsItsVisibleItems() throws Exception {
        FormPageActivity2 page = open("vm8_display", "Price list");
        assertTrue(SignedIn.texts(page).contains("Stock check"));
        assertFalse(SignedIn.texts(page).contains("Retired tool"));
    }

    @Test
    public void requiredOnlySwitchHidesTheOptionalInputs() throws Exception {
        FormPageActivity2 page = open("vm8_required", "Remark");
        find(page.getWindow().getDecorView(), Switch.class).get(0).performClick();
        SignedIn.waitFor(() -> !SignedIn.texts(page).contains("Remark"));
        assertTrue(SignedIn.texts(page).contains("Store name"));
    }

    @Test
    public void addressTakesTheDevicesLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        app.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        FormPageActivity2 page = open("vm8_address", "Store address");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shanghai Huangpu"));
    }

    @Test
    public void panelShowsItsContentAndRunsItsButton() throws Exception {
        FormPageActivity2 page = open("vm8_layouts", "Opened in March");
        SignedIn.click(page, "Edit");
        assertTrue(SignedIn.waitFor(page, "Editing the store"));
    }

    @Test
    public void tableTitleShowsItsText() throws Exception {
        open("vm8_layouts", "Monthly sales");
    }

    @Test
    public void iconRunsItsHandler() throws Exception {
        FormPageActivity2 page = open("vm8_layouts", "Store info");
        find(page.getWindow().getDecorView(), com.ixrenix.apaas.widget.view.FormIconView.class).get(0).performClick();
        assertTrue(SignedIn.waitFor(page, "Calling the store"));
    }

    /** The icon set to a stored picture and straight back to an icon name: the picture, arriving after that, leaves the icon's glyph shown. */
    @Test
    public void iconSetBackToANameBeforeItsPictureArrivesKeepsTheGlyph() throws Exception {
        FormPageActivity2 page = open("vm8_layouts", "Store info");
        String url = served.base + "/oss/icons/store.png";
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "image/png");
        put.getOutputStream().write(png.toByteArray());
        assertTrue(put.getResponseCode() == 200);
        com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol icon = (com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol)
                java.util.Arrays.stream(page.getFormPage().getUiSet().getAllViewModels()).filter(v -> "ic_call".equals(v.getCode())).findFirst().get();
        icon.updateValue(url, null);
        icon.updateValue("phone", null);
        // a second load of the same picture, joined to the icon's: its answer comes after the icon's
        String[] arrived = {null};
        com.bumptech.glide.Glide.with(page).asBitmap().load(url).into(new com.bumptech.glide.request.target.CustomTarget<android.graphics.Bitmap>() {
            @Override public void onResourceReady(android.graphics.Bitmap b, com.bumptech.glide.request.transition.Transition<? super android.graphics.Bitmap> t) { arrived[0] = "picture"; }
            @Override public void onLoadFailed(android.graphics.drawable.Drawable d) { arrived[0] = "failed"; }
            @Override public void onLoadCleared(android.graphics.drawable.Drawable d) { }
        });
        assertTrue("picture".equals(SignedIn.waitFor(() -> arrived[0])));
        ShadowLooper.idleMainLooper();
        View glyph = find(page.getWindow().getDecorView(), com.ixrenix.apaas.widget.view.FormIconView.class).get(0).findViewById(R.id.icon_text_view);
        assertTrue(glyph != null && glyph.isShown());
        served.server.stop(0);
    }

    @Test
    public void floatLayoutButtonRunsOverThePage() throws Exception {
        FormPageActivity2 page = open("vm8_layouts", "New visit");
        SignedIn.click(page, "New visit");
        assertTrue(SignedIn.waitFor(page, "Visit started"));
    }

    @Test
    public void recorderDownloadsAStoredRecording() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignedIn.camera();
        FormPageActivity2 page = open("vm8_memo", "Memo");
        File memo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "memo_1.aac");
        Files.write(memo.toPath(), new byte[]{1, 2, 3});
        OSSStorageService.Companion.uploadFile("storage", "1765929600000", memo.getPath());
        SignedIn.<View>waitFor(() -> page.findViewById(R.id.download)).performClick();
        SignedIn.waitFor(() -> page.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        assertTrue(new File(PathConstant.AUDIOPATH, "memo_1.aac").isFile());
    }

    @Test
    public void shortVideoDownloadsAStoredClip() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignedIn.camera();
        FormPageActivity2 page = open("vm8_memo", "Shelf clip");
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip_1.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        OSSStorageService.Companion.uploadFile("storage", "1765929600000", clip.getPath());
        SignedIn.<View>waitFor(() -> page.findViewById(R.id.item_grid_download_icon)).performClick();
        SignedIn.waitFor(() -> new File(PathConstant.VIDEOPATH, "clip_1.mp4").isFile());
    }

    /** The reorder list's row that shows the text. */
    private static View row(FormPageActivity2 page, String text) {
        View v = SignedIn.find(page.getWindow().getDecorView(), text);
        while (v.getId() != R.id.form_reorderlist_row) v = (View) v.getParent();
        return v;
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }

    private static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return found;
    }
}
