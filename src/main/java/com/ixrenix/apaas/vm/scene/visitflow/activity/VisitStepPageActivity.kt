/*
 * A visit step page that keeps the inherited form-page behaviour unchanged.
 */
package com.ixrenix.apaas.vm.scene.visitflow.activity

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2

class VisitStepPageActivity: FormPageActivity2()
