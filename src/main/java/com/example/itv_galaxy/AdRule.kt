/*
 * One rule: channel and location patterns with lband and ticker switches.
 */
package com.example.itv_galaxy

data class AdRule(
    val channel:  String,
    val location: String,
    val lband:    Boolean,
    val ticker:   Boolean
)
