package com.taldatec.wassalny_benha_rider.utils

/**
 * Rounds to the nearest half, halves going up: 37.2 -> 37.0, 37.3 -> 37.5, 37.75 -> 38.0.
 */
fun roundToHalf(value: Float): Float = Math.round(value * 2) / 2f
