/*
 * Lets the user type a reason for skipping and returns it to the caller. The reason is returned
 * under reasonKey, and the request code is the one VisitFormPageActivity checks for.
 */
package com.ixrenix.apaas.vm.scene.visitflow.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.widget.activity.NavigationActivity

class VisitSkipActivity: NavigationActivity() {
    /**
     * VisitFormPageActivity matches against these values, so changing either one here silently
     * breaks that handoff.
     */
    companion object {
        val requestCode = 624
        val reasonKey = "reasonKey"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_skip)

        navigationBar.title = "跳过原因"
        navigationBar.setRightButton("提交")
        navigationBar.isHiddenRightButton = false
    }

    /**
     * The text is returned even when it is empty, under result code 0, and the screen then closes.
     */
    override fun onClickRightButton() {
        val etReason = this.findViewById<EditText>(R.id.tv_skip_reason)
        val skipReason = etReason.text.toString()

        val intent = Intent()
        intent.putExtra(reasonKey, skipReason)
        setResult(0, intent)
        finish()
    }
}
