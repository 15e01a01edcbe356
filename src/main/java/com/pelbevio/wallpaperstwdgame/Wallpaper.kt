/*
 * Holds one wallpaper's image URL; the empty default gives Firestore a no-argument constructor.
 */
package com.pelbevio.wallpaperstwdgame

data class Wallpaper(
    var url: String = ""
)
