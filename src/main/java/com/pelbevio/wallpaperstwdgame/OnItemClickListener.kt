/*
 * Carries a tapped grid position from the adapter's view holders to MainActivity.
 */
package com.pelbevio.wallpaperstwdgame

interface OnItemClickListener{
    fun onClickPosition(position: Int)
}
