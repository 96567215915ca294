/*
 * Hosts a four-tab screen whose image buttons swap Home, Category, Favorite and Download fragments
 * into one container, plus an adaptive anchored banner ad. onCreate first checks storage
 * permission; the root folder is made through FileUtils.makeRootDir either at once when access is
 * already held or later in onRequestPermissionsResult once it is granted. The banner's AdView is
 * made and attached in onCreate before loadBanner runs, because loadBanner dereferences adView
 * with !! and reads its size from the adSize getter.
 */
package com.elvovik.mypicstatus.snackvideo

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.ayoubfletcher.consentsdk.ConsentSDK
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.elvovik.mypicstatus.PSI_Help
import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.fragment.CategoryFragment
import com.elvovik.mypicstatus.snackvideo.fragment.DownloadFragment
import com.elvovik.mypicstatus.snackvideo.fragment.FavoriteFragment
import com.elvovik.mypicstatus.snackvideo.fragment.HomeFragment
import com.elvovik.mypicstatus.snackvideo.utils.FileUtils
import com.elvovik.mypicstatus.snackvideo.utils.SdkHelper

class SnackVideoDownloaderActivity : AppCompatActivity(R.layout.activity_snack_video_downloader) {

    var adView: AdView? = null
    var adContainerView: FrameLayout? = null

    /**
     * Set only on Android 6 and above, from the write-storage check in checkPermissions.
     */
    private var mStoragePermissionGranted = false
    /**
     * Request code that onRequestPermissionsResult matches to recognize this activity's own
     * storage request.
     */
    val PERMISSION_REQUESTS = 24

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any fragment is shown, so the root folder may already exist when access was
        // granted earlier.
        checkPermissions()

        /* Initialize Google Admob */
        MobileAds.initialize(this) { initializationStatus -> }
        // The AdView must exist and sit in this container before loadBanner, which uses adView!!
        // and would throw if it were null.
        adContainerView = findViewById(R.id.ad_view_container)
        adView = AdView(this)
        adView?.adUnitId = getString(R.string.admob_banner_snackVideoList_id)
        adContainerView?.addView(adView)
        loadBanner()

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Home is the first tab shown, matching the home button's pressed icon.
        fragmentTransaction.replace(R.id.container, HomeFragment())
        fragmentTransaction.commit()

        // Each tab listener sets its own icon to the pressed drawable and the other three to their
        // normal drawables, then replaces the container with a new fragment instance, so no
        // fragment state is kept between tab switches.
        findViewById<ImageView>(R.id.home).setOnClickListener {
            findViewById<ImageView>(R.id.home).setImageResource(R.drawable.home_press_button)
            findViewById<ImageView>(R.id.search).setImageResource(R.drawable.search_button)
            findViewById<ImageView>(R.id.favorite).setImageResource(R.drawable.like_button)
            findViewById<ImageView>(R.id.download).setImageResource(R.drawable.download_video_button)

            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(R.id.container, HomeFragment())
            ft.commit()
        }

        findViewById<ImageView>(R.id.search).setOnClickListener {
            findViewById<ImageView>(R.id.home).setImageResource(R.drawable.home_button)
            findViewById<ImageView>(R.id.search).setImageResource(R.drawable.search_press_button)
            findViewById<ImageView>(R.id.favorite).setImageResource(R.drawable.like_button)
            findViewById<ImageView>(R.id.download).setImageResource(R.drawable.download_video_button)

            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(R.id.container, CategoryFragment())
            ft.commit()
        }

        findViewById<ImageView>(R.id.favorite).setOnClickListener {
            findViewById<ImageView>(R.id.home).setImageResource(R.drawable.home_button)
            findViewById<ImageView>(R.id.search).setImageResource(R.drawable.search_button)
            findViewById<ImageView>(R.id.favorite).setImageResource(R.drawable.like_press_button)
            findViewById<ImageView>(R.id.download).setImageResource(R.drawable.download_video_button)

            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(R.id.container, FavoriteFragment())
            ft.commit()
        }

        findViewById<ImageView>(R.id.download).setOnClickListener {
            findViewById<ImageView>(R.id.home).setImageResource(R.drawable.home_button)
            findViewById<ImageView>(R.id.search).setImageResource(R.drawable.search_button)
            findViewById<ImageView>(R.id.favorite).setImageResource(R.drawable.like_button)
            findViewById<ImageView>(R.id.download).setImageResource(R.drawable.download_video_press_button)

            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(R.id.container, DownloadFragment())
            ft.commit()
        }

    }

    private fun checkPermissions() {
        if (SdkHelper.isMarshmallowPlus()) {
            // On Android 6 and above the storage grant is checked at runtime; the folder is
            // created only if it is already held.
            mStoragePermissionGranted =
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED
            if (!mStoragePermissionGranted) {
                // Asks for write and read together under one request code; the result arrives in
                // onRequestPermissionsResult.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), PERMISSION_REQUESTS
                )
            } else {
                FileUtils.makeRootDir(this)
            }
        } else {
            // Before Android 6 the permission is granted at install.
            FileUtils.makeRootDir(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUESTS) {
            // grantResults is empty when the request was cancelled
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FileUtils.makeRootDir(this)
            }
        }
    }

    override fun onBackPressed() {
        // Resets the shared PSI_Help.isFromScreen value to 0 before the default back handling
        // closes this screen.
        PSI_Help.isFromScreen = 0
        super.onBackPressed()
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // Reports true only when there is an active network and it is connected; no network gives
        // false.
        return (activeNetwork != null && activeNetwork.isConnected)
    }

    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Scales by densityDpi over the 160 dpi baseline; at 480 dpi, 50 dp gives 50 × 3 = 150 px.
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    private fun loadBanner() {
        val adSize = adSize
        adView!!.setAdSize(adSize)
        val params = findViewById<View>(R.id.layADs).layoutParams
        // The holder layout's height is set in pixels from the ad's dp height, so the banner's
        // space is reserved at its adaptive size.
        params.height = convertDpToPixel(adSize.height.toFloat(), this).toInt()
        adView!!.loadAd(ConsentSDK.getAdRequest(this))
    }

    private val adSize: AdSize
        private get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            // Converts the screen width to dp for the adaptive size; 1080 px at density 2.75 gives
            // 392 dp after truncation.
            val adWidth = (widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}
