/*
 * Lets an array control expose the row position it is focused on, the rows it currently shows, and
 * all of its underlying row models.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol;

import com.ixrenix.apaas.engine.form.model.FormIndexPath;

import java.util.List;

public interface ArrayControlBaseProtocol {
    FormIndexPath getFocusFormIndexPath();//当前聚焦在哪一行
    List<ArrayContainerRowVM> getCurrentRowVMs();//获取当前所有显示的行
    List<ArrayContainerRowVM> getTotalRowVMs(); //获取底层所有的模板

}
