/*
 * Offers a ride request to drivers one at a time until one accepts, the rider cancels, or no
 * candidates remain, and reports the outcome to the listener as one of the status strings. On
 * construction it looks up every requested driver's token in the Tokens table, and it sends to the
 * first leg's driver only after all of those lookups have answered. Each send starts a countdown.
 * A timeout, a "Cancel" response or a missing token drops that driver from both the request map
 * and the leg list, and the next one is tried. The request map and the found and in-progress flags
 * live in Common, so they are shared beyond this object.
 */
package com.taldatec.wassalny_benha_rider.Helper

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.taldatec.wassalny_benha_rider.Common.Common
import com.taldatec.wassalny_benha_rider.Remote.DriverRequestHandler
import com.taldatec.wassalny_benha_rider.model.Leg
import com.taldatec.wassalny_benha_rider.utils.DriverCountDown

class DriverFinderManager(
    legsObjs: List<Any>,
    private val location: LatLng,
    private val destination: LatLng?,
    private val otherRiderPhone: String,
    private val newCost: Float,
    private val listener: (result: String) -> Unit
) {
    /**
     * Map of driver key to request handler, shared through Common; its keys decide whose tokens
     * are fetched and whether any driver is left to try.
     */
    val driverRequests = Common.getInstantce().driversRequestsIds
    private val tokensTable: DatabaseReference = FirebaseDatabase.getInstance().getReference("Tokens")
    /**
     * Filled by retrieveDriversTokens; a null value means no token was stored or the query was
     * cancelled, and sendAndWait then skips that driver.
     */
    val tokensMap = mutableMapOf<String, String?>()
    /**
     * Ordered candidates; each new request goes to the first remaining entry.
     */
    private val driversLegs: MutableList<Leg>
    /**
     * Countdown for the driver now being waited on, replaced on every send.
     */
    private var currentRequestTimeOut: DriverCountDown? = null

    companion object {
        const val FINDER_STATUS_USER_CANCELED = "userCanceled"
        const val FINDER_STATUS_DRIVER_ACCEPTED = "driverAccepted"
        const val FINDER_STATUS_NO_DRIVERS = "noDrivers"
    }

    init {

        // Any element that is not a Leg throws a ClassCastException here.
        driversLegs = legsObjs.map { it as Leg }.toMutableList()

        // With an empty request map nothing is sent and the listener is never called.
        if (driverRequests.size > 0) {
            retrieveDriversTokens {
                Common.getInstantce().generateRequestID()
                sendAndWait(driversLegs.first().driverKey)
            }
        }
    }

    private fun sendAndWait(driverKey: String) {
        tokensMap.get(driverKey).let { driverToken ->
            if (driverToken != null) {
                Common.getInstantce().apply {
                    val rider =
                        Common.getInstantce().currentUser
                    val driverRequestHandler = DriverRequestHandler(
                        driverToken,
                        rider.phone,
                        Common.getInstantce().fcmService
                    )
                    driverRequests.put(driverKey, driverRequestHandler)
                    driverRequestHandler.onSendingRequest(
                        location,
                        destination,
                        otherRiderPhone,
                        newCost
                    )

                    // The setting is in seconds; for example, 30 gives a 30000 ms countdown.
                    val requestTimeOut =
                        Common.getInstantce().systemSettings.waitTimeForEveryDriver * 1000
                    // On expiry the driver is told the request timed out before being dropped.
                    currentRequestTimeOut = DriverCountDown(driverKey, requestTimeOut) {
                        driverRequestHandler.onRequestTimeOut()
                        tryNextDriver(driverKey)
                    }
                    currentRequestTimeOut!!.start()
                }
            } else {
                tryNextDriver(driverKey)
            }
        }
    }

    fun onResponseReceived(driverKey: String, response: String) {
        when (response) {
            "accept" -> {
                val driverRequestHandler = driverRequests.get(driverKey)
                // Only the first accepting driver wins; a later accept receives a trip-terminated
                // message.
                if (!Common.isDriverFound) {
                    currentRequestTimeOut?.cancelIfDriverIs(driverKey)
                    Common.isDriverFound = true
                    Common.getInstantce().isTripInProgress = true
                    Common.getInstantce().driverId = driverKey
                    driverRequestHandler?.let { Common.getInstantce().setRequestHandler(it) }
                    // Removing the winner keeps cancelAllRequests from later sending it a cancel
                    // or terminate.
                    driverRequests.remove(driverKey)
                    listener(FINDER_STATUS_DRIVER_ACCEPTED)
                } else {
                    driverRequestHandler?.onTripTerminated()
                }
            }

            "Cancel" -> {
                // A cancel that arrives once a trip is in progress is ignored.
                if (!Common.getInstantce().isTripInProgress) {
                    tryNextDriver(driverKey)
                }
            }
        }
    }

    fun cancelFindingDrivers() {
        // Only the driver currently being waited on is sent a cancel notice; the rest of the map
        // is just cleared.
        currentRequestTimeOut?.let {
            val driverRequestHandler = driverRequests.get(it.driverKey)

            driverRequestHandler?.onRequestCanceled()

            it.cancel()
        }
        Common.isDriverFound = false
        Common.getInstantce().clearFromDB()
        driverRequests.clear()
        listener(FINDER_STATUS_USER_CANCELED)
    }

    /**
     * Unlike cancelFindingDrivers, this notifies every handler still in the map and never calls
     * the listener.
     */
    fun cancelAllRequests(sendTerminate: Boolean) {
        for (handler in driverRequests) {
            if (sendTerminate)
                handler.value?.onTripTerminated()
            else
                handler.value?.onRequestCanceled()
        }
        Common.isDriverFound = false
        Common.getInstantce().clearFromDB()
        driverRequests.clear()
    }

    private fun tryNextDriver(driverKey: String) {
        currentRequestTimeOut?.cancelIfDriverIs(driverKey)
        driverRequests.remove(driverKey)
        // Next send uses the first leg left after this removal.
        driversLegs.removeAll { it.driverKey == driverKey }

        if (driverRequests.isNotEmpty())
            sendAndWait(driversLegs.first().driverKey)
        else {
            Common.isDriverFound = false
            Common.getInstantce().clearFromDB()
            listener(FINDER_STATUS_NO_DRIVERS)
        }
    }

    private fun retrieveDriversTokens(callback: () -> Unit) {
        // Shared by all query callbacks; answers can arrive in any order, and with three drivers
        // the callback runs on the third.
        var retrievedTokens = 0

        for (driverRequest in driverRequests) {
            // Matching on the key alone means the snapshot holds at most this driver's child.
            val tokenQuery = tokensTable.orderByKey().equalTo(driverRequest.key)

            tokenQuery.queryData {
                val token = it?.child(driverRequest.key)?.child("token")?.getValue(String::class.java)

                tokensMap[driverRequest.key] = token
                retrievedTokens++

                // callback runs once every driver's token query has answered
                if (retrievedTokens == driverRequests.size) {
                    callback.invoke()
                }
            }
        }
    }
}
