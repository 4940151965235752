/*
 * Defines the DFU service the manager starts; its notification opens the activity class that the
 * manager recorded.
 */
package com.zalsaren.mirsdk_android.update

import android.app.Activity
import no.nordicsemi.android.dfu.DfuBaseService

class NordicDfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity>? {
        return NordicDeviceManager.instance?.userActivity
    }

    override fun isDebug(): Boolean {
        return true
    }
}
