/*
 * Shows a map with a marker at a destination passed in the arguments and draws a route to it from
 * the device's current position. setupViews reads the destination and the GpsTracker position,
 * then starts the MapView. When the map is ready it places the marker, animates the camera and, if
 * a location was found, calls onResume. onResume builds a directions URL and starts
 * RouteLookupTask, whose fetched JSON is handed to DirectionsTask; that task parses it off the
 * main thread and draws a red polyline in place of any earlier one. The skip action opens the
 * destination in the external maps app, and onDestroy cancels either task if it is running.
 */
package com.aldalix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.Common.DirectionsJsonParser;
import com.aldalix.Common.GpsTracker;
import com.aldalix.network.HttpClient;
import com.aldalix.util.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DrawMapFragment extends ActionBarFragment implements View.OnClickListener{
	private ImageView backButton;
	private TextView titleView,skipButton;
	private GoogleMap map;
	private LatLng originLatLng, destinationLatLng;
	private MapView mapView;
	/**
	 * Kept from onCreateView because initMap, which runs later from setupViews, must pass it to
	 * mapView.onCreate.
	 */
	private Bundle savedState;
	/**
	 * Without arguments the destination stays at 0.0, 0.0.
	 */
	private Double originLat=0.0,originLng=0.0,destLat=0.0,destLng=0.0;
	/**
	 * True only when a location was available and the Play services check passed; onMapReady uses
	 * it to decide whether to start the first route request.
	 */
	private boolean hasLocation=false;
	private RouteLookupTask routeLookupTask;
	private DirectionsTask directionsTask;
	/**
	 * The last drawn route line, removed before a new one is added so repeated resumes do not
	 * stack lines.
	 */
	private Polyline route;
	/**
	 * directionsJson keeps the last fetched response, which fetchDirections returns again if a
	 * later request throws; directionsUrl is rebuilt in each qualifying onResume.
	 */
	private String directionsJson="",directionsUrl="",destinationName="";
	private long lastClickTime=0;
	private String tag = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		savedState = savedInstanceState;
		return inflater.inflate(R.layout.fragment_draw_map, container, false);
	}
	
	@Override
	protected void setupViews(View rootView) {  
		GpsTracker gpsTracker=new GpsTracker(getActivity());
		backButton=(ImageView) rootView.findViewById(R.id.actionbar_ib_back);
		titleView=(TextView) rootView.findViewById(R.id.actionbar_tv_title);
		skipButton=(TextView) rootView.findViewById(R.id.actionbar_tv_skip);
		mapView=(MapView) rootView.findViewById(R.id.fragment_draw_map_mapview);
		backButton.setVisibility(View.VISIBLE);
		skipButton.setText(getResources().getString(R.string.fragment_draw_map_open_map));
		skipButton.setOnClickListener(this);
		Bundle bundle=getArguments();
		if (bundle!=null) {
			destLat=bundle.getDouble("latitude");
			destLng=bundle.getDouble("longitude");
			destinationName=bundle.getString("name");
		}
		titleView.setText(destinationName);
		originLat=gpsTracker.getLatitude();
		originLng=gpsTracker.getLongitude();
		originLatLng=new LatLng(originLat, originLng);
		destinationLatLng=new LatLng(destLat, destLng);
		// Without a location the map still loads, with the marker but no route, after the settings
		// alert. If Play services are unavailable, the map is never initialised, map stays null
		// and onResume does nothing.
		if (gpsTracker.getLocationAvailable()==false) {
			hasLocation=false;
			gpsTracker.showSettingsAlert();
			initMap();
		}else{
			boolean googlePlaySupported=checkPlayServices();
			if (googlePlaySupported==true) {
				hasLocation=true;
				initMap();
			}
		}
	}
	
	private void startDirectionsTask(String response) {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (directionsTask!=null && directionsTask.getStatus()==AsyncTask.Status.PENDING) {
				directionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						response);
			} else if (directionsTask == null || directionsTask.getStatus() == AsyncTask.Status.FINISHED) {
				directionsTask = new DirectionsTask();
				directionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						response);
			}
		}else{
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		AppUtils.hideKeyboard(getActivity(), v);
		if (SystemClock.elapsedRealtime()-lastClickTime<1000) {
			return;
		}
		lastClickTime=SystemClock.elapsedRealtime();
		// Only the skip button is handled; any other id falls through to the empty default.
		switch (v.getId()) {
		case R.id.actionbar_tv_skip:
			// Uses the destination only; the origin is left to the maps app.
			String uri="http://maps.google.com/maps?f=d&daddr="+destLat+","+destLng+"&dirflg=d&layer=t";
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		// Does its work only once the map is ready, since map is set in onMapReady. Each
		// qualifying resume rereads the position and requests the route again.
		GpsTracker gpsTracker=new GpsTracker(getActivity());
		if (map!=null && mapView!=null) {
			mapView.onResume();
			if (gpsTracker.getLocationAvailable()==true) {
				originLat=gpsTracker.getLatitude();
				originLng=gpsTracker.getLongitude();
				boolean googlePlaySupported=checkPlayServices();
				if (googlePlaySupported==true) {
					originLatLng=new LatLng(originLat, originLng);
					directionsUrl=buildDirectionsUrl();
					startRouteLookup();
				}
			}
		}
		super.onResume();
	}
	
	private void startRouteLookup() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (routeLookupTask!=null && routeLookupTask.getStatus()==AsyncTask.Status.PENDING) {
				routeLookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						directionsUrl);
			} else if (routeLookupTask == null || routeLookupTask.getStatus() == AsyncTask.Status.FINISHED) {
				routeLookupTask = new RouteLookupTask();
				routeLookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						directionsUrl);
			}
		}else{
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
		}
	}
	
	/**
	 * Returns true only on SUCCESS. For an error the user can resolve, the library's own error
	 * dialog is shown, but the method still returns false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    final int status = apiAvailability.isGooglePlayServicesAvailable(getActivity());
	    if (status != ConnectionResult.SUCCESS) {
	        if (apiAvailability.isUserResolvableError(status)) {
	            apiAvailability.getErrorDialog(getActivity(), status, 10060).show();
	        }
	        return false;
	    }
	    return true;
	}
	
	private void initMap() {
		// The MapView must receive onCreate before getMapAsync, since it needs the host's
		// lifecycle calls forwarded to it.
		mapView.onCreate(savedState);
		mapView.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap googleMap) {
				map=googleMap;
				
				// Customise map appearance 
				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.setMyLocationEnabled(true);
				MapsInitializer.initialize(getActivity());
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				
				map.addMarker(new MarkerOptions().title(destinationName)
				        .position(destinationLatLng));
				
				// Centres on the destination at zoom 12 and animates there over 2000 ms.
				CameraPosition cameraPosition = CameraPosition.builder().target(destinationLatLng).zoom(12).bearing(0).build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					  @Override
					  public void onInfoWindowClick(Marker marker) {
					    // Tapping the marker's info window just closes it.
					    marker.hideInfoWindow();

					} });
				
				if (hasLocation==true) {
					// The lifecycle onResume may have run while map was still null and skipped the
					// route, so it is called again here once the map exists.
					onResume();
				}
			}
		});
	}
	
	// RouteLookupTask provides route between 2 points from server
		private class RouteLookupTask extends AsyncTask<String,Integer,String> {

			@Override
			protected String doInBackground(String... params) {
				// A failed fetch yields the empty string, which DirectionsTask then fails to
				// parse.
				String response="";
				try{
					response=fetchDirections(params[0]);

				}catch(Exception e){
				}
				return response;
			}


			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The result is passed on even when empty, so a failure ends in the directions
				// alert or the no-internet alert.
				startDirectionsTask(result);
			}
		}
		
		private String fetchDirections(String url) {
			try {
				HttpClient httpClient=new HttpClient();
				directionsJson=httpClient.get(getActivity(),url);

			} catch (Exception e) {
			}
			// If the request throws, this returns whatever directionsJson already held: the
			// previous response, or "" at first. An empty string makes DirectionsTask fail to
			// parse and show the directions alert.
			return directionsJson;
		}

		/**
		 * Each route in the parsed result is a list of point maps holding "lat" and "lng" as
		 * strings.
		 */
		private class DirectionsTask extends AsyncTask<String,Void,List<List<HashMap<String,String>>>>{

			// Parsing the data in non-ui thread    
			@Override
			protected List<List<HashMap<String,String>>> doInBackground(String... jsonData) {

				JSONObject jObject;
				List<List<HashMap<String, String>>> routes = null;           

				try{
					jObject = new JSONObject(jsonData[0]);
					DirectionsJsonParser parser = new DirectionsJsonParser();

					// Starts parsing data
					routes = parser.parseRoutes(jObject);
				}catch(Exception e){
					e.printStackTrace();
				}
				return routes;
			}

			// Executes in UI thread, after the parsing process
			@Override
			protected void onPostExecute(List<List<HashMap<String, String>>> result) {
				ArrayList<LatLng> points = null;
				PolylineOptions polyLineOptions = null;

				// Null comes from a parse exception, and an empty list means no route was found;
				// both show the same alert.
				if (result == null || result.size()==0) {
					AppUtils.showAlertDialog(getActivity(), getString(R.string.alert_directions_not_available), getString(R.string.alert_directions_rount_not_determined));
				}
				else
					// Traversing through all the routes
					for(int i=0;i<result.size();i++){
						points = new ArrayList<LatLng>();
						polyLineOptions = new PolylineOptions();

						// Fetching i-th route
						List<HashMap<String, String>> path = result.get(i);

						// Fetching all the points in i-th route
						for(int j=0;j<path.size();j++){
							HashMap<String,String> point = path.get(j);

							double lat = Double.parseDouble(point.get("lat"));
							double lng = Double.parseDouble(point.get("lng"));
							LatLng position = new LatLng(lat, lng);

							points.add(position);
						}

						// Adding all the points in the route to LineOptions
						polyLineOptions.addAll(points);
						polyLineOptions.width(5f);
						polyLineOptions.color(Color.RED);
					}

				// Drawing the polyline of the last route in the Google Map, in place of the one an
				// earlier resume drew
				if (polyLineOptions != null) {
					if (route != null) {
						route.remove();
					}
					route = map.addPolyline(polyLineOptions);
				}
			}
		}

		private String buildDirectionsUrl() {

			// Origin of route
			String str_origin = "origin="+originLatLng.latitude+","+originLatLng.longitude;

			// Destination of route
			String str_dest = "destination="+destinationLatLng.latitude+","+destinationLatLng.longitude;

			// Building the parameters to the web service
			String parameters = str_origin+"&"+str_dest+"&sensor=false";

			// Output format
			String output = "json";

			// Building the url to the web service
			String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;

			return url;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// mapView.onDestroy is forwarded only when the map became ready.
			if (map!=null && mapView!=null) {
				mapView.onDestroy();
			}
			// Only RUNNING tasks are cancelled; cancelling stops their onPostExecute, so no alert
			// or drawing follows.
			if (routeLookupTask != null) {
				if (routeLookupTask.getStatus()==AsyncTask.Status.RUNNING) {
					routeLookupTask.cancel(true);
				}
			}
			if (directionsTask != null) {
				if (directionsTask.getStatus()==AsyncTask.Status.RUNNING) {
					directionsTask.cancel(true);
				}
			}
		}
		
		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			// Hides the menu and bottom bar again each time the fragment becomes visible.
			if (hidden==false) {
				((HomeActivity)getActivity()).hideMenuLayout();
				((HomeActivity)getActivity()).hideBottomBar();
			}
		}	
	}
