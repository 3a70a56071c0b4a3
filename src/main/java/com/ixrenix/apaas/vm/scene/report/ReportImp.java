/*
 * Exposes report fetching to the FlyCode script engine, where the embedded script's
 * ReportModel.requestReport forwards to this class and its other two functions do nothing. The
 * public requestReport checks network reachability and captures an escape thread. It then hands
 * the current operation's task request and the input to the package-private overload, which
 * fetches data on a background thread and reports back through main-thread callbacks. Both success
 * and every failure reach the shared handlers along with that captured thread.
 */
package com.ixrenix.apaas.vm.scene.report;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.injectobject.BasicModelImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;
import com.ixrenix.apaas.service.business.ReportAPIRequest;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.CompletionCallbackKt;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.reachable.Reachable;
import com.ixrenix.apaas.utils.reachable.UnreachableException;

import java.util.Map;

@FlyCodeAnnotation(name = "XPEFCReportModel")
public class ReportImp extends UIFlyCodeObject implements BasicModelImp {

    public static String script = "var ReportModel = {\n\n" +
            "    requestReport(input, success, fail, completion) {\n\n" +
            "        XPEFCReportModel.requestReport(input, success, fail, completion)\n" +
            "    },\n\n" +
            "    requestOptions(input, success, fail, completion) { },\n\n" +
            "    requestDimensions(input, success, fail, completion) { }\n" +
            "}";

    public ReportImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "requestReport")
    public void requestReport(Map input, FCValue success, FCValue fail, FCValue completion) {

        try {
            if (Reachable.INSTANCE.isNetworkAvailable()) {

                // Captured on the calling thread before the request goes asynchronous, so both
                // callbacks receive the same thread.
                EscapeThread thread = UIFlyCodeThread.escapeOperation();
                // If peekOperation yields nothing usable, the resulting exception falls into the
                // catch below and is reported as a failure.
                requestReport(getCallback().peekOperation().getTaskRequest(), input, new CompletionCallback<Map>() {

                    @Override
                    public void successHandler(Map data) {
                        ReportImp.this.successHandler(thread, data, success, completion);
                    }

                    @Override
                    public void failHandler(Exception exception) {
                        ReportImp.this.failHandler(thread, exception, fail, completion);
                    }
                });
            } else {
                // Thrown so that being offline takes the same logging and fail path as any other
                // exception.
                throw new UnreachableException();
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            // A new escape thread is taken here because the one above may never have been
            // assigned.
            failHandler(UIFlyCodeThread.escapeOperation(), e, fail, completion);
        }

    }

    void requestReport(BizTaskRequest request, Map param, CompletionCallback callback) {
        Dispatcher.Companion.thread(() -> {
            try {
                // getAsJsonObject throws when param does not serialize to a JSON object, for
                // example a null map, and that error goes to the fail callback.
                JsonObject jsonObject = new Gson().toJsonTree(param).getAsJsonObject();
                Map data = ReportAPIRequest.INSTANCE.getReportData(request, jsonObject).dataAsMap();
                CompletionCallbackKt.mainThreadSuccessHandler(callback, data);
            } catch (Exception e) {
                e.printStackTrace();
                CompletionCallbackKt.mainThreadFailHandler(callback, e);
            }
            // Returns null because the background block produces no value of its own.
            return null;
        });
    }
}
