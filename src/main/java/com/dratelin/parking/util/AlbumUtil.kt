/*
 * Turns an image Uri returned by a picker into a file-system path string. obtainImagePath decides,
 * by API level, Uri kind and provider authority, which row to look up. getImagePath then queries
 * the content resolver and reads the data column. Null comes back when the Uri is null or nothing
 * resolves.
 */
package com.dratelin.parking.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore

class AlbumUtil {
  companion object {
    fun obtainImagePath(context: Context, uri: Uri?): String? {
      var imagePath: String? = null
      if (uri != null) {
        // From API 19 the picker may return document Uris, whose id must be resolved against the
        // media or downloads provider; older versions query the Uri directly.
        if (Build.VERSION.SDK_INT >= 19) {
          if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri.authority) {
              // The media row id follows the ':' in the document id
              val id = docId.split(":")[1]
              val selection = "_id=" + id
              imagePath = getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
              // The download document id is parsed as a long and appended to the public downloads
              // Uri; a non-numeric id throws NumberFormatException.
              val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId))
              imagePath = getImagePath(context, contentUri, null)
            }
          } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            imagePath = getImagePath(context, uri, null)
          } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // A file Uri already carries the path, so no query is needed.
            imagePath = uri.path
          }
        } else {
          imagePath = getImagePath(context, uri, null)
        }
      }
      return imagePath
    }

    // Reads the file path from the "_data" column of the first matching row
    private fun getImagePath(context: Context, uri: Uri, selection: String?): String? {
      var path: String? = null
      val cursor = context.contentResolver.query(uri, null, selection, null, null)
      if (cursor != null) {
        // A query that matches no rows, or rows without a data column, leaves the path null.
        if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
          path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
        }
        cursor.close()
      }
      return path
    }
  }

}
