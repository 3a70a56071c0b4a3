/*
 * Works out where separator lines go: ctrlSepLinesFrame keeps the children that pass
 * isNeedSepLine, which rests on the recursive containInputCtrl test, and returns a 1dp-high
 * rectangle along the bottom of each, with subViews listing a ViewGroup's children in order for
 * all of them.
 */
@file:JvmName("ControlContainerKt")

package com.ixrenix.apaas.widget.view.layout

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.base.component.layout.ScrollViewS
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.FormBaseViewGroup
import com.ixrenix.apaas.widget.view.FormPanel
import com.ixrenix.apaas.widget.view.photo.FormGroupPhotoView

fun ViewGroup.ctrlSepLinesFrame(clipRect:Rect,leftOffset: Int,isDrawLast:Boolean): List<Rect> {
    childCount.let { if(it > 0) Unit else return emptyList() }
    val views = subViews().filter { it.isNeedSepLine(clipRect) }.toMutableList()
    if (views.isEmpty()) {
        return emptyList()
    }
    //最后一个需要不需要绘制分割线
    if(!isDrawLast) views.removeAt(views.size -1)
    val minSepLineHeight = DisplayUtil.dp2px(1f)
    return mutableListOf<Rect>().apply {
        for (v in views) {
            var r = 0f
            if (v is ControlContainer){
                r = v.radius
            }
            // Each line is inset 12dp plus the child's radius on both sides, and leftOffset moves
            // both ends; if 12dp is 36px, a child spanning 0 to 360 with radius 0 and offset 0
            // gives a line from 36 to 324.
            add(
                Rect(
                    v.left + DisplayUtil.dp2px(12f) + r.toInt() + leftOffset,
                    v.bottom - minSepLineHeight,
                    v.right - DisplayUtil.dp2px(12f) - r.toInt() + leftOffset,
                    v.bottom)
            )
        }
    }
}


fun View.isNeedSepLine(rect: Rect): Boolean {
    if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
        return false
    } else {
        if (this is FormGroupPhotoView) return false
        return containInputCtrl(this)
    }
}

fun containInputCtrl(view:View):Boolean{
    if(view is FormBaseViewGroup) return true
    if(view is FormBaseConstraintLayout) return true
    if(view is NotRebuildViewProtocol) return true
    if(view is RecyclerView) return true
    // A nested container counts when any child, looked up inside the YogaLayoutS child of a scroll
    // view, passes this same test; form panels never count.
    if(view is ControlContainer) {
        if (view is FormPanel) return false
        var viewGroup = view as? ViewGroup ?: return false
        if(viewGroup is ScrollViewS){
            val viewS = viewGroup.subViews().firstOrNull { it is YogaLayoutS }
            viewGroup = viewS as? ViewGroup ?: return false
        }
        viewGroup.subViews().forEach { if(containInputCtrl(it)) return true }
    }
    return false
}

fun ViewGroup.subViews(): List<View> {
    if (childCount <= 0) return listOf()
    val list = mutableListOf<View>()
    for (i in 0 until childCount) {
        list.add(getChildAt(i) ?: continue)
    }
    return list.toList()
}
