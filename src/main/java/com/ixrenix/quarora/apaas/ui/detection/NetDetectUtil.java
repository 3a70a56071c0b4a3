/*
 * Network diagnostics that block the calling thread. ping runs the system ping command and keeps
 * its per-reply lines. The two endpoint checks build the same headers and differ only in API path,
 * and both delegate to checkGetReuqestForUrl. That method sends a synchronous GET through a client
 * built from BizHttpClient's builder and returns a success flag together with the event lines
 * collected by a new listener created for that call.
 */
package com.ixrenix.quarora.apaas.ui.detection;

import android.util.Log;

import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpEventsUtil;
import com.ixrenix.apaas.utils.GenerateID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetDetectUtil {
    private static final String TAG  = "NetDetectUtil";

    /**
     * Sends 5 packets with a 1000-byte payload. Only lines containing both "ttl" and "time" are
     * kept. The exit status is only logged, so a failure shows up as an empty or short list.
     */
    public static List<String> ping(String iphttp) {
        List<String> resultList = new ArrayList<>();
        String cmd = "ping -c 5 -s 1000 " + iphttp;
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            if (process == null) {
                Log.e("ping", "ping fail:process is null.");
                return resultList;
            }
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line = null;
            // Standard output is read to the end before waitFor so the child process cannot stall
            // on a full output pipe.
            while ((line = bufferedReader.readLine()) != null) {
                Log.i("ping", line);
                if(line.contains("ttl") && line.contains("time")) {
                    resultList.add(line);
                }
            }
            int status = process.waitFor();
            if (status == 0) {
                Log.i("ping", "exec cmd success:" + cmd);
            } else {
                Log.e("ping", "exec cmd fail.");
            }
            Log.i("ping", "exec finished.");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            Log.i("ping", "ping exit.");
            if (process != null) {
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }

    public static APIDetectResult checkServerTimeRequestAvailable(String iphttp) {
        String urlStr = iphttp + "/api/teapi/offline/servertime";
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("token", TokenStore.INSTANCE.getToken());
        headerMap.put("req_id", GenerateID.INSTANCE.intID(Integer.MAX_VALUE));
        headerMap.put("X-B3-TraceId","");
        return checkGetReuqestForUrl(urlStr,headerMap);
    }

    public static APIDetectResult checkGetDataListRequestAvailable(String iphttp) {
        String urlStr = iphttp + "/api/teapi/offline/getlist";
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("token", TokenStore.INSTANCE.getToken());
        headerMap.put("req_id", GenerateID.INSTANCE.intID(Integer.MAX_VALUE));
        headerMap.put("X-B3-TraceId","");
        return checkGetReuqestForUrl(urlStr,headerMap);
    }

    /**
     * The headers are copied onto the request one by one, and a new client with its own event
     * listener is built for each check.
     */
    public static APIDetectResult checkGetReuqestForUrl(String urlStr, Map<String,String> headerMap) {
        Request.Builder builder;
        try {
            builder = new Request.Builder()
                            .url(urlStr)
                            .method("GET", null );
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return new APIDetectResult(false, new ArrayList<>());
        }

        Set<String> set=headerMap.keySet();
        for(Iterator<String> itor=set.iterator();itor.hasNext();){
            String key=itor.next();
            builder.addHeader(key,headerMap.get(key));
        }
        BizHttpEventsUtil.PrintingEventListener listener = new BizHttpEventsUtil.PrintingEventListener();
        OkHttpClient client = BizHttpClient.Companion.getBuilder().eventListener(listener).build();

        Call call = client.newCall(builder.build());
        Response response = null;
        try {
            response = call.execute();
            // The body is closed without being read, which releases the connection; success
            // depends only on isSuccessful, meaning a 2xx status.
            ResponseBody body = response.body();
            if(body!=null){
                body.close();
            }
            return new APIDetectResult(response.isSuccessful(), listener.resultList);
        } catch (IOException e) {
            e.printStackTrace();
            return new APIDetectResult(false, listener.resultList);
        }

    }
}
