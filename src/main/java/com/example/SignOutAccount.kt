/*
 * Signs out through the session manager on the IO dispatcher and clears the connected account and
 * busy flag. It then opens the website's logout page and shows a confirmation toast.
 */
package com.example

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.data.AccountSessionManager
import com.example.data.SnapTextAccount

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun signOutAccount(
    context: Context,
    sessionManager: AccountSessionManager,
    connectedAccount: MutableState<SnapTextAccount?>,
    accountBusy: MutableState<Boolean>,
) {
    // If signOut throws, the account and busy state stay unchanged.
    withContext(Dispatchers.IO) { sessionManager.signOut() }
    connectedAccount.value = null
    accountBusy.value = false
    openAccountWebsite(context, "/logout")
    Toast.makeText(context, "Signed out of SnapText.", Toast.LENGTH_SHORT).show()
}
