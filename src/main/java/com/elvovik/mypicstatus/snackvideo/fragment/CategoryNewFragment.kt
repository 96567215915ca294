/*
 * Fetches video posts for a fixed set of categories and shows them as one list per category. After
 * the view is created, the category names are filled, Firebase is initialised and an instance ID
 * token is requested; its success listener stores the token and starts getAllCatResponse. That
 * method sends one multipart POST per category, and each callback increments count and calls it
 * again, so requests run strictly one at a time. Once count passes the last category, setAdapter
 * binds the collected allDataList to the RecyclerView.
 */
package com.elvovik.mypicstatus.snackvideo.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.adapter.AllCatAdapter
import com.elvovik.mypicstatus.snackvideo.adapter.VideosAdapter
import com.elvovik.mypicstatus.snackvideo.api.GetVideoResponseService
import com.elvovik.mypicstatus.snackvideo.pojo.AllCatResponse
import com.elvovik.mypicstatus.snackvideo.pojo.ResponseVideoPojo
import com.elvovik.mypicstatus.snackvideo.utils.TinyDB

import java.util.Collections

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CategoryNewFragment : Fragment() {

    /**
     * Category package names sent one per request; their order sets the order of entries in
     * allDataList.
     */
    var catArrayList = ArrayList<String>()
    var BaseUrl = "https://videostatus-api.example/"
    lateinit var progressDialog: ProgressDialog
    lateinit var mContext: Context
    var category_package = "XStatus_categories_new"
    lateinit var videoAdapter: VideosAdapter
    var favoriteList = ArrayList<String>()
    var allDataList = ArrayList<AllCatResponse>()
    var player: SimpleExoPlayer? = null
    lateinit var playPause: ImageView
    /**
     * Index into catArrayList of the next category to request; it is only ever incremented, so
     * once it equals the list size a later call to getAllCatResponse goes straight to setAdapter.
     */
    var count = 0
    /**
     * Assigned only in the token success listener, just before getAllCatResponse first reads it.
     */
    lateinit var token : String
    lateinit var tinyDB: TinyDB


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_category_new, container, false)
        progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("Downloading...")
        progressDialog.setCancelable(false)
        mContext = activity!!
        tinyDB = TinyDB(mContext)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The category list must be filled before the token callback starts iterating it in
        // getAllCatResponse. A new view of the same fragment keeps the list, and the categories
        // fetched for it.
        if (catArrayList.isEmpty()) addCatToList()
        getFirebaseToken()
    }

    /**
     * Twelve package names, with XStatus_All first so it is requested first.
     */
    private fun addCatToList() {
        catArrayList.add("XStatus_All")
        catArrayList.add("XStatus_Funny")
        catArrayList.add("XStatus_Love")
        catArrayList.add("XStatus_Attitude")
        catArrayList.add("XStatus_girl")
        catArrayList.add("XStatus_devotional")
        catArrayList.add("XStatus_festival")
        catArrayList.add("XStatus_inspiration")
        catArrayList.add("XStatus_dialogue")
        catArrayList.add("XStatus_dance")
        catArrayList.add("XStatus_breakup")
        catArrayList.add("XStatus_boy")
    }

    private fun getFirebaseToken() {
        FirebaseApp.initializeApp(activity!!)
        val instanceId = FirebaseInstanceId.getInstance()
        // The listener runs asynchronously once the instance ID arrives; the failure listener is
        // empty, so on failure no category is requested and no list is bound.
        instanceId.getInstanceId()
            .addOnSuccessListener(OnSuccessListener { instanceIdResult ->
                Log.d("token123", instanceIdResult!!.token)
                token = instanceIdResult.token
                getAllCatResponse()
            }).addOnFailureListener {

            }
    }

    // Loads the categories one after another, then shows the list once all are fetched.
    private fun getAllCatResponse() {
        // Replaced before use whenever a request is made; the callback captures catName, so each
        // response is stored under its own category.
        var catName = "XStatus_All"
        if (count < catArrayList.size) {
            catName = catArrayList.get(count)
            // A new Retrofit instance and service are built for every category request.
            val retrofit = Retrofit.Builder().baseUrl(BaseUrl).addConverterFactory(GsonConverterFactory.create()).build()
            // Form with three text parts: the category package, the Firebase token and the API
            // password.
            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("package",catName)
                .addFormDataPart("token", token)
                .addFormDataPart("password","YOUR_API_PASSWORD")
                .build()


            retrofit.create(GetVideoResponseService::class.java).getVideoResponse(requestBody)
                .enqueue(object : Callback<ResponseVideoPojo>{
                    override fun onResponse(
                        call: Call<ResponseVideoPojo>,
                        response: Response<ResponseVideoPojo>
                    ) {
                        // Example: with twelve categories, if the third answers 404, allDataList
                        // ends with eleven entries while count still reaches 12.
                        if(response.code() == 200){

                            if (response.body()!!.data.posts.isNotEmpty())
                                Log.d("res456",response.body()!!.data.posts[0].file_name)
                            // Shuffles the posts list in place before storing it, so video order
                            // within a category can differ between loads.
                            Collections.shuffle(response.body()!!.data.posts)
                            allDataList.add(AllCatResponse(catName,response.body()!!.data.posts))
                        }
                        // The next request starts only once this one is answered (here or in
                        // onFailure), so allDataList keeps the order of catArrayList; a category
                        // that answers otherwise is left out.
                        count++
                        getAllCatResponse()
                    }

                    // A network or conversion failure skips the category the same way, keeping the
                    // chain going.
                    override fun onFailure(call: Call<ResponseVideoPojo>, t: Throwable) {
                        count++
                        getAllCatResponse()
                    }
                })
        } else {
            // Reached when count equals catArrayList.size, for example count 12 after the twelfth
            // answer.
            setAdapter()
        }

    }
    private fun setAdapter() {
        // Runs after the last response arrives; if the fragment's view is gone by then, nothing is
        // shown.
        val catNewRecycler = view?.findViewById<RecyclerView>(R.id.catNewRecycler) ?: return
        // The adapter gets allDataList only after every category has answered, one entry per
        // category that returned 200.
        catNewRecycler.adapter = AllCatAdapter(allDataList)
        catNewRecycler.layoutManager = LinearLayoutManager(activity!!)
    }

}
