/*
 * Handles a message link by opening the approval to-do list; the templateId and data arguments are
 * not used.
 */
package com.ixrenix.apaas.engine.approval.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixrenix.apaas.engine.approval.ui.todo.ApprovalTodoListActivity;
import com.ixrenix.apaas.engine.message.customermessage.MessageLink;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class NavigationApprovalController extends MessageLink {

    private static final  String TAG = NavigationApprovalController.class.getSimpleName();

   @Override
    public void link(@NotNull Context ctx,@NotNull String templateId, Map<String, Object> data) {
       Log.d(TAG,"testing approval");
       Intent intent = new Intent(ctx, ApprovalTodoListActivity.class);
       // The new-task flag is required because the activity is started from the application
       // context, which is not an Activity.
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       ctx.getApplicationContext().startActivity(intent);
    }


}
