/*
 * Keeps a public static address list that tests fill; getFromLocation keeps the entries within
 * 0.01 degrees of the point on each axis, orders them by straight-line distance in degrees and
 * trims the result to maxResults. reset empties the list between tests.
 */
package com.fenlebex.reallocker.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Host part: the platform's geocoding service under Robolectric, answering reverse lookups from a
 * small address book the test fills (addresses within about 1 km of the asked point, nearest
 * first). Use with @Config(shadows = HostGeocoder.class).
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    public static final List<Address> addressBook = new ArrayList<Address>();

    @Resetter
    public static void reset() {
        addressBook.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        // Always reporting present makes callers use the geocoder instead of skipping it.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        // The match area is a square 0.01 degrees on each side of the point, with strict bounds,
        // so an entry exactly 0.01 away is left out.
        for (Address address : addressBook)
            if (Math.abs(address.getLatitude() - latitude) < 0.01 && Math.abs(address.getLongitude() - longitude) < 0.01)
                found.add(address);
        found.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
        // maxResults of 0 gives an empty list; the result is a view of the new list, not of the
        // address book.
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    private static double distance(Address a, double latitude, double longitude) {
        return Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
    }
}
