/*
 * Previews the selected image before text extraction, with its file details and rotate, crop and
 * extract actions. The bitmap and its metadata come from separate view-model flows, so either one
 * can be shown without the other. Rotate and crop call into the view model, and the screen shows
 * whatever selectedBitmap emits next. BackButton, the back arrow used by other screens, also lives
 * here.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.ui.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImagePreviewScreen(vm: MainViewModel) {
    val context = LocalContext.current
    val bitmap by vm.selectedBitmap.collectAsState()
    val metadata by vm.imageMetadata.collectAsState()
    // Converted once per bitmap instance, not on every recomposition. It is null while nothing is
    // selected, which leaves the image box empty.
    val image = remember(bitmap) { bitmap?.asImageBitmap() }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(title = { Text("Preview") }, navigationIcon = { BackButton { vm.handleBack() } })
        // weight(1f) gives the image whatever height the details and buttons leave. Fit keeps the
        // whole image visible at its own aspect ratio.
        Box(Modifier.weight(1f).fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            if (image != null) {
                Image(image, contentDescription = "Selected image", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
        }
        metadata?.let { meta ->
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Text(meta.filename, style = MaterialTheme.typography.titleSmall)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Three fields in one spaced row. Each is shown exactly as the metadata holds
                    // it; no formatting is done here.
                    listOf(meta.dimensions, meta.formattedSize, meta.format).forEach {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { vm.rotateSelectedImage() }, modifier = Modifier.weight(1f)) { Text("Rotate") }
                OutlinedButton(onClick = { vm.cropSelectedImage() }, modifier = Modifier.weight(1f)) { Text("Crop") }
            }
            // Disabled until a bitmap is present. The context is passed on to startScanning.
            Button(onClick = { vm.startScanning(context) }, enabled = bitmap != null, modifier = Modifier.fillMaxWidth()) {
                Text("Extract text")
            }
        }
    }
}

/** The top bar's back arrow, shared by the screens. */
@Composable
internal fun BackButton(onClick: () -> Unit) {
    // AutoMirrored flips the arrow in right-to-left layouts, and the content description gives
    // screen readers "Back".
    IconButton(onClick = onClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
}
