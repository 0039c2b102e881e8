/*
 * Shows the chat for one order: earlier messages are fetched page by page through ChatApi into a
 * RecyclerView, and a socket opened for the order uuid carries new text, cropped images and map
 * locations. onCreate reads the extras written by ChatIntentFactory, disables input, then calls
 * loadMessages, setupRecyclerView, setupListeners and connectSocket in that order. Input is
 * enabled again only by SocketListener.x. All these paths share the messageAdapter item list,
 * pageIndex, reconnectAttempts and the webSocket field. Picked images and locations come back
 * through onActivityResult under request codes 203 and 18. Most methods wrap their body in a
 * catch-all, so any exception silently skips the rest of that method.
 */
package com.ixridex.a4client.ui.history.orderDetails

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.b_2
import androidx.fragment.app.w_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.getbase.floatingactionbutton.FloatingActionButton
import com.getbase.floatingactionbutton.FloatingActionsMenu
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.ui.common.SanaProgressBar
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.edittexts.SanaEditText
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.gallery.GalleryActivity
import com.ixridex.a4f3client.R
import ir.ixridex.android.image_cropper.CropImageActivity
import ir.ixridex.android.image_cropper.CropImageView
import ir.ixridex.android.image_cropper.d_2
import ir.ixridex.android.image_cropper.e_2
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import adapter.MessageAdapter
import api.ChatApi
import com.ixridex.a4client.ui.activities.BaseActivity
import errors.ApiError
import events.ChatClosedEvent
import json.JsonConfig
import json.JsonUtils
import listener.EndlessScrollListener
import media.GalleryItem
import model.AuthToken
import model.ChatHistory
import model.ChatMessage
import model.OutgoingMessage
import network.ResponseCallback
import org.greenrobot.eventbus.EventBus
import pd.a0_2
import pd.d0_2
import pd.e0_2
import pd.j0_2
import pd.v_2
import pd.x
import prefs.AppPreferences
import utils.ViewUtils
import viewmodel.ChatViewState

class ChatActivity : BaseActivity() {

    /**
     * Created on first access, which is in onCreate; it holds the orderUuid used for both the
     * history request and the socket URL.
     */
    private val viewModel by lazy { ViewUtils.getViewModel(this, ChatViewState::class) }

    /**
     * Starts empty; loadMessages, the socket text handler and onActivityResult all append straight
     * to its items list, so list order is display order.
     */
    private val messageAdapter = MessageAdapter(ArrayList(), MessageHandler(), MessageClickHandler())

    val httpClient = x()

    private val socketListener = SocketListener()

    /**
     * Null until connectSocket assigns it; the send, location, close and back paths dereference it
     * with !!, so they require connectSocket to have succeeded first, while onDestroy uses a safe
     * call.
     */
    private var webSocket : ae.c_2? = null

    /**
     * One counter shared by every page request and both failure callbacks; each failure increments
     * it before the check, so the first five failures retry and the sixth shows the error toast.
     */
    private var reconnectAttempts = 0

    private val pageSize = 10

    private lateinit var scrollListener : ScrollListener

    /**
     * Zero-based page number passed to ChatApi; it only advances inside loadMessages when the
     * server reports more messages than the adapter holds.
     */
    private var pageIndex = 0

    /**
     * Set true before a scroll-triggered load and back to false after every successful page.
     */
    private var isLoadingMore = false

    internal inner class MessageHandler : (ChatMessage) -> Unit {
        override fun invoke(p1: ChatMessage) {
            runOnUiThread {

            }
        }
    }

    /**
     * Only two message types react to a click: an image with a non-empty file path, and a
     * location; any other type is ignored.
     */
    internal inner class MessageClickHandler : (ChatMessage) -> Unit {
        override fun invoke(p1: ChatMessage){
            if (p1.type == "image"){
                if (p1.file != ""){ //view Image
                    // The gallery gets a one-item list whose image and url are both the media base
                    // URL joined to the stored file path, opened at position 0.
                    val link = AppPreferences.getMediaUrl() + p1.file
                    val list : List<GalleryItem> = ArrayList()
                    val image = GalleryItem.Image(link)
                    (list as ArrayList<GalleryItem>).add(GalleryItem(image = image, url = link))
                    startActivity(Intent().setClass(this@ChatActivity, GalleryActivity::class.java).apply {
                        putExtra("items", JsonUtils.toJson(list))

                        putExtra("position",
                            0
                        )
                    })
                }
            }
            else if (p1.type == "location"){ //view Location
                // Coordinates are read with index 1 first and index 0 second, so [51.4, 35.7]
                // gives daddr=35.7,51.4; this matches onActivityResult building Location as (lng,
                // lat). A null location or coordinates list throws at !!.
                val url = "http://maps.google.com/maps?daddr=" + p1.location!!.coordinates!![1]
                    .toFloat() + "," + p1.location!!.coordinates!![0].toFloat()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }
        }
    }

