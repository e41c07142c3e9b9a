/*
 * Checks the parameter map that AdRequestBuilder builds from the context, key and app id. The test
 * grants only fine location, plants a last-known network location, and shadows Geocoder so that
 * the country is "Germany" only for the exact coordinates planted. Opt-out and consent are left
 * out of the map until they are set, then appear as strings.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdRequestBuilderTest.BerlinGeocoder.class)
public class AdRequestBuilderTest {

    @Implements(Geocoder.class)
    public static class BerlinGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.GERMANY);
            // The exact comparison proves the builder geocodes the raw last-known coordinates; any
            // rounding would give "elsewhere" instead.
            address.setCountryName(latitude == 52.52 && longitude == 13.40 ? "Germany" : "elsewhere");
            address.setPostalCode("10117");
            return List.of(address);
        }
    }

    @Test
    public void paramsHoldKeysDeviceFactsConsentOptOutAndTheGeocodedLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Location location = new Location("network");
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("network", location);
        TestSdk.init();

        Map<String, String> params = AdRequestBuilder.buildRequestParams(app, "test-key", "test-app");
        // Before opt-out or consent are set, their keys are left out of the map rather than sent
        // as false.
        assertNull(params.get("optout"));
        assertNull(params.get("consent"));

        DeviceInfo.setAdOptOut(app, true);
        // Sets consent by replacing ApSdk's static holder; consent true is sent as "1", while
        // opt-out is sent as "true".
        ApSdk.consent = new AtomicBoolean(true);
        params = AdRequestBuilder.buildRequestParams(app, "test-key", "test-app");
        assertEquals("test-key", params.get("APIKEY"));
        assertEquals("test-app", params.get("appId"));
        assertEquals(32, params.get("token").length());
        assertEquals(app.getPackageName(), params.get("packageName"));
        assertEquals("35", params.get("version"));
        assertEquals("true", params.get("optout"));
        assertEquals("1", params.get("consent"));
        assertEquals("52.52", params.get("latitude"));
        assertEquals("Germany", params.get("country"));
        assertEquals("10117", DeviceInfo.getPostalCode(app));
        // Only loc is 1, because the location permission is the only one granted above.
        assertEquals("{\"email\":0,\"imei\":0,\"loc\":1}", params.get("permissions"));
        assertFalse(params.get("sessionId").isEmpty());
    }
}
