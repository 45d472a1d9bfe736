package com.taldatec.wassalny_benha_rider.utils

import android.os.Handler
import android.os.Looper

/**
 * The time one driver has to answer a request. onTimeout runs on the main looper once [millis]
 * pass after start(), unless cancelled before.
 */
class DriverCountDown(val driverKey: String, private val millis: Int, private val onTimeout: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable { onTimeout() }

    fun start() {
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, millis.toLong())
    }

    fun cancel() {
        handler.removeCallbacks(timeout)
    }

    /**
     * Cancels only when this countdown belongs to the given driver.
     */
    fun cancelIfDriverIs(key: String) {
        if (key == driverKey) cancel()
    }
}
