/*
 * Gets ConnectivityManager from the plugin's application context, throwing NullPointerException if
 * the service is unavailable.
 */
package util

import android.net.ConnectivityManager
import app.ralsavo.FlutterRalsavoPlugin

object NetworkUtils {
    fun connectivity(): ConnectivityManager =
        FlutterRalsavoPlugin.applicationContext.getSystemService(ConnectivityManager::class.java)!!
}
