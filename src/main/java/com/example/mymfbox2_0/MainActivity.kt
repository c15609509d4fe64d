/*
 * Hosts the Flutter UI, opens install_referrer_channel once the engine is configured and schedules
 * a single referrer fetch through InstallReferrerHelper. The channel sits in a nullable field that
 * cleanUpFlutterEngine clears, so a delayed fetch does nothing if the engine is torn down first.
 */
package com.example.mymfbox2_0

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterFragmentActivity() {

    /**
     * Must equal the channel name used on the Dart side for messages to meet.
     */
    private val CHANNEL = "install_referrer_channel"
    private var methodChannel: MethodChannel? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        methodChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            CHANNEL
        ).also { channel ->
            channel.setMethodCallHandler { _, result ->
                result.notImplemented()
            }
        }

        // Fetch the install referrer after a 2.5 s delay
        Handler(Looper.getMainLooper()).postDelayed({
            // Reads the field when the delay ends rather than the channel captured earlier, so a
            // null left by cleanup cancels the fetch; the activity serves as the Context.
            methodChannel?.let { InstallReferrerHelper(it).fetchReferrer(this) }
        }, 2500)
    }

    /**
     * Same connect, read, post and close sequence as the helper, but sends the referrer without a
     * result callback and logs under a different tag.
     */
    private fun fetchInstallReferrer(channel: MethodChannel) {
        val referrerClient = InstallReferrerClient.newBuilder(this).build()

        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        val referrer = referrerClient.installReferrer.installReferrer

                        Log.d("REFERRER", "raw = $referrer")

                        Handler(Looper.getMainLooper()).post {
                            channel.invokeMethod("onInstallReferrer", referrer)
                        }

                    } catch (e: Exception) {
                        Log.e("REFERRER", "error: ${e.message}")
                    }
                }
                referrerClient.endConnection()
            }

            // Disconnection is ignored; nothing reconnects.
            override fun onInstallReferrerServiceDisconnected() {}
        })
    }

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine)
        methodChannel = null
    }
}
