/*
 * Maps a file extension to a document-type icon, built as a Drawable at the requested size in the
 * primary color. The extension is compared case-insensitively, one branch at a time, against fixed
 * groups: images, spreadsheets, word-processor files, PDF, slides, plain text, video, archives and
 * audio. Each group selects one IconDataManager icon name, and an empty or unmatched extension
 * falls back to the unknown-document icon.
 */
package com.ixrenix.apaas.engine.newapproval.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * Stateless singleton, so getIconIdByType can be called from any item view without setup.
 */
object ItemUiUtil {

    /**
     * 根据文件类型获取图标
     */
    fun getIconIdByType(context: Context, type: String, size: Int): Drawable {
        // Assigned exactly once in whichever branch matches. Every branch passes the same color
        // and size, so only the icon name differs.
        val iconBitmap: Bitmap?
        val drawable: Drawable
        // An empty type is treated like an unknown extension and gets the same icon as the final
        // else.
        if (TextUtils.isEmpty(type)) {
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-unknown"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else if (type.equals("bmp", ignoreCase = true) ||  //图片
            type.equals("jpg", ignoreCase = true) || type.equals(
                "jpeg",
                ignoreCase = true
            ) || type.equals("png", ignoreCase = true) || type.equals(
                "tif",
                ignoreCase = true
            ) || type.equals("gif", ignoreCase = true) || type.equals(
                "webp",
                ignoreCase = true
            ) || type.equals("psd", ignoreCase = true)
        ) {
            // Image group. Matching is exact, so "JPG" selects this icon while ".jpg" with a dot,
            // or "tiff" spelled with two f's, falls through to the unknown icon.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-img"),
                context.resources.getColor(R.color.primary),
                size
            )
            // Wrapping the bitmap with context.resources lets the drawable scale for the screen
            // density.
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else if (type.equals("xls", ignoreCase = true) || type.equals(
                "xlsx",
                ignoreCase = true
            )
        ) {
            // Spreadsheet group, xls and xlsx only.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-excel"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else if (type.equals("doc", ignoreCase = true) || type.equals(
                "docx",
                ignoreCase = true
            ) || type.equals("wps", ignoreCase = true)
        ) {
            // Word-processor group. It includes wps as well as doc and docx.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-word"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else if (type.equals("pdf", ignoreCase = true)) {
            // Only the exact extension pdf reaches this icon.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-pdf"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else if (type.equals("ppt", ignoreCase = true) || type.equals(
                "pptx",
                ignoreCase = true
            )
        ) {
            // Slide group, ppt and pptx only.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-ppt"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else if (type.equals("txt", ignoreCase = true)) {
            // Only txt selects the text icon. Other plain-text extensions such as log or csv get
            // the unknown icon.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-txt"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else if (type.equals("wmv", ignoreCase = true) ||  //媒体
            type.equals("rm", ignoreCase = true) || type.equals(
                "rmvb",
                ignoreCase = true
            ) || type.equals("mov", ignoreCase = true) || type.equals(
                "mp4",
                ignoreCase = true
            ) || type.equals("avi", ignoreCase = true) || type.equals(
                "3gp",
                ignoreCase = true
            ) || type.equals("flv", ignoreCase = true) || type.equals(
                "mkv",
                ignoreCase = true
            )
        ) {
            // Video group: wmv, rm, rmvb, mov, mp4, avi, 3gp, flv and mkv.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-video"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else if (type.equals("rar", ignoreCase = true) || //压缩包
            type.equals("zip", ignoreCase = true)
        ) {
            // Archive group, rar and zip only. For example, "7z" or "tar" falls to the unknown
            // icon.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-zip"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else if (type.equals("wav", ignoreCase = true) || type.equals(
                "mp3",
                ignoreCase = true
            )
        ) {
            // Audio group, wav and mp3 only. Other audio extensions such as flac fall to the
            // unknown icon.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-music"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        } else {
            // Fallback for every extension not listed above, using the same icon as the empty-type
            // case.
            iconBitmap = IconDataManager.getIcon(
                context,
                ("doc-unknown"),
                context.resources.getColor(R.color.primary),
                size
            )
            drawable = BitmapDrawable(context.resources, iconBitmap)
        }
        // A single return at the end, because each branch assigns the drawable exactly once.
        return drawable
    }

}
