/*
 * Shows one approval item's detail form and runs its approval actions. Each time onResumeLoadData
 * reports data, it reads the instance ids from the intent, loads the process detail through
 * ReviewApplyStep, then loads and binds the form page named by the mobile UI page code, with this
 * activity as the FormPage2Callback. The submit button collects the form values for the submit
 * button code and asks PredictApplyStep for the next approvers. HandlePersonStep then either opens
 * person selection or calls NextApplyStep.applyProcess. Abandon and delete buttons appear only for
 * the initiator at the initiate task, depending on status and logic codes. The steps keep the
 * loaded detail and prediction results that later calls read back, so the detail must be loaded
 * before any action runs.
 */
package com.ixrenix.apaas.engine.approval.ui.newdo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.engine.approval.ApprovalFormPageKt;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.cache.ApprovalCache;
import com.ixrenix.apaas.engine.approval.model.apply.ApplyProcessInstance;
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.approval.model.person.PersonDescri;
import com.ixrenix.apaas.engine.approval.model.startupinfo.ClientUi;
import com.ixrenix.apaas.engine.approval.model.startupinfo.UiConfig;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.step.HandlePersonStep;
import com.ixrenix.apaas.engine.approval.step.HandlePersonType;
import com.ixrenix.apaas.engine.approval.step.NextApplyStep;
import com.ixrenix.apaas.engine.approval.step.PredictApplyStep;
import com.ixrenix.apaas.engine.approval.step.ReviewApplyStep;
import com.ixrenix.apaas.engine.approval.ui.history.TimeLineActivity;
import com.ixrenix.apaas.engine.approval.ui.selectperson.PersonSelectActivity;
import com.ixrenix.apaas.engine.approval.ui.todo.RefreshTodoList;
import com.ixrenix.apaas.engine.approvalservice.ProcessDetailInterface;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation;
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback;
import com.ixrenix.apaas.engine.pagecache.PageCacheManager;
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.json.JSONObject;

/**
 * 新版的审批详情页面
 */
public class NewNoApplyActivity extends NavigationActivity implements FormPage2Callback, ProcessDetailInterface {

    /**
     * Currently bound form page. It is replaced on each initPage and unbound before replacement
     * and in onDestroy. It stays null until the first form load succeeds, which is why onDestroy
     * and onBackPressed check it.
     */
    FormPage2 page;
    /**
     * The three network steps receive this one manager, which is the instance onDestroy cancels.
     */
    private ApprovalManager approvalManager = new ApprovalManager();

    /**
     * Holds the detail loaded by getFlowStepDetail. Every action handler reads it back from here
     * and treats a null detail as a parameter error.
     */
    ReviewApplyStep reviewApplyStep = new ReviewApplyStep(approvalManager);
    /**
     * applyProcess later reads the person description and form values back from this step through
     * getPersonDescri and getBizValue.
     */
    PredictApplyStep predictApplyStep = new PredictApplyStep(approvalManager);
    HandlePersonStep handlePersonStep = new HandlePersonStep();
    NextApplyStep nextApplyStep = new NextApplyStep(approvalManager);

    /**
     * Set from the dialog text only after it passes the non-empty check, then sent with the
     * abandon request.
     */
    private String abandonComments = ""; // 终止理由
    /**
     * Assigned in initPage before showBtnAbandon, which requires it to be non-empty to show the
     * abandon button.
     */
    private String abandonlogiccode = ""; // 终止校验逻辑编码
    /**
     * Read by the delete confirmation handler: empty selects the old delete API, non-empty selects
     * the new one.
     */
    private String deletelogiccode = ""; // 删除校验逻辑编码
    /**
     * Current user's code from the last login record, or empty when it cannot be read; compared
     * with applyUserCode to detect the initiator.
     */
    private String mbcode; // 我的编码

    /**
     * Taken from the "af_applyusercode" intent extra on each load.
     */
    private String applyUserCode; //申请人编码

    /**
     * Inserted into the abandon and delete confirmation texts.
     */
    private String processInstanceName; // 事项名称

    /**
     * Compared with the draft status name to decide between offering delete (draft) and abandon
     * (not draft).
     */
    private String statusName; // 状态


