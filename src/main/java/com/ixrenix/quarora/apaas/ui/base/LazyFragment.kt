/*
 * Passes true to the load callback on the first onResume, and on the first onResume after
 * resetLoadStatus, then false on every other call.
 */
package com.ixrenix.quarora.apaas.ui.base

/**
 * @description 该工具类用于实现Fragment渐进式懒加载
 */
class LazyFragment {
    private var isFirstLoadData = true

    /**
     * 填入需要懒加载的逻辑，代码会在onResume()的时候被运行
     * @param loadData 加载数据的逻辑
     */
    fun onResume(loadData: (resetData: Boolean) -> Int) {
        if (isFirstLoadData) {
            loadData(true)
            isFirstLoadData = false
        } else {
            loadData(false)
        }
    }

    /**
     * 重置加载状态为未加载（第一次加载），使下次onResume()时loadData的参数为true
     */
    fun resetLoadStatus() {
        isFirstLoadData = true
    }
}
