package com.ixrenix.apaas.engine.approval.ui.newdo;

import static com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt.showExceptionAlert;
import static com.ixrenix.apaas.utils.MultiLanguageKt.translate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback;
import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean;
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean;
import com.ixrenix.apaas.base.component.context.EventContext;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.engine.approval.ApprovalFormPageKt;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.cache.ApprovalCache;
import com.ixrenix.apaas.engine.approval.model.apply.ApplyProcessInstance;
import com.ixrenix.apaas.engine.approval.model.startupinfo.NewUiInfo;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.step.HandlePersonStep;
import com.ixrenix.apaas.engine.approval.step.HandlePersonType;
import com.ixrenix.apaas.engine.approval.step.NewApplyStep;
import com.ixrenix.apaas.engine.approval.step.NextApplyStep;
import com.ixrenix.apaas.engine.approval.step.PreApplyStep;
import com.ixrenix.apaas.engine.approval.step.PredictApplyStep;
import com.ixrenix.apaas.engine.approval.ui.selectperson.PersonSelectActivity;
import com.ixrenix.apaas.engine.approval.ui.todo.RefreshTodoList;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation;
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReturnBean;
import com.ixrenix.apaas.engine.bizuiengine.category.PageCapacityKt;
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback;
import com.ixrenix.apaas.engine.pagecache.PageCacheManager;
import com.ixrenix.apaas.engine.persistence.ServiceID;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class NewApplyActivity extends NavigationActivity implements FormPage2Callback {

    /**
     * Intent extra keys: the process definition key is a String, and the params extra is a
     * serializable map of maps.
     */
    public final static String PROCESS_DEFINE_KEY = "process_define_key";
    public final static String PROCESS_DEFINE_PARAM = "process_define_param";

    /**
     * Stays null when the intent has no extras; getInitValue reads only its "__linkparam" entry.
     */
    private HashMap<String, Map> params = null;

    /**
     * One manager is shared by every network step and cancelled in onDestroy, so all steps are
     * tied to this activity's lifetime.
     */
    private ApprovalManager approvalManager = new ApprovalManager();
    private PreApplyStep preApplyStep = new PreApplyStep(approvalManager);
    private NewApplyStep newApplyStep = new NewApplyStep(approvalManager);
    private PredictApplyStep predictApplyStep = new PredictApplyStep(approvalManager);
    /**
     * Takes no manager: it only classifies a predicted person description into a HandlePersonType
     * and a string.
     */
    private HandlePersonStep handlePersonStep = new HandlePersonStep();
    private NextApplyStep nextApplyStep = new NextApplyStep(approvalManager);


    /**
     * Holds the load-failure placeholder image and is the view returned by renderBodyToView.
     */
    FormDynamicView rootView;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.approval_activity_new_do);
        rootView = findViewById(R.id.new_approval_page);

        button = findViewById(R.id.next);
        // Hidden until the form page has loaded and bound, so actionOnClick cannot run against a
        // null page.
        button.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is cancelled before the page is unbound.
        approvalManager.cancel();
        // page is still null if loading failed or the activity closes before the form is bound.
        if (page == null){
            return;
        }
        page.unbinding();
    }

    @Override
    public void onResumeLoadData(boolean firstLoad) {
        // Only the first load fetches and binds the form; later resumes keep the page that is
        // already bound.
        if (!firstLoad){
            return;
        }
        initGetMobileUi();
    }

    protected void initGetMobileUi(){
        String processDefineKey = getIntent().getStringExtra(PROCESS_DEFINE_KEY);
        if (getIntent().getExtras() != null){
            // The cast is unchecked; if the params extra is absent, getSerializableExtra gives
            // null and params stays null.
            this.params = (HashMap<String, Map>) getIntent().getSerializableExtra(PROCESS_DEFINE_PARAM);
        }

        // Both callbacks below close this dialog; on success the close is delayed by 500 ms.
        ProgressDialog.Continue.INSTANCE.open(this, translate("正在加载数据"));

        preApplyStep.preAddFlow(processDefineKey, new CompletionCallback<NewUiInfo>() {
            @Override
            public void successHandler(NewUiInfo successData) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                initUIFromProtocol(successData);
            }

            @Override
            public void failHandler(Exception exception) {
                ProgressDialog.Continue.INSTANCE.close();
                showExceptionAlert(NewApplyActivity.this, exception);

                // On failure a centred placeholder image fills the root view and the submit button
                // stays hidden.
                ImageView imageView = new ImageView(NewApplyActivity.this);
                imageView.setImageResource(R.drawable.approval_page_loadfail);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(param);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                rootView.addView(imageView);
            }
        });
    }

    private void initUIFromProtocol(NewUiInfo uiInfo){
        // Without UI info or UI config there is nothing to render, so only the placeholder and an
        // error are shown and page stays null.
        if (uiInfo == null || uiInfo.getUiConfig() == null){ // 准备好界面信息
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.approval_page_loadfail);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(param);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            rootView.addView(imageView);
            showError(translate(getResources().getString(R.string.error_get_progress)));
            return;
        }
        // 更新界面信息
        getNavigationBar().setTitle(uiInfo.getDefineName());

        String pageCode = uiInfo.getMobileUi().getPagecode();
        FormPageLoader.INSTANCE.load(this, pageCode, new Function1<FormPageLoader.Status, Unit>() {
            @Override
            public Unit invoke(FormPageLoader.Status status) {
                // Any loader status other than Success closes the activity instead of showing a
                // half-built form.
                if (status != FormPageLoader.Status.Success){
                    finish();
                    return null;
                }
                try {
                    page = loadForm(uiInfo); // 获取页面，设置页面参数和页面绑定。
                    String actImplementationPart = uiInfo.getUiConfig().getMobileui().getSubmitbuttoncode();
                    // Writes the view-model property "hidden" = "1" for the component named by the
                    // submit button code, and the native button below is then shown.
                    ApprovalFormPageKt.setViewModel(page, actImplementationPart, "hidden", "1");
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new OnSafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            actionOnClick();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(translate(getResources().getString(R.string.error_load_formpage)));
                }
                return null;
            }
        });
    }

    /*
    * 发起页面的点击事件
    * */
    private void actionOnClick(){
        try {
            // After a successful apply, newApplyStep keeps the instance and business values, so a
            // repeat click skips applying again and goes straight to prediction.
            if (newApplyStep.getBizValue() != null && newApplyStep.getApplyProcess() != null){ // 已经发起了流程 就直接判断下一步，然后根据情况发起流程
                predictNextStepInfo(newApplyStep.getApplyProcess(), newApplyStep.getBizValue());
                return;
            }

            // 获取界面信息
            NewUiInfo uiInfo = preApplyStep.getUiInfo();
            if (uiInfo == null){
                showError("参数异常，界面参数异常");
                return;
            }

            // 计算提交按键的自定义动作
            String actImplementationPart = uiInfo.getMobileUi().getSubmitbuttoncode();
            // Only the FetchedValue half of the pair is passed on to the apply call.
            Pair<Boolean, FetchedValue> data = ApprovalFormPageKt.prepareExceASubmitAction(page, actImplementationPart);
            // 提交流程申请
            applyProcess(uiInfo, data.getSecond());
        } catch (Exception e) {
            // Falls back to a fixed message when the exception carries no message.
            showError(TextUtils.isEmpty(e.getMessage()) ? "提交失败" : e.getMessage());
        }
    }

    /**
     * Starts the page through FormPageNavigation, throws PageNotFoundException when no page exists
     * for the code, and sets navigation params before binding.
     */
    private FormPage2 loadForm(NewUiInfo item) throws Exception {

        String code = item.getMobileUi().getPagecode();
        FormPage2 page2 = FormPageNavigation.INSTANCE.startAPage(code);
        if (page2 == null){
            throw new PageNotFoundException(code);
        }
        page2.setNavigationParams(getInitValue(item));
        page2.binding(this);
        return page2;
    }

    /**
     * Builds {"__linkparam": {...}} with a freshly generated business ID. Example: incoming link
     * params {a: x} give {a: x, <businessobjpropertyname>: newId, "__pagestatus": "1"}. Without
     * link params only the last two entries are present. A link param with the same name as the
     * business property is overwritten by the new ID.
     */
    protected Map<String, Map> getInitValue(NewUiInfo item){
        Map linkParam = null;
        if (this.params != null){
            linkParam = this.params.get("__linkparam");
        }


        // 当其他页面存在向发起页面传递的参数时候，把传入参数以及生成的实例ID传递给发起页面
        if (linkParam != null && linkParam.size() > 0){
            // Copies into a new map so the caller's link params are not modified by the puts
            // below.
            HashMap<String, String> param = new HashMap<>(linkParam);
            String businessKey = ServiceID.INSTANCE.getID();

            param.put(item.getMobileUi().getBusinessobjpropertyname(), businessKey);
            param.put("__pagestatus", String.valueOf("1"));

            HashMap<String, Map> parameters = new HashMap<>();
            parameters.put("__linkparam", param);
            return parameters;
        }

        String businessKey = ServiceID.INSTANCE.getID();
        String businessObjStr = item.getMobileUi().getBusinessobjpropertyname();

        HashMap<String, String> param = new HashMap<>();
        param.put(businessObjStr, businessKey);
        param.put("__pagestatus", "1");

        HashMap<String, Map> parameters = new HashMap<>();
        parameters.put("__linkparam", param);

        return parameters;
    }

    /**
     * Set once the form loads; read by the submit, naming, event and back-press code.
     */
    public FormPage2 page;
    /*
     * 运行流程申请 调用流程申请接口
     * */
    private void applyProcess(NewUiInfo info, FetchedValue bizValue){

        // Instance name: an empty rule uses the definition name, otherwise the rule is evaluated
        // against the page. Example: the rule evaluates to "" so the definition name is used after
        // all.
        String ruleExp = info.getInstanceNameRule();
        String processName = "";
        if (TextUtils.isEmpty(ruleExp)){
            processName = info.getDefineName();
        }else {
            processName = PageCapacityKt.executeExpression(page, ruleExp);
        }
        if (TextUtils.isEmpty(processName)) {
            processName = info.getDefineName();
        }

        ProgressDialog.Continue.INSTANCE.open(this, translate(getResources().getString(R.string.uploading_data)));
        // A named final copy captured by the callback and passed into prediction.
        FetchedValue finalBizValue = bizValue;
        newApplyStep.applyFlowProcess(processName, info, bizValue, new CompletionCallback<ApplyProcessInstance>() {

            @Override
            public void successHandler(ApplyProcessInstance successData) {
                ProgressDialog.Continue.INSTANCE.close(500L);

                predictNextStepInfo(successData, finalBizValue);
            }

            @Override
            public void failHandler(Exception exception) {
                ProgressDialog.Continue.INSTANCE.close();
                showExceptionAlert(NewApplyActivity.this, exception);
            }
        });
    }

    /*
     * 预判人员 调用流程预判接口
     * */
    protected void predictNextStepInfo(ApplyProcessInstance instance, FetchedValue bizValue){
        ProgressDialog.Continue.INSTANCE.open(this,translate(getResources().getString(R.string.uploading_data)));
        // predictApplyStep also keeps the returned description, which applyProcess(String) reads
        // later.
        predictApplyStep.predictNextStepInfo(instance, bizValue, new CompletionCallback<com.ixrenix.apaas.engine.approval.model.person.PersonDescri>() {
            @Override
            public void successHandler(com.ixrenix.apaas.engine.approval.model.person.PersonDescri successData) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                handleOnPerson(successData);
            }

            @Override
            public void failHandler(Exception exception) {
                ProgressDialog.Continue.INSTANCE.close();
                showExceptionAlert(NewApplyActivity.this, exception);
            }
        });
    }

    private void handleOnPerson(com.ixrenix.apaas.engine.approval.model.person.PersonDescri descri){
        // JOIN, END and SELECTEDPERSON submit the next step directly with the returned string;
        // CHOICEPERSONS lets the user pick; ERROR shows a message.
        Pair<HandlePersonType, String> result = handlePersonStep.handlerPerson(descri);

        switch (result.getFirst()){
            case JOIN:
            case END:
            case SELECTEDPERSON:
                applyProcess(result.getSecond());
                break;
            case CHOICEPERSONS:
                startSelectActivity(descri);
                break;
            case ERROR:
                showError(translate(getResources().getString(R.string.error_get_nextperson)));
                break;
        }
    }

    private void startSelectActivity(com.ixrenix.apaas.engine.approval.model.person.PersonDescri descri){
        Intent intent = new Intent(this, PersonSelectActivity.class);
        // The description is handed to the selector through the ApprovalCache singleton, not
        // through the intent.
        ApprovalCache.INSTANCE.setPersonDescri(descri);
        startActivityForResult(intent, 666);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only when the result code is 666 and data is present; the chosen person is
        // read from "person_selected".
        if (666 == resultCode){
            if (data == null){
                return;
            }
            applyProcess(data.getStringExtra("person_selected"));
        }
    }

    /*
    * 申请流程下一个人员
    * */
    private void applyProcess(String nextPerson){
        // Every value here was stored by an earlier step: UI info by preAddFlow, instance and
        // business values by applyFlowProcess, the description by prediction; any null stops with
        // an error.
        ApplyProcessInstance instance = newApplyStep.getApplyProcess();
        FetchedValue bizValue = newApplyStep.getBizValue();
        NewUiInfo info = preApplyStep.getUiInfo();
        com.ixrenix.apaas.engine.approval.model.person.PersonDescri descri = predictApplyStep.getPersonDescri();

        if (instance == null || bizValue == null || info == null || descri == null) {
            showError("参数异常");
            return;
        }

        ProgressDialog.Continue.INSTANCE.open(this, translate(getResources().getString(R.string.uploading_data)));
        nextApplyStep.applyProcess(instance, info, bizValue, descri, nextPerson, new CompletionCallback<ApplyProcessInstance>() {

            @Override
            public void successHandler(ApplyProcessInstance successData) {

                String logicCode = info.getUiConfig().getActions().getApplylogiccode();
                String actImplementationPart = info.getMobileUi().getSubmitbuttoncode();
                String handlerID = ApprovalFormPageKt.findButtonHandlerEventCode(page, actImplementationPart);
                if (TextUtils.isEmpty(handlerID)){
                    // A null handler ID becomes an empty string before it builds the EventContext
                    // and is compared to event codes.
                    handlerID = "";
                }
                EventContext context = new EventContext(handlerID);
                String finalHandlerID = handlerID;
                // Runs the submit button's event while leaving out the apply logic code; the
                // follow-up below runs whatever status is reported.
                ApprovalFormPageKt.executeEventExceptLogicCode(page, context, logicCode, new EventCompletionCallback() {
                    @Override
                    public void handler(boolean status) {
                        ProgressDialog.Continue.INSTANCE.close();

                        GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey, null);
                        PageCacheManager.INSTANCE.deleteCache(page.getPageCacheKey().toArray(new String[page.getPageCacheKey().size()]));

                        List<EventBean> listEvent = Arrays.asList(page.getEventHandler().getPageBean().getHandlers());
                        int eventSize = listEvent.size();
                        int count = 0;
                        if (eventSize > 0){ // 找到当前情况下，需要执行的事件
                            // Only handlers whose code equals the submit button's handler ID are
                            // used, and within them only "return" actions.
                            for (EventBean bean : listEvent){
                                if (!Objects.equals(bean.getCode(), finalHandlerID)){
                                    continue;
                                }

                                List<ActionBean> actionBeans = Arrays.asList(bean.getActions());
                                for (ActionBean actionBean : actionBeans){
                                    if (!"return".equals(actionBean.getType())){
                                        continue; // 返回指定页 或者 返回
                                    }

                                    ReturnBean returnBean = (ReturnBean) actionBean;
                                    if (TextUtils.isEmpty(returnBean.getPageCode())){ // 返回若干页
                                        // A return action with neither a page code nor a count
                                        // pops one page and records count = 1.
                                        if (TextUtils.isEmpty(returnBean.getPageCount())){ // 配置出错 直接返回一页
                                            Log.d("nuapply", "finish count with no count");
                                            FormPageNavigation.INSTANCE.finishPage();
                                            count = 1;
                                            continue;
                                        }
                                        // Example: a page count of "2" pops two pages and sets
                                        // count to 2.
                                        count = SafeParser.safeToInt(returnBean.getPageCount());
                                        Log.d("nuapply", "finish count " + count);
                                        FormPageNavigation.INSTANCE.finishPageCount(count);
                                        continue;
                                    }
                                    // 返回到指定页
                                    String destinationPageCode = ((ReturnBean) actionBean).getPageCode();
                                    // Returns to the named page and records the count that
                                    // finishToPage reports.
                                    count = FormPageNavigation.INSTANCE.finishToPage(destinationPageCode);
                                }
                            }
                        }

                        Log.d("nuapply", "finish to ApprovalTodoListActivity");
                        if (!finishToActivity("ApprovalTodoListActivity") && count < 1){
                            Log.d("nuapply", "failed go to ApprovalTodoListActivity and finish count 1");
                            finishActivityCount(1);
                        }
                    }
                });
            }

            @Override
            public void failHandler(Exception exception) {
                ProgressDialog.Continue.INSTANCE.close();
                showExceptionAlert(NewApplyActivity.this, exception);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With a bound page, the page decides whether it may close; the activity finishes only
        // when the callback gets true.
        if (page != null){
            page.tryToClosePage(isExitPage -> {
                if (isExitPage){
                    finishActivity();
                }
                return null;
            });
        }else {
            finishActivity();
        }
    }

    /**
     * Left empty; the title comes from the definition name set in initUIFromProtocol.
     */
    @Override
    public void renderPageTitle(@Nullable Object pageTitleView) {

    }

    @Override
    public void renderPageMenu(@NonNull View pageMenuView) {
        // The page's menu view goes in the right slot of the navigation bar.
        navigationBar.setRightMenuView(pageMenuView);
    }

    @NonNull
    @Override
    public View renderBodyToView() {
        return rootView;
    }

    @Nullable
    @Override
    public Activity getActivity() {
        // Returns null once the activity is destroyed or finishing, so page callbacks do not get
        // an activity that is going away.
        return isDestroyed() || isFinishing() ? null : this;
    }
}
