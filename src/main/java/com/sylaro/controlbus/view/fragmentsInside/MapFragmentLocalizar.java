package com.sylaro.controlbus.view.fragmentsInside;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.personal.model.Route;
import com.google.maps.android.personal.model.Step;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.PopupAdapter;

import java.util.List;

public class MapFragmentLocalizar extends MapFragment {
	
	/**
	 * Keys for the arguments bundle, used by their toString names; only DIRECTIONS_FROM and
	 * DIRECTIONS_TO are read here.
	 */
	public enum Messages{DIRECTION_POINTS, DIRECTIONS_FROM, DIRECTIONS_TO, MAP_COPYRIGHT , DIRECTIONS_ROUTE, DIRECTIONS_ROUTE_JSON};

	@Override
	public void updateMenuBar() {
	    TabsActivity.updateMenuBar(false, false, false, false, false, false);
	}
	
	@Override
	protected void addLineButtons() {
		Log.i("BUSLICEO", "MapComoLlegar addLineButtons() esconder");
		// The fragment may have no activity yet or any more, and findViewById would then throw.
		if (getSherlockActivity()!=null) {
			LinearLayout scrollBotones = (LinearLayout) getSherlockActivity().findViewById(R.id.mapa_extraInfo);
	    	scrollBotones.setVisibility(View.GONE);
			getSherlockActivity().findViewById(R.id.mapa_horizontaScroll).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setUpMap() {
		Log.i("BUSLICEO", "MapFragmentComollegar.setUpMap()");
		if (map!=null) map.setMyLocationEnabled(true);
		// The 64-pixel top padding moves the map controls and the later bounds fitting below the
		// top strip of the screen.
		if (map!=null) map.setPadding(0, 64, 0, 0);
		final Bundle args = getArguments();
		if (args!=null) {
			Log.i("BUSLICEO", "MapFragmentLocalizar.setUpMap() MSG_DIRECTION_POINTS ");
			try {
				final String from = args.getString(Messages.DIRECTIONS_FROM.toString());
				final String to   = args.getString(Messages.DIRECTIONS_TO.toString());
				// The route comes only from setRoute; if that was not called before setUpMap,
				// nothing is drawn and only an error is logged.
				if (route!=null) {
				    // Drawing runs later on the UI thread, which gives the map view time to be
				    // laid out before newLatLngBounds needs its size.
				    mapFragment.getView().post(new Runnable() {
				    	com.google.maps.android.personal.model.Route r;
				    	// Captures the route as it is now, so a later setRoute call does not
				    	// change what this Runnable draws.
				    	public Runnable setDesc(com.google.maps.android.personal.model.Route r) {
				    		this.r = r;
				    		return this;
				    	}
						@Override
						public void run() {
							Log.i("BUSLICEO", "mapFragmentComoLlegar.getView().post(new Runnable()) MSG_DIRECTION_POINTS");
							pintaDirectionsPoints(r, from, to);
						}
					}.setDesc(route));
				    setTextViewCopyright(route.getCopyright());
				    setUpperInfoTextView(route.getName());
				    String message = route.getAllWarningsSeparatedByNewline();
				    // A dialog is shown only when at least one warning exists.
				    if (message!=null && !message.isEmpty()) showMessage(message);
				} else {
					Log.e("BUSLICEO", "MapFragmentComollegar.setUpMap() error ROUTE NULL ");
				}
			} catch (Exception e) {
				Log.e("BUSLICEO", "MapFragmentComollegar.setUpMap() error obteniendo DIRECTIONS_ROUTE "+e+": "+e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.w("BUSLICEO", "mapFragmentComoLlegar no se encontró MSG_DIRECTION_POINTS ¿llamar a parent? ");
		} 
	}
	/**
	 * Adds the missing '#', so "FF0000" becomes "#FF0000"; Color.parseColor throws on text it
	 * cannot read.
	 */
	public int parseColor(String color) {
		if (!color.startsWith("#")) color = "#"+color;
		return Color.parseColor(color);
	}
	private com.google.maps.android.personal.model.Route route;
	
	private void pintaDirectionsPoints(com.google.maps.android.personal.model.Route r, String from, String to) {
		PolylineOptions[] polyLineOptions = null;
		MarkerOptions[] mos = null;
		// Sentinel values; they survive only if reading the route bounds fails, and then the
		// camera is not moved.
		double minLat = Integer.MAX_VALUE, 
			maxLat = Integer.MIN_VALUE, 
			minLon = Integer.MAX_VALUE, 
			maxLon = Integer.MIN_VALUE;
		try {
			LatLng last = null;
			minLat = r.getBoundsSouthWest().latitude;
			maxLat = r.getBoundsNorthEast().latitude;
			minLon = r.getBoundsNorthEast().longitude;
			maxLon = r.getBoundsSouthWest().longitude;
			int i;
			polyLineOptions = new PolylineOptions[r.getSteps().size()];
			// One marker slot per step plus one final slot for the destination.
			mos = new MarkerOptions[r.getSteps().size()+1];
			// When the loop ends, i equals the number of steps, which is exactly the destination
			// slot filled below.
			for (i=0; i<polyLineOptions.length; ++i) {
				// A failing step is logged and skipped, leaving its marker null, so the other
				// steps still get drawn.
				try {
					polyLineOptions[i] = new PolylineOptions();
					Step step = r.getSteps().get(i);
					if (step.getPolyline()!=null) {
						List<LatLng> points = PolyUtil.decode(step.getPolyline());
						polyLineOptions[i].addAll(points);
						// Remembers the last point of the latest decoded polyline as a fallback
						// destination.
						last = points.get(points.size()-1);
						Log.w("BUSLICEO", "MapFragmentLocalizar.pintaDirectionsPoints() step CON polyline "+i);
					} else {
						Log.w("BUSLICEO", "MapFragmentLocalizar.pintaDirectionsPoints() step sin polyline "+i);
					}
					boolean transit = step.isTransit();
					polyLineOptions[i].width(transit? 10 : 6);//width en pixels
					// Walking steps stay black. Transit steps take their line colour, or stay
					// black if it is absent, and turn gray when they have no transit details.
					int color = Color.BLACK;
					Log.i("BUSLICEO", "MapFragmentLocalizar.pintaDirectionsPoints() getTransitDetails "+transit);
					if (transit && step.getTransitDetails() != null) {
						Log.i("BUSLICEO", "MapFragmentLocalizar.pintaDirectionsPoints() getTransitDetails no nulo");
						String c = step.getTransitDetails().getLineColor();
						if (c!=null) color = parseColor(c);
					} else {
						if (transit) {
							Log.i("BUSLICEO", "MapFragmentLocalizar.pintaDirectionsPoints() getTransitDetails NULO");
							color = Color.GRAY;
						}
					}
					mos[i] = createMarkerOptions(
									step.getStartPoint(), 
									"Paso "+(i+1)+" "+step.getMarkerTitle(), 
									step.getMarkerDesc() 
									);
					mos[i].icon(BitmapDescriptorFactory.fromResource(transit ? 
																	R.drawable.bus : 
																	R.drawable.pie));
					polyLineOptions[i].color(color);
				} catch (Exception ex) {
					Log.e("BUSLICEO", "MapFragmentLocalizar.pintaDirectionsPoints() Error creando polyLineOptions "+i+". "+ex+": "+ex.getMessage());
					ex.printStackTrace();
				}
			}
			// The destination uses the route's last point if available; otherwise it uses the last
			// polyline point, which is null if no step had one.
			if (r.getPoints()!=null) {
				mos[i] = createMarkerOptions(
								r.getPoints().get(r.getPoints().size()-1), 
								"Destino", 
								to 
								);
				mos[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.destino));  
			} else {
				mos[i] = createMarkerOptions(
								last, 
								"Destino", 
								to 
								);
				mos[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.destino));  
			}
		} catch (Exception e) {
			Log.e("BUSLICEO", "MapFragmentLocalizar.pintaDirectionsPoints() error Creando polylines "+e+": "+e.getMessage());
			e.printStackTrace();
		}
		// Kept separate from the building step, so whatever was built before a failure still gets
		// drawn.
		try {
			    if (map!=null) {
		        // Removes earlier overlays so that repeated drawing does not stack routes.
		        map.clear();
				map.setInfoWindowAdapter(new PopupAdapter(getActivity().getLayoutInflater()));
				if (polyLineOptions!=null) for (PolylineOptions po : polyLineOptions) {
		    		if (po!=null) map.addPolyline(po);
				}
				if (mos!=null) for (MarkerOptions mo : mos) {
		        	if (mo!=null) map.addMarker(mo);
				}
				if (minLat != Integer.MAX_VALUE && 
						maxLat != Integer.MIN_VALUE && 
						minLon != Integer.MAX_VALUE && 
						maxLon != Integer.MIN_VALUE) {
					LatLngBounds bounds = getBounds(minLat, maxLat, minLon, maxLon);
			        if(map!=null && bounds != null) {
			        	// Leaves 50 pixels of margin around the route bounds.
			        	CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
			        	if (cu!=null) this.map.moveCamera(cu);
			        }
				} else {
					Log.w("BUSLICEO", "MapFragment.pintaLinea() valores de latitud-longitud no actualizados ==> no centramos mapa");
				}
			} else {
				Log.i("BUSLICEO", "MapFragmentLocalizar.pintaDirectionsPoints() MAPA NULO");
			}
		} catch (Exception e) {
			Log.e("BUSLICEO", "MapFragmentLocalizar.pintaDirectionsPoints() Pintando direction points "+e+": "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void setRoute(Route route){
	    this.route = route;
	}
	
}
