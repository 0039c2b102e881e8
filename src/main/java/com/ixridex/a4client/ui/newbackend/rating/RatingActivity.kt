/*
 * Shows a screen for rating a service provider after a job. It reads the questions, the provider,
 * the service name and the edit flag from intent extras built by newIntent. The screen holds two
 * option pages in a ViewPager2 with tabs, a star bar, an optional comment box and up to five
 * attached images, all inside a bottom sheet. Saving sends the option ids picked on both pages,
 * the trimmed comment and the star count, as a new score or as an update. In edit mode, stored
 * comment images are loaded and each newly cropped image is uploaded at once. One
 * CommentImageAdapter is shared by the crop-result, upload, retry, remove and back-press paths.
 */
package com.ixridex.a4client.ui.newbackend.rating

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.reflect.TypeToken
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.regular
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.showKeyboard
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.edittexts.MyEditText
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.common.widget.imageview.SanaRoundImageView
import com.ixridex.a4client.ui.common.widget.myTab.MyTabLayout
import com.ixridex.a4client.ui.common.widget.rating.SanaRatingBar
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4f3client.R
import com.wang.avi.AVLoadingIndicatorView

import drawable.RatingBackground
import feedback.CommentsLoadCallback
import feedback.EditTextTouchListener
import feedback.ProfileCallback
import feedback.UploadCallback
import feedback.UploadResultCallback

import com.ixridex.a4client.ui.activities.CropImageActivity
import ir.ixridex.android.image_cropper.CropImageView
import ir.ixridex.android.image_cropper.d_2
import ir.ixridex.android.image_cropper.e_2

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink

import org.greenrobot.eventbus.EventBus

import prefs.AppPreferences

import com.ixridex.a4client.remote.newbackend.models.ScoreBody as RatingRequest
import model.SanaSession
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse

import events.InviteEvent
import events.RateCafeBazaarEvent
import events.RateFiveStarEvent
import events.RateMyketEvent

import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.remote.models.response.achar.Achar as ServiceAgent
import com.ixridex.a4client.models.ImageModel as ImageItem
import network.ApiClient
import utils.ViewUtils
import json.JsonConfig
import json.JsonUtils
import files.FileUtils
import comments.CommentsLoadHandler
import uploads.ImageUploadHandler
import deletion.ImageDeleteHandler
import requests.ProfileHandler
import requests.SubmitRatingHandler
import requests.UpdateRatingHandler
import listeners.RatingChangeListener
import pager.TabConfigurator
import com.ixridex.a4client.extensions.inflate

/**
 * The activity owns the image list through imageAdapter. It also fixes the two option pages once,
 * so save can read the selections straight from the fragment instances.
 */
class RatingActivity : BaseActivity() {

    /**
     * Expanded in onCreate. Its slide callback drives the fade of the content behind the sheet.
     */
    lateinit var sheetBehavior: BottomSheetBehavior<ConstraintLayout>
    /**
     * Parsed from the JSON extra that newIntent writes. It is public so other code can read the
     * questions.
     */
    lateinit var questions: List<ScoresResponse.RateToAcharQuestion>
    private var uuid: String = ""
    private lateinit var achar: ServiceAgent
    private lateinit var serviceName: String
    private lateinit var date: String
    lateinit var session: SanaSession
    /**
     * Picks between submitting and updating on save. When true it also loads stored images and
     * uploads new ones right away.
     */
    private var editMode = false
    /**
     * Falls back to an empty string when the extra is missing, so it is non-null after onCreate.
     * That keeps the later non-null assertions from throwing on an absent extra.
     */
    private var contractUuid: String? = null
    lateinit var imageAdapter: CommentImageAdapter

