/*
 * Shows a read-only skip reason taken from the launching Intent's "skip" string extra, with
 * fallback text when that extra is absent or empty. Like the skip entry screen, it opens a probe
 * in onCreate and closes it in onDestroy under a random groupId.
 */
package com.ixrenix.apaas.android.visitflow.activity

import android.os.Bundle
import android.widget.TextView
import com.ixrenix.apaas.android.visitflow.R
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.beginProbe
import com.ixrenix.apaas.servicese.flyeye.extension.endProbe
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe
import com.ixrenix.apaas.widget.activity.NavigationActivity

class VisitSkipReviewActivity: NavigationActivity(),
    IActivityProbe {

    override val groupId: String = FlyEye.radomId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_visit_skipreason)

        beginProbe("查看跳过原因")

        navigationBar.setTitle("查看跳过原因")

        val textView: TextView = findViewById(R.id.skip_reason_text)

        intent?.let {
            val skipReason: String? = it.getStringExtra("skip")
            // A missing extra (null) and an empty string both take the fallback branch.
            if (skipReason.isNullOrEmpty()) {
                textView.text = "没有填写跳过原因"
            } else {
                textView.text = skipReason
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        endProbe()
    }
}
