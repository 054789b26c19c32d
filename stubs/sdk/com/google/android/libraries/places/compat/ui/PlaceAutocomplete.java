/*
 * Stand-in for Places compat's PlaceAutocomplete (a Google service, not reached here): the
 * intent opens PlaceAutocompleteActivity, where the user types a place name and its latitude and
 * longitude; getPlace/getStatus read its result back from the returned intent.
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {

    /** Result code of the autocomplete screen when the lookup failed; see getStatus. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_MODE = "places_compat_mode";
    static final String EXTRA_PLACE_NAME = "places_compat_place_name";
    static final String EXTRA_LATITUDE = "places_compat_latitude";
    static final String EXTRA_LONGITUDE = "places_compat_longitude";
    static final String EXTRA_STATUS_CODE = "places_compat_status_code";
    static final String EXTRA_STATUS_MESSAGE = "places_compat_status_message";

    private PlaceAutocomplete() {
    }

    /**
     * The place picked on the autocomplete screen, or null when the intent holds none.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place(intent.getStringExtra(EXTRA_PLACE_NAME), latLng);
    }

    /**
     * The outcome the autocomplete screen reported with its result.
     */
    public static Status getStatus(Context context, Intent intent) {
        if (intent == null) {
            return new Status(CommonStatusCodes.CANCELED);
        }
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.CANCELED),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException,
                GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode);
            return intent;
        }
    }
}
