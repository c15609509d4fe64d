/*
 * Tests MainActivity's install referrer path against the Flutter and Play Store stubs. Each test
 * launches through AppStart.launch, moves the main looper on with idle, and checks recorded Dart
 * calls or ShadowLog messages. It covers the referrer reaching Dart once, 2500 ms after launch,
 * Dart's error and notImplemented replies, a missing or failing Play service, and a platform call
 * from Dart.
 */
package com.example.mymfbox2_0

import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import com.example.mymfbox2_0.AppStart.Companion.launch
import com.google.android.finsky.externalreferrer.GetInstallReferrerService
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val referrer = "utm_source=mail"
    private val calls = ArrayList<MethodCall>()
    /**
     * Records each call sent to Dart and answers success, so tests can compare the calls
     * afterwards.
     */
    private val recordCall = MethodChannel.MethodCallHandler { call, result -> calls.add(call); result.success(null) }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun logged(message: String) = assertTrue(message, ShadowLog.getLogs().any { it.msg == message })

    @Test
    fun dartCallIsAnsweredNotImplemented() {
        var notImplemented = false
        val messenger = launch(null).get().flutterEngine.dartExecutor.binaryMessenger
        // notImplemented comes back both when no platform handler is on the channel and when one
        // declines getReferrer, so either case passes.
        messenger.callPlatform("install_referrer_channel", MethodCall("getReferrer", null), object : MethodChannel.Result {
            override fun notImplemented() { notImplemented = true }
        })
        assertTrue(notImplemented)
    }

    @Test
    fun referrerReachesDartOnceAfterTheDelay() {
        GetInstallReferrerService.install(mapOf(app.packageName to referrer))
        // The first activity is destroyed before its delay ends; the single recorded call below
        // shows its pending send never reaches Dart.
        launch(recordCall).destroy()
        val launched = SystemClock.uptimeMillis()
        launch(recordCall)
        // Idles to 1 ms short of 2500 ms after launch: if launched is 1000, time stops at 3499
        // with nothing sent, and the next 1 ms reaches 3500, where the call arrives.
        idle(launched + 2499 - SystemClock.uptimeMillis())
        assertTrue(calls.isEmpty())
        idle(1)
        assertEquals(listOf("onInstallReferrer" to referrer), calls.map { it.method to it.arguments })
        logged("✅ Flutter received it")
    }

    @Test
    fun dartRepliesAreLogged() {
        GetInstallReferrerService.install(mapOf(app.packageName to referrer))
        launch(null)
        launch { _, result -> result.error("BUSY", "not now", null) }
        idle(2500)
        logged("❌ NOT IMPLEMENTED — Dart not ready")
        logged("❌ Flutter error: BUSY not now")
    }

    @Test
    fun withoutPlayStoreNothingReachesDart() {
        launch(recordCall)
        idle(2500)
        assertTrue(calls.isEmpty())
        logged("responseCode = 2")
    }

    @Test
    fun failedReadReachesNoDartAndEndsTheConnection() {
        GetInstallReferrerService.install(emptyMap())
        // Rebinds the Play component to a service whose read throws; install above has already
        // registered the package and its intent filter.
        shadowOf(app).setComponentNameAndServiceForBindService(GetInstallReferrerService.component,
            object : IGetInstallReferrerService.Stub() {
                override fun c(request: Bundle): Bundle = throw RemoteException("Play stopped")
            })
        launch(recordCall)
        idle(2500)
        assertTrue(calls.isEmpty())
        logged("ERROR = Play stopped")
        // One unbind while the activity is still alive shows the connection was ended after the
        // failure, not on destroy.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }
}
