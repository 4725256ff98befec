/*
 * Fetches a route off the UI thread and hands the resulting points to the hosting TabsActivity.
 * doInBackground passes the first parameter map, keyed by the constants below, to GMapV2Direction
 * to get an XML Document and extract LatLng points from it. Any exception is stored instead of
 * thrown. onPostExecute then runs on the UI thread and either delivers the list or shows an error
 * toast.
 */
package com.sylaro.controlbus.util;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.model.LatLng;
import com.sylaro.controlbus.view.TabsActivity;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;

public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {
	public static final String USER_CURRENT_LAT                = "user_current_lat";
	public static final String USER_CURRENT_LONG               = "user_current_long";
	public static final String DESTINATION_LAT                 = "destination_lat";
	public static final String DESTINATION_LONG                = "destination_long";
	public static final String DIRECTIONS_MODE                 = "directions_mode";
	public static final String WAYPOINTS					   = "waypoints";

	private TabsActivity activity;
    private Exception exception;
    
    public GetDirectionsAsyncTask(SherlockFragmentActivity activity) {
        super();
        // This cast throws ClassCastException unless the activity passed in is a TabsActivity.
        this.activity = (TabsActivity) activity;
    }

    @Override
    public void onPreExecute() {
    	Log.i("BUSLICEO", "onPreExecute getdirections AsyncTask");
    }

    @Override
    public void onPostExecute(ArrayList<LatLng> result) {
    	Log.i("BUSLICEO", "onPostExecute getdirections AsyncTask");
        if (exception == null) {
        	activity.handleGetDirectionsResult(result);
        } else {
            processException();
        }
    }

    @Override
    protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
    	Map<String, String> paramMap = params[0];
        try {
            GMapV2Direction md = new GMapV2Direction();
            Document doc = md.getDocument(paramMap);
            return md.getDirection(doc);
        } catch (Exception e) {
            // Saved for onPostExecute, which checks it to choose between delivering the result and
            // showing the toast.
            exception = e;
            return null;
        }
    }

    private void processException() {
        Toast.makeText(activity, "Error retrieving data", Toast.LENGTH_SHORT).show();
    }
}