    /**
     * Container the form renders into; it is handed out through renderBodyToView.
     */
    FormDynamicView rootView;
    /**
     * Native submit button, kept hidden until initPage finds the task not yet handled.
     */
    Button button;

    /**
     * Only builds the layout here; loading the data starts from onResumeLoadData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_new_do);
        rootView = findViewById(R.id.new_approval_page);
        button = findViewById(R.id.next);
        button.setText(MultiLanguageKt.translate(getResources().getString(R.string.submit)));
        button.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests first, so their callbacks are not left working on a
        // destroyed activity's page.
        approvalManager.cancel();
        if (page == null) return;
        page.unbinding();
    }

    @Override
    public void onResumeLoadData(boolean hasData) {
        // A call with hasData false skips loading; each true call reloads the detail and rebuilds
        // the form.
        if (!hasData) return;
        // 初始化流程详情数据
        initGetMobileUi();
    }

    /**
     * 申请-终止事项
     */
    private void applyAbandonProcess() {
        try {

            // Abandon sends the form values for the submit button code plus the entered reason,
            // and results go to the shared completionCallback.
            ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
            if (processDetail == null) {
                showError("参数异常，审批详情参数异常");
                return;
            }

            String submitcode = processDetail.getTaskUiConfig().getMobileui().getSubmitbuttoncode();
            // prepareExceASubmitAction returns a pair; only its second element, the collected form
            // values, is used here.
            FetchedValue value = ApprovalFormPageKt.prepareExceASubmitAction(page, submitcode).getSecond();
            nextApplyStep.applyAbandonProcess(processDetail, value, abandonComments, completionCallback);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the config or preparing values is shown with its message,
            // or a default text when the message is empty.
            showError(TextUtils.isEmpty(e.getMessage()) ? "提交失败" : e.getMessage());
        }
    }

