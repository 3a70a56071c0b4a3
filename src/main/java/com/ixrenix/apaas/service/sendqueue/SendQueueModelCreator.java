/*
 * Rebuilds a send-queue model from a stored queue row by matching the row's stored class name. The
 * two form models are built directly from the row's id, send time and content. Any other name is
 * loaded by reflection and instantiated only when it resolves to UrlSubmitSQModel. Anything else
 * returns null.
 */
package com.ixrenix.apaas.service.sendqueue;

import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.sendqueue.core.SendModelCreator;
import com.ixrenix.apaas.service.sendqueue.model.PackageSubmitSQModel;
import com.ixrenix.apaas.service.sendqueue.model.SingleSubmitSQModel;
import com.ixrenix.apaas.service.sendqueue.model.UrlSubmitSQModel;

public class SendQueueModelCreator extends SendModelCreator {
    @Override
    public ISendQueueModel create(SendQueueBean dbBean) {
        //根据自身的规则，传回继承于ISendQueueModel的类的实例
        String clazz = dbBean.getModelClazz();
        //queueid
        String queueid = dbBean.getQueueid();
        //sendtime
        long sendtime = dbBean.getSendtime();
        //content
        String content = dbBean.getContent();

        // Matching uses fully qualified names, so the stored model class must hold getName()
        // output. A null class name throws NullPointerException here, outside the try.
        if(clazz.equals(PackageSubmitSQModel.class.getName())) {
            return new PackageSubmitSQModel(queueid,sendtime,content);
        } else if(clazz.equals(SingleSubmitSQModel.class.getName())) {
            return new SingleSubmitSQModel(queueid,sendtime,content);
        }else {
            Class<?> clz = null;
            try {
                clz = Class.forName(clazz);
                if (clz.getName().equals(UrlSubmitSQModel.class.getName())) {
                    // getConstructor finds only a public (String, long, String) constructor. Any
                    // reflection failure is printed and falls through to null.
                    return (ISendQueueModel) clz.getConstructor(String.class, long.class, String.class).newInstance(queueid, sendtime, content);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
