/*
 * Draws separator lines between the inner controls of a container view: a ViewGroup implementing
 * this interface calls drawSepLines with its canvas and bounds, which gets one thin rectangle per
 * qualifying child from ctrlSepLinesFrame and fills each with lineColor, while lineColor,
 * isDrawLastItem and radius can be overridden.
 */
package com.ixrenix.apaas.widget.view.layout

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup

import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.layout.ScrollViewS
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.widget.view.FormPanel

//内部控件的容器，用于画内部控件间的分割线
interface ControlContainer {
    fun drawSepLines(canvas: Canvas, rect: Rect) {
        drawSepLines(canvas, rect, 0)
    }

    fun drawSepLines(canvas: Canvas, rect: Rect, leftOffset: Int) {
        //缩进
        var gRect = rect
        var target: ViewGroup? = this as? ViewGroup ?: return
        // Scroll views and form panels keep their controls in a YogaLayoutS child, so lines are
        // measured against that child and its bounds; without such a child nothing is drawn.
        if (target is ScrollViewS || target is FormPanel) {
            val viewS = target.subViews().firstOrNull { it is YogaLayoutS }
            target = viewS as? ViewGroup?
            target ?: return
            gRect = Rect(target.left, target.top, target.right, target.bottom)
        }
        val rects = (target as ViewGroup).ctrlSepLinesFrame(gRect,leftOffset,isDrawLastItem)
        val paint = Paint()
        paint.color = lineColor
        canvas.save()
        // Child rectangles are relative to target, so they move down by target.top unless target
        // shares rect's top.
        val gTop = if(target.top == rect.top) 0 else target.top
        for (i in rects) {
            i.top = gTop + i.top
            i.bottom = gTop + i.bottom
            canvas.drawRect(i, paint)
        }
        canvas.restore()
    }

    val lineColor:Int get() = ThemeColor.xpeGreyishWhite()

    //是否绘制最后一个item的分割线
    val isDrawLastItem:Boolean get() = false

    //圆角大小
    val radius:Float get() = 0f
}
