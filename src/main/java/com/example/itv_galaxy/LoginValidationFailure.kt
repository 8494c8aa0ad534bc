/*
 * Adapts a no-argument callback to a String callback and ignores the message.
 */
package com.example.itv_galaxy

class LoginValidationFailure(
    private val onFailure: () -> Unit
) : (String) -> Unit {
    override fun invoke(message: String) {
        onFailure.invoke()
    }
}
