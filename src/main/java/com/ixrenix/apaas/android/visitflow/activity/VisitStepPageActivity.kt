/*
 * Uses FormPageActivity2 unchanged and adds no members of its own.
 */
package com.ixrenix.apaas.android.visitflow.activity

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2

class VisitStepPageActivity: FormPageActivity2()