    /**
     * Color and enabled state always change together, so a disabled button also looks dimmed; any
     * failure, such as a missing send view, is swallowed.
     */
    private fun setSendEnabled(enable: Boolean) {
        try {
            val send = findViewById<MyMaterialButton>(R.id.send)

            if (!enable) {
                send.strokeColor =
                    ColorStateList.valueOf(
                        ViewUtils.getColor(applicationContext, R.color.divider1))

                send.setTextColor(
                    ColorStateList.valueOf(
                        ViewUtils.getColor(applicationContext, R.color.divider1)))

                send.isEnabled = false

            } else {
                send.strokeColor =
                    ColorStateList.valueOf(
                        ViewUtils.getColor(applicationContext, R.color.green))

                send.setTextColor(
                    ColorStateList.valueOf(
                        ViewUtils.getColor(applicationContext, R.color.green)))

                send.isEnabled = true
            }
        }
        catch (e : Exception){}
    }

    private fun setupListeners(){
        try {
            // The send click only checks for an empty string, but the text watcher keeps the
            // button disabled for blank text. The text is wrapped in OutgoingMessage("send", text,
            // null), serialized to JSON and passed to h on the socket, then the field is cleared
            // at once.
            findViewById<MyMaterialButton>(R.id.send).click {
                val edit = findViewById<SanaEditText>(R.id.message)
                if (edit.text.toString() != ""){
                    val message = JsonUtils.toJson(OutgoingMessage("send", edit.text.toString(), null))
                    webSocket!!.h(message)
                    edit.text!!.clear()
                }

            }

            // Both afterTextChanged and onTextChanged run the same isBlank check, so the button
            // follows whether the text has a non-whitespace character: "  " keeps it disabled and
            // " a" enables it.
            findViewById<SanaEditText>(R.id.message).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(arg0: Editable?) {
                    val notEmpty = !arg0.toString().isBlank()
                    if (notEmpty) {
                        setSendEnabled(true)
                    } else {
                        setSendEnabled(false)
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    val notEmpty = !s.toString().isBlank()
                    if (notEmpty) {
                        setSendEnabled(true)
                    } else {
                        setSendEnabled(false)
                    }
                }
            })

            // Builds crop options, then starts CropImageActivity with a null source and those
            // options inside the CROP_IMAGE_EXTRA_BUNDLE extra.
            findViewById<FloatingActionButton>(R.id.photoBtn).click {
                val options = e_2()
                options.n = CropImageView.d_2.ON
                options.e0 = getString(R.string.send)
                options.G = R.color.green
                options.Z = true
                options.r_3 = true
                options.v = false
                options.R = 80
                options.a()
                options.a()
                val intent = Intent()
                intent.setClass(
                    this@ChatActivity,
                    CropImageActivity::class.java
                )
                val bundle =
                    Bundle()
                bundle.putParcelable(
                    "CROP_IMAGE_EXTRA_SOURCE",
                    null
                )
                bundle.putParcelable(
                    "CROP_IMAGE_EXTRA_OPTIONS",
                    options
                )
                val bigCropButtonVisibility = true
                bundle.putBoolean(
                    "CROP_IMAGE_EXTRA_BIG_CROP_BUTTON_VISIBILITY",
                    bigCropButtonVisibility
                )
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)
                // 203 is the request code onActivityResult matches to read the cropped image.
                startActivityForResult(intent, 203)
            }

            findViewById<FloatingActionButton>(R.id.locationBtn).click {
                val locationpickerIntent = Intent(this@ChatActivity, SelectLocationOnMapActivity::class.java)
                // 18 is the request code onActivityResult matches to read lat and lng extras.
                startActivityForResult(locationpickerIntent, 18)
            }

