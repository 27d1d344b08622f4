/*
 * Turns incoming intents into four Compose state values (a share intent, an auth code, an update
 * flag and an install flag) and renders the app with them. onCreate reads the launch intent only
 * on a fresh start, and onNewIntent reads every later one. The composable gets each value with a
 * callback that resets it, so each request is handled once.
 */
package com.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.AppThemeMode
import com.example.ui.MainViewModel
import com.example.ui.theme.SnapTextTheme
import com.example.util.configureAppCheck

class MainActivity : ComponentActivity() {

    /**
     * Snapshot-backed state, so assigning it from intent handling recomposes the UI; only this
     * activity writes it, and the UI clears it through the consumed callbacks.
     */
    var incomingShareIntent by mutableStateOf<Intent?>(null)
        private set
    var incomingAuthCode by mutableStateOf<String?>(null)
        private set
    var incomingUpdateRequest by mutableStateOf(false)
        private set

    var incomingInstallRequest by mutableStateOf(false)
        private set

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes getIntent return the newest intent rather than the launch one.
        setIntent(intent)
        // Each new intent overwrites all four values, so a non-matching intent clears any share,
        // code or flag not yet consumed.
        incomingShareIntent = intent.takeIf {
            it.action == Intent.ACTION_SEND || it.action == Intent.ACTION_SEND_MULTIPLE
        }
        readAuthCode(intent)
        readUpdateRequest(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        configureAppCheck(this, intent)
        // A recreated activity (rotation) gets its launch intent again, already consumed.
        if (savedInstanceState == null) {
            incomingShareIntent = intent.takeIf {
                it.action == Intent.ACTION_SEND || it.action == Intent.ACTION_SEND_MULTIPLE
            }
            readAuthCode(intent)
            readUpdateRequest(intent)
        }
        enableEdgeToEdge()
        setContent {
            val vm: MainViewModel = viewModel()
            val themeMode by vm.themeMode.collectAsState()
            // Light or dark is forced unless the mode is SYSTEM, which follows the device setting.
            val dark = when (themeMode) {
                AppThemeMode.LIGHT -> false
                AppThemeMode.DARK -> true
                AppThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            SnapTextTheme(darkTheme = dark) {
                SnapTextApp(
                    vm = vm,
                    sharedIntent = incomingShareIntent,
                    onSharedIntentConsumed = { incomingShareIntent = null },
                    incomingAuthCode = incomingAuthCode,
                    onIncomingAuthCodeConsumed = { incomingAuthCode = null },
                    incomingUpdateRequest = incomingUpdateRequest,
                    onIncomingUpdateConsumed = { incomingUpdateRequest = false },
                    incomingInstallRequest = incomingInstallRequest,
                    onIncomingInstallConsumed = { incomingInstallRequest = false },
                )
            }
        }
    }

    private fun readAuthCode(intent: Intent?) {
        val data = intent?.data
        incomingAuthCode = if (
            data != null &&
            data.scheme == "snaptext" &&
            data.host == "auth" &&
            data.path == "/callback"
        ) {
            data.getQueryParameter("code")
        } else {
            null
        }
    }

    private fun readUpdateRequest(intent: Intent?) {
        val data = intent?.data
        incomingUpdateRequest = data?.scheme == "snaptext" && data.host == "update"
        incomingInstallRequest = data?.scheme == "snaptext" && data.host == "update-install"
    }
}
