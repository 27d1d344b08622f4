/*
 * Keeps a signed-in account session for the app and makes every account, billing and telemetry
 * call to the web portal. Linking runs in two steps: createConnectionUrl stores a one-time
 * verifier, then exchangeCode sends it with the code the portal returns and receives a session
 * token. The token and the pending verifier are stored in shared preferences, encrypted with an
 * AES-GCM key held in the Android keystore. Authenticated calls read the token through savedToken
 * and go through executeJson, which turns HTTP failures into exceptions. All network calls are
 * blocking, so callers must run them off the main thread.
 */
package com.example.data

import android.content.Context
import android.net.Uri
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class AccountSessionManager(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("snaptext_secure_account", Context.MODE_PRIVATE)
    private val client = OkHttpClient()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Any failure to read or decrypt, such as a keystore key that no longer matches the stored
     * bytes, gives null, just as when no token is stored.
     */
    fun savedToken(): String? = runCatching {
        prefs.getString(PREF_TOKEN, null)?.let(::decrypt)
    }.getOrNull()

    fun saveToken(token: String) {
        prefs.edit().putString(PREF_TOKEN, encrypt(token)).apply()
    }

    /**
     * Also drops the pending verifier, so a half-finished connection cannot be completed after
     * sign-out or expiry.
     */
    fun clearToken() {
        prefs.edit().remove(PREF_TOKEN).remove(PREF_PENDING_VERIFIER).apply()
    }

    fun createConnectionUrl(): String {
        // Random verifier is kept encrypted; only its SHA-256 challenge leaves the device.
        val verifierBytes = ByteArray(32)
        SecureRandom().nextBytes(verifierBytes)
        // 32 random bytes become 43 URL-safe characters with no padding or line breaks, and the
        // 32-byte SHA-256 digest below also becomes 43 characters.
        val verifier = Base64.encodeToString(verifierBytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))
        val challenge = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // Each call replaces the stored verifier, so only the code from the most recently opened
        // link can be exchanged.
        prefs.edit().putString(PREF_PENDING_VERIFIER, encrypt(verifier)).apply()
        return Uri.parse("$WEBSITE_URL/app-connect")
            .buildUpon()
            .appendQueryParameter("challenge", challenge)
            .build()
            .toString()
    }

    fun exchangeCode(code: String): SnapTextAccount {
        // Fails when createConnectionUrl has not run on this install, or when the verifier was
        // cleared by clearToken or an earlier successful exchange.
        val verifier = prefs.getString(PREF_PENDING_VERIFIER, null)?.let(::decrypt)
            ?: error("Start the connection from the SnapText app and try again.")
        val body = JSONObject()
            .put("code", code)
            .put("verifier", verifier)
            .toString()
            .toRequestBody(jsonType)
        val response = executeJson(Request.Builder().url("$WEBSITE_URL/api/app-session/exchange").post(body).build())
        val token = response.getString("token")
        // The token is saved before the verifier is removed. If the request or the token read
        // throws, the verifier stays and the same link can be retried.
        saveToken(token)
        prefs.edit().remove(PREF_PENDING_VERIFIER).apply()
        return accountFrom(response)
    }

    fun refreshAccount(): SnapTextAccount? {
        // Returns null with no network call when nothing is stored.
        val token = savedToken() ?: return null
        return try {
            val request = Request.Builder().url("$WEBSITE_URL/api/app-session").header("Authorization", "Bearer $token").get().build()
            accountFrom(executeJson(request))
        } catch (error: Exception) {
            // Only a 401 clears the local session. Other failures, such as no network, keep the
            // token and still reach the caller.
            if (error is SessionExpiredException) clearToken()
            throw error
        }
    }

    fun reportInstalledVersion(versionName: String, versionCode: Int) {
        // Silently does nothing without a saved token. Server errors still throw to the caller.
        val token = savedToken() ?: return
        val body = JSONObject()
            .put("versionName", versionName)
            .put("versionCode", versionCode)
            .toString()
            .toRequestBody(jsonType)
        executeJson(
            Request.Builder()
                .url("$WEBSITE_URL/api/app-session/version")
                .header("Authorization", "Bearer $token")
                .post(body)
                .build()
        )
    }

    fun createCheckoutUrl(plan: String): String {
        val token = savedToken() ?: error("Connect your SnapText account first.")
        val body = JSONObject().put("plan", plan).toString().toRequestBody(jsonType)
        val response = executeJson(Request.Builder().url("$WEBSITE_URL/api/app-session/checkout").header("Authorization", "Bearer $token").post(body).build())
        val checkoutUrl = response.optString("checkout_url")
        // A missing checkout_url reads as an empty string, so it fails this check just like a
        // non-HTTPS link.
        if (!checkoutUrl.startsWith("https://")) {
            error("The payment provider returned an invalid checkout link.")
        }
        return checkoutUrl
    }

    /**
     * Posts the plan, "pro_monthly" by default, to the test-upgrade endpoint and ignores the
     * response body.
     */
    fun simulateTestUpgrade(plan: String = "pro_monthly") {
        val token = savedToken() ?: error("Connect your SnapText account first.")
        val body = JSONObject().put("plan", plan).toString().toRequestBody(jsonType)
        executeJson(
            Request.Builder()
                .url("$WEBSITE_URL/api/app-session/test-upgrade")
                .header("Authorization", "Bearer $token")
                .post(body)
                .build()
        )
    }

    fun signOut() {
        savedToken()?.let { token ->
            val request = Request.Builder()
                .url("$WEBSITE_URL/api/app-session")
                .header("Authorization", "Bearer $token")
                .delete()
                .build()
            // The server-side delete is best effort: its failure is swallowed, and the local
            // session is cleared regardless.
            runCatching { executeJson(request) }
        }
        clearToken()
    }

    fun deleteAccount() {
        // Unlike signOut, the local session is kept when the server call throws, so the user can
        // retry the deletion.
        val token = savedToken() ?: error("Connect your SnapText account first.")
        executeJson(
            Request.Builder()
                .url("$WEBSITE_URL/api/app-session/account")
                .header("Authorization", "Bearer $token")
                .delete()
                .build()
        )
        clearToken()
    }

    fun reportUsageEvent(eventType: String, appVersion: String) {
        // Any other event type is dropped before any storage or network work.
        if (eventType !in setOf("app_open", "scan_success")) return
        runCatching {
            // The random ID is created on first use and then persisted, so later events share it.
            // It is stored in plain text, unlike the token.
            val anonymousId = prefs.getString("telemetry_device_id", null)
                ?: UUID.randomUUID().toString().also {
                    prefs.edit().putString("telemetry_device_id", it).apply()
                }
            val body = JSONObject()
                .put("eventType", eventType)
                .put("deviceId", anonymousId)
                .put("appVersion", appVersion)
                .toString()
                .toRequestBody(jsonType)
            val request = Request.Builder()
                .url("$WEBSITE_URL/api/app-usage-event")
                .post(body)
            // The token is attached only when present, so events are sent both with and without an
            // account.
            savedToken()?.let { request.header("Authorization", "Bearer $it") }
            // Calls the client directly rather than executeJson: the status and body are ignored,
            // the response is closed by use, and runCatching swallows any failure.
            client.newCall(request.build()).execute().use { }
        }
    }

    fun pingInstallEvent() {
        runCatching {
            val request = Request.Builder()
                .url("$WEBSITE_URL/api/app-install-ping")
                .post(JSONObject().toString().toRequestBody(jsonType))
                .build()
            client.newCall(request).execute().use { }
        }
    }

    /**
     * Requires a "user" object and throws JSONException without one. A missing entitlement counts
     * as plan "free" with status "inactive".
     */
    private fun accountFrom(json: JSONObject): SnapTextAccount {
        val user = json.getJSONObject("user")
        val entitlement = json.optJSONObject("entitlement") ?: JSONObject()
        val plan = entitlement.optString("plan", "free")
        val status = entitlement.optString("status", "inactive")
        return SnapTextAccount(
            id = user.optString("id", ""),
            email = user.optString("email").takeIf { it.isNotBlank() && it != "null" },
            name = user.optString("name").takeIf { it.isNotBlank() && it != "null" },
            photoUrl = user.optString("photoUrl").takeIf { it.isNotBlank() && it != "null" },
            plan = if (status == "active") plan else "free",
            status = status,
            expiresAt = json.optString("expiresAt").takeIf { it.isNotBlank() && it != "null" },
            signInProvider = user.optString("provider").takeIf { it.isNotBlank() && it != "null" }
        )
    }

    /**
     * Sends the request and returns the response body parsed as a JSON object. A 401 raises
     * SessionExpiredException. Any other non-success status raises IllegalStateException carrying
     * the server's "error" or "message" text, or else a generic message naming the status code.
     */
    private fun executeJson(request: Request): JSONObject {
        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: ""
            if (!response.isSuccessful) {
                if (response.code == 401) throw SessionExpiredException()
                val serverMessage = runCatching {
                    val json = JSONObject(body)
                    json.optString("error").takeIf { it.isNotBlank() }
                        ?: json.optString("message").takeIf { it.isNotBlank() }
                }.getOrNull()
                // Paths ending in /checkout get wording that names the checkout service. All other
                // paths name the account service.
                val serviceMessage = if (request.url.encodedPath.endsWith("/checkout")) {
                    "Checkout service request failed (HTTP ${response.code}). Please try again shortly."
                } else {
                    "SnapText account request failed (HTTP ${response.code}). Please try again."
                }
                error(serverMessage ?: serviceMessage)
            }
            return try {
                JSONObject(body)
            } catch (e: Exception) {
                val serviceName = if (request.url.encodedPath.endsWith("/checkout")) {
                    "checkout service"
                } else {
                    "SnapText account service"
                }
                error("The $serviceName returned an invalid response. Please try again shortly.")
            }
        }
    }

    /**
     * Reuses the key stored under the alias, or else creates it inside the keystore, where its
     * bytes are never exported.
     */
    private fun secretKey(): SecretKey {
        val store = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        (store.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return keyGenerator.generateKey()
    }

    private fun encrypt(value: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        // The stored value is the IV followed by the ciphertext with its GCM tag, all
        // Base64-encoded without line breaks.
        return Base64.encodeToString(cipher.iv + encrypted, Base64.NO_WRAP)
    }

    private fun decrypt(value: String): String {
        // Stored layout: 12-byte IV followed by the ciphertext.
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val iv = bytes.copyOfRange(0, 12)
        val encrypted = bytes.copyOfRange(12, bytes.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // Uses a 128-bit tag. Tampered data or a different key makes doFinal throw instead of
        // returning text.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(128, iv))
        return String(cipher.doFinal(encrypted), Charsets.UTF_8)
    }

    companion object {
        // A setting: the snaptext.website_url system property points the app at another portal.
        val WEBSITE_URL: String get() = System.getProperty("snaptext.website_url") ?: "https://app-portal.example"
        private const val PREF_TOKEN = "encrypted_app_session"
        private const val PREF_PENDING_VERIFIER = "encrypted_pending_verifier"
        private const val KEYSTORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "snaptext_account_session_key"
    }
}
