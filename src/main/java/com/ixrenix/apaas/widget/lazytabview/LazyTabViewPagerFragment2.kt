/*
 * Page fragment base that turns onResume into two hooks: onResumeLoadData, called on every resume
 * with true only the first time, and onResumeUpdateNavigationBar, called once per resume after a
 * pause.
 */
package com.ixrenix.apaas.widget.lazytabview

open class LazyTabViewPagerFragment2: LazyViewPagerFragmentAdapter() {

    override var fTag: Any? = null

    private var isFirstLoadData: Boolean = true;

    private var isFirstUpdateNavigationBar: Boolean = true

    override fun onResume() {
        super.onResume()
        onResumeLoadData(isFirstLoadData)
        isFirstLoadData = false
        if (isFirstUpdateNavigationBar){
            isFirstUpdateNavigationBar = false
            onResumeUpdateNavigationBar()
        }
    }

    override fun onSelectedResume() {

    }

    override fun onSelectedPause() {

    }

    /**
     * onResume阶段进行数据加载
     */
    open fun onResumeLoadData(isFirst: Boolean) {
    }

    /**
     * onResume阶段对标题栏等顶级视图的更新
     */
    open fun onResumeUpdateNavigationBar() {
    }

    override fun onPause() {
        super.onPause()
        // Rearming the flag here lets the navigation bar hook run again on the next onResume.
        isFirstUpdateNavigationBar = true
    }
}
