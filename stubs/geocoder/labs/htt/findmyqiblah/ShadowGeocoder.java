// Stand-in for the reverse geocoding service behind android.location.Geocoder,
// which no server answers here: a Robolectric shadow that finds the places of
// a small table nearest to the point, nearest first.
package labs.htt.findmyqiblah;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {
	private static final Object[][] PLACES = {
		{ "Kuala Lumpur", "Malaysia", 3.139, 101.687 },
		{ "Jakarta", "Indonesia", -6.175, 106.827 },
		{ "Cairo", "Egypt", 30.044, 31.236 },
		{ "Istanbul", "Turkey", 41.008, 28.978 },
		{ "London", "United Kingdom", 51.507, -0.128 },
		{ "New York", "United States", 40.713, -74.006 },
	};

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		for (Object[] place : PLACES) {
			Address address = new Address(Locale.getDefault());
			address.setLocality((String) place[0]);
			address.setCountryName((String) place[1]);
			address.setLatitude((Double) place[2]);
			address.setLongitude((Double) place[3]);
			addresses.add(address);
		}
		addresses.sort(Comparator.comparingDouble(address -> distance(latitude, longitude, address)));
		return addresses.subList(0, Math.min(maxResults, addresses.size()));
	}

	private static float distance(double latitude, double longitude, Address address) {
		float[] results = new float[1];
		Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), results);
		return results[0];
	}
}
