/*
 * Shows a dialog of page sources and hands each picked result to the view model, then closes
 * itself. Four activity-result launchers are registered up front, and each option in the list
 * starts one of them. The camera path first creates a cache file and its content URI, and
 * remembers that URI in saved state. When a result arrives, the launcher's callback forwards the
 * URI or URIs, passing autoScan only for single images, and then calls onDismiss. Sample documents
 * skip the launchers and are forwarded directly.
 */
package com.example.ui.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.example.ocr.SampleDocumentType
import com.example.ui.MainViewModel
import java.io.File

/**
 * The Cancel label is one top-level lambda, so the same instance is passed to the TextButton on
 * every recomposition.
 */
private val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Cancel",
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelLarge
    )
}

/**
 * Where a page comes from: camera, gallery (one or several images), a PDF, or a sample document.
 * The dialog stays open while a picker runs, so its result callbacks stay registered; each result
 * then closes it.
 */
@Composable
fun ImageSourceSheet(vm: MainViewModel, autoScan: Boolean, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The camera target URI is kept in saveable state so it survives activity recreation while the
    // camera app is in front.
    var photoUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // TakePicture only reports a Boolean, so the written image is found through photoUri; nothing
    // is forwarded if saved is false or photoUri is null.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        photoUri?.takeIf { saved }?.let { vm.onImagePicked(it, context, autoScan) }
        onDismiss()
    }
    // GetContent yields null when the user backs out; the dialog is dismissed either way.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { vm.onImagePicked(it, context, autoScan) }
        onDismiss()
    }
    // An empty list means nothing was chosen; multiple images are forwarded without the autoScan
    // flag.
    val pickImages = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) vm.onImagesPicked(uris, context)
        onDismiss()
    }
    // This uses its own launcher despite sharing the contract with pickImage, so a PDF result
    // reaches onPdfPicked rather than onImagePicked.
    val pickPdf = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { vm.onPdfPicked(it, context) }
        onDismiss()
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Choose a source") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                SourceOption(Icons.Outlined.PhotoCamera, "Take photo") {
                    // mkdirs runs on every tap and does nothing when the directory already exists;
                    // the timestamp in the file name keeps repeated photos from overwriting each
                    // other.
                    val dir = File(context.cacheDir, "images").apply { mkdirs() }
                    val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
                    // The authority is the package name plus ".fileprovider", and FileProvider
                    // only accepts it if a provider with that authority covers this cache path.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                    // The URI is stored before launching so that the result callback can read it
                    // back.
                    photoUri = uri
                    takePicture.launch(uri)
                }
                SourceOption(Icons.Outlined.Image, "Choose image") { pickImage.launch("image/*") }
                SourceOption(Icons.Outlined.Collections, "Choose several images") { pickImages.launch("image/*") }
                SourceOption(Icons.Outlined.PictureAsPdf, "PDF") { pickPdf.launch("application/pdf") }
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                // Each SampleDocumentType entry gets a row, in declaration order, with its
                // subtitle shown beneath the title.
                SampleDocumentType.entries.forEach { type ->
                    SourceOption(Icons.Outlined.Description, type.title, type.subtitle) {
                        // No picker runs here, so the dialog closes right after the view model is
                        // called.
                        vm.onSamplePicked(type, context)
                        onDismiss()
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss, content = cancelButtonLabel) }
    )
}

/**
 * The whole row is the click target, the icon has no content description, and a second, smaller
 * line appears only when subtitle is non-null.
 */
@Composable
private fun SourceOption(icon: ImageVector, title: String, subtitle: String? = null, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null)
        Column {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            subtitle?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
