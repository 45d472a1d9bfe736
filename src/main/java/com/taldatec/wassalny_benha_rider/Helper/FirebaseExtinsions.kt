/*
 * Turns a one-time Realtime Database read into a single Kotlin callback taking the snapshot.
 */
package com.taldatec.wassalny_benha_rider.Helper

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

/** A cancelled or refused query answers with null. */
fun Query.queryData(callback: (snapShot: DataSnapshot?) -> Unit) {
    // A single-value listener answers once, so callback runs once per call.
    this.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) = callback(snapshot)

        override fun onCancelled(error: DatabaseError) = callback(null)
    })
}
