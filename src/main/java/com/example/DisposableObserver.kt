package com.example

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Detaches the observer from the owner's lifecycle when the effect is disposed.
class DisposableObserver(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change, so lifecycle
     * events stop reaching the observer.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
