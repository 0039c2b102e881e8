/*
 * Shows the user's profile (names, birth date, gender switch, avatar, phone) and lets the user
 * edit it or exit. getUserInfo asks the view model for the profile. A successful fetch is inserted
 * into the local database, and the database LiveData then fills the views through showProfileInfo.
 * Name buttons, the gender switch and the birth date and avatar dialogs turn edits into HashMap or
 * AvatarBody requests. updateProfile records the requesting button and map in fields so the update
 * observer can relock the fields, patch the cached profile or revert the switch.
 */
package com.ixridex.a4client.ui.newbackend.profile

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.EditText

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintSet

import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.events.AvatarChangeEvent
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.extensions.toPersianDateStringWithMonthNameAndYear
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.showKeyboard
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.models.body.NewPushNotifToken
import com.ixridex.a4client.remote.models.error.PushNotifTokenError
import com.ixridex.a4client.remote.models.response.PushNotifToken
import com.ixridex.a4client.remote.newbackend.models.AvatarBody
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.BottomSheetPresenter
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.profile.ExitOptionsBottomSheet
import com.ixridex.a4client.ui.viewmodels.UserInfoViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.FontSingleton
import com.ixridex.a4client.utils.PrefUtil

import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_user_info.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserInfoFragment : BaseFragment<HomeActivity>(R.layout.fragment_user_info),

    AvatarDialogFragment.Callback, ExitOptionsBottomSheet.Callback, BirthDayDialogFragment.Callback {

    /**
     * Last profile delivered by the database observer; the name buttons restore field text from
     * it, and the update observer patches its names after a save.
     */
    private var profileResponse: ProfileResponse? = null

    /**
     * Holds the URL picked in the avatar dialog until the update succeeds, when it is shown, saved
     * to preferences and broadcast.
     */
    private var avatarUrl: String? = null
    /**
     * Body of the latest profile update, read by the update observer to decide which views to
     * change or, for a failed gender change, which switch to revert.
     */
    var map : HashMap<String, Any>? = null
    /**
     * Button that started the latest profile update, or null for gender and birth date updates;
     * makeEditable uses it to reset that button's label and icon.
     */
    private var sender : View? = null

    private val viewModel: UserInfoViewModel by viewModel()
    /**
     * Only the exit sheet uses this shared presenter; the avatar and birthday sheets each get a
     * new one.
     */
    private val bottomSheetPresenter = BottomSheetPresenter()




    override fun onBirthDateSelected(date: String) {
        // This local map shadows the field; updateProfile copies it into the field so the success
        // observer sees the birth_date key.
        val map = HashMap<String, Any>()
        map["birth_date"] = date
        updateProfile(null, map)
    }

    override fun onAvatarSelected(url: String) {
        this.avatarUrl = url
        viewModel.updateAvatar(AvatarBody(url))
    }

    companion object {
        fun newInstance(): UserInfoFragment = UserInfoFragment()
    }

    /**
     * Observers are attached before getUserInfo starts the first request. The enter animation runs
     * only on a fresh creation, not when the view is restored from saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        observers()
        initViews()
        listeners()
        getUserInfo()
        if (savedInstanceState == null) startEnterAnimation()
    }

    private fun initViews() {

        requireView().imageView1.setImage(PrefUtil.getAvatar())
        // Both name fields start locked; a null sender means no button label or icon is touched.
        makeEditable(null, requireView().etFirstName, false)
        makeEditable(null, requireView().etLastName, false)
        requireView().switchGender.typeface = FontSingleton.regular
    }

    private fun startEnterAnimation() {
        val set = ConstraintSet()
        requireView().topView?.let { topView ->
            set.clone(topView)
            // Animates the avatar's horizontal bias from 0.5 to 0 over 400 ms, sliding it from the
            // centre to the start edge. Each frame reapplies the cloned ConstraintSet to topView.
            ValueAnimator.ofFloat(0.5f, 0f).apply {
                duration = 400
                addUpdateListener {
                    set.setHorizontalBias(
                        com.ixridex.a4f3client.R.id.imageView1, it.animatedValue as Float
                    )
                    requireView().topView?.let { set.applyTo(it) }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    // After the slide ends, the edit-avatar button scales to full size with an
                    // overshoot.
                    override fun onAnimationEnd(animation: Animator) =
                        requireView().fabEditAvatar.animate().scaleX(1f).scaleY(1f)
                            .setInterpolator(OvershootInterpolator()).start()

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}
                })
                start()
            }
            // Fades the back button and scroll content to full opacity over 500 ms, alongside the
            // slide.
            requireView().backView.animate().alpha(1f).setDuration(500).start()
            requireView().scrollView.animate().alpha(1f).setDuration(500).start()
        }
    }

    private fun observers() {

        // The only path that fills the views: both the initial load and every refetch after an
        // update reach the screen through this database LiveData.
        viewModel.profileInDB.observe(viewLifecycleOwner) { response ->
            response?.let { profile ->
                profileResponse = profile
                showProfileInfo()
            }
        }

        viewModel.profile.observe(viewLifecycleOwner) {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // A successful fetch is stored, not shown directly; showProfileInfo runs
                        // when profileInDB then emits.
                        viewModel.insertProfile(it.data!!)
                    }
                    Status.ERROR -> {
                        requireView().noResponse?.let { noRespose ->
                            show(
                                noRespose
                            )
                        }
                    }

                    else -> {}
                }

                // The progress view is visible only while the status is LOADING and hidden for
                // every other status.
                showGone(requireView().progressView, it.status == Status.LOADING)
            }

        }

        viewModel.updateProfile.observe(viewLifecycleOwner) {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // Refetches the profile so the database, and through it the views, catch
                        // up with the saved values.
                        getUserInfo()
                        updateUiStateAfterProfileUpdate()
                        FeedbackUtil.snackbar(
                            activity, "ویرایش پروفایل با موفقیت انجام شد."
                        )
                    }
                    Status.ERROR -> {
                        FeedbackUtil.snackbar(activity, getString(R.string.error_connecting), isError = true)
                        // Revert the switch, since the gender change was not saved
                        map?.let { parameter
                            -> if (parameter.keys.contains("gender")) {
                            requireView().switchGender.isOn =
                                !requireView().switchGender.isOn
                        }
                        }

                    }

                    else -> {}
                }

                showGone(requireView().progressView, it.status == Status.LOADING)
            }
        }

        // On success, the avatar is shown, saved to preferences and posted as an AvatarChangeEvent
        // so other screens can update their own avatar view.
        viewModel.updateAvatar.observe(viewLifecycleOwner) {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        requireView().imageView1?.setImage(avatarUrl)
                        PrefUtil.setAvatar(avatarUrl)
                        EventBus.getDefault().post(AvatarChangeEvent(avatarUrl))
                        FeedbackUtil.snackbar(
                            activity, "عملیات با موفقیت انجام شد."
                        )
                    }
                    Status.ERROR -> {
                        FeedbackUtil.snackbar(activity, getString(R.string.error_connecting), isError = true)
                    }

                    else -> {}
                }
                showGone(requireView().progressView, it.status == Status.LOADING)
            }
        }

    }

    /**
     * Relocks both name fields, restoring the submitting button's edit label and pencil icon. It
     * then applies the saved values from the map locally. Example: {"birth_date": d} hides the
     * birthday button and shows d in the Persian long form; {"user": {"first_name": n}} writes n
     * into the cached profile.
     */
    private fun updateUiStateAfterProfileUpdate() {
        makeEditable(sender,requireView().etFirstName, false)
        makeEditable(sender,requireView().etLastName, false)
        map?.let {
            if (it.keys.contains("birth_date")){
                hide(requireView().birthdayBtn)
                requireView().tvBirthday.text = (map!!["birth_date"] as String).toPersianDateStringWithMonthNameAndYear()
            }
        }
        map?.let { map->
            if (map.keys.contains("user")){
               val user_map = map["user"] as HashMap<*,*>
                if (user_map.containsKey("first_name")){
                    // Keeps the cache current so the next edit tap restores the new name rather
                    // than the old one.
                    profileResponse?.user?.firstName = user_map["first_name"] as String
                }
                if (user_map.containsKey("last_name")){
                    profileResponse?.user?.lastName = user_map["last_name"] as String
                }

            }
        }
    }

    /**
     * Fills every profile view from the cached response; it requires profileResponse to be set,
     * which the database observer does just before calling this.
     */
    private fun showProfileInfo() {

        requireView().etFirstName?.setText(profileResponse!!.user.firstName)
        requireView().etLastName?.setText(profileResponse!!.user.lastName)
        requireView().tvBirthday?.text =
            profileResponse?.birthDate?.toPersianDateStringWithMonthNameAndYear()

        // The birthday button is offered only when no date is stored, meaning null or whitespace
        // only; otherwise it stays hidden.
        if (profileResponse?.birthDate == null || profileResponse?.birthDate?.trim() == "") {
            show(requireView().birthdayBtn)
        } else {
            hide(requireView().birthdayBtn)
        }

        // Any gender other than FEMALE, including null, turns the switch on; onGenderChanged maps
        // on to MALE when sending.
        requireView().switchGender?.isOn = profileResponse?.gender != "FEMALE"
        requireView().switchGender?.let { show(it) }

        // The avatar from the server overwrites the stored one and is broadcast, keeping other
        // screens in step with each fetch.
        PrefUtil.setAvatar(profileResponse!!.avatar)
        requireView().imageView1?.setImage(profileResponse!!.avatar)
        EventBus.getDefault().post(AvatarChangeEvent((profileResponse!!.avatar)))

        // Numbers stored with the 98 country code are shown in local form with a leading 0
        requireView().tvPhone?.text = if (profileResponse!!.user.phone.startsWith("98")) {
            "0${profileResponse!!.user.phone.substringAfter("98")}"
        } else {
            // Example: 989121234567 starts with 98, and substringAfter drops that first
            // occurrence, so it shows as 09121234567; other numbers are shown unchanged.
            profileResponse!!.user.phone
        }

    }

    /**
     * Editing puts the Persian filter on both name fields at once; locking swaps in a filter that
     * returns null, which accepts every input unchanged.
     */
    private fun setPersianOnlyFilter(set: Boolean) {
        if (set) {
            requireView().etFirstName.filters = arrayOf(PersianOnlyFilter())
            requireView().etLastName.filters = arrayOf(PersianOnlyFilter())
        } else {
            requireView().etFirstName.filters = arrayOf(object : InputFilter {
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence? = null
            })
            requireView().etLastName.filters = arrayOf(object : InputFilter {
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence? = null
            })
        }
    }



    private fun listeners() {

        // Each toggle immediately sends the new gender; there is no separate save step.
        requireView().switchGender.setOnToggledListener { _, _ -> onGenderChanged() }
        click(requireView().fabEditAvatar) {


            BottomSheetPresenter().show(
                childFragmentManager, AvatarDialogFragment()
            )
        }

        click(requireView().backView) { hostActivity.onBackPressed() }

        click(requireView().birthdayBtn) {


            BottomSheetPresenter().show(
                childFragmentManager, BirthDayDialogFragment()
            )
        }

        // The first tap unlocks the first-name field and turns the button into a save button. The
        // second tap sends {"user": {"first_name": text}}, or shows a toast if the field is blank.
        // The filter is cleared first because setText passes through input filters, which could
        // reject a stored name.
        click(requireView().nameEditBtn) { sender: View ->
            setPersianOnlyFilter(false)
            // Drops any unsaved last-name edit and locks that field, so only one name is editable
            // at a time.
            requireView().etLastName.setText(profileResponse?.user?.lastName)
            makeEditable(requireView().lastNameEditBtn, requireView().etLastName, false)

            if (!requireView().etFirstName.isFocusable) {
                makeEditable(sender, requireView().etFirstName, true)
            } else {
                if (requireView().etFirstName.text.isNullOrBlank()) {
                    toast(getString(R.string.enter_your_first_name))
                } else {

                    val parameter = HashMap<String, Any>()
                    val user = HashMap<String, Any>()
                    user.put("first_name", requireView().etFirstName.text!!.toString())
                    parameter.put("user", user)
                    updateProfile(sender, parameter)
                }
            }
        }

        // Mirror of the first-name handler: it locks and resets the first name, then toggles or
        // submits the last name as {"user": {"last_name": text}}.
        click(requireView().lastNameEditBtn) { sender: View ->
            setPersianOnlyFilter(false)
            requireView().etFirstName.setText(profileResponse?.user?.firstName)
            makeEditable(requireView().nameEditBtn, requireView().etFirstName, false)

            if (!requireView().etLastName.isFocusable) {
                makeEditable(sender, requireView().etLastName, true)
            } else {
                if (requireView().etLastName.text.isNullOrBlank()) {
                    toast(getString(R.string.enter_your_last_name))
                } else {

                    val parameter = HashMap<String, Any>()
                    val user = HashMap<String, Any>()
                    user.put("last_name", requireView().etLastName.text!!.toString())
                    parameter.put("user", user)
                    updateProfile(sender, parameter)
                }
            }
        }



        click(requireView().btnExit) {
            bottomSheetPresenter.show(
                childFragmentManager, ExitOptionsBottomSheet.newInstance()
            )
        }

        // The exit icon reuses the exit button's handler, so both open the same options sheet.
        click(requireView().ivExit) {
            requireView().btnExit.performClick()
        }

        // The no-response view appears after a failed fetch; tapping it retries, and getUserInfo
        // hides it before the new request.
        click(requireView().noResponse) {
            getUserInfo()
        }

    }

    private fun onGenderChanged() {
        val parameter = HashMap<String, Any>()
        parameter.put(
            "gender",
            if (requireView().switchGender.isOn) "MALE" else "FEMALE"
        )
        updateProfile(null, parameter)
    }

    private fun updateProfile(
        sender: View?,
        parameter: HashMap<String, Any>
    ) {
        // These fields are overwritten by every call, so an update observer reaction applies to
        // the most recent request only.
        this.sender = sender
        this.map = parameter
        viewModel.updateProfile(parameter)
    }

    /**
     * The sender is the edit button, whose btnText label and iconImageView are switched between
     * the register text with a tick icon and the edit text with a pencil icon. Unlocking moves the
     * cursor to the end and opens the keyboard; locking hides it.
     */
    private fun makeEditable(sender: View?, editText: EditText, editable: Boolean) {

        editText.apply {
            isFocusable = editable
            isFocusableInTouchMode = editable
            isClickable = editable
            isLongClickable = editable
            isCursorVisible = editable
            if (editable) {
               sender?.findViewById<MyTextView>(R.id.btnText)?.text=
                   getString(R.string.register)
                   sender?.findViewById<AppCompatImageView>(R.id.iconImageView)?.setImageResource(R.drawable.ic_tick)
                setSelection(text.length)
                showKeyboard(this)
            } else {
                sender?.findViewById<MyTextView>(R.id.btnText)?.text=
                    getString(R.string.edit)
                sender?.findViewById<AppCompatImageView>(R.id.iconImageView)?.setImageResource(R.drawable.ic_pencil)
                hideKeyboard(this)
            }
        }
        setPersianOnlyFilter(editable)
    }

    private fun getUserInfo() {
        requireView().noResponse?.let {
            gone(
                it
            )
        }
        viewModel.getProfile()

    }

    override fun onDestroyView() {
        // Hides the keyboard while the view still exists, before super tears it down.
        view?.let { hideKeyboard(it) }
        super.onDestroyView()
    }

    /**
     * Runs when the exit sheet confirms. It queues a push-token update on the legacy API, clears
     * all preferences, and then starts onExitRoutine in a coroutine.
     */
    override fun onExit() {
        removePushIdFromServer()
        PrefUtil.clear()
        GlobalScope.launch { onExitRoutine(this@UserInfoFragment) }
    }

    private fun removePushIdFromServer() {
        ApiFactory.apiLegacy.putPushNotifToken(
            NewPushNotifToken(
                ""
            )
        )
            .enqueue(
                PushIdCallback(
                    SanaApp.instance, PushNotifToken::class.java, PushNotifTokenError::class.java
                )
            )
    }



    // Accepts only Persian letters and spaces; anything else is rejected with a hint
    inner class PersianOnlyFilter : InputFilter {
        /**
         * Checks each inserted character in source from start up to end. The first one outside the
         * range that is not a space triggers a toast, and returning an empty string drops the
         * whole insertion. For example, a paste mixing allowed letters with one Latin letter is
         * rejected entirely. Returning null keeps the input as typed.
         */
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (e in start until end) {
                if (source!![e] in '\u0622'..'\u06cc' || source[e] == ' ') continue
                toast("لطفا کیبورد خود را فارسی کنید")
                return ""
            }
            return null
        }
    }
}
