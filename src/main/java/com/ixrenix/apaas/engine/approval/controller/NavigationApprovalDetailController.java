/*
 * Handles a message link for a single approval task. It reads the process instance, task, task key
 * and process definition ids from the message data. It opens the new-application screen for the
 * initiating task and the detail screen otherwise, passing the ids plus flow_type "0" as extras.
 */
package com.ixrenix.apaas.engine.approval.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity;
import com.ixrenix.apaas.engine.approval.ui.newdo.NewNoApplyActivity;
import com.ixrenix.apaas.engine.message.customermessage.MessageLink;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class NavigationApprovalDetailController extends MessageLink {

    private static final String TAG = NavigationApprovalDetailController.class.getSimpleName();

    @Override
    public void link(@NotNull Context ctx,@NotNull String templateId, Map<String, Object> data) {
        Log.d(TAG,"testing approval detail");
        // data must not be null, and each value must be a String or null; a value of another type
        // throws ClassCastException, and a missing key yields null.
        String processinstanceid = (String)data.get("af_processinstanceid");
        String taskid = (String)data.get("af_taskid");
        String taskkey = (String)data.get("af_taskkey");
        String processdefineid = (String)data.get("af_processdefineid");

        Intent intent  = null;
        // Only the exact key af_initiatetask opens the new-application screen; a null or any other
        // key goes to the detail screen.
        if (taskkey != null) {
            if (taskkey.equals("af_initiatetask")) {
                // Initiating task: navigate to new application
                 intent = new Intent(ctx, NewNoApplyActivity.class);
            } else {
                intent = new Intent(ctx, DetailActivity.class);
            }
        }  else {
            intent = new Intent(ctx, DetailActivity.class);
        }
        intent.putExtra("af_processinstanceid", processinstanceid);
        intent.putExtra("af_taskid", taskid);
        intent.putExtra("af_taskkey", taskkey);
        intent.putExtra("flow_type","0");
        intent.putExtra("af_processdefineid",processdefineid);
        // The new-task flag is needed because the start goes through the application context
        // rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.getApplicationContext().startActivity(intent);
     }
}
