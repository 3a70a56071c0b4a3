/*
 * Declares a form page for visit steps that adds nothing to FormPage2.
 */
package com.ixrenix.apaas.vm.scene.visitflow

import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class VisitStepPage(pageBean: PageBean): FormPage2(pageBean)
