package com.ixrenix.apaas.servicese.flyeye.extension

import android.app.Activity
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe
import com.ixrenix.apaas.servicese.flyeye.probe.PageBeginProbe
import com.ixrenix.apaas.servicese.flyeye.probe.PageEndProbe
import com.ixrenix.apaas.servicese.flyeye.probe.lifecycle.ActivityProbe
import com.ixrenix.apaas.servicese.flyeye.probe.lifecycle.ApplicationProbe

/**
 * Created once per process, so every application lifecycle probe shares the same group id.
 */
private val applicationGroupId = FlyEye.radomId()

/**
 * log probe of application lifecycle
 */
@JvmOverloads
fun logLifecycle(lifecycle: ApplicationProbe.Lifecycle, param: Map<String, Any>? = null) {
    FlyEye.sendProbeAsync {
        ApplicationProbe(applicationGroupId, lifecycle, param)
    }
}

/**
 * Determine the GroupID of the Probe.
 * If the current Activity implements IActivityProbe, get the customized GroupID, otherwise use hashcode.
 */
fun Activity.groupId(): String {
    // Without IActivityProbe the id is the instance hash, so begin, end and lifecycle probes match
    // only for the same Activity instance.
    return (this as? IActivityProbe)?.groupId ?: this.hashCode().toString()
}

/**
 * @param fromGroupId set the parent page's GroupID when the jump is resolved.
 *                    Default to the "fromgroupid" key value in the bundle, if not found, use the "fromgroupid" key value in the param.
 * @param params set the reported attributes.
 *               Default: formatted from bundle.
 */
@JvmOverloads
fun Activity.beginProbe(pageName: String, fromGroupId: String? = "", params: Map<String, Any>? = null) {
    // Extras are read now, on the calling thread, rather than when the async block runs.
    val extras = intent.extras
    FlyEye.sendProbeAsync {
        // A non-empty argument wins. Null or empty falls back to the bundle, then to params, then
        // to an empty string.
        val formPageGroupId = if (fromGroupId?.isNotEmpty() == true) {
            fromGroupId
        } else {
            extras?.getString("fromgroupid").orEmpty().ifEmpty { (params?.get("fromgroupid") as? String) ?: "" }
        }
        // A non-null params map replaces the bundle attributes entirely; they are not merged.
        PageBeginProbe(
            groupId(),
            pageName,
            this.javaClass.simpleName,
            formPageGroupId,
            params ?: extras?.toMap() ?: emptyMap()
        )
    }
}

fun Activity.endProbe() {
    FlyEye.sendProbeAsync {
        PageEndProbe(groupId())
    }
}

@JvmOverloads
fun Activity.logLifecycle(lifecycle: ActivityProbe.Lifecycle, param: Map<String, Any>? = null) {
    FlyEye.sendProbeAsync {
        val name = this.javaClass.simpleName
        ActivityProbe(groupId(), lifecycle, name, param)
    }
}
