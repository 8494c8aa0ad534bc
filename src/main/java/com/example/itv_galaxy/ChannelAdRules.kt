/*
 * Downloads a JSON array of rules and uses the first rule that matches a channel and user location
 * to set the lband and ticker flags. fetch fills the list and applyForChannel reads it, so without
 * a successful fetch, or with no match, both flags end up true.
 */
package com.example.itv_galaxy

import java.net.URL
import org.json.JSONArray

class ChannelAdRules(private val xuiBase: String) {

    private val rules = mutableListOf<AdRule>()

    // default both ON — app nikal jaye toh bhi chalega
    var lbandEnabled  = true
        private set
    var tickerEnabled = true
        private set

    /**
     * URL.readText blocks, so on Android this has to be called off the main thread.
     */
    fun fetch() {
        try {
            val json = URL("$xuiBase/lband_rules.json").readText()
            val arr  = JSONArray(json)
            val parsed = mutableListOf<AdRule>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                parsed.add(
                    AdRule(
                        channel  = obj.optString("channel", "*"),
                        location = obj.optString("location", "*"),
                        lband    = obj.optBoolean("lband", true),
                        ticker   = obj.optBoolean("ticker", true),
                    )
                )
            }
            // The list is cleared only after every entry has parsed, so a malformed array leaves
            // the previous rules in place.
            rules.clear()
            rules.addAll(parsed)
        } catch (e: Exception) {
            // network fail — purane rules hi rahenge
        }
    }

    fun applyForChannel(channelName: String, userLocation: String) {
        // The first match wins, so the order of entries in the JSON sets their priority.
        val matched = rules.firstOrNull { rule ->
            val chOk  = rule.channel  == "*" ||
                    rule.channel.equals(channelName, ignoreCase = true)
            // This is a substring test, so rule location "North" matches user location
            // "North-East".
            val locOk = rule.location == "*" ||
                    userLocation.contains(rule.location, ignoreCase = true)
            chOk && locOk
        }

        // Match nahi → default ON
        lbandEnabled  = matched?.lband  ?: true
        tickerEnabled = matched?.ticker ?: true
    }
}
