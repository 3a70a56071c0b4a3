/*
 * Connects the enterprise-name screen to EntLoginViewModel: typing a name or picking a history row
 * starts a login, and two LiveData observers react to what comes back. The form-state observer
 * fills in the field and may log in automatically; the result observer either shows a toast or
 * opens LoginActivity with extras that depend on how the enterprise was chosen. start is called
 * last, after both observers are attached. The file also adds an EditText.afterTextChanged helper
 * that clears the hint once the field is blank.
 */
package com.ixrenix.apaas.android.login.entlogin

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.servicese.loginmodule.db.LoginEntHistory
import com.ixrenix.apaas.utils.StringUtil

/**
 * The enterprise-name screen: the name entered (or picked from the history) is looked up through
 * the multiplatform config, then the account login opens. Extras: "default_enterprise_name" lets a
 * stored or configured enterprise log in by itself; "remindEnt" is shown as the hint.
 */
class EnterpriseLoginActivity : AppCompatActivity() {

    private lateinit var entLoginViewModel: EntLoginViewModel
    private lateinit var entNameEdit: EditText
    private val historyList = mutableListOf<LoginEntHistory>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_login)
        entNameEdit = findViewById(R.id.ent_name_edit)
        val loginBtn = findViewById<Button>(R.id.ent_login_btn)
        val historyView = findViewById<RecyclerView>(R.id.ent_history_list)
        // ViewModelProvider keeps the same EntLoginViewModel across configuration changes, so its
        // one-shot flags survive rotation.
        entLoginViewModel = ViewModelProvider(this, LoginViewModelFactory())[EntLoginViewModel::class.java]

        intent.getStringExtra("remindEnt")?.let { entNameEdit.hint = it }
        entNameEdit.afterTextChanged { entLoginViewModel.loginDataChanged(it) }
        // A button press sends the typed text with quickSwitch left false, so no stored
        // credentials are handed on.
        loginBtn.setOnClickListener { entLoginViewModel.login(entNameEdit.text.toString(), this) }

        // The list is filled once here; after that, only deletes change it, so a new login does
        // not add a row until the screen is created again.
        historyList.addAll(entLoginViewModel.getLoginEntHistory())
        historyView.layoutManager = LinearLayoutManager(this)
        historyView.adapter = LoginEntHistoryAdapter(this, historyList, object : LoginEntHistoryAdapter.OnItemClickListener {
            override fun onDeleteClick(history: LoginEntHistory) {
                entLoginViewModel.deleteLoginEntHistory(history.entName)
                // The row is removed from the local list as well as the database, so it disappears
                // without history being read again; notifyDataSetChanged then rebinds every row.
                historyList.remove(history)
                historyView.adapter?.notifyDataSetChanged()
            }

            override fun onItemClick(history: LoginEntHistory) {
                entNameEdit.setText(history.entName)
                // A picked row logs in with quickSwitch true, so any credentials stored for it can
                // be passed to the next screen.
                entLoginViewModel.login(history.entName, this@EnterpriseLoginActivity, true)
            }
        })

        entLoginViewModel.loginFormState.observe(this) { state ->
            if (!state.entName.isNullOrEmpty()) entNameEdit.setText(state.entName)
            // savedInstanceState == null limits auto-login to the first creation; after rotation
            // LiveData delivers the state again, but login does not run again.
            if (state.isAutoLogin && savedInstanceState == null) entLoginViewModel.login(state.entName ?: "", this)
        }
        entLoginViewModel.loginResult.observe(this) { result ->
            if (result.error != null) {
                Toast.makeText(this, result.error, Toast.LENGTH_SHORT).show()
                return@observe
            }
            // Reached only when error is null, that is, after a successful login.
            entLoginViewModel.initSelectedEnt()
            val credential = entLoginViewModel.consumeSelectedCredential()
            val intent = Intent(this, LoginActivity::class.java)
            // consumeQuickSwitch runs first and is always cleared; both hand-offs must hold. For
            // example, a picked row whose stored password is empty gives a null credential, so
            // from_ent_confirm is sent instead.
            if (entLoginViewModel.consumeQuickSwitch() && credential != null) {
                intent.putExtra("from_ent_select", true)
                intent.putExtra("select_ent_account", credential.account)
                intent.putExtra("select_ent_password", credential.password)
            } else {
                intent.putExtra("from_ent_confirm", true)
            }
            startActivity(intent)
            // finish removes this screen, so going back from LoginActivity does not return here.
            finish()
        }
        // The extra tells the repository whether a default enterprise exists, which decides
        // whether the name is filled in and logged in automatically.
        entLoginViewModel.start(intent.getBooleanExtra("default_enterprise_name", false))
    }
}

/**
 * Registers a TextWatcher that passes the full text to the callback after each change; if the text
 * is blank during a change, the hint is also cleared, so a remindEnt hint is gone once the field
 * is emptied.
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            // 内容为空时清除提示文字
            if (StringUtil.isBlank(s.toString())) {
                this@afterTextChanged.hint = ""
            }
        }

        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }
    })
}
