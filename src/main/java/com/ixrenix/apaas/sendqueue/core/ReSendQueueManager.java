/*
 * Tracks failed queue entries by queue id with a retry count and, on a two-minute timer, hands
 * failed entries that are due back to the callback for resending. addToResendQueue records or
 * bumps a count and starts the timer. Each periodic check drops ids whose bean is gone or has
 * succeeded, and stops the timer once nothing is tracked. All state methods are synchronized on
 * the manager, so the timer thread and callers share the count map under one lock.
 */
package com.ixrenix.apaas.sendqueue.core;

import android.content.Context;

import com.ixrenix.apaas.sendqueue.CommonUtil;
import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ReSendQueueManager {

    /**
     * An id can be counted 1, 2 and 3; a fourth addToResendQueue call removes it instead of
     * storing 4.
     */
    private static final int MAXCOUNT = 3;
    /**
     * Used as both the initial delay and the repeat interval of the timer task.
     */
    private static final int RESEND_PERIOD_MS = 2 * 60 * 1000;


    private ResendQueueCallback callback;

    private Timer timer;

    /**
     * Guards start so that repeated calls do not schedule a second task.
     */
    private boolean running = false;

    //key:SendQueueBean.queueid
    private Map<String,Integer> reSendCountMap;
    private Context context;

    public ReSendQueueManager(Context context, ResendQueueCallback callback) {
        this.callback = callback;
        this.context = context;
        reSendCountMap = new HashMap<>();
        timer = new Timer();
    }

    public synchronized void start() {
        if(running) return;

        running = true;
        // stop nulls the timer because a cancelled Timer cannot be scheduled again, so a restart
        // needs a fresh one.
        if(timer == null){
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkReSendCount();
            }
        },RESEND_PERIOD_MS,RESEND_PERIOD_MS);
    }

    private synchronized void checkReSendCount(){
        // An empty map means nothing is left to retry; stop cancels the timer, and a later
        // addToResendQueue restarts it.
        if(null == reSendCountMap || reSendCountMap.size() == 0 ){
            stop();
            return;
        }

        // With no network this round is skipped and the counts are kept for the next tick.
        if(!CommonUtil.INSTANCE.isNetworkAvailable(context)){
            return;
        }

        // iterate over a snapshot of the keys, since entries are removed inside the loop
        List<SendQueueBean> beans = new ArrayList<>();
        Set<String> noRef = reSendCountMap.keySet();
        String[] queueIds = noRef.toArray(new String[0]);
        for(String queueId:queueIds){
            SendQueueBean bean = callback.findSendQueueBeanByID(queueId);
            if(bean != null){
                if(bean.getStatus() == ISendQueueModel.Status.Failed.code){
                    beans.add(bean);
                } else if(bean.getStatus() == ISendQueueModel.Status.Success.code){
                    reSendCountMap.remove(queueId);
                }
            } else {
                reSendCountMap.remove(queueId);
            }
        }
        for(SendQueueBean bean : beans){

            // -1 matches none of the wait branches below, so the bean is resent at once.
            int counted = -1;
            if(reSendCountMap.get(bean.getQueueid()) != null){
                counted = reSendCountMap.get(bean.getQueueid());
            }

            // The absolute difference means a send time in the future also counts as elapsed time.
            long timeCounted = checkLastSendTime(bean.getSendtime());

            // wait counted * period since the last send before resending
            if(counted == 1 && timeCounted < 2 * 60 * 1000){

            } else if(counted == 2 && timeCounted < 4 * 60 * 1000){

            } else if(counted == 3 && timeCounted < 6 * 60 * 1000){

            } else {
                // Example: with count 2 and a last send 3 minutes ago, 3 is under 4 minutes, so
                // the bean is skipped; at 5 minutes it is resent.
                callback.addTask(bean);
            }
        }
    }

    private long checkLastSendTime(long sendTime){
        return  Math.abs(new Date().getTime()-sendTime);
    }

    public synchronized void stop() {
        running = false;
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // Clearing forgets every pending id, whether stop is called from the empty-map check or
        // from outside.
        reSendCountMap.clear();
    }

    public synchronized void addToResendQueue(String queueId){
        if(reSendCountMap.get(queueId) == null){
            reSendCountMap.put(queueId,1);
        }else{
            int count = reSendCountMap.get(queueId);
            count = count + 1;
            if(count <= MAXCOUNT){
                reSendCountMap.put(queueId,count);
            }else{
                reSendCountMap.remove(queueId);
            }
        }
        // This does nothing if the timer is already running.
        start();
    }
    public synchronized void clear(String queueId){
        reSendCountMap.remove(queueId);
    }
}
