/*
 * Shows one approval task: it fetches the process detail, renders its dynamic form page, and lets
 * the user agree, reject, abort, roll back or withdraw. Data flows from the intent extras into
 * reviewApplyStep, which holds the loaded detail that every later action reads back. Agree and
 * reject first ask predictApplyStep for the next handler; rollback first opens RollbackActivity
 * and then asks rollbackApplyStep. Both paths go through handleOnPerson, which either submits at
 * once or opens PersonSelectActivity. Each submit ends in nextApplyStep with the shared
 * completionCallback. The fields approvalOpinion and bizValue are set in startNextStep and must be
 * set before applyProcess or applyWithDrawProcess can run.
 */
package com.ixrenix.apaas.engine.approval.ui.detail;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.engine.approval.ApprovalFormPageKt;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.cache.ApprovalCache;
import com.ixrenix.apaas.engine.approval.model.apply.ApplyProcessInstance;
import com.ixrenix.apaas.engine.approval.model.detail.Choice;
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.approval.model.person.PersonDescri;
import com.ixrenix.apaas.engine.approval.model.startupinfo.UiConfig;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.step.ApprovalOpinion;
import com.ixrenix.apaas.engine.approval.step.ApprovalOptions;
import com.ixrenix.apaas.engine.approval.step.HandlePersonStep;
import com.ixrenix.apaas.engine.approval.step.HandlePersonType;
import com.ixrenix.apaas.engine.approval.step.NextApplyStep;
import com.ixrenix.apaas.engine.approval.step.PredictApplyStep;
import com.ixrenix.apaas.engine.approval.step.ReviewApplyStep;
import com.ixrenix.apaas.engine.approval.step.RollbackApplyStep;
import com.ixrenix.apaas.engine.approval.ui.history.TimeLineActivity;
import com.ixrenix.apaas.engine.approval.ui.rollback.RollbackActivity;
import com.ixrenix.apaas.engine.approval.ui.selectperson.PersonSelectActivity;
import com.ixrenix.apaas.engine.approval.ui.todo.RefreshTodoList;
import com.ixrenix.apaas.engine.approvalservice.ProcessDetailInterface;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation;
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 ** @Description 审批详情
 */
public class DetailActivity extends NavigationActivity implements FormPage2Callback, ProcessDetailInterface {

    /**
     * Intent extra keys read by this activity; the caller supplies the process, task and applicant
     * values under these names.
     */
    public static final String DETAIL_PROCESS_INSTANCE_ID = "af_processinstanceid";
    public static final String DETAIL_TASK_ID = "af_taskid";
    public static final String DETAIL_TASK_KEY = "af_taskkey";
    public static final String DETAIL_PROCESS_DEFINE_ID = "af_processdefineid";
    public static final String DETAIL_APPLY_USER_KEY = "af_applyusercode";
    public static final String DETAIL_PROCESS_INSTANCE_NAME = "af_processinstancename";
    public static final String DETAIL_STATUSNAME_KEY = "af_statusname";
    public static final String DETAIL_FLOW_TYPE = "flow_type";
    /**
     * Values of the flow_type extra; getInitValue treats any non-empty flowType other than TO_DO
     * as a read-only view.
     */
    public static final String TO_DO = "0";
    public static final String HAD_DO = "1";



    /**
     * Built by startNextStep from the comment box and the matching Choice; applyProcess reads its
     * choice id to pick which step's person data to send.
     */
    ApprovalOpinion approvalOpinion;
    /**
     * Form values taken from the page when a decision button is pressed; both submit paths refuse
     * to run while it is null.
     */
    FetchedValue bizValue;

    LinearLayout editContainer;
    LinearLayout buttonContainer;
    FormDynamicView rootView;
    FormPage2 page;

    Button buttonApproval, buttonReject, buttonAbort, buttonRollBack;
    Button buttonWithdraw;

    EditText commentsEditText;

