/*
 * Shows one wallpaper full screen, with a banner ad, from the URL passed in the launch intent, and
 * lets the user set it as the device wallpaper or save it to external storage. startIntent stores
 * the URL under the "url" extra, which setImage reads into mUrl and loads with Picasso. Setting
 * works from the image already drawn in fullPhoto. Downloading works from mUrl and the file name
 * taken from it, and it passes a storage permission check first.
 */
package com.pelbevio.wallpaperstwdgame

import android.Manifest
import android.app.DownloadManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_full.*
import java.io.File
import java.io.IOException

class FullScreenActivity : AppCompatActivity() {

    /**
     * Set only by setImage; startDownload and getFileNameAndFormatByUrl read it when a button is
     * tapped.
     */
    private lateinit var mUrl: String

    companion object{
        /**
         * Only the URL travels, under the key that setImage reads back.
         */
        fun startIntent(context: Context, wallpaper: Wallpaper): Intent{
            val intent = Intent(context, FullScreenActivity::class.java)
            intent.putExtra("url", wallpaper.url)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full)
        MobileAds.initialize(this, getString(R.string.admobAppIdentifier))
        init()
    }

    private fun init(){
        initAds()
        setImage()
        setOnClickListeners()
    }

    private fun initAds() {
        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }


    private fun setOnClickListeners(){
        btnDownload.setOnClickListener {
            if (isStoragePermissionGranted()){
                startDownload()
            }

        }

        btnSet.setOnClickListener {
            setWallpaper()
        }
    }

    private fun setWallpaper() {
        // Takes the pixels fullPhoto currently shows rather than the file at mUrl, so the result
        // depends on Picasso having finished loading.
        fullPhoto.buildDrawingCache()
        val bmp = fullPhoto.drawingCache
        val wm = getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager

        try {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)

            val height = metrics.heightPixels
            val width = metrics.widthPixels

            // Stretches the view bitmap to the display's pixel size without keeping the aspect
            // ratio, e.g. a 1080x1500 view on a 1080x1920 screen becomes 1080x1920.
            val icon = Bitmap.createScaledBitmap(bmp, width, height, true)

            wm.setWallpaperOffsetSteps(1.0f, 1.0f)
            wm.suggestDesiredDimensions(width, height)

            // Only an IOException from here is caught, and then wallpaper_not_set shows instead.
            wm.setBitmap(icon)

            Snackbar.make(relativeLayout, getString(R.string.wallpapers_is_set), Snackbar.LENGTH_LONG).show()
        } catch (e: IOException) {
            e.printStackTrace()
            Snackbar.make(relativeLayout, getString(R.string.wallpaper_not_set), Snackbar.LENGTH_LONG).show()
        }
    }

    private fun getFileNameAndFormatByUrl(): String{
        val uri = Uri.parse(mUrl)
        // Uri decodes the last segment, so for .../o/images%2Fcat.jpg?alt=media it is
        // images/cat.jpg, first is 7 and cat.jpg is returned. With no '/' first is 0 and the whole
        // segment is kept, and the query never takes part.
        val filePath = uri.lastPathSegment
        // Keep only the part after the last '/'
        val first = filePath!!.lastIndexOf('/') + 1
        val last = filePath.length
        return filePath.substring(first, last)

    }

    private fun setImage(){
        val bundle = intent.extras

        if (bundle != null) {
            mUrl = bundle.getString("url")!!
            // An empty URL skips loading but still leaves mUrl set.
            if (mUrl.isNotEmpty()) {
                Picasso.get()
                    .load(mUrl)
                    .into(fullPhoto)
            }
        }
    }

    private fun isStoragePermissionGranted(): Boolean {
        // From API 23 storage is a runtime permission; below that it is granted at install time,
        // so true is returned directly.
        if (Build.VERSION.SDK_INT >= 23) {
            return if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                // Returning false makes this click do nothing; request code 1 leads to
                // onRequestPermissionsResult, which starts the download if the permission is
                // granted.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                false
            }
        } else {
            return true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since one permission is requested; a cancelled request
        // gives none and counts as refused.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
            startDownload()
        else Snackbar.make(relativeLayout, R.string.permission_track_not_granted, Snackbar.LENGTH_SHORT).show()
    }

    private fun startDownload(){
        // This is the same public directory that the request saves into below.
        val mFolder = File(Environment.getExternalStorageDirectory().toString() + "/Wallpapers")

        if (!mFolder.exists()) {
            mFolder.mkdirs()
        }

        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(mUrl)
        val request = DownloadManager.Request(uri)

        // Allows Wi-Fi or mobile data but not roaming, and lists the job in the system Downloads
        // UI.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            .setAllowedOverRoaming(false)
            .setVisibleInDownloadsUi(true)
            .setTitle("Wallpaper")
            .setDescription("Wallpaper is downloading...")
            .setDestinationInExternalPublicDir("/Wallpapers", getFileNameAndFormatByUrl())

        // enqueue hands the job to the system download service and returns at once, so the
        // snackbar only says that the download has started.
        downloadManager.enqueue(request)

        Snackbar.make(relativeLayout, getString(R.string.downloading_wallpapers), Snackbar.LENGTH_SHORT).show()
    }
}
