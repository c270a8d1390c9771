/*
 * Shows a map and moves a single pin to either a zip code or the device's location, storing the
 * resolved zip code in DataStore and UserPreferences. Work arrives through the static handler:
 * arg1 1 carries a zip code string to geocode, and arg1 2 carries a Location to reverse-geocode,
 * which also forwards the zip code to MyStuffFragment.handler. The handler reaches the activity
 * through the static self set in onCreate, so its messages need an instance to have been created
 * first. onCreate requests a fix from LocationFixManager when DataStore has no last location, and
 * locationChanged either recenters the map or, on null, sends an arg1 2 message without a
 * location.
 */
package com.rensaria.android.apps.lion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.fragments.MyStuffFragment;
import com.rensaria.android.apps.lion.util.LocationFixManager;
import com.rensaria.android.apps.lion.view.MapPin;
import com.rensaria.android.login.utils.LocationNotifier;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RensariaMapActivity extends MapActivity implements LocationNotifier
{

	/**
	 * Most recently created instance; set in onCreate and read by the static handler to reach the
	 * map and a Context.
	 */
	private static RensariaMapActivity self;
	private MapView mMapView;

	public static final Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Only arg1 values 1 and 2 are handled; any other message is ignored.
			switch (msg.arg1) 
			{
			case 1:
				Log.e(RensariaMapActivity.class.getSimpleName(),"Update message recieved from Fragment with text ["+msg.obj+"]");
				// Forward geocoding uses Locale.US and takes only the first match.
				Address adrs = getCoordinatesFromZipcode((String)msg.obj, self);
				if (adrs != null)
				{
					Drawable mapPin = self.getResources().getDrawable(
							R.drawable.map_pin);
					// GeoPoint takes integer microdegrees, so a latitude of 40.7128 becomes
					// 40712800 after the multiply and truncating cast.
					MapPin mapPinOverlay = new MapPin(mapPin,
							self,
							new GeoPoint(
									(int) (adrs.getLatitude() * 1000000),
									(int) (adrs.getLongitude() * 1000000)));

					// Removes the overlay at index 0 before adding the new pin, so repeated
					// updates keep one pin while it is the only overlay.
					if (self.mMapView.getOverlays() != null
							&& self.mMapView.getOverlays().size() > 0) 
					{
						self.mMapView.getOverlays().remove(0);
					}

					self.mMapView.getOverlays().add(mapPinOverlay);
					self.mMapView.getController().animateTo(
							new GeoPoint(
									(int) (adrs
											.getLatitude() * 1000000),
									(int) (adrs
											.getLongitude() * 1000000)));
					self.mMapView.invalidate();
					// Saves the geocoder's postal code rather than the typed text;
					// Address.getPostalCode can be null when the match has none.
					DataStore.getInstance().setZipcode(adrs.getPostalCode());
					UserPreferences.saveZipcode(self, adrs.getPostalCode());
				} 
				else 
				{
					Toast.makeText(self,"Unable to geocode",Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// A null obj arrives when locationChanged receives null.
				if(msg.obj != null)
				{
					Location location = (Location)msg.obj;
					Log.e(RensariaMapActivity.class.getSimpleName(),"Location recieved from GPS push button ["+location.toString()+"]");
					if (location != null) 
					{
						// Reverse geocoding uses the default locale and the first address only.
						String zipcode = getZipcodeFromLocation(location,RensariaMapActivity.self);
						if (zipcode != null) 
						{
							Log.d("RensariaMapActivity" ,"zipcode [" + zipcode + "]");
							
							Drawable mapPin = self.getResources().getDrawable(
									R.drawable.map_pin);
							MapPin mapPinOverlay = new MapPin(mapPin, self,
									new GeoPoint((int) (location
											.getLatitude() * 1000000),
											(int) (location
													.getLongitude() * 1000000)));

							if (self.mMapView.getOverlays() != null
									&& self.mMapView.getOverlays().size() > 0) 
							{
								self.mMapView.getOverlays().remove(0);
							}

							self.mMapView.getOverlays().add(mapPinOverlay);
							self.mMapView
									.getController()
									.animateTo(
											new GeoPoint(
													(int) (location
															.getLatitude() * 1000000),
													(int) (location
															.getLongitude() * 1000000)));

							DataStore.getInstance().setZipcode(zipcode);
							UserPreferences.saveZipcode(RensariaMapActivity.self, zipcode);
							// Unlike case 1, this path also notifies MyStuffFragment.handler,
							// using arg1 1 with the zip code as obj.
							Message newmsg = Message.obtain();
							newmsg.arg1 = 1;
							newmsg.obj = zipcode;
							MyStuffFragment.handler.sendMessage(newmsg);
						}
						else
						{
							Toast.makeText(self,"Unable to get the zipcode from current location",Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(self,"Unable to get the current location",Toast.LENGTH_LONG).show();
				}
				break;
			}
		}

		
	};
	
	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        setContentView(R.layout.my_map_activity);
        self = this;
        mMapView = (MapView)  findViewById(R.id.mapview);
        mMapView.setClickable(true);
        mMapView.setEnabled(true);
        mMapView.setPersistentDrawingCache(0);
        mMapView.setBuiltInZoomControls(true);
        // Zoom level 16 is applied before any location is known.
        mMapView.getController().setZoom(16);
        Location lastLoc = DataStore.getInstance().getLastLocation();
        
        // A stored last location is only logged here; the map is not moved to it.
        if (lastLoc != null) 
        {
        	Log.e(RensariaMapActivity.class.getSimpleName(),"Lastlocation found ["+lastLoc.toString()+"]");
		}
        else
        {
        	Log.e(RensariaMapActivity.class.getSimpleName(),"[No Location found, Start manager]");
        	LocationFixManager.getInstance().requestLocation(mMapView.getContext());
        	
        }
        
    }
    
    

    @Override
    public void onResume() 
    {
        super.onResume();
    }

    @Override
    protected boolean isRouteDisplayed() 
    {
        return false;
    }

	@Override
	public void locationChanged(final Location loc) 
	{
		// The first non-null fix turns location updates off and only recenters the map; no pin is
		// placed and no zip code is saved.
		if(loc != null)
		{
			Log.e(RensariaMapActivity.class.getSimpleName(),"Lastlocation found ["+loc.toString()+"]");
	       	 LocationFixManager.getInstance().turnOffLocationUpdates();
	       	// runOnUiThread runs the animation on the UI thread, whatever thread delivered the
	       	// fix.
	       	runOnUiThread(new Runnable() 
	       	{	
				@Override
				public void run() 
				{
					mMapView.getController().animateTo(new GeoPoint((int) (loc.getLatitude() * 1000000), (int) (loc.getLongitude() * 1000000)));
				}
			});
	       
		}
		else
		{
			// Routed through case 2, which shows "Unable to get the current location".
			Message msg = Message.obtain();
			msg.arg1 = 2;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns the first geocoded match, or null when there is none or the geocoder throws
	 * IOException.
	 */
	private static Address getCoordinatesFromZipcode(String zipCode, Context ctxt) 
	{
		Geocoder geocoder = new Geocoder(ctxt, Locale.US);
		Address address = null;
		List<Address> addresses;
		try 
		{
			addresses = geocoder.getFromLocationName(zipCode, 1);
			if (addresses != null && !addresses.isEmpty()) 
			{
				address = addresses.get(0);
				String message = String.format("Latitude: %f, Longitude: %f",address.getLatitude(), address.getLongitude());
				Log.d("RensariaMapActivity", "Location is [" + message + "]");
			}
			else
			{
				Log.d("RensariaMapActivity" ,"Unable to geocode zipcode");
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return address;
	}
	
	/**
	 * Returns the postal code of the first address found, or null when no address is found or an
	 * IOException occurs; the postal code itself may also be null.
	 */
	private static String getZipcodeFromLocation(Location location,Context ctxt) 
	{
			Geocoder coder = new Geocoder(ctxt, Locale.getDefault());
			List<Address> addresses;
			if (coder != null) 
			{
				try 
				{
					addresses = coder.getFromLocation(location.getLatitude(),location.getLongitude(), 1);

					if (addresses != null && addresses.size() > 0) 
					{
						Address address = addresses.get(0);
						if (address != null) 
						{
							Log.d("RensariaMapActivity" ,"Address found is: " + address.toString());
							return address.getPostalCode();
						}
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		return null;
	}
}
