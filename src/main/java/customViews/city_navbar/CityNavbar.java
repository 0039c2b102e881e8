/*
 * Shows the current city in a tappable bar. A tap fetches the city list through CitiesReq behind a
 * progress dialog and then opens a CityNameDialog. A pick that differs from the current city is
 * sent with MeReq.PUT, and only then are the bar's text and the listener updated. The context
 * field doubles as an attached flag: it is set on attach and nulled on detach, and each network
 * callback checks it, so results that arrive after detach are ignored. Detaching also dismisses
 * the last progress dialog.
 */
package customViews.city_navbar;

import addNewAddress.CityNameDialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixridex.a4f3client.R;

import java.util.List;

import models.City;

import requests.CitiesReq;
import requests.MeReq;

import utils.Helper;

public class CityNavbar extends FrameLayout {
    /**
     * Null while the view is detached; both network callbacks test it before touching the view.
     */
    private Context context;
    /**
     * Last progress dialog shown by getCities, kept so onDetachedFromWindow can dismiss it if the
     * request is still running.
     */
    private ProgressDialog pendingDialog;
    /**
     * City currently shown; null until setCity runs or a pick succeeds.
     */
    private City city;
    private TextView tv_city;
    private OnCitySelectionFinishListener listener;

    public CityNavbar(@NonNull Context context) {
        this(context, null);
    }

    public CityNavbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CityNavbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        setFocusableInTouchMode(true);
        @SuppressLint("InflateParams")
        View view = inflate(this.context, R.layout.root_select_city_nav, null);
        tv_city = view.findViewById(R.id.tv_city);
        // Every tap starts a new fetch and a new progress dialog.
        setOnClickListener(v -> getCities());
        addView(view);
    }

    private void showCitiesDialog(List<City> cities) {
        CityNameDialog dialog = new CityNameDialog(context, cities);
        dialog.setListener(city -> {
            // A pick with the same id as the current city does nothing: no request and no
            // callback. Example: with current id 5, picking 5 is ignored, while picking 7 sends
            // the PUT.
            if (this.city == null || this.city.getId() != city.getId()) {
                MeReq.PUT(context, city.getId(), result -> {
                    if (context != null) {
                        if (result) {
                            setCity(city);
                            if (listener != null)
                                listener.onCitySelected(city);

                        } else if (listener != null) {
                            // Only a failed PUT reaches onError; a failed city-list request just
                            // shows a toast.
                            listener.onError("خطا رخ داد. لطفا مجددا سعی نمایید");
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void getCities() {
        ProgressDialog progressDialog = Helper.showProgressDialog(getContext(), R.string.processing);
        pendingDialog = progressDialog;
        CitiesReq.Get(context, (result, cities) -> {
            if (context != null) {
                try {
                    progressDialog.dismiss();
                    if (result) {
                        showCitiesDialog(cities);
                    } else {
                        Toast.makeText(getContext(), R.string.no_response_from_server, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.no_response_from_server, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public City getCity() {
        return this.city;
    }

    public void setCity(City city) {
        this.city = city;
        // A null city is stored, but the old text stays on screen.
        if (city != null)
            tv_city.setText(city.getName());
    }

    public void setListener(OnCitySelectionFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the field that a detach nulled, so callbacks work again once the view is
        // reattached.
        context = getContext();
    }

    @Override
    protected void onDetachedFromWindow() {
        context = null;
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
        super.onDetachedFromWindow();
    }

    public interface OnCitySelectionFinishListener {
        void onCitySelected(City city);

        void onError(String message);
    }
}
