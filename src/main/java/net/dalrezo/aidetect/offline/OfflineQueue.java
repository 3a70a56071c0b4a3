/*
 * Keeps detection requests in a local store and replays them to the server in the background. init
 * records the context, deletes succeeded rows and rows older than a week, then loads unsent,
 * failed and in-progress rows into an in-memory queue. start runs a loop that, every 20 seconds
 * while a network is available, takes one bean and hands it to a single-thread executor, where
 * QueueTask decodes its JSON parameters and calls the matching API method. insertData and
 * updateData write rows only between start and stop, and init must run before start because the
 * loop and the queries read the stored context.
 */
package net.dalrezo.aidetect.offline;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedTransferQueue;

import net.dalrezo.aidetect.API;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.db.OfflineQueueSQLFunction;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.NetworkUtil;
import net.dalrezo.aidetect.utils.ThreadPool;

/**
 * 离线请求队列
 */
public class OfflineQueue{
    /**
     * The single instance lives in the DefaultQueue holder class and is created when getInstance
     * first runs; class initialization makes that creation happen once even with concurrent
     * callers.
     */
    private OfflineQueue(){}
    //实例化方式
    public static OfflineQueue getInstance(){
        return DefaultQueue.create();
    }
    private static class DefaultQueue {
        private static final OfflineQueue INSTANCE = new OfflineQueue();
        public static OfflineQueue create() {
            return INSTANCE;
        }
    }
    /**
     * One worker thread, so QueueTasks run one at a time in the order the loop submits them; if a
     * send takes longer than 20 seconds, later tasks wait in the executor.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();//队列任务线程池
    /**
     * Unbounded and thread-safe, so put never blocks and the init task and the loop thread can
     * fill it at the same time.
     */
    private LinkedTransferQueue<OfflineQueueBean> queue = new LinkedTransferQueue<>();//请求队列
    /**
     * Null until init; the loop's network check and both query methods read it.
     */
    private Context context;//上下文
    /**
     * Values stored in the requestState column. The loop in start sends rows whose state is
     * FAIL, NOT or DOING.
     */
    public final int REQUEST_STATE_SEND_NOT = 0;//未发送
    public final int REQUEST_STATE_SEND_DOING = 1;//正在发送
    public final int REQUEST_STATE_SEND_SUCCESS = 2;//发送成功
    public final int REQUEST_STATE_SEND_FAIL = 3;//发送失败
    /**
     * Keys that list2bean reads from each row map returned by the queries.
     */
    public final String ID = "_id";//id
    public final String CREATE_TIME = "createTime";//创建时间
    public final String FUNCTION_TYPE = "functionType";//功能类型
    public final String REQUEST_STATE = "requestState";//请求状态
    public final String PARAM_JSON = "paramJson";//请求参数json
    /**
     * 初始化
     */
    public void init(Context context){
        this.context = context;
        // Runs off the caller's thread, so its loads can overlap with the loop. The expiry cutoff
        // is now minus 1000*60*60*24*7 = 604,800,000 ms, seven days. Deleting comes before loading
        // so removed rows are never queued.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                //清除成功的请求
                OfflineQueueSQLFunction.delete(context, new Object[]{REQUEST_STATE_SEND_SUCCESS});
                //清除一周之前的请求
                OfflineQueueSQLFunction.deleteExpired(context, new Object[]{System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 7});
                //添加未发送的请求到队列
                queryAddQueueByState(REQUEST_STATE_SEND_NOT);
                //添加发送失败的请求到队列
                queryAddQueueByState(REQUEST_STATE_SEND_FAIL);
                //添加正在发送的请求到队列
                queryAddQueueByState(REQUEST_STATE_SEND_DOING);
            }
        });
    }

    /**
     * 插入一条数据
     */
    public void insertData(final String type,
                           final int state,
                           final Map<String,Object> params){
        // Dropped silently unless start has run and stop has not. A new row is not put on the
        // in-memory queue: an unsent row is picked up by a later init, and a failed row by the
        // loop's reload when the queue is empty.
        if (running)
            ThreadPool.getInstant().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Values go in as creation time, function type, state and the parameter
                        // map serialized with Gson.
                        OfflineQueueSQLFunction.insert(context, new Object[]{
                                System.currentTimeMillis(),
                                type,
                                state,
                                new Gson().toJson(params)});
                    }catch (Exception e){
                        LogUtils.e(e.getMessage());
                    }
                }
            });
    }
    /**
     * 更新请求状态
     */
    public void updateData(final int requestState, final String identityId){
        // Same running gate as insertData; passes the new state with identityId to
        // updateByIdentity, using the context from the SDK config rather than the stored one.
        if (running)
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                OfflineQueueSQLFunction.updateByIdentity(XwAiSdk.getInstance().getConfig().getContext(), new Object[]{requestState, identityId});
            }
        });
    }
    /**
     * Set to true by start and to false by stop. The loop exits at its next
     * check after stop.
     */
    private volatile boolean running = false;//队列开关
    /**
     * 开启任务队列，上层调用
     */
    public synchronized void start(){
        // Returns early once start has set running.
        if (running)
            return;
        // Set inside the synchronized method, so two concurrent start calls cannot both launch a
        // loop thread.
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running){
                    try{
                        // Acts only when a network is available. Rows init added stay queued;
                        // failed rows are reloaded only once the queue has drained.
                        if (!"无网络".equals(NetworkUtil.getNetWorkType(context))){
                            //队列为空时重新添加请求失败的到队列
                            if (queue.isEmpty())
                                queryAddQueueByState(REQUEST_STATE_SEND_FAIL);
                            // One request per pass: only the head is sent, and only if its state
                            // is FAIL, NOT or DOING (left over from an earlier run). The remaining
                            // rows wait for the next pass.
                            OfflineQueueBean bean = queue.poll();
                            if (bean != null)
                                if (bean.getRequestState() == REQUEST_STATE_SEND_FAIL||bean.getRequestState() == REQUEST_STATE_SEND_NOT||bean.getRequestState() == REQUEST_STATE_SEND_DOING){
                                    // Handing off keeps the loop from waiting on the network call.
                                    // QueueTask does not write the row's state itself.
                                    pool.execute(new QueueTask(bean));
                                }
                        }
                        // At most one bean is taken per pass, so at most three per minute leave
                        // the queue; passes without a network still sleep the full 20 seconds.
                        Thread.sleep(20000);
                    }catch (Exception e){
                        // Any exception, including an interrupted sleep, is logged and the loop
                        // carries on while running stays true.
                        LogUtils.e(e.getMessage());
                    }
                }
            }
        }).start();
    }
    /**
     * 终止任务队列，上层调用
     */
    public synchronized void stop(){
        if (running){
            // The loop thread may still be sleeping and ends only after it wakes; a task already
            // given to the executor still runs. Clearing drops queued beans, whose rows stay in
            // the store.
            running = false;
            queue.clear();
        }
    }
    /**
     * 队列任务
     */
    class QueueTask implements Runnable{

        private OfflineQueueBean bean;

        public QueueTask(OfflineQueueBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            try{
                // Gson fills a raw HashMap target with nested JSON objects as maps, so the options
                // cast to Map works; JSON numbers become Double.
                HashMap<String,Object> params = new Gson().fromJson(bean.getParamJson(),HashMap.class);
                String type = (String) params.get("type");
                String imageUrl = (String) params.get("imageURL");
                String identityId = (String) params.get("identityId");
                String batchId = (String) params.get("batchId");
                String priceDetect = (String) params.get("priceDetect");
                // If any of these three is empty or absent the task ends without a send; batchId,
                // priceDetect and options may be missing and are then passed as null.
                if (TextUtils.isEmpty(type)||TextUtils.isEmpty(imageUrl)||TextUtils.isEmpty(identityId))
                    return;
                // An unknown function type does nothing; a null one throws from the string switch
                // and is logged below.
                switch (bean.getFunctionType()){
                    case "waterHeapDetect":
                        // No callback is passed, so the result is not seen here.
                        API.waterHeapDetect(priceDetect,type,imageUrl,identityId,batchId,(Map<String, Object>) params.get("options"),null);
                        break;
                    case "freezerDetect":
                        API.freezerDetect(priceDetect,type,imageUrl,identityId,batchId,(Map<String, Object>) params.get("options"),null);
                        break;
                    case "shelfDetect":
                        API.shelfDetect(priceDetect,type,imageUrl,identityId,batchId,(Map<String, Object>) params.get("options"),null);
                        break;
                    default:;
                }
            }catch (Exception e){
                LogUtils.e(e.getMessage());
            }
        }
    }
    /**
     * 结果转列表
     */
    public List<OfflineQueueBean> list2bean(ArrayList<HashMap<String,String>> list){
        // On a bad row (missing or non-numeric id, time or state) conversion stops: beans built
        // before it are returned and the rest are dropped.
        ArrayList<OfflineQueueBean> queueBeans = new ArrayList<>();
        if (list == null)
            return queueBeans;
        try{
            for (HashMap<String, String> hashMap : list) {
                Integer id = Integer.valueOf(hashMap.get(ID));
                Long createTime = Long.valueOf(hashMap.get(CREATE_TIME));
                String functionType = hashMap.get(FUNCTION_TYPE);
                Integer requestState = Integer.valueOf(hashMap.get(REQUEST_STATE));
                String paramJson = hashMap.get(PARAM_JSON);
                queueBeans.add(new OfflineQueueBean(id,createTime,functionType,requestState,paramJson));
            }
        }catch (Exception e){
            LogUtils.e(e.getMessage());
        }
        return queueBeans;
    }

    /**
     * 按状态查询请求并添加到队列
     */
    public void queryAddQueueByState(int queryState){
        // Converted rows are appended at the tail; this runs both from init's task and from the
        // loop when the queue is empty.
        ArrayList<HashMap<String, String>> list = OfflineQueueSQLFunction.queryByState(context, queryState);
        if (!list.isEmpty()) {
            for (OfflineQueueBean queueBean : list2bean(list)) {
                try{
                    queue.put(queueBean);
                }catch (Exception e){
                    LogUtils.e(e.getMessage());
                }
            }
        }
    }

    /**
     * 按时间查询请求并添加到队列
     */
    public void queryAddQueueByTime(long time){
        ArrayList<HashMap<String, String>> list = OfflineQueueSQLFunction.queryByTime(context, time);
        if (!list.isEmpty()) {
            for (OfflineQueueBean queueBean : list2bean(list)) {
                try{
                    queue.put(queueBean);
                }catch (Exception e){
                    LogUtils.e(e.getMessage());
                }
            }
        }
    }
}
