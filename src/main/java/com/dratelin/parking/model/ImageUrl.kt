/*
 * Wraps a single image URL string in a data class compared by value.
 */
package com.dratelin.parking.model

data class ImageUrl (val imageUrl: String)
