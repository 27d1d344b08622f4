/*
 * Holds one account's profile, plan and status; photoUrl, expiresAt and signInProvider default to
 * null.
 */
package com.example.data

data class SnapTextAccount(
    val id: String,
    val email: String?,
    val name: String?,
    val photoUrl: String? = null,
    val plan: String,
    val status: String,
    val expiresAt: String? = null,
    val signInProvider: String? = null
)
