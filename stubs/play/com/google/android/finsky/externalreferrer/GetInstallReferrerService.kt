// Stand-in for the Play Store's install referrer service (a device's app, not rebuilt here);
// install() puts it on the Robolectric device with a referrer per package.
package com.google.android.finsky.externalreferrer

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class GetInstallReferrerService(private val referrers: Map<String, String>) : IGetInstallReferrerService.Stub() {

    /**
     * Replies with install_referrer alone, whereas the Play Store's service also sends referrer
     * click and install begin timestamps.
     */
    override fun c(request: Bundle) =
        Bundle().apply { putString("install_referrer", referrers[request.getString("package_name")]) }

    companion object {
        val component = ComponentName("com.android.vending", GetInstallReferrerService::class.java.name)

        fun install(referrers: Map<String, String>) {
            val app = RuntimeEnvironment.getApplication()
            val packageManager = shadowOf(app.packageManager)
            packageManager.installPackage(PackageInfo().apply {
                packageName = component.packageName
                longVersionCode = 80837300
            })
            packageManager.addServiceIfNotPresent(component)
            packageManager.addIntentFilterForService(component, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
            shadowOf(app).setComponentNameAndServiceForBindService(component, GetInstallReferrerService(referrers))
        }
    }
}
