/*
 * Answers network questions for the app: whether a usable connection exists, whether Wi-Fi is up,
 * which radio generation is in use, whether a host answers a ping, whether the device looks like
 * an emulator, and whether a server responds. The object holds no state; most methods fetch
 * ConnectivityManager through ApplicationContext.context on every call, while getAPNType uses the
 * Context passed in. checkNetwork is the suspending entry point: it runs on the IO dispatcher and
 * chooses the HTTPS probe or the socket probe from the address text.
 */
package com.ixrenix.apaas.utils.reachable

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import com.ixrenix.apaas.utils.ApplicationContext
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL
import java.net.URLConnection
import java.net.UnknownHostException
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object Reachable {

    /**
     * 检查当前有网络并且可用
     */
    fun isNetworkAvailable(): Boolean {
        return isNetworkAvailable2()
    }

    private fun isNetworkAvailable2(): Boolean {
        val connectivity =
            ApplicationContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var capabilities =
            connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false

        // The internet capability is declared by the network itself, so this does not send any
        // traffic.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @Suppress("DEPRECATION")
    private fun isNetworkAvailableOld(): Boolean {
        val connectivity =
            ApplicationContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Every known network is scanned, not only the active one, so a single CONNECTED network
        // yields true.
        for (info in connectivity.allNetworkInfo) {
            if (info.state == NetworkInfo.State.CONNECTED) {
                return true
            }
        }

        return false
    }

    @Suppress("DEPRECATION", "MissingPermission")
    fun isWifiAvailable(): Boolean {
        val cm: ConnectivityManager =
            ApplicationContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val tiWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state
        // CONNECTING also counts as available; with no Wi-Fi info the state is null, matches
        // neither value, and the result is false.
        return !(tiWiFi != NetworkInfo.State.CONNECTED && tiWiFi != NetworkInfo.State.CONNECTING)
    }

    /**
     * 获取当前正在使用的网络类型
     * @return : NONE = 无网络
     * WIFI = WIFI网络
     * 2G / 3G / 4G = 移动网络
     */
    @Suppress("DEPRECATION")
    @Deprecated("")
    fun getAPNType(context: Context): String {
        // Types other than mobile and Wi-Fi keep this initial "NONE".
        var netWorkType = "NONE"
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        if (networkInfo == null) {
            return "NONE"
        }
        val nType = networkInfo.type
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            val networkType = networkInfo.subtype
            val tm = context.getSystemService(
                Context.TELEPHONY_SERVICE
            ) as TelephonyManager
            // Because && binds tighter than ||, UMTS and HSDPA give 3G even when roaming, while
            // EVDO_0 and LTE need no roaming; LTE while roaming, like any unlisted subtype, falls
            // through and reports 2G.
            netWorkType = if (networkType == TelephonyManager.NETWORK_TYPE_LTE && !tm.isNetworkRoaming) {
                "4G"
            } else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
                || networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !tm.isNetworkRoaming
            ) {
                "3G"
            } else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
                || networkType == TelephonyManager.NETWORK_TYPE_EDGE
            ) {
                "2G"
            } else {
                "2G"
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netWorkType = "WIFI"
        }
        return netWorkType
    }

    fun ping(host: String): Boolean {
        var ipStr = host
        val TAG = "ping"
        // This string only appears in the success log; the process gets the separate argument
        // array.
        val command = "ping -c 1 $ipStr"
        var process: Process? = null
        var bufferedReader: BufferedReader? = null
        var success = false
        try {
            // 以参数数组执行，避免主机名被拆分成额外的命令参数
            process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", ipStr))
            if (process == null) {
                Log.e(TAG, "ping fail:process is null.")
                return false
            }

            bufferedReader = BufferedReader(
                InputStreamReader(process.inputStream)
            )

            // Standard output is drained before waitFor so the child cannot stall on a full pipe.
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                Log.i(TAG, line!!)
            }

            // Exit status 0 means a reply arrived; any other status, an IOException or an
            // InterruptedException leaves success false.
            val status = process.waitFor()

            if (status == 0) {
                Log.i(TAG, "exec cmd success:$command")
                success = true
            } else {
                Log.e(TAG, "exec cmd fail.")
            }
            Log.i(TAG, "exec finished.")
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            Log.i(TAG, "ping exit.")
            // Runs on every path, including the early return, so the child process is always
            // destroyed.
            process?.destroy()
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return success
    }

    /**
     * 检查是否模拟器
     * @return false为否, true为是
     */
    fun isEmulator(): Boolean {
        // True when any single Build property matches an emulator pattern; the BRAND and DEVICE
        // "generic" tests are joined by && and must both match.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith(
            "unknown"
        ) || Build.FINGERPRINT.startsWith("Android/vbox86p") || Build.MODEL.contains(
            "google_sdk"
        ) || Build.MODEL.contains("Emulator") || Build.MODEL.contains(
            "Android SDK built for x86"
        ) || Build.MANUFACTURER.contains("Genymotion") || Build.MODEL.contains("r7plusm_moniqi") || Build.BRAND.startsWith(
            "generic"
        ) && Build.DEVICE.startsWith(
            "generic"
        ) || "google_sdk" == Build.PRODUCT || Build.MODEL.startsWith("sdk_gphone") || Build.DEVICE.startsWith(
            "sdk_gphone"
        ) || Build.PRODUCT.startsWith("sdk_gphone") || Build.FINGERPRINT.contains("sdk_gphone")
    }

    /**
     * [ipAddress]：地址
     * 含https的地址用HTTPS连接检测，否则用Socket检测
     */
    suspend fun checkNetwork(ipAddress: String) = GlobalScope.async(Dispatchers.IO) {
        if (!ipAddress.contains("https")) {
            isServerReachableWithSocket(ipAddress)
        } else {
            isServerReachableWithHttpConnection(ipAddress)
        }
    }.await()

    // HTTPS
    fun isServerReachableWithHttpConnection(url1: String): Boolean {
        // Delegates to the platform default verifier, so hostname checks behave as if no custom
        // verifier were set.
        val allHostsValid = HostnameVerifier { hostname, session ->
            val defaultVerifier: HostnameVerifier =
                HttpsURLConnection.getDefaultHostnameVerifier()
            //使用系统默认的主机名验证规则
            defaultVerifier.verify(hostname, session)
        }

        var conn: URLConnection? = null
        try {
            val url = URL("$url1:7000")
            conn = url.openConnection() as HttpsURLConnection
            conn.setHostnameVerifier(allHostsValid)
            conn.connectTimeout = 3000
            conn.connect()
            // Reachable means HTTP 200; any other code, or an IOException, ends in false after
            // finally disconnects.
            return conn.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: IOException) {

        } finally {
            (conn as? HttpURLConnection)?.disconnect()
        }
        return false
    }

    // Socket
    fun isServerReachableWithSocket(originURL: String): Boolean {
        // HTTP://
        val url = originURL.substring(7)
        try {
            // When the address belongs to no local interface, the probe may use any interface.
            val netInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(url))
            netInterface.let {
                val inetAddress = InetAddress.getByName(url)
                // Waits at most 200 ms with a hop limit of 100; no answer in that time returns
                // false.
                if (inetAddress.isReachable(netInterface, 200, 100)) {
                    Log.d("PING", inetAddress.hostAddress)
                } else {
                    return false
                }
            }
        } catch (e: UnknownHostException) {
            // An unresolvable name or an I/O failure during the probe is logged and reported as
            // unreachable.
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        // Reached only after a successful probe.
        return true

    }

}
