/*
 * Hosts a store detail form in the FormPageBaseActivity2 scaffold and exposes visit and miss
 * buttons to VisitStoreDetailPage. The layout holds two button rows, and configScaffold picks one
 * based on a SpuCoreControll permission check for the visit module. The button getters follow the
 * same flag, so the page always binds to the visible row. configScaffold must run before any
 * getter.
 */
package com.ixrenix.apaas.android.visitflow.activity

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.ixrenix.apaas.android.visitflow.R
import com.ixrenix.apaas.android.visitflow.VisitStoreDetailPage
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

class VisitStoreDetailPageActivity: FormPageBaseActivity2(),
    VisitStoreDetailPage.Callback {

    private lateinit var rootView: View
    private lateinit var btnContainer: ViewGroup
    private lateinit var visitBtn: Button
    private lateinit var missBtn: Button
    private lateinit var spuBtnLayout:LinearLayout
    private lateinit var btnLayout:LinearLayout
    private lateinit var spuVisitBtn: Button
    private lateinit var spuMissBtn: Button
    /**
     * Set once in configScaffold. It decides both which row is visible and which buttons the
     * getters return.
     */
    private var isInstallSpu=false

    override fun configScaffold() {
        super.configScaffold()

        setContentView(R.layout.activity_visit_store_detail)

        rootView = findViewById(R.id.paasform)
        btnContainer = findViewById(R.id.button_container)
        visitBtn = findViewById(R.id.button_visit_begin)
        missBtn = findViewById(R.id.button_visit_miss)
        spuBtnLayout = findViewById(R.id.layout_button_spu)
        btnLayout = findViewById(R.id.layout_button)
        spuVisitBtn = findViewById(R.id.button_spu_visit_begin)
        spuMissBtn = findViewById(R.id.button_spu_visit_miss)



        // When the check passes, the spu row shows and the plain row is hidden; otherwise the
        // reverse, so exactly one row is visible.
        isInstallSpu = SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)
        if (isInstallSpu){
            spuBtnLayout.visibility = View.VISIBLE
            btnLayout.visibility = View.GONE
        }else{
            spuBtnLayout.visibility = View.GONE
            btnLayout.visibility = View.VISIBLE
        }


    }

    override fun renderBodyToView(): View {
        return rootView
    }

    /**
     * The same container is returned whatever value isInstallSpu has.
     */
    override fun getVisitButtonContainer(): ViewGroup {
        return btnContainer
    }

    /**
     * Example: with the permission granted, isInstallSpu is true and button_spu_visit_begin is
     * returned; without it, button_visit_begin is returned.
     */
    override fun getVisitButton(): Button {
        return if (isInstallSpu){
            spuVisitBtn
        }else{
            visitBtn
        }
    }

    /**
     * Mirrors getVisitButton, so the miss and visit buttons always come from the same row.
     */
    override fun getMissButton(): Button {
        return if (isInstallSpu){
            spuMissBtn
        }else{
            missBtn
        }
    }
}
