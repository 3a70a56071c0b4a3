/*
 * Contract for an engine task that starts from an intent and is later destroyed.
 */
package com.ixrenix.apaas.engine.service;

import android.content.Context;
import android.content.Intent;

public interface IEngineServiceTask {

    void onStartCommand(Context context, Intent intent);

    void onDestoryTask(Context context);
}
