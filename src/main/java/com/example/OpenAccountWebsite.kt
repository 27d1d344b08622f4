package com.example

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.data.AccountSessionManager

/** Opens url in the browser; NEW_TASK so any context can start it. */
internal fun openInBrowser(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

internal fun openAccountWebsite(context: Context, path: String) {
    openInBrowser(context, AccountSessionManager.WEBSITE_URL + path)
}
