package com.ixrenix.apaas.utils

import android.Manifest
import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreUtilsTest {

    @Test
    fun sharedDeclarationsWork() {
        val app = RuntimeEnvironment.getApplication()
        ApplicationContext.context = app
        ApplicationContext.application = app

        // DES round trip with the shared key; plain text does not decrypt.
        val secret = DesUtil.encryptWithDefault("{\"econfig\":1}")
        assertEquals("{\"econfig\":1}", DesUtil.decryptWithDefault(secret))
        assertTrue(runCatching { DesUtil.decryptWithDefault("plain") }.isFailure)

        assertEquals("确定(3)", translate("确定(\\(var))", "3"))
        assertEquals(DisplayUtil.dp2px(10f), (10 * app.resources.displayMetrics.density + 0.5f).toInt())

        val dir = File(app.filesDir, "core").path
        assertTrue(FileUtil.writeFile("$dir/a.txt", "hello"))
        assertTrue(FileUtil.copy("$dir/a.txt", "$dir/b.txt"))
        assertEquals("hello", FileUtil.readFile("$dir/b.txt"))
        assertEquals("b.zip", FileUtil.getFileNameFromUrl("https://h/x/b.zip?t=1"))
        assertEquals("zip", "x/b.zip".getFileExt())
        FileUtil.clearDir(dir)
        assertTrue(File(dir).list()!!.isEmpty())

        var ran = false
        Dispatcher.main { ran = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var granted = false
        val code = PermissionRequestUtil.requestCode
        PermissionRequestUtil.addRequestPermission(code, Manifest.permission.CAMERA) { all, _ ->
            granted = all
            true
        }.ensurePermissionGranted(code, app)
        assertTrue(granted)
    }
}
