/*
 * Collects a free-text skip reason and returns it to the caller in the result Intent under
 * reasonKey. VisitFormPageActivity matches requestCode to read it. A probe begins in onCreate and
 * ends in onDestroy, grouped by a random groupId.
 */
package com.ixrenix.apaas.android.visitflow.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.ixrenix.apaas.android.visitflow.R
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.beginProbe
import com.ixrenix.apaas.servicese.flyeye.extension.endProbe
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe
import com.ixrenix.apaas.widget.activity.NavigationActivity

class VisitSkipActivity: NavigationActivity(),
    IActivityProbe {

    /**
     * Shared with VisitFormPageActivity, which compares requestCode and reads reasonKey from the
     * returned Intent.
     */
    companion object {
        val requestCode = 624
        val reasonKey = "reasonKey"
    }

    override val groupId: String = FlyEye.radomId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_visit_skip)

        beginProbe("跳过原因")

        navigationBar.setTitle("跳过原因")
        navigationBar.setRightButton("提交")
        navigationBar.setHiddenRightButton(false)
    }

    override fun onClickRightButton(v: View) {
        val input = findViewById<EditText>(R.id.tv_skip_reason)
        val v = input.text.toString()
        // Empty input shows a tip and keeps the screen open. The text is not trimmed, so
        // whitespace-only input passes.
        if (v.isEmpty()) {
            showTip("提示", "请填写跳过原因")
            return
        }
        val intent = Intent()
        intent.putExtra(reasonKey, v)
        // Result code 0 equals Activity.RESULT_CANCELED; the form page ignores the code and reads
        // only the extra.
        setResult(0, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        endProbe()
    }
}