    /**
     * All network steps share this one manager; reviewApplyStep also keeps the loaded
     * ProcessDetail and its raw map for the rest of the activity.
     */
    private ApprovalManager approvalManager = new ApprovalManager();
    ReviewApplyStep reviewApplyStep = new ReviewApplyStep(approvalManager);
    PredictApplyStep predictApplyStep = new PredictApplyStep(approvalManager);
    RollbackApplyStep rollbackApplyStep = new RollbackApplyStep(approvalManager);
    NextApplyStep nextApplyStep = new NextApplyStep(approvalManager);
    HandlePersonStep handlePersonStep = new HandlePersonStep();

    private String flowType;
    private String applyUserCode;
    private String processInstanceName;
    private String statusName;
    /**
     * Account code of the logged-in user, compared with applyUserCode to decide whether the
     * withdraw button is shown; stays null when no account info exists.
     */
    private String mbcode;
    /**
     * Starts empty so showBtnWithDraw hides the withdraw button until initPageUi reads a code from
     * the detail's UI config.
     */
    private String withdrawlogiccode = "";
    /**
     * Reason typed in the withdraw dialog, sent by applyWithDrawProcess instead of the main
     * comment box.
     */
    private String withDrawComments = "";

    private static final String TAG = "DetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getAccountInfo is called twice, so the null check guards only the first call's result.
        if (UserInfo.Companion.getAccountInfo() != null) {
            this.mbcode = UserInfo.Companion.getAccountInfo().getMbCode();
        }
        this.applyUserCode = getIntent().getStringExtra(DETAIL_APPLY_USER_KEY);
        this.processInstanceName = getIntent().getStringExtra(DETAIL_PROCESS_INSTANCE_NAME);
        this.statusName = getIntent().getStringExtra(DETAIL_STATUSNAME_KEY);
        this.flowType = getIntent().getStringExtra(DETAIL_FLOW_TYPE);

