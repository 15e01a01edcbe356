/*
 * Lists every wallpaper from the Firestore "wallpaper" collection in a three-column grid with
 * full-width ad rows, and opens FullScreenActivity for a tapped picture. The adapter must exist
 * before the query runs, because the completion callback hands the list straight to it. Clicks
 * arrive as adapter positions, which count ad rows too, so the wallpaper is looked up in the
 * adapter's own list.
 */
package com.pelbevio.wallpaperstwdgame

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.widget.Toast
import com.google.android.gms.ads.MobileAds
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), OnItemClickListener {

    private var mWallpapers: MutableList<Wallpaper> = mutableListOf()
    private lateinit var mAdapter: WallpaperAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this, getString(R.string.admobAppIdentifier))
        init()
    }

    private fun init(){
        initRecycler()
        getDataFromServer()
    }

    private fun getDataFromServer(){
        val db = FirebaseFirestore.getInstance()
        db.collection("wallpaper").get()
            .addOnCompleteListener {
                if (it.isSuccessful) {

                    // Cleared first so a repeat load replaces the list rather than appending to
                    // it; the adapter copies this list and inserts ad placeholders.
                    mWallpapers.clear()

                    for (data in it.result!!) {
                        val wallpaper: Wallpaper = data.toObject(Wallpaper::class.java)
                        mWallpapers.add(wallpaper)
                    }

                    mAdapter.addDataToAdapter(mWallpapers)
                } else Toast.makeText(this, getString(R.string.internet_connection_bad), Toast.LENGTH_SHORT).show()
            }
    }

    private fun initRecycler(){
        val mLayoutManager = GridLayoutManager(this, 3)
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Called during layout, after mAdapter is assigned below, so the lateinit field is set
            // by then.
            override fun getSpanSize(position: Int): Int {
                // Ad items take the full row
                return if (mAdapter.getItemViewType(position) == 1) 3 else 1
            }
        }

        mAdapter = WallpaperAdapter(this)
        recyclerView.apply {
            layoutManager = mLayoutManager
            adapter = mAdapter
        }
    }

    override fun onClickPosition(position: Int) {
        val wallpaper = mAdapter.getData()[position]
        startActivity(FullScreenActivity.startIntent(this,wallpaper))
    }
}
