/*
 * Template for turning stored queue beans into send models. Both convert overloads are final and
 * route through the subclass's create. The list form skips any bean for which create returns null.
 */
package com.ixrenix.apaas.sendqueue.core;

import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;

import java.util.ArrayList;
import java.util.List;

public abstract class SendModelCreator {


    public final List<ISendQueueModel> convert(List<SendQueueBean> list){
      List<ISendQueueModel> rs = new ArrayList<>();
      for(SendQueueBean bean : list){
          ISendQueueModel model = convert(bean);
          if(null != model){
              rs.add(model);
          }
      }
      return rs;
    }

    public final ISendQueueModel convert(SendQueueBean bean){
        return create(bean);
    }

    /**
     * 需要覆写该方法
     */
    public abstract ISendQueueModel create(SendQueueBean bean);
}
