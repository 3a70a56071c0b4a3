/*
 * Builds and holds the view-model trees for a page's body, menu, sub views and float layout. It
 * also gives each flattened view model the form callback that Callback supplies. The two flattened
 * lists are filled on first non-empty read and then cached. A second makeViewModelTree call
 * therefore still sees the old cached lists, and it assigns the callback to the old models.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory

class PageUISet(private val callback: Callback) {

    /**
     * Supplies the callback assigned to every view model; it is read once per makeViewModelTree
     * call.
     */
    interface Callback{
        val formViewModelCallback:FormViewModelCallback
    }

    var subViewModels: Array<FormViewModel>? = null
        private set
    var menuViewModel: FormViewModel? = null
        private set


    var floatLayoutViewModel: FormViewModel? = null
        private set


    var rootViewModel: FormViewModel? = null
        private set

    /**
     * 可能用到的都统计，用时做赋值
     */
    private val _allBodyViewModels = mutableListOf<FormViewModel>()
    /**
     * Flattens only the root body tree and leaves out sub views, menu and float layout.
     */
    val allBodyViewModels: Array<FormViewModel>
        get() {
            // An empty list also means "not computed", so if the root is null or flattens to
            // nothing, the work is repeated on each read.
            if (_allBodyViewModels.isEmpty()) {
                val allBody: MutableList<FormViewModel> = mutableListOf()
                rootViewModel?.let { rootViewModel ->
                    allBody.addAll(ViewModelFactory.Util.flatViewModel(rootViewModel))
                }
                _allBodyViewModels.addAll(allBody)
            }
            // Returns a new array on each read, so callers cannot change the cached list through
            // it.
            return _allBodyViewModels.toTypedArray()
        }


    private val _allViewModels = mutableListOf<FormViewModel>()
    val allViewModels: Array<FormViewModel>
        get() {
            if (_allViewModels.isEmpty()) {
                // Order is root first, then sub views in array order, then menu, then float
                // layout.
                val all: MutableList<FormViewModel> = mutableListOf()
                rootViewModel?.let { rootViewModel ->
                    all.addAll(ViewModelFactory.Util.flatViewModel(rootViewModel))
                }
                subViewModels?.forEach { subViewModel ->
                    all.addAll(ViewModelFactory.Util.flatViewModel(subViewModel))
                }
                menuViewModel?.let { menuViewModel ->
                    all.addAll(ViewModelFactory.Util.flatViewModel(menuViewModel))
                }
                floatLayoutViewModel?.let { floatLayoutViewModel ->
                    all.addAll(ViewModelFactory.Util.flatViewModel(floatLayoutViewModel))
                }
                _allViewModels.addAll(all)
            }
            return _allViewModels.toTypedArray()
        }

    fun makeViewModelTree(
        body: ViewBean?,
        menu: ViewBean?,
        subviews: Array<ViewBean>?,
        floatLayout: ViewBean?
    ) {
        rootViewModel = body?.run { ViewModelFactory.makeViewModelTree(body,) }
        // The !! makes a sub view whose tree builds to null throw NullPointerException, while a
        // null body, menu or float layout result is simply kept as null.
        subViewModels = subviews?.map { ViewModelFactory.makeViewModelTree(it)!! }?.toTypedArray()
        menuViewModel = menu?.run {
            ViewModelFactory.makeViewModelTree(menu)
        }
        floatLayoutViewModel = floatLayout?.run {
            ViewModelFactory.makeViewModelTree(floatLayout)
        }
        val formViewModelCallback = callback.formViewModelCallback
        // This read fills the cache, and it runs after all four trees are assigned so that every
        // tree's models get the callback.
        allViewModels.forEach {
            it.formViewModelCallback  = formViewModelCallback
        }
    }


}