        setContentView(R.layout.approval_activity_detail);
        editContainer = findViewById(R.id.approval_edit_container);
        buttonContainer = findViewById(R.id.button_container);
        rootView = findViewById(R.id.detail_approval_page);
        buttonApproval = findViewById(R.id.button_approval);
        buttonReject = findViewById(R.id.button_reject);
        buttonRollBack = findViewById(R.id.button_roll_abck);
        buttonAbort = findViewById(R.id.button_abort);
        commentsEditText = findViewById(R.id.comment);
        TextView approvalAdviceTV = findViewById(R.id.textView2);
        approvalAdviceTV.setText(MultiLanguageKt.translate(getResources().getString(R.string.approval_advice)));
        commentsEditText.setHint(MultiLanguageKt.translate(getResources().getString(R.string.enter_approval_advice)));
        buttonApproval.setText(MultiLanguageKt.translate(getResources().getString(R.string.agree)));
        buttonReject.setText(MultiLanguageKt.translate(getResources().getString(R.string.disagree)));
        buttonRollBack.setText(MultiLanguageKt.translate(getResources().getString(R.string.roll_back)));
        buttonAbort.setText(MultiLanguageKt.translate(getResources().getString(R.string.abort)));
        getNavigationBar().setTitle("审批详情");
        // The comment area and every decision button start hidden; initPageUi and arrangeButton
        // reveal them only after the detail has loaded and says they apply.
        editContainer.setVisibility(View.GONE);
        // Each button passes a fixed ApprovalOptions value to startNextStep, which does the work
        // for all four decisions and for withdraw.
        buttonApproval.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startNextStep(ApprovalOptions.AGREE);
            }
        });
        buttonApproval.setVisibility(View.GONE);

        buttonReject.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startNextStep(ApprovalOptions.REJECT);
            }
        });
        buttonReject.setVisibility(View.GONE);

        buttonAbort.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startNextStep(ApprovalOptions.ABORT);
            }
        });
        buttonAbort.setVisibility(View.GONE);

        buttonRollBack.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startNextStep(ApprovalOptions.ROLLBACK);
            }
        });
        buttonRollBack.setVisibility(View.GONE);
    }

    @Override
    public void onResumeLoadData(boolean isFirstEnter) {
        // Data is fetched only on the first resume, so coming back from the selection, rollback or
        // history screens keeps the current form and its edits.
        if (!isFirstEnter) {
            return;
        }
        // Missing extras become empty strings so the detail request always gets non-null
        // arguments.
        String processInstanceId = getIntent().getStringExtra(DETAIL_PROCESS_INSTANCE_ID) == null ? "" : getIntent().getStringExtra(DETAIL_PROCESS_INSTANCE_ID);
        String taskId = getIntent().getStringExtra(DETAIL_TASK_ID) == null ? "" : getIntent().getStringExtra(DETAIL_TASK_ID) ;
        String taskKey = getIntent().getStringExtra(DETAIL_TASK_KEY) == null ? "" : getIntent().getStringExtra(DETAIL_TASK_KEY) ;
        String processDefinedId = getIntent().getStringExtra(DETAIL_PROCESS_DEFINE_ID) == null ? "" : getIntent().getStringExtra(DETAIL_PROCESS_DEFINE_ID);

        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
        reviewApplyStep.getFlowStepDetail(processInstanceId, taskId, taskKey, processDefinedId, new CompletionCallback<ProcessDetail>() {
            @Override
            public void successHandler(ProcessDetail processDetail) {
                // On success the dialog closes with a 500L delay argument while the form starts
                // building; on failure it closes at once and the error is shown.
                ProgressDialog.Continue.INSTANCE.close(500L);
                initPageUi(processDetail);
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(DetailActivity.this, e);
            }
        });

    }

    /**
     * Loads the form page for the task's pagecode, then wires the title, history button, decision
     * buttons and withdraw dialog; if the loader does not report Success the activity finishes.
     */
    private void initPageUi(ProcessDetail processDetail) {
        String pagecode = processDetail.getTaskUiConfig().getMobileui().getPagecode();
        FormPageLoader.INSTANCE.load(this, pagecode, new Function1<FormPageLoader.Status, Unit>() {
            @Override
            public Unit invoke(FormPageLoader.Status status) {
                if (status != FormPageLoader.Status.Success) {
                    finish();
                    return null;
                }


                try {
                    UiConfig uiConfig = processDetail.getTaskUiConfig();
                    // loadForm may throw PageNotFoundException; the catch below shows a load error
                    // and leaves the activity open.
                    page = loadForm(processDetail);

                    String title = processDetail.getProcessDefineName();
                    // Falls back to the fixed detail title when the process has no definition
                    // name.
                    title = TextUtils.isEmpty(title) ? "审批详情" : title;
                    getNavigationBar().setTitle(title);
                    getNavigationBar().setHiddenRightButton(false);
                    getNavigationBar().setRightButton(MultiLanguageKt.translate("审批历史"));
                    getNavigationBar().setRightButton(new OnSafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            startHistoryActivity();
                        }
                    });

                    String agreeButtonCode = uiConfig.getMobileui().getSubmitbuttoncode();
                    // Sets the hidden property to "1" on the form's own submit button, leaving
                    // this activity's buttons as the way to send a decision.
                    ApprovalFormPageKt.setViewModel(page, agreeButtonCode, "hidden", "1");

                    ArrayList<Choice> choices = processDetail.getChoices();
                    arrangeButton(choices);

                    // Runs after arrangeButton, so an already handled task hides the comment area
                    // and all buttons even when choices exist.
                    if (processDetail.getHasHandle()) {
                        editContainer.setVisibility(View.GONE);
                        buttonContainer.setVisibility(View.GONE);
                    } else {
                        editContainer.setVisibility(View.VISIBLE);
                    }

                    // The withdraw dialog view is inflated once and reused on every click, so a
                    // typed reason stays in the field between openings.
                    View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.dialog_withdraw_submit, null);
                    EditText comment = view.findViewById(R.id.et_comment);
                    TextView description = view.findViewById(R.id.tv_description);
                    TextView title_text = view.findViewById(R.id.tv_title);
                    TextView error_text = view.findViewById(R.id.tv_error);
                    comment.setHint("请输入撤回原因");
                    description.setText(
                            "\"" + processInstanceName + "\"" + "的事项正在审批中，您确定要撤回吗？");
                    title_text.setText("撤回原因");
                    error_text.setText("请填写撤回原因");
                    comment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The error line hides as soon as the reason is non-empty; it is shown
                            // again only by a positive press with an empty reason.
                            if (!TextUtils.isEmpty(s.toString())) {
                                error_text.setVisibility(View.GONE);
                            }
                        }
                    });
                    buttonWithdraw = findViewById(R.id.button_withdraw);
                    // Must run before showBtnWithDraw, which reads this field rather than the
                    // detail.
                    withdrawlogiccode = getWithDrawLogicCode(processDetail);
                    buttonWithdraw.setVisibility(showBtnWithDraw(processDetail) ? View.VISIBLE : View.GONE);
                    buttonWithdraw = findViewById(R.id.button_withdraw);

                    buttonWithdraw.setOnClickListener(new OnSafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Clears any error left from an earlier attempt before the dialog is
                            // shown again.
                            error_text.setVisibility(View.GONE);
                            TipDialog.Companion.showAsk(
                                    DetailActivity.this,
                                    "请确认",
                                    view,
                                    (type, dialog) -> {
                                        // A positive press with an empty reason returns without
                                        // dismissing, so the dialog stays open with the error
                                        // visible.
                                        if (type == TipDialog.ButtonType.POSITIVE) {
                                            withDrawComments = comment.getText().toString();
                                            if (TextUtils.isEmpty(withDrawComments)) {
                                                error_text.setVisibility(View.VISIBLE);
                                                return null;
                                            }
                                            dialog.dismiss();
                                            // Withdraw still goes through startNextStep so
                                            // approvalOpinion and bizValue are filled from the
                                            // form before applyWithDrawProcess checks them.
                                            startNextStep(ApprovalOptions.WITHDRAW);
                                        }
                                        if (type == TipDialog.ButtonType.NEGATIVE) {
                                            dialog.dismiss();
                                        }
                                        return null;
                                    });
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    showError(MultiLanguageKt.translate("加载表单失败"));
                }

                return null;
            }
        });

    }
    /**
     * Maps server choice ids to buttons: "1" agree, "2" reject, "3" abort, "4" rollback; other ids
     * are skipped. For example, choices holding only id "2" with an empty name show the container
     * and just the reject button, labelled with the localized default. A null or empty list hides
     * the whole button row.
     */
    private void arrangeButton(ArrayList<Choice> choices){
        if (choices == null || choices.size() == 0) {
            buttonContainer.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
            for (Choice choice : choices) {
                switch (choice.getChoiceId()) {
                    case "1":
                        buttonApproval.setVisibility(View.VISIBLE);
                        buttonApproval.setText(getChoiceName(choice.getChoiceName(), MultiLanguageKt.translate(getResources().getString(R.string.agree))));
                        break;
                    case "2":
                        buttonReject.setVisibility(View.VISIBLE);
                        buttonReject.setText(getChoiceName(choice.getChoiceName(), MultiLanguageKt.translate(getResources().getString(R.string.disagree))));
                        break;
                    case "3":
                        buttonAbort.setVisibility(View.VISIBLE);
                        buttonAbort.setText(getChoiceName(choice.getChoiceName(), MultiLanguageKt.translate(getResources().getString(R.string.abort))));
                        break;
                    case "4":
                        buttonRollBack.setVisibility(View.VISIBLE);
                        buttonRollBack.setText(getChoiceName(choice.getChoiceName(), MultiLanguageKt.translate(getResources().getString(R.string.roll_back))));
                        break;
                }
            }
        }
    }

    /**
     * Returns the server's choice name translated, or the given default when the name is null or
     * empty.
     */
    private String getChoiceName(String choice , String defu){
        if(TextUtils.isEmpty(choice)){
            return defu;
        }else {
            return MultiLanguageKt.translate(choice);
        }
    }

    /**
     * Creates the page for the task's pagecode, gives it the link parameters from getInitValue,
     * then binds this activity as its callback, so the parameters are in place before binding.
     */
    private FormPage2 loadForm(ProcessDetail processDetail) throws Exception {
        String pagecode = processDetail.getTaskUiConfig().getMobileui().getPagecode();
        FormPage2 page = FormPageNavigation.INSTANCE.startAPage(pagecode);
        if (page == null) {
            throw new PageNotFoundException(pagecode);
        }
        Map<String, Map> initValue = getInitValue(processDetail);
        page.setNavigationParams(initValue);
        page.binding(this);
        return page;
    }

    /**
     * Shared entry for all decision buttons and withdraw: it collects the form values and comment,
     * then sends the action down its own path. Any exception shows its message, or a generic
     * submit failure when the message is empty.
     */
    private void startNextStep(ApprovalOptions form) {
        try {
            ProcessDetail processDetail = reviewApplyStep.getProcessDetail();

            if (processDetail == null) {
                showError("参数异常，审批详情参数异常");
                return;
            }

            String agreeButtonCode = processDetail.getTaskUiConfig().getMobileui().getSubmitbuttoncode();
            // Only the second element, the form values, is read from this pair.
            Pair<Boolean, FetchedValue> pair = ApprovalFormPageKt.prepareExceASubmitAction(page, agreeButtonCode);

            ArrayList<Choice> choices = processDetail.getChoices() == null ? new ArrayList<>() : processDetail.getChoices();
            Choice currentChoice = null;
            // Finds the Choice whose id equals the option number as text; with duplicate ids the
            // last one wins, and with none currentChoice stays null.
            for (Choice choice : choices) {
                if (choice.getChoiceId().equals("" + form.getI())) {
                    currentChoice = choice;
                }
            }

            String comments = commentsEditText.getText().toString();
            comments = comments == null ? "" : comments;
            approvalOpinion = new ApprovalOpinion(comments, currentChoice);
            bizValue = pair.getSecond();
            if (form == ApprovalOptions.AGREE || form == ApprovalOptions.REJECT) {
                // Agree and reject first ask the server who handles the next step.
                predictNextStepInfo(processDetail, bizValue, approvalOpinion);
            } else if (form == ApprovalOptions.ROLLBACK) {
                // Rollback hands the whole detail as JSON to RollbackActivity; its answer comes
                // back through onActivityResult as rollbackChoicePersion.
                Intent intent = new Intent(this, RollbackActivity.class);
                intent.putExtra("PROCESS_DETAIL_PARAM", new Gson().toJson(processDetail));
                startActivityForResult(intent, 1234);
            } else if (form == ApprovalOptions.ABORT) {
                // Abort requires a non-empty comment and submits with no selected person.
                if (TextUtils.isEmpty(commentsEditText.getText())) {
                    TipDialog.Companion.showToast("请填写审批意见！", rootView.getContext());
                    return;
                }
                applyProcess("");
            }
            else if (form == ApprovalOptions.WITHDRAW) {
                applyWithDrawProcess();
            }

        } catch (Exception e) {
            showError(TextUtils.isEmpty(e.getMessage()) ? "提交失败" : e.getMessage());
        }
    }

    /**
     * Shows a progress dialog while the next handler is predicted, then sends the result to
     * handleOnPerson.
     */
    private void predictNextStepInfo(ProcessDetail processDetail, FetchedValue bizValue, ApprovalOpinion approvalOpinion) {

        openProgress(MultiLanguageKt.translate("正在加载数据"));
        predictApplyStep.predictNextStepInfo(processDetail, bizValue, approvalOpinion, new CompletionCallback<PersonDescri>() {
            @Override
            public void successHandler(PersonDescri personDescri) {
                closeProgress();
                handleOnPerson(personDescri);
            }

            @Override
            public void failHandler(Exception e) {
                closeProgress();
                ExceptionAlertKt.showExceptionAlert(DetailActivity.this, e);
            }
        });
    }

    /**
     * handlePersonStep classifies the next handler data. ERROR shows an error; JOIN,
     * SELECTEDPERSON and END submit at once with the person string from the pair; CHOICEPERSONS
     * opens the picker so the user chooses.
     */
    private void handleOnPerson(PersonDescri personDescri) {

        Pair<HandlePersonType, String> pair = handlePersonStep.handlerPerson(personDescri);
        HandlePersonType type = pair.getFirst();
        switch (type) {
            case ERROR:
                showError(MultiLanguageKt.translate(getResources().getString(R.string.error_get_nextperson)));
                break;
            case JOIN:
            case SELECTEDPERSON:
            case END:
                applyProcess(pair.getSecond());
                break;
            case CHOICEPERSONS:
                startSelectActivity(personDescri);
                break;
        }
    }

    //选人
    private void startSelectActivity(PersonDescri personDescri) {
        Intent intent = new Intent(this, PersonSelectActivity.class);
        // The descriptor goes through the ApprovalCache singleton rather than the intent; the
        // picker answers through onActivityResult.
        ApprovalCache.INSTANCE.setPersonDescri(personDescri);
        startActivityForResult(intent, 666);
    }

    private void startHistoryActivity() {
        // History needs the raw detail map, which is null until the detail has loaded.
        Map<String, Object> processDetailRaw = reviewApplyStep.getProcessDetailRaw();
        if (processDetailRaw == null) {
            showError("参数异常");
            return;
        }
        Intent intent = new Intent(this, TimeLineActivity.class);
        intent.putExtra(TimeLineActivity.HISTORY_PROCESSDETAIL, new Gson().toJson(processDetailRaw));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code: 666 with data carries the picked person, 1234 with data
        // carries the rollback choice; any other result, or null data, does nothing.
        if (666 == resultCode && data != null) {
            String person = data.getStringExtra("person_selected");
            applyProcess(person);
        } else if (1234 == resultCode && data != null) {
            String rollbackResult = data.getStringExtra("SELECT_FALL_BACK_KEY_RESULT");
            rollbackChoicePersion(rollbackResult);
        }
    }

    /**
     * Sends the chosen rollback target to rollbackApplyStep; its handler data then takes the same
     * handleOnPerson path as agree and reject, so a rollback may also open the person picker.
     */
    private void rollbackChoicePersion(String choice) {
        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        if (processDetail == null) {

            showError("参数异常");
            return;
        }
        rollbackApplyStep.getRollbackNodeDetail(processDetail, choice, new CompletionCallback<PersonDescri>() {
            @Override
            public void successHandler(PersonDescri personDescri) {
                closeProgress();
                handleOnPerson(personDescri);
            }

            @Override
            public void failHandler(Exception e) {
                closeProgress();
                ExceptionAlertKt.showExceptionAlert(DetailActivity.this, e);
            }
        });
    }

    /*
     *提交
     */
    private void applyProcess(String selectPerson) {
        // The progress dialog opens before the checks, so the early return below must close it
        // again.
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));

        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        if (approvalOpinion == null || bizValue == null || processDetail == null) {
            showError("参数异常");
            ProgressDialog.Continue.INSTANCE.close();
            return;
        }

        PersonDescri personDescri;
        String rollbackKey = "";
        // The opinion's choice id picks the person data: agree and reject use what
        // predictApplyStep cached, rollback uses rollbackApplyStep's data and rollback key, and
        // abort or anything else sends none. For example, an abort submits with a null descriptor,
        // an empty rollback key and an empty selected person.
        if (approvalOpinion.getChoiceId() == ApprovalOptions.AGREE.getI() || approvalOpinion.getChoiceId() == ApprovalOptions.REJECT.getI()) {
            personDescri = predictApplyStep.getPersonDescri();
        } else if (approvalOpinion.getChoiceId() == ApprovalOptions.ROLLBACK.getI()) {
            rollbackKey = rollbackApplyStep.getRollbackKey();
            personDescri = rollbackApplyStep.getPersonDescri();
        } else if (approvalOpinion.getChoiceId() == ApprovalOptions.ABORT.getI()) {
            personDescri = null;
            rollbackKey = "";
        } else {
            personDescri = null;
        }

        nextApplyStep.applyProcess(processDetail, bizValue, personDescri, selectPerson, approvalOpinion, rollbackKey, completionCallback);
    }

    /*
    撤回提交
     */
    private void applyWithDrawProcess() {
        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        if (approvalOpinion == null || bizValue == null || processDetail == null) {
            showError("参数异常");
            return;
        }
        nextApplyStep.applyWithDrawProcess(processDetail, bizValue, withDrawComments, completionCallback);
    }

    private CompletionCallback completionCallback = new CompletionCallback<ApplyProcessInstance>() {
        @Override
        public void successHandler(ApplyProcessInstance data) {
            ProgressDialog.Continue.INSTANCE.close();
            GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey, null);
            if (!finishToActivity("ApprovalTodoListActivity")) {
                finishActivity();
            }
        }

        @Override
        public void failHandler(Exception error) {
            ProgressDialog.Continue.INSTANCE.close();
            ExceptionAlertKt.showExceptionAlert(DetailActivity.this, error);
        }
    };

    /**
     * Builds the page's navigation parameters: a __linkparam map holding the business key under
     * the UI config's property name, plus __pagestatus. The status is "3" when flowType is
     * non-empty and not TO_DO; otherwise "2" for the af_initiatetask task key or a status name
     * equal to the translated draft label; otherwise "3". For example, flowType "1" gives "3" even
     * on the initiate task, while a null flowType with task key af_initiatetask gives "2".
     */
    private Map<String, Map> getInitValue(ProcessDetail processDetail) {
        Map<String, Object> bizData = new HashMap<>();

        String keyName = "";
        if (processDetail.getTaskUiConfig() != null) {
            keyName = processDetail.getTaskUiConfig().getMobileui().getBusinessobjpropertyname();
        }
        // A null property name leaves the business key out of the map.
        if (keyName != null) {
            bizData.put(keyName, processDetail.getBusinessKey());
        }
        if (!TextUtils.isEmpty(flowType) && !flowType.equals(TO_DO)) {
            bizData.put("__pagestatus", "3");
        } else if (processDetail.getTaskKey() != null && processDetail.getTaskKey().equals("af_initiatetask")) {
            bizData.put("__pagestatus", "2");
        } else if (!TextUtils.isEmpty(statusName) && statusName.equals(MultiLanguageKt.translate(getResources().getString(R.string.draft)))) {
            bizData.put("__pagestatus", "2");
        } else {
            bizData.put("__pagestatus", "3");
        }
        Map<String, Map> navigationParams = new HashMap<>();
        navigationParams.put("__linkparam", bizData);
        return navigationParams;
    }

    /**
     * Reads the withdraw code from the UI config's actions, or returns empty when there is no UI
     * config.
     */
    private String getWithDrawLogicCode(ProcessDetail processDetail) {
        UiConfig uiConfig = processDetail.getTaskUiConfig();
        if (uiConfig != null) {
            return uiConfig.getActions().getWithdrawlogiccode();
        }
        return "";
    }

    /**
     * Withdraw shows only when the current account code equals the applicant code, the task is
     * marked handled, the process has not ended and a withdraw code exists.
     */
    private boolean showBtnWithDraw(ProcessDetail processDetail) {
        return TextUtils.equals(mbcode, applyUserCode)
                && processDetail.getHasHandle()
                && !processDetail.getHasEnd()
                && !TextUtils.isEmpty(withdrawlogiccode);
    }

    @Override
    public void onBackPressed() {
        // Once a page exists it decides whether leaving is allowed, and the activity finishes only
        // when the page answers true; before loading, back finishes at once.
        if (page != null) {
            page.tryToClosePage(new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean) {
                    if (aBoolean) {
                        finishActivity();
                    }
                    return null;
                }
            });
        } else {
            finishActivity();
        }
    }

    @Override
    public Activity getActivity() {
        // Returns null while the activity is finishing or destroyed, so page callbacks get no
        // reference to a closing screen.
        if (this.isDestroyed() || this.isFinishing()) {
            return null;
        }
        return this;

    }

    /**
     * Left empty; the title is set on the navigation bar in initPageUi instead.
     */
    @Override
    public void renderPageTitle(Object o) {

    }

    @Override
    public void renderPageMenu(View view) {

    }

    /**
     * The form renders into the FormDynamicView from the layout.
     */
    @Override
    public View renderBodyToView() {
        return this.rootView;
    }

    /**
     * Raw detail map from reviewApplyStep, or null before the detail has loaded.
     */
    @Override
    public Map<String, Object> getProcessDetail() {
        Map<String, Object> processDetailRaw = reviewApplyStep.getProcessDetailRaw();
        return processDetailRaw == null ? null : processDetailRaw;
    }
}
