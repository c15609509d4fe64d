/*
 * Runs MainActivity on a Robolectric device for 2.5 seconds and prints each call it sends to Dart
 * on install_referrer_channel, answering each with success. When the referrer system property is
 * set, a stub Play Store serves that referrer. The companion's launch builds and sets up the
 * activity, then puts the Dart handler into the stub messenger; MainActivityTest reuses it.
 */
package com.example.mymfbox2_0

import android.os.Looper
import com.google.android.finsky.externalreferrer.GetInstallReferrerService
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The start: Robolectric plays the device, this class the Play Store (with -Dreferrer) and the Dart app. */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        System.getProperty("referrer")?.let {
            GetInstallReferrerService.install(mapOf(RuntimeEnvironment.getApplication().packageName to it))
        }
        val activity = launch { call, result ->
            println("Dart received ${call.method}: ${call.arguments}")
            result.success(null)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        activity.destroy()
    }

    companion object {
        /**
         * A null handler leaves the channel's Dart side empty, so the stub's invokeMethod answers
         * calls with notImplemented.
         */
        fun launch(dart: MethodChannel.MethodCallHandler?) = Robolectric.buildActivity(MainActivity::class.java).setup()
            .also { activity ->
                dart?.let { activity.get().flutterEngine.dartExecutor.binaryMessenger.dartHandlers["install_referrer_channel"] = it }
            }
    }
}
