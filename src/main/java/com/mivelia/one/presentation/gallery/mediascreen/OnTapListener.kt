/*
 * Callback with no arguments, signalling that a tap happened.
 */
package com.mivelia.one.presentation.gallery.mediascreen

interface OnTapListener {

    fun onTap()
}
