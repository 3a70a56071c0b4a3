/*
 * A FormPage2 built from a PageBean. It adds no behaviour of its own.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class VisitStepPage(pageBean: PageBean) : FormPage2(pageBean){

}