    /**
     * Two fragments are built once with page indexes 0 and 1. The pager adapter returns these same
     * objects and the save button reads them directly. Index 0 holds the positive options and
     * index 1 the negative ones.
     */
    val pages = Array(2) { index ->
        RatingOptionsFragment().also {
            it.arguments = Bundle().also { b ->
                b.putInt("page", index)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)

        // The list type is built at runtime because a plain List::class token would lose the
        // element type. Without it Gson would not produce RateToAcharQuestion objects.
        questions = JsonConfig.gson.fromJson(intent.getStringExtra("ratesQuestions"),
            TypeToken.getParameterized(List::class.java, ScoresResponse.RateToAcharQuestion::class.java).type)
        // These extras are asserted non-null, so starting the activity without uuid, serviceName
        // or date throws here. newIntent always sets all three, with date as an empty string.
        uuid = intent.getStringExtra("uuid")!!
        achar = JsonConfig.gson.fromJson(intent.getStringExtra("AcharKEY"), ServiceAgent::class.java)
        serviceName = intent.getStringExtra("serviceName")!!
        date = intent.getStringExtra("date")!!
        editMode = intent.getBooleanExtra("edit", false)
        contractUuid = intent.getStringExtra("contractUUID") ?: ""
        // Only edit mode fetches earlier comment images. CommentsLoadCallback receives the
        // activity and handles the result.
        if (editMode) {
            ApiClient.api.getCommentImages(contractUuid!!, "COMMENT_IMAGE").enqueue(
                CommentsLoadHandler(this,
                CommentsLoadCallback(this)))
        }


        findViewById<SanaCircleImageView>(R.id.ivAchar)?.loadImage(achar.profileImage)
        findViewById<MyTextView>(R.id.tvProName)?.text = achar.toString()
        findViewById<MyTextView>(R.id.tvServiceName)?.text = serviceName
        findViewById<MyTextView>(R.id.tvDateTime)?.text = date

        // Takes the session from the app repository if one exists. Otherwise the profile is
        // requested and ProfileCallback handles the response, so session may stay uninitialized
        // until that call completes.
        if (SanaApp.repository != null)
            session = SanaApp.repository!!
        else
            ApiClient.api.getProfileCall().enqueue(ProfileHandler(this, ProfileCallback(this)))
        // Turns off the tab layout's own listener so the listener below alone controls tab text
        // style and colour.
        findViewById<MyTabLayout>(R.id.tabs).useDefaultListener = false
        findViewById<MyTabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val view = tab.customView as TextView
                view.bold()
                // The first tab uses green for text and indicator. Every other tab uses sorkhabi.
                // Unselected tabs go back to secondary_text and regular weight.
                if (tab.position == 0) {
                    view.setTextColor(ViewUtils.getColor(this@RatingActivity,
                        R.color.green))
                    findViewById<MyTabLayout>(R.id.tabs).setSelectedTabIndicatorColor(
                        ViewUtils.getColor(this@RatingActivity, R.color.green))
                } else {
                    view.setTextColor(ViewUtils.getColor(this@RatingActivity,
                        R.color.sorkhabi))
                    findViewById<MyTabLayout>(R.id.tabs).setSelectedTabIndicatorColor(
                        ViewUtils.getColor(this@RatingActivity, R.color.sorkhabi))
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val view = tab.customView as TextView
                view.setTextColor(ContextCompat.getColor(this@RatingActivity,
                    R.color.secondary_text))
                view.regular()
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // The pager and the tabs are linked only after the adapter is set. TabLayoutMediator needs
        // an adapter at attach time.
        findViewById<ViewPager2>(R.id.viewPager).adapter = RatingPagerAdapter(this)
        // TabConfigurator builds each tab, including the custom TextView that the listener above
        // casts to.
        TabLayoutMediator(findViewById(R.id.tabs),
            findViewById(R.id.viewPager),
            TabConfigurator(6, this)).attach()

        val constraintLayout = findViewById<ConstraintLayout>(R.id.bottomSheetRoot)
        sheetBehavior = BottomSheetBehavior.from(constraintLayout)
        sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // slideOffset runs from 0 when collapsed to 1 when expanded. Content alpha is 1 minus
            // it, so the content behind is invisible when the sheet is fully open. At offset 0.25
            // the alpha is 0.75.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d("onSlide", slideOffset.toString())
                setContentAlpha(1 - slideOffset)
            }

            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
        })

        // Starts at alpha 0 to match the expanded state set below. No slide event fires for that
        // initial jump.
        setContentAlpha(0f)

        // Back and close both just finish the activity. Unlike onBackPressed, they do not check
        // for uploads still running.
        findViewById<SanaProgressToolbar>(R.id.toolbar).apply {
            setBackVisible(false)
            setCloseVisible(true)
            setCallback(object : SanaProgressToolbar.ProgressToolbarCallback {
                override fun onBackClick() {
                    finish()
                }

                override fun onCloseClick() {
                    finish()
                }
            })
        }

        // RatingChangeListener reacts to star changes. Per the promptRating path, it can later
        // trigger store or invite prompts.
        findViewById<SanaRatingBar>(R.id.ratingbar).setOnRatingBarChangeListener(RatingChangeListener(6, this))


