package com.example.itv_galaxy

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class LoginValidationFailure(
    private val onFailure: Function0<Unit>
) : Function1<String, Unit> {
    /**
     * The message is dropped; only the wrapped callback runs.
     */
    override fun invoke(message: String) {
        onFailure.invoke()
    }
}
