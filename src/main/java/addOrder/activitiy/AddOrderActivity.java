/*
 * Runs a multi-step order wizard inside one container. The order arrives as JSON in the intent
 * extra "addOrder", and its category decides the first screen. The public goto methods store an
 * updated order and swap in the next fragment, passing that fragment a JSON copy of the order in
 * its arguments. After each commit, updateProgress maps the visible fragment to a step number and
 * animates the progress bar. Back navigation uses the visible fragment and the order state instead
 * of a back stack, and the order survives recreation under the same key.
 */
package addOrder.activitiy;

import addOrder.fragments.A4HoursAndGenderFragment;
import addOrder.fragments.DateTimeAndDescriptionFragment;
import addOrder.fragments.MovingAddressesFragment;
import addOrder.fragments.MovingCarAndAcharsFragment;
import addOrder.fragments.MovingDetailsFragment;
import addOrder.fragments.MultiSelectSubsFragment;
import addOrder.fragments.SelectAddressFragment;
import addOrder.fragments.SingleSelectSubsFragment;
import addOrder.orderSummary.OrderSummaryFragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.ixridex.a4f3client.BuildConfig;
import com.ixridex.a4f3client.R;

import enums.AddressType;
import enums.BaseCatTags;
import enums.Flavors;

import models.Order;

import utils.Helper;

public class AddOrderActivity extends AppCompatActivity {

    /**
     * Set in onStart and cleared in onStop. While it is false, replace drops the navigation
     * request instead of committing a transaction after the activity has stopped.
     */
    private boolean shouldCommit = true;
    private ProgressBar progressBar;
    /**
     * Total step count of the current flow. Each getStepFor* method sets it as a side effect, so
     * updateProgress only divides by it after calling one of them.
     */
    private int STEPS_COUNT;
    /**
     * Copied from the base category. It chooses the moving and gardening branches in progress
     * tracking and back navigation.
     */
    private String tagUnique;

