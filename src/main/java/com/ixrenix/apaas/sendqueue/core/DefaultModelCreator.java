/*
 * Builds a send-queue model by reflectively instantiating the class named in the bean's model
 * class field, returning null for a null bean or any failure.
 */
package com.ixrenix.apaas.sendqueue.core;

import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;

public class DefaultModelCreator extends SendModelCreator{



    @Override
    public ISendQueueModel create(SendQueueBean bean) {
        if(null == bean ){
            return null;
        }

        try {
            // The named class needs an accessible no-argument constructor; any exception is
            // printed and falls through to null.
            return (ISendQueueModel)Class.forName(bean.getModelClazz()).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
