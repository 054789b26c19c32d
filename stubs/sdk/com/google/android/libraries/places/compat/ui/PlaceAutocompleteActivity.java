/*
 * Stand-in for the Places compat autocomplete screen (a Google service, not reached here): the
 * user types a place name with its latitude and longitude, and the screen returns them as the
 * picked place (read back with PlaceAutocomplete.getPlace). Back or Cancel returns
 * RESULT_CANCELED. Declared in src/main/AndroidManifest.xml; layout activity_place_autocomplete.
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;

import series.test.online.com.onlinetestseries.R;

public class PlaceAutocompleteActivity extends Activity {

    private EditText placeNameEditText, latitudeEditText, longitudeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_autocomplete);
        placeNameEditText = (EditText) findViewById(R.id.place_name);
        latitudeEditText = (EditText) findViewById(R.id.place_latitude);
        longitudeEditText = (EditText) findViewById(R.id.place_longitude);
        findViewById(R.id.place_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPlace();
            }
        });
        findViewById(R.id.place_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void returnPlace() {
        String name = placeNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            placeNameEditText.setError("Enter a place");
            return;
        }
        Double latitude = readCoordinate(latitudeEditText, 90);
        if (latitude == null) {
            return;
        }
        Double longitude = readCoordinate(longitudeEditText, 180);
        if (longitude == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, name);
        data.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude.doubleValue());
        data.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude.doubleValue());
        data.putExtra(PlaceAutocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.SUCCESS);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The typed coordinate, or null (with the field's error set) when it is not a number within
     * -limit..limit.
     */
    private Double readCoordinate(EditText editText, double limit) {
        try {
            double value = Double.parseDouble(editText.getText().toString().trim());
            if (value >= -limit && value <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        editText.setError("Enter a number from " + (int) -limit + " to " + (int) limit);
        return null;
    }
}