        // Tapping the comment title opens the keyboard and reveals the comment box, the close
        // button and the image list. The upload row is revealed only when contractUuid is
        // non-null.
        findViewById<LinearLayout>(R.id.tvCommentTitle)?.let { commentTitle ->
            commentTitle.click {
                findViewById<MyEditText>(R.id.etComment).apply {
                    this.showKeyboard()
                }
                findViewById<AppCompatImageView>(R.id.closeBtn).show()
                findViewById<LinearLayout>(R.id.commentContainer).show()
                findViewById<RecyclerView>(R.id.recyclerView).show()
                contractUuid?.let {
                    findViewById<LinearLayout>(R.id.tvUploadImageTitle).show()
                }
            }
        }
        // Closing throws away the comment: it hides the keyboard and every comment view, clears
        // the text and shows a toast. Images already in the adapter stay in the list.
        findViewById<AppCompatImageView>(R.id.closeBtn)?.let { closeBtn ->
            closeBtn.click {
                findViewById<MyEditText>(R.id.etComment).hideKeyboard()
                findViewById<AppCompatImageView>(R.id.closeBtn).gone()
                findViewById<LinearLayout>(R.id.commentContainer).gone()
                findViewById<MyEditText>(R.id.etComment).setText("")
                findViewById<LinearLayout>(R.id.tvUploadImageTitle).gone()
                findViewById<RecyclerView>(R.id.recyclerView).gone()
                ViewUtils.showToast(1, this, "نظر شما پاک شد!")
            }
        }
        // Opens the crop screen unless five images are already attached. The isInitialized check
        // guards taps before the adapter exists.
        findViewById<LinearLayout>(R.id.tvUploadImageTitle)?.let { uploadTitle ->
            uploadTitle.click {
                if (::imageAdapter.isInitialized && imageAdapter.getImages().size == 5) {
                    ViewUtils.showToast(1, this, "امکان آپلود بیش از ۵ عکس وجود ندارد.")
                } else {
                    // Options object for the cropper. Its fields are set exactly as shown, and a()
                    // is called twice as written.
                    val options = e_2().apply {
                        this.n = CropImageView.d_2.ON
                        this.e0 = getString(com.ixridex.a4f3client.R.string.send)
                        this.G = com.ixridex.a4f3client.R.color.green
                        this.Z = true
                        this.r_3 = true
                        this.v = false
                        this.R = 80
                        this.a()
                        this.a()
                    }
                    val intent = Intent()
                    intent.setClass(this, CropImageActivity::class.java)
                    val bundle = Bundle().apply {
                        putParcelable("CROP_IMAGE_EXTRA_SOURCE", null)
                        putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options)
                        putBoolean("CROP_IMAGE_EXTRA_BIG_CROP_BUTTON_VISIBILITY", true)
                    }
                    intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)
                    // Request code 203 is the value onActivityResult matches to handle the cropped
                    // image.
                    startActivityForResult(intent, 203)
                }
            }
        }

        // A custom touch listener for the comment field. It is kept separate from the sheet's drag
        // handling.
        findViewById<MyEditText>(R.id.etComment).setOnTouchListener(EditTextTouchListener())
        findViewById<ConstraintLayout>(R.id.bottomSheetRoot).background = RatingBackground(this)
        // State 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully on launch.
        sheetBehavior.state = 3
        // Save reads both pages at click time. A zero star rating stops the send with a toast, so
        // any rating of 1 to 5 is required.
        findViewById<MyMaterialButton>(R.id.btnSave).click {
            val ps = pages[0]
            val ns = pages[1]
            val p = ps.getSelectedOptions()
            val n = ns.getSelectedOptions()
            if (findViewById<SanaRatingBar>(R.id.ratingbar).rating.toInt() == 0) {
                ViewUtils.showToast(1, this, "شما هیچ امتیازی نداده\u200cاید")
                return@click
            }
            // Ids are added positive first, then negative. Two positive and one negative selection
            // give three ids in that order.
            val answers = ArrayList<String>()
            for (positive in p) {
                answers.add(positive.id)
            }
            for (negative in n) {
                answers.add(negative.id)
            }
            // The comment is trimmed, so a comment of only spaces is sent as an empty string.
            val request = RatingRequest(uuid,
                findViewById<MyEditText>(R.id.etComment).text.toString().trim(), answers, findViewById<SanaRatingBar>(R.id.ratingbar).rating.toInt())
            // A new rating is posted. The callback is marked loading before the call is queued so
            // its state is set before any response arrives.
            if (!editMode) {
                val submitRatingCallback =
                    SubmitRatingCallback(request, this)
                submitRatingCallback.loading = true
                ApiClient.api.postScores(request)
                    .enqueue(SubmitRatingHandler(this, submitRatingCallback))
            } else {
                // Edit mode sends an update addressed by the request's contract field instead of
                // posting a new score.
                val updateRatingCallback =
                    UpdateRatingCallback(request, this)
                updateRatingCallback.loading = true
                ApiClient.api.updateRating(request.contract, request)
                    .enqueue(UpdateRatingHandler(this,
                        updateRatingCallback))
            }
        }
        // Creates the adapter only if it is not already set, then attaches it to the image list.
        if (!::imageAdapter.isInitialized)
            imageAdapter = CommentImageAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            adapter = imageAdapter
        }
    }

    /**
     * Resets the item to the uploading state and refreshes the list so the progress bar shows. It
     * then sends a multipart upload of the file tied to contractUuid. It is used for new images in
     * edit mode and by the retry button.
     */
    private fun uploadImage(item: ImageItem, activity: RatingActivity) {
        item.apply {
            canRetry = false
            isUploaded = false
            isUploading = true
            progress = 0
        }
        activity.imageAdapter.notifyDataSetChanged()
        // Nothing is sent if the item has no uri or the uri has no path. In that case the item
        // stays marked as uploading.
        item.uri?.let { uri ->
            uri.path?.let { path ->
                val file = File(path)
                val listener = UploadCallback(item, activity)
                val imageRequestBody = ImageRequestBody(file, listener)
                // The file part streams through ImageRequestBody, so UploadCallback gets progress
                // while bytes are written.
                val data = MultipartBody.Part.createFormData("file", file.name,
                    imageRequestBody)
                val typeBody =
                    MultipartBody.Part.createFormData("file_type", "COMMENT_IMAGE")
                val description =
                    MultipartBody.Part.createFormData("description", "")

                // Besides the file, the form carries file_type COMMENT_IMAGE and an empty
                // description. ImageUploadHandler passes the result to UploadResultCallback for
                // this same item.
                ApiClient.uploader.uploadFile(
                    data, typeBody, description,
                    activity.contractUuid!!).enqueue(
                    ImageUploadHandler(activity,
                    UploadResultCallback(item, activity)))
            }
        }
    }

    /**
     * Serves the two prebuilt fragments from pages instead of building new ones per position.
     */
    private inner class RatingPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            return pages.size
        }

        override fun createFragment(position: Int): Fragment {
            return pages[position]
        }
    }



    /**
     * Chooses at most one follow-up event for a rating, checked in this order. First comes the
     * first store package if installed, enabled in prefs (default true) and rating at least 4.
     * Next is a five-star event for any rating of 5. Then an invite if at least 2,592,000,000 ms
     * (30 days) have passed since LastInviteMillis and rating at least 4. Last is the second store
     * package under the same rules as the first. A rating of 3 or less posts nothing.
     */
    fun promptRating(rating: Int) {
        // The package is treated as installed when getPackageInfo does not throw
        // NameNotFoundException.
        var isCafeBazaarInstalled = false
        try {
            packageManager.getPackageInfo("com.farsitel.bazaar", 0)
            isCafeBazaarInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        if (isCafeBazaarInstalled && AppPreferences.prefs.getBoolean("isRateCafebazaarEnabled", true) &&
            rating >= 4) {
            EventBus.getDefault().post(RateCafeBazaarEvent())
        } else {
            if (rating == 5) {
                EventBus.getDefault().post(RateFiveStarEvent())
            } else {
                // LastInviteMillis defaults to 0, so a user never invited always passes the time
                // test.
                if (System.currentTimeMillis() - AppPreferences.prefs.getLong("LastInviteMillis", 0) >=
                    2592000000L && rating >= 4) {
                    EventBus.getDefault().post(InviteEvent())
                } else {
                    var isMyketAppInstalled = false
                    try {
                        packageManager.getPackageInfo("ir.mservices.market", 0)
                        isMyketAppInstalled = true
                    } catch (e: PackageManager.NameNotFoundException) {
                    }
                    if (isMyketAppInstalled && AppPreferences.prefs.getBoolean("isRateMyketEnabled", true)
                        && rating >= 4)
                        EventBus.getDefault().post(RateMyketEvent())
                }
            }
        }
    }

    /**
     * Applies one alpha to every view that sits behind the sheet: the lines, the tabs, the pager
     * and the comments layout.
     */
    private fun setContentAlpha(a: Float) {
        findViewById<View>(R.id.line1).alpha = a
        findViewById<View>(R.id.tabs).alpha = a
        findViewById<View>(R.id.line2).alpha = a
        findViewById<View>(R.id.viewPager).alpha = a
        findViewById<View>(R.id.layoutComments).alpha = a
    }

    /**
     * Detaches the adapter and scroll listeners before the normal teardown.
     */
    override fun onDestroy() {
        findViewById<RecyclerView>(R.id.recyclerView)?.clearOnScrollListeners()
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = null
        super.onDestroy()
    }

    /**
     * For request 203 it reads the crop result. On success the new image is added to the adapter.
     * In edit mode it is uploaded at once; otherwise the list is just refreshed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // handle result of CropImageActivity
        if (requestCode == 203) {
            val result = d_2.a(data)
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Nothing is added when the result carries no uri.
                    result.l?.let { uri ->
                        val newImage = ImageItem().apply {
                            this.uri = uri
                        }
                        imageAdapter.getImages().add(newImage)
                        // uploadImage refreshes the list itself, so only the non-edit branch calls
                        // notifyDataSetChanged.
                        if (editMode)
                            uploadImage(newImage, this)
                        else
                            imageAdapter.notifyDataSetChanged()
                    }

                }
                // Result code 204 is handled as a crop error, and its message is shown in a toast.
                204 -> {
                    ViewUtils.showToast(1, this, result.m.message)
                }
            }
        }
    }

    /**
     * Blocks leaving while any image is still uploading. The toast is shown once for each
     * uploading item.
     */
    override fun onBackPressed() {
        var canBack = true
        for (item in imageAdapter.getImages()) {
            if (item.isUploading) {
                canBack = false
                ViewUtils.showToastRes(this, R.string.uploading_image)
            }
        }
        if (canBack)
            finish()
    }

    /**
     * Holds the attached images and shows each one with its upload state. Other code changes the
     * list through getImages and then notifies the adapter itself.
     */
    inner class CommentImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The list returned by getImages is this same object, so changes made from outside show up
         * here directly.
         */
        private val images = ArrayList<ImageItem>()
        private val viewType = 1

        override fun getItemCount(): Int {
            return images.size
        }

        fun getImages(): ArrayList<ImageItem> {
            return images
        }

        override fun getItemViewType(position: Int): Int {
            return viewType
        }

        /**
         * Every row uses the same rounded image layout, since getItemViewType always returns 1.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = parent.inflate(R.layout.item_rounded_comment_image)
            return ImageViewHolder(v)
        }

        /**
         * Binding sets the image, the retry button and either the progress bar or the remove
         * button from the item's flags. The remove button hides only while uploading.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ImageViewHolder
            val item = images[position]
            viewHolder.image.setImageURI(item.uri)
            val retryButton = viewHolder.retryButton
            // The click reads adapterPosition, not the bound position, so it still targets the
            // right item after earlier rows are removed.
            retryButton.click {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    uploadImage(images[holder.adapterPosition], this@RatingActivity)
                }
            }
            retryButton.showGone(item.canRetry)
            // Uploaded and idle items look the same: no progress bar and a remove button.
            if (item.isUploaded) {
                viewHolder.progressBar.gone()
                viewHolder.removeButton.show()
            } else if (item.isUploading) {
                viewHolder.progressBar.show()
                viewHolder.removeButton.gone()
            } else {
                viewHolder.progressBar.gone()
                viewHolder.removeButton.show()
            }

            // A server delete is sent only for items that have a url. The item is then removed
            // from the list whether or not the delete succeeds.
            viewHolder.removeButton.click {
                val removeIndex = holder.adapterPosition
                if (removeIndex != RecyclerView.NO_POSITION) {
                    images[removeIndex].url?.let { url ->
                        ApiClient.api.deleteImage(url)
                            .enqueue(ImageDeleteHandler(this@RatingActivity,
                                FileUtils()))
                    }
                    // Removed from the list first and notified after, so the adapter count matches
                    // what notifyItemRemoved reports.
                    images.removeAt(removeIndex)
                    notifyItemRemoved(removeIndex)
                }
            }
        }


        /**
         * Caches the four child views of one image row.
         */
        private inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val image: SanaRoundImageView = itemView.findViewById(R.id.iv)
            val removeButton: ImageButton = itemView.findViewById(R.id.ib)
            val progressBar: AVLoadingIndicatorView = itemView.findViewById(R.id.pb)
            val retryButton: ImageButton = itemView.findViewById(R.id.retry)
        }
    }

    /**
     * Streams a file as an image/jpeg request body. The stated length is the file size.
     */
    class ImageRequestBody(private val file: File, private val listener: UploadProgressListener) : RequestBody() {

        override fun contentType(): MediaType? {
            return MediaType.parse("image/jpeg")
        }

        @Throws(IOException::class)
        override fun contentLength(): Long {
            return file.length()
        }

        /**
         * Reads the file in 2048-byte chunks and writes each to the sink. It posts a progress
         * update to the main thread for each chunk, so the listener runs on the UI thread.
         */
        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            val fileLength = file.length()
            val buffer = ByteArray(2048)
            FileInputStream(file).use { `in` ->
                val handler = Handler(Looper.getMainLooper())
                var uploaded: Long = 0
                var read: Int
                while (`in`.read(buffer).also { read = it } != -1) {
                    uploaded += read.toLong()
                    // The progress is posted before the chunk is written, so the listener can see
                    // a count slightly ahead of what the sink has taken.
                    handler.post(ProgressUpdate(uploaded, fileLength))
                    sink.write(buffer, 0, read)
                }
            }
        }

        /**
         * Receives upload progress as a percent and a single finish signal.
         */
        interface UploadProgressListener {
            fun onProgress(progress: Int)
            fun onFinished()
        }

        /**
         * Carries one progress snapshot to the listener on the main thread.
         */
        inner class ProgressUpdate(private val bytesDone: Long, private val totalBytes: Long) : Runnable {

            override fun run() {
                // Progress is scaled to 99, not 100. For a 5000-byte file, 2048 bytes done gives
                // 99 × 2048 / 5000 = 40.
                listener.onProgress((99 * bytesDone / totalBytes).toInt())
                // Fires only on the update whose count equals the total, after the last chunk.
                if (bytesDone == totalBytes) {
                    listener.onFinished()
                }
            }
        }
    }

    companion object {
        const val ZERO_INDEX = 0

        /**
         * Builds the intent onCreate expects. It keeps only questions whose polarity matches
         * isPositive, turns the list and the provider into JSON, and always sets date to an empty
         * string.
         */
        fun newIntent(context: Context, scoresResponse: ScoresResponse, uuid: String,
                      acharInfoResponse: ServiceAgent, serviceTitle: String,
                      contractUuid: String?, isPositive: Boolean = false, editMode: Boolean = false): Intent {

            val intent = Intent(context, RatingActivity::class.java)
            val questions: MutableList<ScoresResponse.RateToAcharQuestion> = ArrayList()
            for (question in scoresResponse.results) {
                // A question is kept only if it is positive and not negative (when isPositive is
                // true), or the reverse. Questions that are both or neither are dropped.
                if (question.isPositive() == isPositive && question.isNegative() == !isPositive) {
                    questions.add(question)
                }
            }
            intent.putExtra("ratesQuestions", JsonUtils.toJson(questions))
            intent.putExtra("uuid", uuid)
            intent.putExtra("AcharKEY", JsonUtils.toJson(acharInfoResponse))
            intent.putExtra("serviceName", serviceTitle)
            intent.putExtra("date", "")
            intent.putExtra("edit", editMode)
            // The extra is left out when contractUuid is null, and onCreate then uses an empty
            // string.
            if (contractUuid != null)
                intent.putExtra("contractUUID", contractUuid)
            return intent
        }

        /**
         * Calls newIntent with isPositive false, so only negative-only questions are passed on.
         */
        fun buildSimpleIntent(context: Context, scoresResponse: ScoresResponse, uuid: String,
                              acharInfoResponse: ServiceAgent, serviceTitle: String,
                              editMode: Boolean, contractUuid: String?): Intent {
            return newIntent(context, scoresResponse, uuid, acharInfoResponse, serviceTitle,
                contractUuid, false, editMode)
        }
    }

}