    /**
     * 申请-删除事项(旧)
     */
    private void applyOldDeleteProcess() {
        // Old-style deletion sends only the process instance id, with no form values.
        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        if (processDetail == null) {
            showError("参数异常，审批详情参数异常");
            return;
        }
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在提交数据"));
        nextApplyStep.applyOldDeleteProcess(processDetail.getProcessInstanceId(), new CompletionCallback<Boolean>() {
            @Override
            public void failHandler(Exception ex) {
                ProgressDialog.Continue.INSTANCE.close();
                // A business exception with code "404" gets a dedicated tip; every other failure
                // goes to the generic exception alert.
                if (ex instanceof BizHttpBusinessException && "404".equals(((BizHttpBusinessException) ex).getCode())) {
                    TipDialog.Companion.showError(NewNoApplyActivity.this, "请更新流程服务");
                } else {
                    ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, ex);
                }
            }

            @Override
            public void successHandler(Boolean value) {
                ProgressDialog.Continue.INSTANCE.close();
                GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey, null);
                if (!finishToActivity("ApprovalTodoListActivity")) {
                    finishActivity();
                }
            }
        });
    }


    /**
     * 新删除
     */
    private void applyNewDeleteProcess() {
        try {

            // Same preparation as abandon, but the progress dialog opens before the request, so
            // the catch closes it in case preparation threw after opening.
            ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
            if (processDetail == null) {
                showError("参数异常，审批详情参数异常");
                return;
            }

            String submitcode = processDetail.getTaskUiConfig().getMobileui().getSubmitbuttoncode();
            FetchedValue value = ApprovalFormPageKt.prepareExceASubmitAction(page, submitcode).getSecond();
            ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在提交数据"));
            nextApplyStep.applyNewDeleteProcess(processDetail, value, completionCallback);

        } catch (Exception e) {
            e.printStackTrace();
            ProgressDialog.Continue.INSTANCE.close();
            showError(TextUtils.isEmpty(e.getMessage()) ? "提交失败" : e.getMessage());
        }
    }


    /**
     * 下一步处理，事项流转
     */
    private void actionOnClick() {
        try {
            // Submission is split: this method collects values, the prediction decides the next
            // approvers, and applyProcess performs the transfer.
            ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
            if (processDetail == null) {
                showError("参数异常，审批详情参数异常");
                return;
            }

            String submitcode = processDetail.getTaskUiConfig().getMobileui().getSubmitbuttoncode();
            Pair<?, FetchedValue> submit = ApprovalFormPageKt.prepareExceASubmitAction(page, submitcode);

            FetchedValue value = submit.getSecond();

            predictNextStepInfo(processDetail, value);

        } catch (Exception ex) {
            // Unlike the abandon and delete paths, the exception is shown without printing its
            // stack trace.
            showError(TextUtils.isEmpty(ex.getMessage()) ? "提交失败" : ex.getMessage());
        }
    }

    /**
     * Opens a progress dialog; success closes it with the 500L argument and passes the predicted
     * person info on to handleOnPerson.
     */
    protected void predictNextStepInfo(ProcessDetail processDetail, FetchedValue value) {

        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在提交数据"));
        predictApplyStep.predictNextStepInfo(processDetail, value, new CompletionCallback<PersonDescri>() {
            @Override
            public void failHandler(Exception ex) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, ex);
            }
            @Override
            public void successHandler(PersonDescri value) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                handleOnPerson(value);
            }
        });
    }


    /**
     * 根据下一步返回的数据，进行分步骤处理
     * @param personInfo 下一步审批人信息
     */
    private void handleOnPerson(PersonDescri personInfo) {
        // The pair's first value selects the branch, and its second is the person value handed to
        // applyProcess. A type not listed in the switch does nothing.
        Pair<HandlePersonType, String> handlerPerson = handlePersonStep.handlerPerson(personInfo);
        switch (handlerPerson.getFirst()) {
            // The picker's result comes back through onActivityResult, which then calls
            // applyProcess with the selected value.
            case CHOICEPERSONS:
                // 选择下一步审批人
                startSelectActivity(personInfo);
                break;

            case SELECTEDPERSON:
            case JOIN:
            case END:
                // 流转
                applyProcess(handlerPerson.getSecond());
                break;
            case ERROR:
                showError(MultiLanguageKt.translate(getResources().getString(R.string.error_get_nextperson)));
                break;
        }
    }


    /**
     * Intent extras are re-read on every load, so the visibility checks in initPage use values
     * from the intent that started this activity. "af_processdefineid" is passed as the tag
     * argument.
     */
    protected void initGetMobileUi() {

        mbcode = getMbcode();
        applyUserCode = getIntent().getStringExtra("af_applyusercode");
        processInstanceName = getIntent().getStringExtra("af_processinstancename");
        statusName = getIntent().getStringExtra("af_statusname");

        String processInstanceId = getIntent().getStringExtra("af_processinstanceid");
        String taskId = getIntent().getStringExtra("af_taskid");
        String taskKey = getIntent().getStringExtra("af_taskkey");
        String tag = getIntent().getStringExtra("af_processdefineid");

        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
        reviewApplyStep.getFlowStepDetail(processInstanceId, taskId,taskKey, tag, new CompletionCallback<ProcessDetail>() {
            @Override
            public void failHandler(Exception ex) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, ex);
            }
            @Override
            public void successHandler(ProcessDetail value) {
                // On success the progress dialog closes with the 500L argument and the loaded
                // detail goes to initPage.
                ProgressDialog.Continue.INSTANCE.close(500L);
                initPage(value);
            }
        });
    }


    /**
     * Runs after the detail arrives. It sets the title from the process definition name, then sets
     * up the form and all buttons once FormPageLoader has loaded the page code.
     */
    private void initPage(ProcessDetail processDetail) {

        ClientUi mobileui = processDetail.getTaskUiConfig().getMobileui();

        String actName = processDetail.getProcessDefineName();
        getNavigationBar().setTitle(actName);
        String pagecode = processDetail.getTaskUiConfig().getMobileui().getPagecode();

        // 加载page
        FormPageLoader.INSTANCE.load(NewNoApplyActivity.this, pagecode, loadStatus -> {
            // Any load status other than Success closes the activity instead of showing an empty
            // page.
            if (loadStatus != FormPageLoader.Status.Success) {
                finish();
                return Unit.INSTANCE;
            }

            try {
                // 加载单据表单显示
                if (page != null) page.unbinding();
                page = loadForm(processDetail);
                String submitcode = mobileui.getSubmitbuttoncode();
                ApprovalFormPageKt.setViewModel(page, submitcode, "hidden", "1");

                // A handled task only shows the form; a pending one offers the submit button.
                if (processDetail.getHasHandle()) { // 是否已处理
                    button.setVisibility(View.GONE);
                } else { // 代办状态
                    button.setVisibility(View.VISIBLE);
                }

                button.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        actionOnClick();
                    }
                });

                getNavigationBar().setHiddenRightButton(false);
                getNavigationBar().setRightButton(MultiLanguageKt.translate("审批历史"));
                getNavigationBar().setRightButton(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        startHistoryActivity();
                    }
                });

                // 终止填写原因
                View contentView = LayoutInflater.from(NewNoApplyActivity.this).inflate(R.layout.dialog_abandon_submit, null);
                EditText etComment = contentView.findViewById(R.id.et_comment);
                TextView tvDescription = contentView.findViewById(R.id.tv_description);
                TextView tvTitle = contentView.findViewById(R.id.tv_title);
                TextView tvError = contentView.findViewById(R.id.tv_error);
                etComment.setHint("请输入终止原因");
                tvDescription.setText("您确定要终止\"" + processInstanceName + "\"的事项吗？");
                tvTitle.setText("终止原因");
                tvError.setText("请填写终止原因");

                etComment.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Hides the error as soon as text is non-empty; it reappears only when
                        // confirming with an empty reason.
                        if (!TextUtils.isEmpty(s.toString())) {
                            tvError.setVisibility(View.GONE);
                        }
                    }
                });

                Button abandonButton = findViewById(R.id.button_abandon);
                // 终止事项校验状态
                abandonlogiccode = getAbandonLogicCode(processDetail);
                abandonButton.setVisibility(showBtnAbandon(processDetail) ? View.VISIBLE : View.GONE);

                abandonButton.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        tvError.setVisibility(View.GONE);
                        TipDialog.Companion.showAsk(
                                NewNoApplyActivity.this,
                                "请确认",
                                contentView,
                                (buttonType, dialog) -> {
                                    if (buttonType == TipDialog.ButtonType.POSITIVE) {
                                        abandonComments = etComment.getText().toString();
                                        // An empty reason shows the error and returns without
                                        // dismissing, keeping the dialog open for input.
                                        if (TextUtils.isEmpty(abandonComments)) {
                                            tvError.setVisibility(View.VISIBLE);
                                            return Unit.INSTANCE;
                                        }
                                        dialog.dismiss();
                                        applyAbandonProcess();
                                    }
                                    if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                                        dialog.dismiss();
                                    }
                                    return Unit.INSTANCE;
                                });
                    }
                });

                Button deleteButton = findViewById(R.id.button_delete);
                // 删除事项校验状态
                deletelogiccode = getDeleteLogicCode(processDetail);
                deleteButton.setVisibility(showBtnDelete(processDetail) ? View.VISIBLE : View.GONE);
                deleteButton.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        String message = "您确定要删除\"" + processInstanceName + "\"的待办事项吗？";
                        TipDialog.Companion.showTip(
                                NewNoApplyActivity.this,
                                "提示", /* title */
                                message, /* description */
                                "确定",
                                "取消",
                                null,
                                (buttonType) -> {
                                    if (buttonType == TipDialog.ButtonType.POSITIVE) {
                                        // No delete logic code means the instance-id-only API;
                                        // otherwise the form values go through the new delete API.
                                        if (TextUtils.isEmpty(deletelogiccode)) {
                                            // 走老的删除流程
                                            applyOldDeleteProcess();
                                        } else {
                                            applyNewDeleteProcess();
                                        }
                                    }
                                    return Unit.INSTANCE;
                                });
                    }
                });
            } catch (Exception exp) {
                exp.printStackTrace();
                showError(MultiLanguageKt.translate("加载表单失败"));
            }
            return Unit.INSTANCE;
        });
    }


    private FormPage2 loadForm(ProcessDetail processDetail) throws Exception {
        String pagecode = processDetail.getTaskUiConfig().getMobileui().getPagecode();
        // A null page for the code is turned into PageNotFoundException. Navigation params are set
        // before binding so the page sees them when it binds.
        FormPage2 page = FormPageNavigation.INSTANCE.startAPage(pagecode);
        if (page == null) throw new PageNotFoundException(pagecode);
        Map<String, Map> initValue = getInitValue(processDetail);
        page.setNavigationParams(initValue);
        page.binding(NewNoApplyActivity.this);
        return page;
    }

    /**
     * For a property name P and business key K on a pending task, the result is {"__linkparam":
     * {P: K, "__pagestatus": "2"}}.
     */
    private Map<String, Map> getInitValue(ProcessDetail detail) {

        HashMap<String, Object> param = new HashMap<>();

        param.put(detail.getTaskUiConfig().getMobileui().getBusinessobjpropertyname(),
                detail.getBusinessKey());

        if (detail.getHasHandle()) { // 是否已处理
            param.put("__pagestatus", "3"); // 查看状态
        } else { // 代办状态
            param.put("__pagestatus", "2");
        }

        //参数格式化
        Map<String, Map> parMap = new HashMap<>();
        parMap.put("__linkparam", param);
        return parMap;
    }

    private void startHistoryActivity() {
        // Passes the raw detail map to the history screen as a Gson-serialized JSON extra.
        Map<String, Object> rawDetailMap = reviewApplyStep.getProcessDetailRaw();
        if (rawDetailMap == null) {
            showError("参数错误，审批详情参数异常");
            return;
        }

        Intent intent = new Intent(this, TimeLineActivity.class);
        intent.putExtra(TimeLineActivity.HISTORY_PROCESSDETAIL, new Gson().toJson(rawDetailMap));
        startActivity(intent);
    }

    private void startSelectActivity(PersonDescri descri) {
        Intent intent = new Intent(NewNoApplyActivity.this,
                PersonSelectActivity.class);
        // The person description goes through ApprovalCache rather than the intent; 666 is the
        // request code.
        ApprovalCache.INSTANCE.setPersonDescri(descri);
        startActivityForResult(intent, 666);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only when the result code is 666 and data is present; the "person_selected"
        // extra becomes the next-node person. Any other result is ignored.
        if (666 == resultCode && data != null) {
            String value = data.getStringExtra("person_selected");
            applyProcess(value);
        }
    }

    /**
     * 申请下一步
     *
     * @param nextnodeNamePerson　选择之后的人
     */
    private void applyProcess(String nextnodeNamePerson) {

        // Inputs are read back from the step objects rather than passed in, so a detail load and a
        // prediction must already have left them non-null.
        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        PersonDescri personDescri = predictApplyStep.getPersonDescri();
        FetchedValue value = predictApplyStep.getBizValue();

        if (processDetail == null || value == null || personDescri == null) {
            showError("参数异常");
            return;
        }

        ProgressDialog.Continue.INSTANCE.open(NewNoApplyActivity.this, MultiLanguageKt.translate(getResources().getString(R.string.uploading_data)));
        nextApplyStep.applyProcess(processDetail, value, personDescri, nextnodeNamePerson, new CompletionCallback<ApplyProcessInstance>() {
            @Override
            public void successHandler(ApplyProcessInstance value) {
                ProgressDialog.Continue.INSTANCE.close();
                // 删除缓存页面
                PageCacheManager.INSTANCE.deleteCache(page.getPageCacheKey().toArray(new String[page.getPageCacheKey().size()]));
                // 刷新列表
                GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey, null);
                if (!finishToActivity("ApprovalTodoListActivity")) {
                    finishActivity();
                }
            }

            @Override
            public void failHandler(Exception ex) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, ex);
            }
        });

    }

    private CompletionCallback<ApplyProcessInstance> completionCallback = new CompletionCallback<ApplyProcessInstance>() {

        @Override
        public void successHandler(ApplyProcessInstance processInstance) {
            ProgressDialog.Continue.INSTANCE.close();
            GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey, null);
            if (!finishToActivity("ApprovalTodoListActivity")) {
                finishActivity();
            }
        }

        @Override
        public void failHandler(Exception error) {
            ProgressDialog.Continue.INSTANCE.close();
            ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, error);
        }
    };

    @Override
    public Map<String, Object> getProcessDetail() {
        // Exposes the raw detail map to ProcessDetailInterface users, returning null before any
        // detail has loaded.
        Map<String, Object> rawDetailMap = reviewApplyStep.getProcessDetailRaw();
        if (rawDetailMap == null) return null;
        return rawDetailMap;
    }

    /**
     * Parses the stored account JSON of the last login. Any exception while reading or parsing
     * yields an empty string, as does a null account.
     */
    private String getMbcode() {
        String value = "";
        AccountInfo accountInfo = null;
        try {
            accountInfo = AccountInfo.Companion.fromJSON(new JSONObject(UserInfoDB.getLastLoginInfo().getAccountInfoStr()));
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
        return accountInfo != null ? accountInfo.getMbCode() : value;
    }


    /**
     * 判断终止按钮显示状态
     */
    private boolean showBtnAbandon(ProcessDetail detail) {
        // Example: initiate task, current user is the applicant, status is not draft, not handled,
        // not ended, and a non-empty abandon logic code together show the button. If any one
        // fails, it stays hidden.
        if (//判断是否是发起人
                //判断是否是待审核
                //判断当前审批节点处理状态
                //校验终止逻辑编码不为空
                "af_initiatetask".equals(detail.getTaskKey())
                        && TextUtils.equals(mbcode, applyUserCode)
                        && !"草稿".equals(statusName)
                        && !detail.getHasHandle()
                        && !detail.getHasEnd()
                        && !TextUtils.isEmpty(abandonlogiccode)) {
            return true;
        }
        return false;
    }

    /**
     * 判断删除按钮显示状态
     */
    private boolean showBtnDelete(ProcessDetail detail) {
        // Same initiator checks as abandon, but the status must be draft and no logic code is
        // required, so abandon and delete are never both shown.
        if (//判断是否是发起人
                //判断是否是草稿
                //判断当前审批节点处理状态
                "af_initiatetask".equals(detail.getTaskKey())
                        && TextUtils.equals(mbcode, applyUserCode)
                        && "草稿".equals(statusName)
                        && !detail.getHasHandle()
                        && !detail.getHasEnd()) {
            return true;
        }
        return false;
    }


    /**
     * 获取终止校验逻辑Code
     */
    private String getAbandonLogicCode(ProcessDetail detail) {
        UiConfig uiConfig = detail.getTaskUiConfig();
        // A null UI config gives an empty code, which hides abandon and selects old-style
        // deletion.
        return uiConfig != null ? uiConfig.getActions().getAbandonlogiccode() : "";
    }

    /**
     * 获取删除校验逻辑Code
     */
    private String getDeleteLogicCode(ProcessDetail detail) {
        UiConfig uiConfig = detail.getTaskUiConfig();
        return uiConfig != null ? uiConfig.getActions().getDeletelogiccode() : "";
    }

    @Override
    public void onBackPressed() {
        // The page may refuse to close, for example with unsaved input; the activity finishes only
        // when the callback reports true.
        if (page != null) {
            page.tryToClosePage((isClosed) ->
            {
                if (isClosed) finishActivity();
                return Unit.INSTANCE;
            });
        } else {
            finishActivity();
        }
    }

    /**
     * Left empty because initPage sets the title from the process definition name.
     */
    @Override
    public void renderPageTitle(Object o) {
        // 覆写当前的
    }

    @Override
    public Activity getActivity() {
        // Callers get null once the activity is finishing or destroyed, so late page callbacks do
        // not reach a dead activity.
        if (isDestroyed() || isFinishing()) return null;
        return this;
    }

    @Override
    public View renderBodyToView() {
        // The form page draws into the container found in onCreate.
        return rootView;
    }

    /**
     * Left empty; the right navigation button is set up in initPage as the approval history entry.
     */
    @Override
    public void renderPageMenu(View view) {
        // 覆写当前的
    }
}
