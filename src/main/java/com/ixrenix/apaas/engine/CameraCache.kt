/*
 * Prunes old camera captures kept under a Camera directory laid out as year/month/day folders.
 * clear walks that tree with getDeleteCameraFiles, which collects everything to remove into one
 * shared list, then hands each entry to FileUtil.clearDir. Only the current year and month folders
 * are descended into; other folders at those levels are removed whole. Any exception ends the pass
 * and is only printed.
 */
package com.ixrenix.apaas.engine

import com.ixrenix.apaas.base.component.view.PathConstant
import com.ixrenix.apaas.utils.FileUtil
import java.io.File

object CameraCache {

    /**
     * Day folders whose number differs from today's day by more than this are removed.
     */
    private val deleteFilesDayDiff = 15

    fun clear() {
        try {
            val dir = File("${PathConstant.AppPath}/${PathConstant.Root}/Camera")
            // Starts at level 0 with no list, so a fresh one is created and filled by the whole
            // recursion.
            val deleteDirList = getDeleteCameraFiles(dir, null, 0)
            deleteFiles(deleteDirList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 0  /Camera
     * 1  /Camera/year
     * 2  /Camera/year/month
     * 3  /Camera/year/month/day
     *
     * 返回（level最大值为3）:
     * 1.level等于0时，存放了二级层洖结构下（文件或文件夹）
     * 2.level等于1时，存放了除了当前年外的文件夹（文件夹内所有内容删除）
     * 3.level等于2时，存放了除了当前月外的文件夹（文件夹内所有内容删除）
     * 4.level等于3时，存放了与当天相差超过15天的文件夹
     * 以上1，2，3返回，4删除，存放进行删除操作
     */
    private fun getDeleteCameraFiles(dir: File, fileDirList: MutableList<File>?, level: Int): MutableList<File> {
        // Recursive calls pass this same list back in, so every level appends to one result.
        val deleteFileDirList: MutableList<File> = fileDirList ?: mutableListOf<File>()
        if (dir.exists()) {
            if (dir.isDirectory) {
                when (level) {
                    0 -> {
                        dir.list()?.let {
                            if (it.isNotEmpty()) {
                                it.iterator().forEach {
                                    val subDir = File(dir, it)
                                    getDeleteCameraFiles(subDir, deleteFileDirList, 1)
                                }
                            }
                        }
                    }
                    1 -> {
                        // Compared by folder name string, so a year folder is kept only if its
                        // name equals PathConstant.CURRENTYEAR exactly.
                        if (PathConstant.CURRENTYEAR != dir.name) {
                            deleteFileDirList.add(dir)
                        } else {
                            dir.list()?.let {
                                if (it.isNotEmpty()) {
                                    it.iterator().forEach {
                                        val subDir = File(dir, it)
                                        getDeleteCameraFiles(subDir, deleteFileDirList, 2)
                                    }
                                }
                            }
                        }
                    }
                    2 -> {
                        if (PathConstant.CURRENTMONTH != dir.name) {
                            deleteFileDirList.add(dir)
                        } else {
                            dir.list()?.let {
                                if (it.isNotEmpty()) {
                                    it.iterator().forEach {
                                        val subDir = File(dir, it)
                                        getDeleteCameraFiles(subDir, deleteFileDirList, 3)
                                    }
                                }
                            }
                        }
                    }
                    3 -> {
                        // Only day-of-month numbers are compared. With today 20, folder 3 gives a
                        // diff of 17 and is removed, while folder 5 gives 15 and is kept. A folder
                        // name that is not an integer makes toInt throw, which ends the whole
                        // clear pass.
                        val c = PathConstant.CURRENTDAY.toInt()
                        val fileDay = dir.name.toInt()
                        val diff = c - fileDay
                        if (Math.abs(diff) > deleteFilesDayDiff) {
                            deleteFileDirList.add(dir)
                        }
                    }
                }
            } else {
                // Plain files at any level are collected unless their name contains ".nomedia".
                val fileName = dir.name
                if (!fileName.contains(".nomedia")) {
                    deleteFileDirList.add(dir)
                }
            }
        }
        return deleteFileDirList
    }

    /**
     * A null or empty list does nothing.
     */
    private fun deleteFiles(files: List<File>?) {
        if (files?.isNotEmpty() == true) {
            for (item in files) {
                FileUtil.clearDir(item)
            }
        }
    }
}
