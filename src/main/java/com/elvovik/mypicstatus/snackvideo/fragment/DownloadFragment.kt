/*
 * Shows the mp4 videos found in a folder named after the app as a three-column grid and a paging
 * player, and downloads or shares a video by its URL. Once the view exists, getAllDownloadedVideo
 * scans the folder into fileArrayList, sorts it and binds the grid; setUpPager then builds the
 * pager over that same list. The pager's callback routes each action tag to downloadVideo or
 * markFavorite. downloadVideo fetches a missing file with PRDownloader behind progressDialog, then
 * shares it if asked. mContext and progressDialog are set in onCreateView, so they must exist
 * before any download or share runs.
 */
package com.elvovik.mypicstatus.snackvideo.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.VideoView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.adapter.DownloadAdapter
import com.elvovik.mypicstatus.snackvideo.adapter.GetVideoAdapter
import com.elvovik.mypicstatus.snackvideo.utils.Constants
import com.elvovik.mypicstatus.snackvideo.utils.FileUtils

import java.io.File
import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadFragment : Fragment() {
    lateinit var mContext: Context
    lateinit var downloadAdapter: DownloadAdapter
    lateinit var gridAdapter: GetVideoAdapter
    /**
     * This one list object is handed to both GetVideoAdapter and DownloadAdapter, and
     * getDownloadedFiles clears and refills it in place.
     */
    var fileArrayList = ArrayList<File>()
    lateinit var progressDialog: ProgressDialog


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Every later use of mContext (downloads, toasts, sharing, grid layout) relies on this
        // assignment.
        mContext = container!!.context
        val view = inflater.inflate(R.layout.fragment_download, container, false)

        progressDialog = ProgressDialog(mContext)
        progressDialog.setMessage("Downloading...")
        // Not cancellable, so it stays up until onDownloadComplete or onError dismisses it.
        progressDialog.setCancelable(false)

        return view
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The scan must run here rather than in onCreateView, because getAllDownloadedVideo calls
        // requireView, which needs the view that onCreateView returned.
        getAllDownloadedVideo()

    }

    private fun setUpPager() {
        downloadAdapter =
            DownloadAdapter(fileArrayList, object : DownloadAdapter.GetVideoPosition {
                override fun getCurrentPosition(link: String, tag: String) {
                    // Both "download" and "share" go to downloadVideo, which checks the tag again
                    // after the file exists; any other tag is ignored.
                    if (tag == "download") {
                        downloadVideo(link, tag)
                    }
                    if (tag == "share") {
                        downloadVideo(link, tag)

                    }
                    if (tag == "favorite") {
                        markFavorite(link, tag)
                    }
                }

            })

        val viewPagerVideos = requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
        viewPagerVideos.adapter = downloadAdapter

        requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The page's view is looked up by a tag equal to the Int position, so it is
                    // found only if that page's item view carries that tag.
                    val viewPagerView = requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
                        .findViewWithTag<View>(position)
                    val videoView = viewPagerView.findViewById<VideoView>(R.id.videoView)
                    // Loop the video on the selected page
                    videoView.setOnCompletionListener {
                        it.start()
                    }
                }
            })

    }


    private fun markFavorite(link: String, tag: String) {

    }

    /**
     * The local path is the root dir, "/" and the name derived from the URL; if that gives
     * "clip.mp4", the check is for <root>/clip.mp4.
     */
    fun downloadVideo(url: String, tag: String) {
        val localFile = File(
            FileUtils.getRootDirPath(mContext)
                .absolutePath + "/" + Constants.getFileName(url)
        )
        if (!localFile.exists()) {
            // The same directory and file name are passed here, so the downloaded file lands on
            // the path the existence check above looks at.
            PRDownloader.download(
                url,
                FileUtils.getRootDirPath(mContext).absolutePath,
                Constants.getFileName(url)
            )
                .build()
                .setOnStartOrResumeListener { progressDialog.show() }
                .setOnPauseListener { }
                .setOnCancelListener { }
                .setOnProgressListener { }
                .start(object : OnDownloadListener {

                    override fun onDownloadComplete() {
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Download complete!!!", Toast.LENGTH_SHORT).show()
                        // Sharing waits for completion, because FileProvider needs the file to be
                        // on disk.
                        if (tag == "share") {
                            share(
                                FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(url)
                            )
                        }
                    }

                    fun onError(error: Error?) {}
                    override fun onError(error: com.downloader.Error?) {
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Download failed!!!", Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            // The file already exists: "download" only reports it, and "share" sends the existing
            // copy without any network use.
            if (tag == "download")
                Toast.makeText(mContext, "Already downloaded!!", Toast.LENGTH_SHORT).show()
            if (tag == "share")
                share(
                    FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(url)
                )
        }
    }

    fun share(path: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "video/*"
        // getUriForFile throws IllegalArgumentException unless a provider with authority
        // packageName + ".provider" is declared and its paths cover this file.
        shareIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                mContext,
                mContext.packageName+".provider",
                File(path)
            )
        )
        startActivity(Intent.createChooser(shareIntent, "Share"))
    }


    fun getDownloadedFiles() {
        // Clearing first keeps repeated calls from duplicating entries; a missing folder or a null
        // listFiles result leaves the list empty.
        fileArrayList.clear()
        // Collect the mp4 files from the folder named after the app
        val dir = File(
            Environment.getExternalStorageDirectory()
                .toString() + File.separator + getString(R.string.app_name)
        )
        if (dir.exists()) {
            val files = dir.listFiles()
            if (files!=null) {
                for (file in files) {
                    Log.d("ext123", file.extension)
                    // The comparison is case-sensitive, so a file ending in ".MP4" is skipped.
                    if (file.extension == "mp4") {
                        fileArrayList.add(file)
                    }
                }
            }
        }
    }

    /**
     * The coroutine runs on Dispatchers.Main, so the scan and sort run on the UI thread and the
     * view calls below are allowed; the Job is returned but never kept.
     */
    fun getAllDownloadedVideo() = CoroutineScope(Dispatchers.Main).launch {

        getDownloadedFiles()
        // Newest files first
        Collections.sort(fileArrayList) { o1, o2 ->
            val i =
                (o2.lastModified() - o1.lastModified())
            // The Long difference is reduced to its sign instead of being cast to Int, which could
            // overflow; with o1 at 1000 and o2 at 2000, i is 1000, so the result is 1 and o2 comes
            // first.
            if (i > 0) 1 else if (i == 0L) 0 else -1
        }
        gridAdapter = GetVideoAdapter(fileArrayList)
        requireView().findViewById<RecyclerView>(R.id.videoRecyclerView).layoutManager =
            GridLayoutManager(mContext, 3)
        requireView().findViewById<RecyclerView>(R.id.videoRecyclerView).adapter = gridAdapter
        // The pager is built last, over the list as already sorted.
        setUpPager()
    }

}
