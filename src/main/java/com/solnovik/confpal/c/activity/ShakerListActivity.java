/*
 * Shows attendees near the user and their distance, refreshed on a timer. onCreate asks for
 * fine-location permission, builds a GPS listener and, through initGPS, sends the user to location
 * settings when GPS is off. onResume starts a timer whose task posts message 1 to mHandler every
 * 15 s; the handler calls generateView, which reads the last GPS fix, clears the table and asks
 * DataLoader.sloadShakers for nearby users. The response builds one table row per user found
 * locally, with photo, name, titles, organisations, distance in yards and links. onPause cancels
 * the timer and removes GPS updates, and onResume starts them again.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShakerListActivity extends BaseActivity {
	
	public final static String LOG_PREFIX_CONFPAL = "ShakerListActivity";
	
	/**
	 * Replaced in each onResume and cancelled in onPause.
	 */
	private Timer timer;
	
	/**
	 * The list refreshes every 15000 ms, while GPS updates are requested at most every 6000 ms.
	 */
	private final static int periodMills = 1 * 15 * 1000;
	private final static int periodGpsUpdatesMills = 1 * 6 * 1000;
	
	/**
	 * Equatorial radius in meters, used by gps2m.
	 */
	private final static double EARTH_RADIUS = 6378137.0;
	
	LocationManager lm;
	LocationListener loclistener;
	String provider;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// No title resource is passed here (-1); the title is set just below.
		if (!super.initialize(savedInstanceState, R.layout.shaker, -1))
			return;
		
		String actionbarTitle = I18nUtil.getStr(this, R.string.txt_FindPeopleNearby); 
		if (actionBar != null) {
			actionBar.setTitle(actionbarTitle);
		}
		
		// Request code 10001 is the one onRequestPermissionsResult checks.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// Only ask when no explanation is due
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10001);
			}
		}
		// lm and provider are used later by onResume, onPause and generateView.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		  provider = LocationManager.GPS_PROVIDER;
		  loclistener = new LocationListener() { 
						  @Override 
						  public void onLocationChanged(Location location) { 
								if (ContextCompat.checkSelfPermission(ShakerListActivity.this,
										Manifest.permission.ACCESS_FINE_LOCATION)
										!= PackageManager.PERMISSION_GRANTED) {
									lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								}
						  } 
						  @Override 
						  public void onStatusChanged(String provider, int status, 
						         Bundle extras) { 
								if (ContextCompat.checkSelfPermission(ShakerListActivity.this,
										Manifest.permission.ACCESS_FINE_LOCATION)
										== PackageManager.PERMISSION_GRANTED){
									lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								}
						  } 
						  @Override 
						  public void onProviderEnabled(String provider) { 
						  } 
						  @Override 
						  public void onProviderDisabled(String provider) { 
						  } 
					};
					initGPS();
	
	}

	/**
	 * Overridden with empty bodies, so whatever BaseActivity does in these two hooks does not run
	 * on this screen.
	 */
	@Override
	protected void registerShakerListener() {
	}

	@Override
	protected void removeShakerListener() {
	}

	/**
     * handle the refresh message posted by the timer
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The timer task runs on the Timer's own thread; sending message 1 here makes
            // generateView run on the thread that created the handler, the main thread, where
            // views may be changed.
            switch (msg.what) {
                case 1:
                    generateView();

                    break;
            }
            super.handleMessage(msg);
        }
    };
   
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// The grant result is not acted on here. generateView checks the permission on every
		// refresh, but GPS updates are registered only in onResume.
		switch (requestCode) {
			case 10001: {
				// If request is cancelled, the result arrays are empty.
				return;
			}

		}
	}

	private void generateView(){
		// Without permission or a fix, both coordinates stay 0, and 0,0 is then treated as an
		// unknown position.
		double longitude=0; double latitude=0;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}
		}
		
		final TableLayout table = (TableLayout)findViewById(R.id.shakerTL);
		// The table is cleared before the asynchronous request, so it stays empty until a response
		// arrives; a failed request leaves it empty until the next tick.
		table.removeAllViews();
				
		final double mylongitude = longitude;
		final double mylatitude = latitude;
        DataLoader.sloadShakers(conference.getId(), user.getId(), longitude, latitude, new Response.Listener<List>() {

            @Override
            public void onResponse(List shakers) {
                if( shakers!=null && shakers.size()>0) {
                    for(int i=0; i<shakers.size(); i++) {
                        final Shaker shaker = (Shaker)shakers.get(i);
                        final User attendee = Configuration.findUserById(shaker.getUserId());
                        // Users not found by Configuration.findUserById get no row.
                        if( attendee==null ) continue;
                        // add table row
                        TableRow tableRow = new TableRow(ShakerListActivity.this);
                        tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));

                        LayoutInflater layoutInflater = LayoutInflater.from(ShakerListActivity.this);
                        RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.shaker_line, null);

                         // set userImage
                         CustomNetworkImageView userImage = (CustomNetworkImageView) relativeLayout.findViewById(R.id.shakerListIV);
                         // The photo URL is the prefix, then the user id, then "&confid=" and the
                         // conference id.
                         String url = Constants.URL_PREFIX_FILE_USERPHOTO + attendee.getId() + "&confid=" + conference.getId();
        				
                         // The unknown drawable shows first, and a network load starts only when
                         // the user has a photo value.
                         userImage.setDefaultImageResId(R.drawable.unknown);
                         userImage.setImageResource(R.drawable.unknown);
                         if(!StringUtil.isEmpty(attendee.getPhoto())) {
                        	 DataLoader.sGetNetworkImage(url, userImage, R.drawable.unknown, attendee.getPhoto(), 120, 150);
                         }
                         
                         TextView tv = (TextView) relativeLayout.findViewById(R.id.shakerListTV);
                         // Name is "First Last", with ", Suffix" added when a suffix is present.
                         String tmp = attendee.getFirstName() +" "+attendee.getLastName();
                         if(!StringUtil.isEmpty(attendee.getSuffix())) {
                             tmp += ", "+attendee.getSuffix();
                         }
                         tv.setText(tmp);
                         
                         tv = (TextView) relativeLayout.findViewById(R.id.shakerListTitleTV);
                         tv.setText(getUserTitlesOnly(attendee));
                         
                         tv = (TextView) relativeLayout.findViewById(R.id.shakerListOrgTV);
                         tv.setText(getUserOrgsOnly(attendee));
                         
                         tv = (TextView) relativeLayout.findViewById(R.id.shakerListDistanceTV);
                         // Distance shows only when both our position and the other user's have a
                         // nonzero coordinate. It is formatted to exactly one decimal in the
                         // default locale, e.g. 121.74 becomes "121.7yd". Otherwise the view is
                         // made INVISIBLE, so it still takes its space.
                         if( (mylongitude != 0 || mylatitude !=0 ) &&
                        		 (shaker.getLatitude()!=0 || shaker.getLongitude()!=0)) {
                        	 double dd = gps2m(mylatitude,mylongitude,shaker.getLatitude(),shaker.getLongitude());
                        	 NumberFormat formatter = NumberFormat.getInstance();
                        	 formatter.setMaximumFractionDigits(1);
                        	 formatter.setMinimumFractionDigits(1);
                        	 tv.setText(formatter.format(dd) + "yd");
                         }else {
                        	 tv.setVisibility(View.INVISIBLE);
                         }
                         
                         if( attendee.getId() != user.getId() ) { // no links for self
                        	 tableRow.setOnClickListener(new View.OnClickListener(){
                                 @Override
                                 public void onClick(View arg0) {	 
                                     Intent intent = new Intent(); 
                                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                     // A user id above 0 opens the business card with the User as
                                     // an extra; otherwise the login screen opens.
                                     if(user.getId()>0){
                                         intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                                         intent.setClass(ShakerListActivity.this, BizCardActivity.class);				        
                                     } else {
                                         intent.setClass(ShakerListActivity.this, LoginActivity.class);
                                     }
                                     startActivity(intent);
                                 }});
                        	 
	                        Button button = (Button) relativeLayout.findViewById(R.id.shakerListProfileIV);
	                        button.setVisibility(View.VISIBLE);
	                        button.setOnClickListener(new View.OnClickListener(){
	                               @Override
	                               public void onClick(View arg0) {
	                            	   // Looks up the Attendee record by user id; if none is
	                            	   // found, a long toast shows the uid instead.
	                            	   Attendee at = Configuration.findAttendeeByUserId(shaker.getUserId());
	                            	   if( at==null ) 
	                            		   Toast.makeText(ShakerListActivity.this, I18nUtil.getStr(ShakerListActivity.this, R.string.txt_TIP_ATTENDEE_NOT_FOUND) + " uid: "+attendee.getId(), Toast.LENGTH_LONG).show();
	                            	   else {
	                                        Intent intent = new Intent();
	                                        intent.putExtra("com.solnovik.confpal.c.activity.attendee", at);
	                                        intent.setClass(ShakerListActivity.this, AttendeeDetailActivity.class);	
	                                        startActivity(intent);
	                            	   }
	                               }});
                        }
                         
                        tableRow.addView(relativeLayout);
                        table.addView(tableRow);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });
        return;
	}
        
	/**
	 * get distance yd
	 * @param lat_a
	 * @param lng_a
	 * @param lat_b
	 * @param lng_b
	 * @return
	 */
	
	private static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		       // Haversine distance on a sphere of EARTH_RADIUS. Example: 0.001° latitude apart at
		       // the same longitude gives a ≈ 1.745e-5 rad, so about 111.32 m, which becomes about
		       // 121.74 yd.
		       double radLat1 = (lat_a * Math.PI / 180.0);
		       double radLat2 = (lat_b * Math.PI / 180.0);
		       double a = radLat1 - radLat2;
		       double b = (lng_a - lng_b) * Math.PI / 180.0;
		       double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		       s = s * EARTH_RADIUS; // m
		       // Meters are rounded to four decimals, then multiplied by 1.093613 to give yards.
		       s =   Math.round(s*10000)/10000.0 * 1.093613;  //yd
		       return  Math.abs(s);
	}
         
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}
	/**
	 * timer generator
	 */
	@Override
	public void onResume() {
    	// A cancelled Timer cannot take new tasks, so each resume cancels any old one and builds a
    	// fresh Timer before scheduling.
    	if( timer!=null ) {
    		timer.cancel();
    		timer = null;
    	}
    	timer = new Timer("Shaker List Timer");
		loadingData();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			// GPS updates are requested every 6 s with a 1 m minimum distance, and only when
			// permission is granted.
			lm.requestLocationUpdates(provider, periodGpsUpdatesMills, 1, loclistener);
		}

		super.onResume();

	}
	
	/**
	 * schedule the timer task that posts the refresh message periodically
	 */
    private void loadingData() {     	
        TimerTask task = new TimerTask(){
            @Override
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.sendToTarget();
            }
        };
        // The first refresh runs after 100 ms, then every 15000 ms.
        timer.schedule(task, 100, periodMills);
    }
    
    protected void isGpsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsRet = false;
        boolean networkRet = false;
        if (locationManager != null) {
            gpsRet = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkRet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } 
        String result = "";
        if (gpsRet) {
            result += "GPS open";
        } else {
            result += "GPS close"; 
        }
        if (networkRet) {
            result += "NETWORK open";
        } else {
            result += "NETWORK close";
        }
    }
        /**
         * check gps 
         * gps available 
         */
        private void initGPS() {
            // The request code 13000 result reaches onActivityResult, which only passes it to the
            // base class.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                	Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_GPSNOTOPEN),Toast.LENGTH_LONG).show(); 
                    // When GPS is off, a toast is shown and the system location settings screen is
                    // opened, so the user can turn on location.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 13000);                
                }
            }
        }
    
	@Override
	public void onPause() {

		// Stops refreshes and GPS updates while the screen is hidden; onResume starts both again.
		timer.cancel();
		timer = null;
        if( lm!=null ) lm.removeUpdates(loclistener); 
        super.onPause();
	}
    
}