            // Calls b(1000) on the socket and posts ChatClosedEvent before finishing; onDestroy
            // then does both again, so subscribers receive the event twice on this path.
            findViewById<AppCompatImageButton>(R.id.close).click {
                webSocket!!.b(1000)
                EventBus.getDefault().post(ChatClosedEvent())
                finish()
            }
        }
        catch (e : Exception) {

        }
    }

    /**
     * Requests page pageIndex of size pageSize and, on success, keeps recursing with the next
     * index until the adapter holds at least response.cnt items. For cnt 25, pages 0, 1 and 2
     * bring 10, 10 and 5 items and the chain stops at 25.
     */
    private fun loadMessages(){

        try {
            // A null orderUuid throws here and the catch skips the request, so no history loads.
            val uuid: String = viewModel.orderUuid!!
            ChatApi.getMessages(this@ChatActivity, uuid, pageIndex, pageSize, object : ResponseCallback<ChatHistory, ApiError> {
                override fun onResponse(response: ChatHistory) {
                    runOnUiThread {
                        // The size is taken before appending so the range notification covers
                        // exactly the new rows: 10 existing plus 10 loaded notifies (10, 10).
                        val insertStart = messageAdapter.items.size
                        // The cast requires the response list to be an ArrayList; any other list
                        // type throws inside the UI-thread block.
                        messageAdapter.items.addAll(response.chats as ArrayList<ChatMessage>)
                        messageAdapter.notifyItemRangeInserted(insertStart, messageAdapter.items.size - insertStart)
                        // itemCount also includes messages appended by the socket handler and by
                        // onActivityResult, so they count toward cnt.
                        if (messageAdapter.itemCount >= response.cnt) {
                            isLoadingMore = false
                            // scrollListener is lateinit and assigned in setupRecyclerView, which
                            // onCreate calls after loadMessages.
                            scrollListener.finished()
                        } else {
                            isLoadingMore = false
                            pageIndex += 1
                            loadMessages()
                        }
                    }
                    findViewById<SanaProgressBar>(R.id.loading).gone()
                }

                override fun onError(error: ApiError) {
                    // Retries the same pageIndex; the counter is not reset after a success, so the
                    // five-retry limit covers the whole session.
                    if (++reconnectAttempts <= 5)
                        loadMessages()
                    else {
                        findViewById<SanaProgressBar>(R.id.loading).gone()
                        ViewUtils.showToast(1 ,this@ChatActivity , "\u062f\u0631 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u067e\u06cc\u0627\u0645 \u0647\u0627 \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f")
                    }
                }

                override fun onFailure(throwable: Throwable) {
                    if (++reconnectAttempts <= 5)
                        loadMessages()
                    else {
                        findViewById<SanaProgressBar>(R.id.loading).gone()
                        ViewUtils.showToast(1,this@ChatActivity , "\u062f\u0631 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u067e\u06cc\u0627\u0645 \u0647\u0627 \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f")
                    }
                }

                // Shows the spinner whatever value b has; only the success path and the final
                // failure hide it again.
                override fun onLoading(b: Boolean) {
                    findViewById<SanaProgressBar>(R.id.loading).show()
                }
            })
        }
        catch (e : Exception){}
    }

    private fun setupRecyclerView(){

        try {
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = messageAdapter
            }

            val mLayoutManager = findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager
            // Assigns the lateinit scrollListener that loadMessages calls finished on.
            scrollListener = ScrollListener(mLayoutManager as LinearLayoutManager)
            findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(scrollListener)
        }
        catch (e : Exception){}
    }

    /**
     * A load starts only once at least one item is shown, so reaching the end of an empty list
     * does not start a request.
     */
    inner class ScrollListener(mLayoutManager: LinearLayoutManager) : EndlessScrollListener(mLayoutManager) {
        override fun onScrolledToEnd(view: RecyclerView) {
            if (messageAdapter.itemCount > 0) {
                isLoadingMore = true
                loadMessages()
            }
        }
    }

    private fun connectSocket(){
        try {
            val url = "wss://chat.service.example/ws/v1/chat/by-contract/${viewModel.orderUuid}/"
            val request: a0_2 = a0_2.a_2()
                .e(url)
                .a()

            // The socket is obtained from httpClient.b with socketListener, whose overrides update
            // this screen.
            webSocket = httpClient.b(request, socketListener)

            // The stored token has "Bearer " removed, is wrapped in AuthToken, and its JSON is the
            // first payload passed to h: "Bearer abc" becomes "abc". A null token throws at !!,
            // and the catch skips the rest of this method.
            val authToken = AppPreferences.getToken()
            val jsonObject = JsonUtils.toJson(
                AuthToken(
                    authToken!!.replace("Bearer ", "")
                )
            )

            webSocket!!.h(jsonObject)

            httpClient.k.c().shutdown()
        }
        catch (e : Exception) {

        }
    }

    /**
     * Four overrides change the screen; the fifth, v, has an empty body.
     */
    internal inner class SocketListener : w_2() {
        val closeCode = 1000
        @SuppressLint("SetTextI18n")
        override fun w(webSocket: ae.c_2, text: String) {
            // The text is parsed with gson before posting to the UI thread, so a parse exception
            // is thrown here rather than inside the posted block.
            val response = JsonConfig.gson.fromJson(text, ChatHistory.Response::class.java)

            runOnUiThread {
                // Only two error strings are handled; any other invalid response is ignored.
                if (!response.valid){
                    when (response.error) {
                        "send message on close order" -> {
                            // For the closed-order error the hint is replaced and both the send
                            // button and the input field are disabled.
                            findViewById<SanaEditText>(R.id.message).hint = "با توجه به بسته بودن سفارش امکان ارسال پیام وجود ندارد"
                            setSendEnabled(false)
                            findViewById<SanaEditText>(R.id.message).isEnabled = false
                        }
                        "message not valid" -> {
                            ViewUtils.showToast(1 ,this@ChatActivity , "پیام ارسالی صحیح نمی باشد")
                        }


                    }
                }
                else {
                    // Every valid response clears the input and is appended as a text message with
                    // sender 1, then only the last position is notified.
                    findViewById<SanaEditText>(R.id.message).text!!.clear()
                    messageAdapter.items.add(ChatMessage(
                        sender = 1,
                        time = response.created,
                        type = "text",
                        text = response.text
                    ))
                    messageAdapter.notifyItemInserted(messageAdapter.items.size - 1)
                }

            }
        }

        override fun n(webSocket: ae.c_2, reason: String) {
            // Calls b with closeCode, 1000, on the socket passed in, on the UI thread.
            runOnUiThread { webSocket.b(closeCode) }
        }

        override fun p(webSocket: j0_2, t: Throwable) {
            runOnUiThread {
                ViewUtils.showToast(1 ,this@ChatActivity , "در ارتباط با سوکت چت خطایی رخ داد لطفا مجددا تلاش کنید")
            }
        }

        /**
         * The only shown place that enables the message field and buttons after onCreate disables
         * them.
         */
        override fun x(webSocket: ae.c_2, response: e0_2) {
            runOnUiThread {
                findViewById<SanaEditText>(R.id.message).isEnabled = true
                findViewById<FloatingActionsMenu>(R.id.buttons).isEnabled = true
            }
        }
        override fun v(webSocket: ae.c_2, bytes: be.h_2) {

        }
    }

    class ProgressRequestBody(
        private val mFile: File,
        private val progressListener: ProgressListener
    ) : d0_2() {


        override fun b(): v_2 {
            return v_2.b("image/*")
        }

        override fun a(): Long {
            return mFile.length()
        }

        @Throws(IOException::class)
        override fun c(sink: be.f_2) {
            val fileLength = mFile.length()
            val buffer = ByteArray(2048)
            // use closes the stream when writing ends, whether it finishes normally or throws.
            val `in` = FileInputStream(mFile)
            val uploaded: Long = 0
            `in`.use { `in` ->
                var read: Int
                val handler = Handler(
                    Looper.getMainLooper()
                )
                var uploaded = uploaded
                // Each chunk of up to 2048 bytes is written to the sink; the posted value is the
                // running total after that chunk, because uploaded is read before read.also adds
                // to it. A 5000-byte file posts 2048, 4096 and 5000. An empty file posts nothing,
                // so the division below never sees a zero total.
                while (`in`.read(buffer).also { read = it } != -1) {
                    // update progress on UI thread
                    handler.post(
                        ProgressRunnable(
                            uploaded + read.also { uploaded += it.toLong() },
                            fileLength
                        )
                    )
                    sink.write(buffer, 0, read)
                }
            }
        }

        interface ProgressListener {
            fun onProgress(progress: Int)
            fun onComplete()
        }

        private inner class ProgressRunnable(
            private val mUploaded: Long,
            private val mTotal: Long
        ) :
            Runnable {
            override fun run() {
                // Progress is scaled to 99 so it never shows 100: 4096 of 5000 gives 81.
                // Completion is reported separately through onComplete when the running total
                // equals the file length.
                progressListener.onProgress((99 * mUploaded / mTotal).toInt())
                if (mUploaded == mTotal) {
                    progressListener.onComplete()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 203) {
            val result = d_2.a(data)
            when(resultCode) {
                Activity.RESULT_OK -> {
                    val uri = result.l
                    if (uri != null) {
                        // The timestamp uses the device's default time zone and has no zone
                        // suffix.
                        val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(Date())
                        // Sender 2 and type image, with the uri path as file and the uri itself
                        // kept for the adapter; it is appended to items and then handed to
                        // onImageAdded.
                        val message =
                            ChatMessage("", 2, time, "image", uri.path!!, "", uri)
                        messageAdapter.items.add(message)

                        messageAdapter.onImageAdded(message)
                    }
                }
                // Result code 204 from the crop screen shows an error toast; any other code except
                // RESULT_OK is ignored.
                204 -> ViewUtils.showToast(1,this , "\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647\u060c \u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f")
            }
        }
        else if (requestCode == 18 && resultCode == Activity.RESULT_OK && data != null) {
            // A value of exactly 0.0 for either coordinate, including a missing extra, sends
            // nothing.
            if (data.getDoubleExtra("lat", 0.0) != 0.0 && data.getDoubleExtra("lng", 0.0) != 0.0) {
                val lat = data.getDoubleExtra("lat", 0.0).toFloat()
                val lng = data.getDoubleExtra("lng" , 0.0).toFloat()
                // The Location constructor takes longitude first, the order MessageClickHandler
                // reads back as index 0.
                val location : OutgoingMessage.Location = OutgoingMessage.Location(
                    lng.toFloat(),
                    lat.toFloat()
                )
                // Sent as an OutgoingMessage of type location with empty text, serialized to JSON
                // and passed to h.
                val message = JsonUtils.toJson(OutgoingMessage("location", "", location))
                webSocket!!.h(message)

            }
        }
    }

    /**
     * Uses a safe call, so a socket that was never assigned is skipped while the event is still
     * posted.
     */
    override fun onDestroy() {
        super.onDestroy()
        webSocket?.b(1000)
        EventBus.getDefault().post(ChatClosedEvent())
    }

    /**
     * Requires webSocket to be set, and posts ChatClosedEvent in addition to the post in
     * onDestroy.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        webSocket!!.b(1000)
        EventBus.getDefault().post(ChatClosedEvent())
    }

    /**
     * The extra keys must match the ones onCreate reads: ORDERUUIDKEY, WorkmanName, WorkmanImage,
     * CustomerMobile and isWriteable.
     */
    object ChatIntentFactory {
        fun createIntent(context: Context?, orderUUId : String , workmanName : String , workmanImage : String , customerMobile : String? , isWriteable : Boolean) : Intent {
            val intent = Intent(context, ChatActivity::class.java)
            intent.run {
                putExtra("ORDERUUIDKEY", orderUUId)
                putExtra("WorkmanName", workmanName)
                putExtra("WorkmanImage", workmanImage)
                putExtra("CustomerMobile", customerMobile)
                putExtra("isWriteable", isWriteable)
            }
           return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_activity)
        try {
            viewModel.orderUuid = intent.getStringExtra("ORDERUUIDKEY")
            // Drops the first character and prefixes "98", so "0xxx" becomes "98xxx". A null
            // CustomerMobile leaves mobile unset; an empty one throws here, and the catch below
            // skips the rest of this setup.
            intent.getStringExtra("CustomerMobile")?.let { customerMobile ->
                viewModel.mobile = "98" + customerMobile.subSequence(1, customerMobile.length).toString()
            }
            findViewById<MyTextView>(R.id.workmanName).text = intent.getStringExtra("WorkmanName")
            findViewById<SanaCircleImageView>(R.id.workmanImage).loadImage(intent.getStringExtra("WorkmanImage"))
            // A missing isWriteable extra counts as false, which hides the message box and
            // buttons. Each branch then applies its own constraint change to chatParent.
            if (!intent.getBooleanExtra("isWriteable", false)) {
                findViewById<ConstraintLayout>(R.id.messageBox).hide()
                findViewById<FloatingActionsMenu>(R.id.buttons).hide()
                val constraint = findViewById<ConstraintLayout>(R.id.chatParent)
                val c = b_2()
                c.c(constraint)
                c.d(R.id.chatParent, 4)
                c.a(constraint)
            }
            else{
                findViewById<ConstraintLayout>(R.id.messageBox).show()
                findViewById<FloatingActionsMenu>(R.id.buttons).show()
                val constraint = findViewById<ConstraintLayout>(R.id.chatParent)
                val c = b_2()
                c.c(constraint)
                c.d(R.id.messageBox, 3)
                c.a(constraint)
            }

            // The hint is set and all input disabled until SocketListener.x enables it; the
            // closed-order error can later replace the hint.
            findViewById<SanaEditText>(R.id.message).hint = "\u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u06af\u0641\u062a\u06af\u0648"
            findViewById<SanaEditText>(R.id.message).isEnabled = false
            findViewById<FloatingActionsMenu>(R.id.buttons).isEnabled = false
            setSendEnabled(false)
            // History loading starts before the RecyclerView and its scroll listener are set up,
            // and the socket connects last.
            loadMessages()
            setupRecyclerView()
            setupListeners()
            connectSocket()
        }
        catch (e : Exception){

        }
    }

}
