/*
 * Shows a skip reason that arrives in the launching intent's "skip" extra, as read-only text.
 */
package com.ixrenix.apaas.vm.scene.visitflow.activity

import android.os.Bundle
import android.widget.TextView
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.widget.activity.NavigationActivity

class VisitSkipReviewActivity: NavigationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_visit_skipreason)
        navigationBar.title = "查看跳过原因"

        val reasonText = this.findViewById<TextView>(R.id.skip_reason_text)
        intent?.let {intent ->
            val skipReason = intent.getStringExtra("skip")
            // A null or empty reason shows the placeholder message instead of a blank field.
            if (skipReason.isNullOrEmpty()) {
                reasonText.text = "没有填写跳过原因"
            } else {
                reasonText.text = skipReason
            }
        }
    }
}