    /**
     * The order being built. Each goto method and setOrder replace it, and createBundle serializes
     * it into every new fragment.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);
        progressBar = findViewById(R.id.progress);
        // The first screen is only chosen on a fresh launch. After recreation the fragment manager
        // restores the visible fragment, so only the order is read back.
        if (savedInstanceState == null) {
            // order and tagUnique must be set before replace runs, because createBundle serializes
            // order.
            order = new Gson().fromJson(getIntent().getStringExtra("addOrder"), Order.class);
            tagUnique = order.getBaseCat().getTagUnique();
            // The bar starts full and counts down as steps advance; see updateProgress.
            progressBar.setProgress(100);
            // Moving orders start at the addresses screen and gardening at date and time. All
            // others start at sub-category selection, multi or single depending on isMultiSelect.
            if (order.getUniqueTag().equals(BaseCatTags.moving.toString())) {
                MovingAddressesFragment fragment = new MovingAddressesFragment();
                replace(fragment, MovingAddressesFragment.class.getSimpleName());
            } else if (order.getUniqueTag().equals(BaseCatTags.gardening.toString())) {
                DateTimeAndDescriptionFragment fragment = new DateTimeAndDescriptionFragment();
                replace(fragment, DateTimeAndDescriptionFragment.class.getSimpleName());
            } else {
                if (order.getBaseCat().isMultiSelect()) {
                    MultiSelectSubsFragment fragment = new MultiSelectSubsFragment();
                    replace(fragment, MultiSelectSubsFragment.class.getSimpleName());
                } else {
                    SingleSelectSubsFragment fragment = new SingleSelectSubsFragment();
                    replace(fragment, SingleSelectSubsFragment.class.getSimpleName());
                }
            }
        } else if (savedInstanceState.containsKey("addOrder")) {
            order = new Gson().fromJson(savedInstanceState.getString("addOrder"), Order.class);
            tagUnique = order.getBaseCat().getTagUnique();
        }
        setCallbacks();
    }

    private void setCallbacks() {
        // Routes through onBackPressed so the toolbar button follows the same step-by-step
        // backward path as the system back key.
        findViewById(R.id.back_btn).setOnClickListener(view -> onBackPressed());
        // The add-address button lives in the activity layout, not the fragment. Only
        // SelectAddressFragment reacts to it, and checkAddAddressButton hides it on every other
        // step.
        findViewById(R.id.add_address_btn).setOnClickListener(view -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof SelectAddressFragment) {
                ((SelectAddressFragment) fragment).onAddButtonClicked();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The order is written before super so the saved state carries it for the restore branch
        // in onCreate.
        if (order != null) outState.putString("addOrder", new Gson().toJson(order));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        shouldCommit = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        shouldCommit = true;
        super.onStart();
    }

    /**
     * Runs after each commit. Example: an hourly order showing DateTimeAndDescriptionFragment
     * gives step 3 of 5, so progress = 100 - 300/5 = 40. Integer division truncates: step 1 of 3
     * gives 100 - 33 = 67. Step 0, an unmapped fragment, leaves the bar unchanged. The add-address
     * button is updated in every case.
     */
    private void updateProgress() {
        int STEP;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The hourly check comes first, so an order with an end time uses the hourly layout even
        // if its tag is moving.
        if (order.hasEndTime()) {
            STEP = getStepForHourly(fragment);
        } else if (tagUnique.equals(BaseCatTags.moving.toString())) {
            STEP = getStepForMoving(fragment);
        } else {
            STEP = getStepForNonHourly(fragment);
        }
        if (STEP != 0) {
            int progress = 100 - (STEP * 100 / STEPS_COUNT);
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                    progressBar.getProgress(), progress);
            progressAnimator.start();
        }
        checkAddAddressButton(fragment);
    }

    /**
     * Three layouts are possible. With the introduction address type there is no address step:
     * subs, date/time, summary. With more than one sub-category there are four steps including the
     * address. Otherwise there are three steps starting at date/time; in that layout a
     * sub-category fragment maps to 0 and the bar stays put.
     */
    private int getStepForNonHourly(Fragment fragment) {
        int STEP = 0;
        if (AddressType.introduction.toString().equals(order.getAddressType())) {
            STEPS_COUNT = 3;
            if (fragment instanceof SingleSelectSubsFragment || fragment instanceof MultiSelectSubsFragment) {
                STEP = 1;
            } else if (fragment instanceof DateTimeAndDescriptionFragment) {
                STEP = 2;
            } else if (fragment instanceof OrderSummaryFragment) {
                STEP = 3;
            }
        } else if (order.getSubCategories().size() > 1) {
            STEPS_COUNT = 4;
            if (fragment instanceof SingleSelectSubsFragment || fragment instanceof MultiSelectSubsFragment) {
                STEP = 1;
            } else if (fragment instanceof DateTimeAndDescriptionFragment) {
                STEP = 2;
            } else if (fragment instanceof SelectAddressFragment) {
                STEP = 3;
            } else if (fragment instanceof OrderSummaryFragment) {
                STEP = 4;
            }
        } else {
            STEPS_COUNT = 3;
            if (fragment instanceof DateTimeAndDescriptionFragment) {
                STEP = 1;
            } else if (fragment instanceof SelectAddressFragment) {
                STEP = 2;
            } else if (fragment instanceof OrderSummaryFragment) {
                STEP = 3;
            }
        }
        return STEP;
    }

    /**
     * Fixed five-step flow for orders with an end time: subs, hours and gender, date/time,
     * address, summary.
     */
    private int getStepForHourly(Fragment fragment) {
        STEPS_COUNT = 5;
        int STEP = 0;
        if (fragment instanceof SingleSelectSubsFragment || fragment instanceof MultiSelectSubsFragment) {
            STEP = 1;
        } else if (fragment instanceof A4HoursAndGenderFragment) {
            STEP = 2;
        } else if (fragment instanceof DateTimeAndDescriptionFragment) {
            STEP = 3;
        } else if (fragment instanceof SelectAddressFragment) {
            STEP = 4;
        } else if (fragment instanceof OrderSummaryFragment) {
            STEP = 5;
        }
        return STEP;
    }

    /**
     * Fixed five-step flow for moving: addresses, details, car, date/time, summary.
     */
    private int getStepForMoving(Fragment fragment) {
        STEPS_COUNT = 5;
        int STEP = 0;
        if (fragment instanceof MovingAddressesFragment) {
            STEP = 1;
        } else if (fragment instanceof MovingDetailsFragment) {
            STEP = 2;
        } else if (fragment instanceof MovingCarAndAcharsFragment) {
            STEP = 3;
        } else if (fragment instanceof DateTimeAndDescriptionFragment) {
            STEP = 4;
        } else if (fragment instanceof OrderSummaryFragment) {
            STEP = 5;
        }
        return STEP;
    }

    /**
     * Every fragment receives a JSON snapshot of order as it is at navigation time, under the same
     * "addOrder" key used by the intent and saved state.
     */
    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("addOrder", new Gson().toJson(order));
        return bundle;
    }

    /**
     * Used only for the first screen in onCreate, so no animation is set. Any exception is
     * printed. It is also shown as an alert, but only in non-production flavors.
     */
    private void replace(Fragment fragment, String tag) {
        if (shouldCommit) {
            try {
                Bundle bundle = createBundle();
                fragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment, tag);
                ft.commit();
                ft.runOnCommit(this::updateProgress);
            } catch (Exception e) {
                e.printStackTrace();
                if (!BuildConfig.FLAVOR.equals(Flavors.production.toString()))
                    Helper.showErrorMessageAlert(this, e.getMessage());
            }
        }
    }

    /**
     * back selects the pop enter and exit animations; otherwise the forward enter and exit
     * animations are used.
     */
    private void replace(Fragment fragment, String tag, boolean back) {
        if (shouldCommit) {
            try {
                Bundle bundle = createBundle();
                fragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (back)
                    ft.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit);
                else
                    ft.setCustomAnimations(R.anim.enter, R.anim.exit);
                ft.replace(R.id.container, fragment, tag);
                ft.commit();
                ft.runOnCommit(this::updateProgress);
            } catch (Exception e) {
                e.printStackTrace();
                if (!BuildConfig.FLAVOR.equals(Flavors.production.toString()))
                    Helper.showErrorMessageAlert(this, e.getMessage());
            }
        }
    }

    private void checkAddAddressButton(Fragment fragment) {
        // INVISIBLE rather than GONE keeps the button's layout space, so the toolbar does not
        // shift between steps.
        findViewById(R.id.add_address_btn).setVisibility(fragment instanceof SelectAddressFragment ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A fresh selection fragment is created rather than popped from a back stack, so it starts
     * from the current order snapshot.
     */
    private void goBackToMultiSelectSubsFragment() {
        MultiSelectSubsFragment fragment = new MultiSelectSubsFragment();
        replace(fragment, MultiSelectSubsFragment.class.getSimpleName(), true);
    }

    private void goBackToSingleSelectSubsFragment() {
        SingleSelectSubsFragment fragment = new SingleSelectSubsFragment();
        replace(fragment, SingleSelectSubsFragment.class.getSimpleName(), true);
    }

    /**
     * Stores the caller's order first so that createBundle hands the new fragment the latest
     * state.
     */
    public void gotoA4HoursAndGenderFragment(Order order, boolean back) {
        this.order = order;
        A4HoursAndGenderFragment fragment = new A4HoursAndGenderFragment();
        replace(fragment, A4HoursAndGenderFragment.class.getSimpleName(), back);
    }

    public void gotoDateTimeAndDescriptionFragment(Order order, boolean back) {
        this.order = order;
        DateTimeAndDescriptionFragment fragment = new DateTimeAndDescriptionFragment();
        replace(fragment, DateTimeAndDescriptionFragment.class.getSimpleName(), back);
    }

    public void gotoSelectAddressFragment(Order order, boolean back) {
        this.order = order;
        SelectAddressFragment fragment = new SelectAddressFragment();
        replace(fragment, SelectAddressFragment.class.getSimpleName(), back);
    }

    public void gotoOrderSummaryFragment(Order order, boolean back) {
        this.order = order;
        OrderSummaryFragment fragment = new OrderSummaryFragment();
        replace(fragment, OrderSummaryFragment.class.getSimpleName(), back);
    }

    public void gotoMovingDetailsFragment(Order order, boolean back) {
        this.order = order;
        MovingDetailsFragment fragment = new MovingDetailsFragment();
        replace(fragment, MovingDetailsFragment.class.getSimpleName(), back);
    }

    public void gotoMovingSourceAndDestinationFragment(Order order, boolean back) {
        this.order = order;
        MovingAddressesFragment fragment = new MovingAddressesFragment();
        replace(fragment, MovingAddressesFragment.class.getSimpleName(), back);
    }

    public void gotoMovingCarAndAcharsFragment(Order order, boolean back) {
        this.order = order;
        MovingCarAndAcharsFragment fragment = new MovingCarAndAcharsFragment();
        replace(fragment, MovingCarAndAcharsFragment.class.getSimpleName(), back);
    }

    /**
     * Gardening and moving flows have no sub-category screen, so their first page is the exit.
     * super.onBackPressed bypasses this class's override and uses the default handling. Other
     * categories rebuild the matching selection fragment.
     */
    private void goBackToFirstPage() {
        if (tagUnique.equals(BaseCatTags.gardening.toString()) ||
                tagUnique.equals(BaseCatTags.moving.toString()))
            super.onBackPressed();
        else if (order.getBaseCat().isMultiSelect())
            goBackToMultiSelectSubsFragment();
        else
            goBackToSingleSelectSubsFragment();
    }

    /**
     * Walks the flow backwards by the visible fragment. Example for a moving order: summary goes
     * to date/time, then car, then details, then addresses. From addresses it falls to the final
     * else and exits. For a non-introduction hourly order: summary goes to address, then
     * date/time, then hours, then the first page.
     */
    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the fragment swap so it does not stay open over the next
        // screen.
        Helper.hideKeyboard(getWindow().getDecorView());
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof OrderSummaryFragment) {
            if (tagUnique.equals(BaseCatTags.moving.toString()))
                gotoDateTimeAndDescriptionFragment(order, true);
            else if (AddressType.introduction.toString().equals(order.getAddressType())) {
                gotoDateTimeAndDescriptionFragment(order, true);
            } else {
                gotoSelectAddressFragment(order, true);
            }
        } else if (fragment instanceof SelectAddressFragment) {
            gotoDateTimeAndDescriptionFragment(order, true);
        } else if (fragment instanceof DateTimeAndDescriptionFragment) {
            if (tagUnique.equals(BaseCatTags.moving.toString())) {
                gotoMovingCarAndAcharsFragment(order, true);
            } else if (order.hasEndTime()) {
                gotoA4HoursAndGenderFragment(order, true);
            } else {
                goBackToFirstPage();
            }
        } else if (fragment instanceof MovingCarAndAcharsFragment) {
            gotoMovingDetailsFragment(order, true);
        } else if (fragment instanceof MovingDetailsFragment) {
            gotoMovingSourceAndDestinationFragment(order, true);
        } else if (fragment instanceof A4HoursAndGenderFragment) {
            goBackToFirstPage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the order without navigating. The next createBundle or onSaveInstanceState uses it.
     */
    public void setOrder(Order order) {
        this.order = order;
    }
}
