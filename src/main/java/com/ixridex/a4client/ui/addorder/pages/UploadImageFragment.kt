/*
 * Lets the user pick, crop and upload images as the answer to an order question, shown in a
 * two-column grid. The adapter shows a full-width header row and a full-width add-button row, then
 * one tile per ImageModel. Tapping add opens the cropper. Its result arrives in onActivityResult,
 * is added to the adapter and is uploaded at once as a multipart request. Each ImageModel carries
 * its own upload state (uploading, uploaded, failed, progress), and every change is followed by
 * notifyDataSetChanged. onNextButtonClicked puts the server ids of uploaded images into the
 * answer, and both it and onBackPressed keep the user on the page while any upload is running.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.models.ImageModel
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.ui.common.widget.SanaCircleProgressBar
import com.ixridex.a4client.ui.common.widget.imageview.SanaRoundImageView
import com.ixridex.a4client.utils.Funnel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.BufferedSink
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The question, answer and hostActivity used throughout come from AddOrderBaseFragment.
 */
class UploadImageFragment : AddOrderBaseFragment(R.layout.fragment_select_image) {

    private lateinit var adapter: ImageAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter lives on the fragment instance, not the view, so when the view is recreated
        // the image list and upload states carry over and are rebound.
        if (!::adapter.isInitialized)
            adapter = ImageAdapter()
        recycler()
    }

    private fun recycler() {
        with(requireView().findViewById<RecyclerView>(R.id.recyclerView)) {
            setHasFixedSize(true)

            val layoutManager = GridLayoutManager(
                    activity, 2)
            // Positions 0 and 1 take both spans, so the header and add button each fill a row;
            // images from position 2 onward sit two per row.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position <= 1) 2 else 1
                }
            }
            setLayoutManager(layoutManager)
            addItemDecoration(SpacesItemDecoration(dp(24)))
            setItemAnimator(DefaultItemAnimator())
            adapter = this@UploadImageFragment.adapter
        }
    }

    class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        private val spanCount = 2

        /**
         * The column is position % 2, which lines up with the grid because two full-width rows
         * come first. With space 24, position 2 gets left 12 and right 24, and position 3 gets
         * left 24 and right 12. During removal animations the adapter position can be NO_POSITION
         * (-1), which falls to the else branch and only zeroes the top.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount
            if (position >= 2) {
                outRect.bottom = space
                when (column) {
                    0 -> {
                        outRect.right = space
                        outRect.left = space / 2
                    }
                    1 -> {
                        outRect.right = space / 2
                        outRect.left = space
                    }
                }
            } else {
                when (position) {
                    0 -> {
                        outRect.top = 0
                        outRect.right = space
                        outRect.left = space
                    }
                    1 -> {
                        outRect.top = space
                        outRect.left = space
                        outRect.right = space
                        outRect.bottom = space
                    }
                    else -> {
                        outRect.top = 0
                    }
                }
            }
        }
    }

    /**
     * Returning null keeps the user on this page. imagesCount also counts failed tiles, so a
     * mandatory question whose images all failed passes the first check and gives an answer with
     * no values.
     */
    override fun onNextButtonClicked(): OrderRequest.Answer? {
        if (adapter.imagesCount == 0 && question.isMandatory) {
            toast(R.string.mandatory_imageupload)
            return null
        }

        for (imageModel in adapter.imageModels) {
            if (imageModel.isUploading) {
                toast(R.string.uploading_image)
                return null
            } else if (imageModel.isFailed) {
                continue
            }
        }
        // Clearing first means pressing Next again replaces the earlier ids instead of adding
        // duplicates; only models that received a server id are sent.
        answer.values.clear()
        val images = adapter.imageModels.filter { it.id != null }.map { it.id!! }
        if (images.isNotEmpty()) {
            answer.values.addAll(images)
        }
        Funnel.funnelQuestions(hostActivity.funnelList, question)
        return answer
    }

    /**
     * Returning true consumes the back press while any image is still uploading.
     */
    override fun onBackPressed(): Boolean {
        for (imageModel in adapter.imageModels) {
            if (imageModel.isUploading) {
                toast(R.string.uploading_image)
                return true
            }

        }
        return false
    }

    override fun onDestroyView() {
        with(requireView()) {
            // The adapter outlives the view, so it is detached here and attached again in
            // onViewCreated.
            findViewById<RecyclerView>(R.id.recyclerView)?.clearOnScrollListeners()
            findViewById<RecyclerView>(R.id.recyclerView)?.swapAdapter(null, false)
        }
        super.onDestroyView()
    }

    internal fun onStartImageCropper() {
        if (::adapter.isInitialized) {
            // Uploaded, uploading and failed tiles all count toward the limit, so a failed tile
            // has to be removed before another image can be added once five are counted.
            val count = adapter.imageModels.count { it.isUploaded || it.isUploading || it.isFailed }
            if (count == 5) {
                toast("امکان آپلود بیش از ۵ عکس وجود ندارد.")
                return
            }
        }
        val builder = CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropMenuCropButtonTitle(getString(R.string.crop))
                .setBackgroundColor(R.color.green)
                .setAllowFlipping(true)
                .setAutoZoomEnabled(true)
                .setFixAspectRatio(false)
        // Starting with the fragment as the target sends the crop result to this fragment's
        // onActivityResult rather than the activity's.
        context?.let { builder.start(it, this) }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the cropper's request code is handled. A cancelled crop matches neither branch and
        // is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                result.uri?.let { adapter.addUri(it) }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                toast(error.message)
            }
        }
    }

    /**
     * The state flags are reset at the start, so the same method serves both the first upload and
     * a retry from the failed state.
     */
    internal fun uploadImage(imageModel: ImageModel) {
        imageModel.isFailed = false
        imageModel.isUploaded = false
        imageModel.isUploading = true
        imageModel.progress = 0

        adapter.notifyDataSetChanged()

        val uri = imageModel.uri ?: return
        // The cropped image's URI path is used directly as a local file path.
        val path = uri.path ?: return

        val file = File(path)


        val progressRequestBody = ProgressRequestBody(file, object : ProgressRequestBody.UploadCallbacks {
            // Progress runnables are posted to the main looper and can arrive after the screen has
            // gone, so the activity is checked before the adapter is touched.
            override fun onProgressUpdate(percentage: Int) {

                val act = this@UploadImageFragment.activity ?: return
                if (!act.isFinishing && !act.isDestroyed) {
                    imageModel.progress = percentage
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onError() {}

            override fun onFinish() {}
        })

        // The server reads the file from the form field named "image".
        val part = MultipartBody.Part.createFormData("image", file.name, progressRequestBody)
        ApiFactory.apiUpload.uploadImage(part).enqueue(object : Callback<ResponseBody> {
            // Retrofit delivers this callback on the main thread on Android. Success requires a
            // 2xx status and a JSON body with an "id" field. Any other outcome, including a body
            // that fails to read or parse, marks the model failed.
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.isSuccessful) {
                        val jsonStr = response.body()?.string()
                        if (jsonStr != null) {
                            val jsonObject = JSONObject(jsonStr)
                            if (jsonObject.has("id")) {
                                val id = jsonObject.getString("id")
                                imageModel.id = id
                                imageModel.isUploaded = true
                                imageModel.isUploading = false
                            } else
                                imageModel.setFailed()
                        } else
                            imageModel.setFailed()
                    } else {
                        imageModel.setFailed()
                    }
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                    imageModel.setFailed()
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                imageModel.setFailed()
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Adapter position n at 2 or above maps to imageModels[n - 2]; for example, position 4 shows
     * the third image.
     */
    inner class ImageAdapter : RecyclerView.Adapter<ViewHolder>() {

        private var viewTypeHeader: Int = 0
        private val viewTypeSelectImage = 1
        private val viewTypeImage = 2
        internal val imageModels = mutableListOf<ImageModel>()

        internal val imagesCount: Int
            get() = imageModels.size

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> viewTypeHeader
                1 -> viewTypeSelectImage
                else -> viewTypeImage
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return when (viewType) {
                viewTypeHeader -> HeaderViewHolder(parent.inflate(R.layout.item_header))
                viewTypeSelectImage -> AddImageViewHolder(parent.inflate(R.layout.item_add_image))
                else -> ImageViewHolder(parent.inflate(R.layout.item_rounded_image))
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (position) {
                0 -> {
                    val viewHolder = holder as HeaderViewHolder
                    viewHolder.title.text = question.title
                }
                1 -> {
                    val viewHolder = holder as AddImageViewHolder
                    // Listeners are set again on every bind because holders are recycled between
                    // positions.
                    viewHolder.view.click {
                        onStartImageCropper()
                    }
                }
                else -> {
                    val viewHolder = holder as ImageViewHolder
                    val imageModel1 = imageModels[position - 2]
                    viewHolder.iv.setImageURI(imageModel1.uri)
                    // The index is read from adapterPosition when the click happens, not from the
                    // bound position, because removals above this tile shift it after binding.
                    viewHolder.retry.click {
                        if (viewHolder.adapterPosition == RecyclerView.NO_POSITION)
                            return@click
                        val index = viewHolder.adapterPosition - 2

                        val imageModel = imageModels[index]
                        uploadImage(imageModel)
                    }

                    // The retry button is visible only for failed uploads, and the progress ring
                    // only while uploading.
                    viewHolder.retry.showGone(imageModel1.isFailed)

                    when {
                        imageModel1.isUploaded -> viewHolder.pb.gone()
                        imageModel1.isUploading -> {
                            viewHolder.pb.show()
                            viewHolder.pb.progress = imageModel1.progress
                        }
                        else -> viewHolder.pb.gone()
                    }
                    // Removing a tile does not stop an upload that is still running; its callbacks
                    // update a model that is no longer in the list.
                    viewHolder.ib.click {
                        with(viewHolder) {
                            if (adapterPosition == RecyclerView.NO_POSITION) return@click
                            // the first two rows are the header and the add button
                            imageModels.removeAt(adapterPosition - 2)
                            notifyItemRemoved(adapterPosition)
                        }
                    }
                }
            }

        }

        /**
         * There are always two fixed rows plus one per image; three images give five items.
         */
        override fun getItemCount(): Int {
            return if (imageModels.size != 0)
                2 + imageModels.size
            else
                2
        }

        /**
         * The model is appended before uploadImage runs, so the notify call inside uploadImage
         * already includes the new tile.
         */
        internal fun addUri(uri: Uri) {
            val imageModel = ImageModel()
            imageModel.uri = uri
            imageModels.add(imageModel)
            uploadImage(imageModel)
        }

        private inner class AddImageViewHolder(itemView: View) : ViewHolder(itemView) {
            val view: View = itemView.findViewById(R.id.select_image)
        }

        private inner class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(com.ixridex.a4f3client.R.id.tv_header)
        }

        private inner class ImageViewHolder(itemView: View) : ViewHolder(itemView) {
            val iv: SanaRoundImageView = itemView.findViewById(com.ixridex.a4f3client.R.id.iv)
            val ib: ImageButton = itemView.findViewById(R.id.ib)
            val pb: SanaCircleProgressBar = itemView.findViewById(R.id.pb)
            val retry: ImageButton = itemView.findViewById(R.id.retry)
        }
    }

    /**
     * Streams a file as the request body and reports how much has been written, as a percentage,
     * to UploadCallbacks on the main thread.
     */
    internal class ProgressRequestBody(
            private val mFile: File,
            private val mListener: UploadCallbacks)
        : RequestBody() {

        private var mPath: String? = null

        override fun contentType(): MediaType? {
            return MediaType.parse("image/*")
        }

        /**
         * The length is taken from the file, so the multipart body can state its size in advance.
         */
        override fun contentLength(): Long {
            return mFile.length()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            val fileLength = mFile.length()
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            FileInputStream(mFile)
                    .use { inputStream ->
                        var uploaded: Long = 0
                        // writeTo runs on OkHttp's I/O thread, so listener calls are handed to the
                        // main looper instead of being made here.
                        val handler = Handler(Looper.getMainLooper())
                        var read = inputStream.read(buffer)
                        while (read != -1) {
                            uploaded += read.toLong()
                            handler.post(ProgressUpdater(uploaded, fileLength))
                            sink.write(buffer, 0, read)
                            read = inputStream.read(buffer)
                        }
                    }
        }

        interface UploadCallbacks {
            fun onProgressUpdate(percentage: Int)

            fun onError()

            fun onFinish()
        }

        private inner class ProgressUpdater(
                private val mUploaded: Long,
                private val mTotal: Long)
            : Runnable {

            /**
             * Multiplying by 100 before dividing in Long arithmetic keeps whole-percent precision.
             * onFinish fires only on the update whose count equals the file length.
             */
            override fun run() {
                mListener.onProgressUpdate((100 * mUploaded / mTotal).toInt())
                if (mUploaded == mTotal) {
                    mListener.onFinish()
                }
            }
        }

        companion object {
            private const val DEFAULT_BUFFER_SIZE = 2048
        }
    }

    companion object {
        /**
         * Stores the page number in the arguments under "PageKEY", so it survives the fragment
         * being recreated.
         */
        fun newInstance(page: Int): UploadImageFragment {
            val args = Bundle()
            args.putInt("PageKEY", page)
            val fragment = UploadImageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
