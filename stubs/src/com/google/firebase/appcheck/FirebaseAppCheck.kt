// Stand-in for Firebase App Check, because no firebase-appcheck artifact is served here and App
// Check can't attest off a device: it only keeps the installed factory and attests nothing.
package com.google.firebase.appcheck

class FirebaseAppCheck private constructor() {
    var providerFactory: AppCheckProviderFactory? = null
        private set

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        providerFactory = factory
    }

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}

/** Stand-in for App Check's provider factory type; the stand-in factories make no providers. */
interface AppCheckProviderFactory
