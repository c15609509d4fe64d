/*
 * Reads the Play install referrer string and passes it to Dart over a method channel.
 * fetchReferrer opens an InstallReferrerClient; when setup reports OK it reads the referrer and
 * posts an onInstallReferrer call carrying it. The outcome reported by Dart is only logged. The
 * connection is closed after each setup result, and failures are only logged, so Dart gets nothing
 * when the code is not OK or the read throws.
 */
package com.example.mymfbox2_0

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import io.flutter.plugin.common.MethodChannel

class InstallReferrerHelper(private val channel: MethodChannel) {

    fun fetchReferrer(context: Context) {

        Log.d("REFERRER_TEST", "fetchReferrer called")

        val client = InstallReferrerClient.newBuilder(context).build()

        client.startConnection(object : InstallReferrerStateListener {

            override fun onInstallReferrerSetupFinished(responseCode: Int) {

                Log.d("REFERRER_TEST", "responseCode = $responseCode")

                // Any other response code skips the read and goes straight to endConnection, with
                // no retry.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {

                    try {
                        val referrer = client.installReferrer.installReferrer

                        Log.d("REFERRER_TEST", "REFERRER = $referrer")

                        // Flutter method channels must be used from the platform main thread, so
                        // the call is posted there; the posted block holds only the referrer
                        // string, so closing the client below does not affect it.
                        Handler(Looper.getMainLooper()).post {

                            channel.invokeMethod(
                                "onInstallReferrer",
                                referrer,

                                object : MethodChannel.Result {

                                    override fun success(result: Any?) {
                                        Log.d("REFERRER_TEST", "✅ Flutter received it")
                                    }

                                    override fun error(
                                        errorCode: String,
                                        errorMessage: String?,
                                        errorDetails: Any?
                                    ) {
                                        Log.e("REFERRER_TEST", "❌ Flutter error: $errorCode $errorMessage")
                                    }

                                    override fun notImplemented() {
                                        // Reached when Dart has registered no handler for
                                        // onInstallReferrer on this channel.
                                        Log.e("REFERRER_TEST", "❌ NOT IMPLEMENTED — Dart not ready")
                                    }
                                }
                            )
                        }

                    } catch (e: Exception) {
                        Log.e("REFERRER_TEST", "ERROR = ${e.message}")
                    }
                }

                // Runs for OK and non-OK codes alike, so each setup result releases the service
                // binding.
                client.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {
                Log.d("REFERRER_TEST", "service disconnected")
            }
        })
    }
}
