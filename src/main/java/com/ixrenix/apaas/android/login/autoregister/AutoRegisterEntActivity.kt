/*
 * Collects a company name, a contact name and a yes/no introduction choice, stripping spaces from
 * both names as they are typed. On confirm it checks both names are filled and
 * AutoRegisterOperation.checkInit passes, then runs AuthHelper.preLogin behind a progress dialog.
 * If preLogin succeeds it starts AutoRegisterActivity. When that returns RESULT_OK, the token,
 * error fields and form values become this activity's own result, and it finishes on success or
 * sends errors to checkErrorCode. Probe tracking starts in onCreate and ends in onDestroy under
 * one random group id.
 */
package com.ixrenix.apaas.android.login.autoregister

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.servicese.flyeye.extension.beginProbe
import com.ixrenix.apaas.servicese.flyeye.extension.endProbe
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NoNavigationActivity
import com.ixrenix.jiyansdk.AuthHelper
import com.ixrenix.jiyansdk.GlobalAuthInfo
import com.ixrenix.jiyansdk.utils.CompletionCallback
import com.ixrenix.jiyansdk.utils.JiYanException

class AutoRegisterEntActivity : NoNavigationActivity(),IActivityProbe {
    lateinit var autoRegisterOperation: AutoRegisterOperation
    lateinit var ent_name:EditText
    lateinit var your_name:EditText
    lateinit var radioGroup:RadioGroup
    /**
     * Generated once per activity instance and returned by getGroupId, so every probe event from
     * this screen shares it.
     */
    private val groupId = IdGenerator.getRadomId()
    /**
     * Sent as "needintroduction" and only ever "1" or "0"; it stays "1" until the radio group
     * reports another choice.
     */
    var need="1"
    override fun getGroupId(): String {
       return groupId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_page)
        beginProbe("自主注册7天面试试用")
         var btn_login = findViewById(R.id.ent_login_btn) as Button
          ent_name = findViewById(R.id.ent_name) as EditText
         your_name = findViewById(R.id.name) as EditText
        radioGroup = findViewById(R.id.radioGroup)
        autoRegisterOperation = AutoRegisterOperation(this)
        // If neither known button is checked, need keeps its previous value.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (group.getCheckedRadioButtonId() == R.id.need) {
                need="1"
            }
            if (group.getCheckedRadioButtonId() == R.id.no_need) {
                need="0"
            }
        }
        findViewById<ImageView>(R.id.back).setOnClickListener(View.OnClickListener {
            finish()
        })
        // Registered during onCreate, as AndroidX requires before the activity is started. Results
        // other than RESULT_OK are ignored and the form stays open.
        val activityLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val returnData = result.data
                    val token = returnData?.getStringExtra("token")
                    val errorCode = returnData?.getStringExtra("errorCode")
                    val errorMsg = returnData?.getStringExtra("errorMsg")
                    var intent = Intent()
                    intent.putExtra("errorCode",errorCode)
                    intent.putExtra("errorMsg",errorMsg)
                    intent.putExtra("token",token)
                    intent.putExtra("companyname",ent_name.text.toString().trim())
                    intent.putExtra("contactname",your_name.text.toString().trim())
                    intent.putExtra("needintroduction",need)
                    // The result is set before the branch below, so it still carries the error
                    // extras if the activity later finishes after checkErrorCode.
                    setResult(Activity.RESULT_OK,intent)
                    // 处理返回数据
                    if(errorCode=="10001"||TextUtils.isEmpty(token)){
                        autoRegisterOperation.checkErrorCode(errorCode?:"1",errorMsg?:"其他错误")
                    }else{
                        // 登录成功
                        finish()
                    }
                }
            }
        ent_name.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // setText fires this watcher again, but the second pass finds no space, so it stops.
            // The cursor is moved to the end because setText resets it. Only ASCII spaces are
            // removed, e.g. "Ac me" becomes "Acme".
            override fun afterTextChanged(s: Editable) {
                // 判断是否包含空格
                if (s.toString().contains(" ")) {
                    // 移除空格
                    ent_name.setText(s.toString().replace(" ", ""))

                    // 调整光标位置到新的末尾
                    ent_name.setSelection(ent_name.text.length)
                }

            }

        })
        your_name.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Same space stripping as the company name field, with the same re-entry behaviour.
            override fun afterTextChanged(s: Editable) {
                // 判断是否包含空格
                if (s.toString().contains(" ")) {
                    // 移除空格
                    your_name.setText(s.toString().replace(" ", ""))

                    // 调整光标位置到新的末尾
                    your_name.setSelection(your_name.text.length)
                }

            }

        })
            btn_login.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    // Fields are checked in order, and the first empty one shows its toast and
                    // stops the click. Trimming makes whitespace-only input, such as a tab, count
                    // as empty.
                    if(ent_name.text.toString().trim().toString()==""){
                    Toast.makeText(this@AutoRegisterEntActivity,"“企业名称”为必填项",Toast.LENGTH_SHORT).show()
                        return
                    }
                    if(your_name.text.toString().trim().toString()==""){
                    Toast.makeText(this@AutoRegisterEntActivity,"“姓名”为必填项",Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Stops here before any progress dialog is shown if checkInit returns false.
                    if(!autoRegisterOperation.checkInit()){
                        return
                    }
                    // The dialog is closed first thing in the preLogin handler, on both the error
                    // and the success branch.
                    openProgress("加载中...");
                    AuthHelper.preLogin(object :CompletionCallback{
                        override fun <T : Any?> handler(t: T, e: JiYanException?) {
                            closeProgress();
                            if(e!=null){
                                Log.e("AutoRegister","error ${e.detail}")
                                // A null code falls back to "1" and a null message to "其他错误", the
                                // same fallbacks the result handler uses.
                                autoRegisterOperation.checkErrorCode(e.code?:"1",e.msg?:"其他错误");
                            }else{
                                Log.e("AutoRegister","EnterLogin SecurityPhone："+GlobalAuthInfo.getSecurityPhone())
                                var intent = Intent(this@AutoRegisterEntActivity,AutoRegisterActivity::class.java)
                                // The outcome of this launch arrives in the activityLauncher
                                // callback registered above.
                                activityLauncher.launch(intent)
                            }
                        }

                    });
                }
            })
    }

    override fun finish() {
        super.finish()
    }
    /**
     * Closes the probe opened by beginProbe in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        endProbe();
    }
}
