package com.taldatec.wassalny_benha_rider.utils

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.taldatec.wassalny_benha_rider.Common.Common
import com.taldatec.wassalny_benha_rider.model.Trip

/**
 * Waits for the current trip's record. The driver's app adds it under the rider's trip history
 * when the trip ends; the trips already there at the first read are older ones.
 */
class TripStatusMonitor {
    private var tripsRef: DatabaseReference? = null
    private var listener: ValueEventListener? = null

    /**
     * Calls [onTripEnded] once, with the new trip and its key, then stops.
     */
    fun start(onTripEnded: (trip: Trip, tripId: String) -> Unit) {
        stop()
        val ref = FirebaseDatabase.getInstance().getReference(Common.trip_detail_tbl)
            .child(Common.getInstantce().currentUser.phone)
        val tripsListener = object : ValueEventListener {
            private var oldTrips: Set<String>? = null

            override fun onDataChange(snapshot: DataSnapshot) {
                val keys = snapshot.children.mapNotNull { it.key }
                val old = oldTrips
                if (old == null) {
                    oldTrips = keys.toSet()
                    return
                }
                val tripId = keys.firstOrNull { it !in old } ?: return
                val trip = snapshot.child(tripId).getValue(Trip::class.java) ?: return
                stop()
                onTripEnded(trip, tripId)
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }
        tripsRef = ref
        listener = tripsListener
        ref.addValueEventListener(tripsListener)
    }

    fun stop() {
        val ref = tripsRef
        val l = listener
        if (ref != null && l != null) ref.removeEventListener(l)
        tripsRef = null
        listener = null
    }
}
