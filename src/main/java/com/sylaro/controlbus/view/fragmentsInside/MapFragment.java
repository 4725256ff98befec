/*
 * Shows a map tab that hosts a SupportMapFragment in this fragment's child fragment manager. It
 * draws either every stop from the activity or one bus line: the line's stops in its colour, its
 * route as a polyline, and its live buses, with the camera fitted around them. onActivityCreated
 * creates the child map and the line buttons, and onResume takes the GoogleMap and runs setUpMap,
 * which chooses the opening camera from the arguments and paints the stops. Line buttons and
 * replies that TabsActivity delivers to onSomethingReceived all draw through pintaLinea, and
 * selectedLine decides whether stops or a line are shown and whether the bus timer starts. Tapping
 * a line stop asks the activity for an arrival time, which ArrivalHandlerG writes into that
 * marker.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.model.BusPosition;
import com.sylaro.controlbus.salamanca.model.DevuelveParadasResponse;
import com.sylaro.controlbus.salamanca.model.InfoEstacion;
import com.sylaro.controlbus.salamanca.model.Linea;
import com.sylaro.controlbus.salamanca.model.PuntosLineasResponse;
import com.sylaro.controlbus.server.replies.GetGenericWString;
import com.sylaro.controlbus.util.SomethingReceivedListener;
import com.sylaro.controlbus.util.UsefulFunctions;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.ButtonLinea;
import com.sylaro.controlbus.view.elements.PopupAdapter;
import com.sylaro.servercomm.MyHandlerG;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * TabsActivity delivers line replies to this class as a SomethingReceivedListener (from the card
 * request, the refresh item and the bus timer), and setUpMap registers it as the map's marker
 * click listener.
 */
public class MapFragment extends ParentInsideFragment implements SomethingReceivedListener<PuntosLineasResponse>, GoogleMap.OnMarkerClickListener {

	/**
	 * Keys read from the fragment arguments in setUpMap; the first key present, in the order line,
	 * stop number, card, decides the opening content and camera.
	 */
	public static final String LAST_POSITION_BEFORE_DESTROY = "LAST_POSITION_BEFORE_DESTROY";
	public static final String CENTER_MAP_IN_POSTE_NUMBER = "CENTER_MAP_IN_POSTE_NUMBER";
	public static final String CARGA_LINEA_EN_MAPA = "CARGA_LINEA_EN_MAPA";
	public static final String CARGA_CARD_EN_MAPA = "CARGA_CARD_EN_MAPA";



	/**
	 * Child map fragment that loadMapFragment finds or creates; onResume takes the GoogleMap from
	 * it.
	 */
	protected SupportMapFragment mapFragment;
	/**
	 * True until pintaParadasMapa has posted the stop markers; pintaParadasInit only starts its
	 * thread while this is true, and onResume sets it back when it takes a new map.
	 */
	boolean porPintar=true;
	/**
	 * Stays null until onResume gets it from mapFragment; the drawing methods check it, so calls
	 * made before then draw nothing.
	 */
	protected GoogleMap map;
	/**
	 * Line being drawn, or null while the plain stops are shown; pintaLinea sets it from the
	 * letrero lookup, and a second tap on the same button clears it.
	 */
	private Linea selectedLine;
	private String selectedPoste;
	private final boolean POSICION_GPS = false;

	/**
	 * Card id taken from CARGA_CARD_EN_MAPA; a value above zero lets onSomethingReceived draw the
	 * first line of a reply while no line is selected.
	 */
	private int cId=0;

	protected View locationButton;

	/**
	 * Camera saved in onDetach and reused by setUpMap when the arguments do not ask for a line or
	 * card.
	 */
	protected CameraPosition lastPosition = null;

	/**
	 * Fallback camera; setUpMap replaces it with the first stop at zoom 13 once the activity has
	 * stops.
	 */
	private CameraPosition defaultPosition;

	/**
	 * Links each line stop marker from the map-based drawMarkers to its station, so onMarkerClick
	 * can tell these markers apart from plain stop and bus markers.
	 */
	private Map<Marker, InfoEstacion> markersParada;

	public MapFragment() {
		super();
		defaultPosition = CameraPosition.fromLatLngZoom(new LatLng(40.42036, -3.705638), 5);
		markersParada = new HashMap<Marker, InfoEstacion>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("BUSLICEO", "on create");

		// MapsInitializer prepares CameraUpdateFactory and BitmapDescriptorFactory, which this
		// class uses before and apart from the map; a failure here is only logged.
		try {
			MapsInitializer.initialize(getActivity());
		} catch (Exception e) {
			Log.e("BUSLICEO", "on create MapsInitializer.initialize error: "+ e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i("BUSLICEO", "onCreateView");		
		// The layout holds the R.id.mymap container that loadMapFragment fills with the child map
		// fragment.
		return inflater.inflate(R.layout.layout_with_map, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("BUSLICEO", "mapFragment onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		if(getSherlockActivity()!=null){
			((TabsActivity)getSherlockActivity()).setActionBarTitle("Mapa");
		}

		// Runs here, after the view exists, because the map fragment is placed into R.id.mymap
		// inside this fragment's view.
		loadMapFragment();		
		Log.i("BUSLICEO", "MapFragment fin activitycreated ");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("BUSLICEO", "MapFragment.onPause()");
		// Stops the repeating request that pintaLinea starts with startTimerAskServicio; only
		// pintaLinea starts it again, and only for a newly chosen line that has buses.
		if(getActivity()!=null)
			((TabsActivity)getActivity()).stopTimerAskServicio();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("BUSLICEO", "MapFragment.onStop()");
		if(getActivity()!=null)
			((TabsActivity)getActivity()).stopTimerAskServicio();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("BUSLICEO", "MapFragment.oStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("BUSLICEO", "MapFragment.onResume()");

		// A map is taken only when none is held. porPintar is reset so that setUpMap paints the
		// stops onto the new map. If getMap() still returns null, setUpMap is skipped and the next
		// onResume tries again.
		if(map==null && mapFragment!= null){
			map = mapFragment.getMap();
			porPintar=true;
			if(map!=null)
				setUpMap();
		}
		else
			Log.e("BUSLICEO", "MapFragment es nulo (o mapa ya asignado) --> mapfragment==null "+(mapFragment==null));
	}







	/**
	 * Reuses a map fragment already in the child manager, such as one restored with this fragment;
	 * otherwise it creates one with the compass and zoom buttons off and the gestures on.
	 * addLineButtons runs only on the creation path.
	 */
	protected void loadMapFragment() {
		Log.i("BUSLICEO", "MapFragment: mapfragment ==null? "+(mapFragment==null)+" - ");
		FragmentManager fm = getChildFragmentManager();

		if(fm!=null){
			mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mymap);
			Log.i("BUSLICEO", "MapFragment después de fm.findFragmentById(R.id.mymap): mapfragment ==null? "+(mapFragment==null)+" - ");
			if(mapFragment==null){
				// Drops any old map so that onResume takes the GoogleMap from the new fragment.
				map =null;
				Log.i("BUSLICEO", "MapFragment: mapfragment era null en onactivitycreated");
				try{
					GoogleMapOptions options = new GoogleMapOptions()
					.compassEnabled(false)
					.mapType(GoogleMap.MAP_TYPE_NORMAL)
					.rotateGesturesEnabled(true)
					.scrollGesturesEnabled(true)
					.tiltGesturesEnabled(true)
					.zoomControlsEnabled(false)
					.zoomGesturesEnabled(true);

					mapFragment = SupportMapFragment.newInstance(options);
					fm.beginTransaction().replace(R.id.mymap, mapFragment).commit();
					// commit() only schedules the replace; running the pending transactions makes
					// the child map fragment attach before this method returns.
					fm.executePendingTransactions();
					
					addLineButtons();
					
				}
				catch(Exception e){
					Log.e("BUSLICEO", "MapFragment.loadMapFragment() Error creando instancia y mapoptions");
				}
			}
		}
	}	




	@Override
	public void onItemSelected(int itemId) {	
		// Only the refresh item acts, by asking the server again for the selected line; the other
		// items do nothing here.
		if(itemId==R.id.itemFavoritoAdd || itemId==R.id.itemFavoritoRemove){

		}
		else if(itemId==R.id.itemRefresh){	
			Log.i("BUSLICEO", "onItemSelected refresh");
			askDetalleLinea();
		}
		else if(itemId==R.id.itemMas){

		}
		else if(itemId==R.id.itemMapa){

		}
		else if(itemId==R.id.itemSearch){

		}
	}

	protected void setVisibleItemMenu(MenuItem mi, boolean visible){
		if(mi!=null)
			mi.setVisible(visible);
	}

	@Override
	public void updateMenuBar() {
		TabsActivity.updateMenuBar(true, false, false, false, false, false);

	}

	/**
	 * Both text setters look the view up in the activity's hierarchy, so they need an attached
	 * activity; a missing view is ignored, and a found view is made visible before its text is
	 * set.
	 */
	protected void setUpperInfoTextView(String text){
		Log.i("BUSLICEO", "MapFragment.setUpperInfoTextView() "+text);

		View v=getActivity().findViewById(R.id.mapa_textview_upper);

		if(v!=null){
			v.setVisibility(View.VISIBLE);
			((TextView)v).setText(text);
		}
	}

	protected void setTextViewCopyright(String text){
		Log.i("BUSLICEO", "MapFragment.setTextViewCopyright() "+text);

		View v=getActivity().findViewById(R.id.mapa_textview_copyright);

		if(v!=null){
			v.setVisibility(View.VISIBLE);
			((TextView)v).setText(text);
		}
	}

	/**
	 * Adds one button per distinct letrero to mapa_extraInfo, and the first line with that letrero
	 * gives the button its colour. For example, lines with let "1", "2", "1" give two buttons, and
	 * button "1" takes the colour of the first entry.
	 */
	protected void addLineButtons() {
		Log.i("BUSLICEO", "Añadiendo listeners");
		if(getSherlockActivity()!= null){
			PuntosLineasResponse puntosLineas = ((TabsActivity)getSherlockActivity()).getPuntosLineas();

			// With no lines from the activity, no buttons are added.
			if(puntosLineas== null || puntosLineas.puntosLineas==null || puntosLineas.puntosLineas.length <= 0){
				return; //no hay líneas para mostrar
			}

			ArrayList<String> addedLines = new ArrayList<String>();
			LinearLayout scrollBotones = (LinearLayout)getSherlockActivity().findViewById(R.id.mapa_extraInfo);
			for(int i=0; i<puntosLineas.puntosLineas.length;i++){
				Linea l=puntosLineas.puntosLineas[i];
				// The duplicate check uses exact equality, so "1" and "1 " become two buttons,
				// while the click handler compares trimmed values.
				if(!addedLines.contains(l.let)){
					addedLines.add(l.let);
					//create a new view with layout inflater
					LayoutInflater inflater = getSherlockActivity().getLayoutInflater();

					inflater.inflate(R.layout.button_linea, scrollBotones);

					// inflate() with a root attaches the new button and returns the root, so the
					// button is fetched as the root's last child.
					View item = scrollBotones.getChildAt(scrollBotones.getChildCount()-1);
					if(item!=null){
						ButtonLinea bl = (ButtonLinea)item;
						bl.addColorAndText(l.let,l.color);

						bl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.i("BUSLICEO", "listener "+v.getContentDescription()+" - "+((ButtonLinea)v).getDesc());

								String lineaLet=((ButtonLinea)v).getDesc();

								// The bus timer is stopped on every tap; pintaLinea starts it
								// again for a newly chosen line that has buses.
								if(getActivity()!=null)
									((TabsActivity)getActivity()).stopTimerAskServicio();
								//Si la línea ya está seleccionada, la deseleccionamos y borramos el mapa
								if(selectedLine!=null){
									Log.i("BUSLICEO", "selectedLine != null "+selectedLine.let);

									// A second tap on the selected line deselects it. The
									// comparison is trimmed, so "1 " matches "1". map.clear() then
									// wipes stops and route alike, and this path does not repaint
									// the stops.
									if(selectedLine.let.trim().equals(lineaLet.trim())){
										Log.i("BUSLICEO", "Reseleccionada misma línea: Borramos y mostramos todo. "+lineaLet);
										selectedLine = null;
										removeMarkers();
										return;
									}
								}
								// Draws the tapped line from the activity's full line set,
								// replacing any other selection.
								pintaLinea(lineaLet);
							}
						});
					}
				}
			}
		}
	}


	
	/**
	 * Returning true consumes the click, so the map shows no default info window and does not move
	 * the camera. Line stop markers start an arrival request. Markers with neither title nor
	 * snippet are swallowed so that no empty window opens. Any other marker returns false and
	 * keeps the default behaviour.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean ret=false;
		if(markersParada!=null && markersParada.containsKey(marker)){
			getArrivalTime(marker, markersParada.get(marker));
			ret = true;
		}
		else if( (marker.getTitle()==null || marker.getTitle().isEmpty())
				&& (marker.getSnippet()==null || marker.getSnippet().isEmpty())){		
			ret=true; // le quitamos la funcionalidad de getinfocontents si no tiene nada 
		}
		return ret;
	}
	
	
	/**
	 * Works only while a line is selected. The reply comes back to onSomethingReceived because
	 * this fragment is the listener, and an exception only hides the loading indicator again.
	 */
	private void askDetalleLinea() {
		if(selectedLine!=null){
			try{
				((TabsActivity)getActivity()).setLoading(true);
				((TabsActivity)getActivity()).askServicioInfo(selectedLine, this);
			}
			catch(Exception e){
				Log.e("BUSLICEO", "MapFragment.askDetalleLinea() error "+e+": "+e.getMessage());
				((TabsActivity)getActivity()).setLoading(false);
			}
		}
	}
	
	
	public Linea getSelectedLine() {
		return selectedLine;
	}

	/*******************
	 * Reception by other activity
	 * 
	 * @param puntosLineas
	 */
	@Override
	public void onSomethingReceived(PuntosLineasResponse puntosLineas) {
		Log.w("BUSLICEO", "MapFragment.onSomethingReceived");



		// The selected line takes priority over the card. After the first card reply, selectedLine
		// holds that reply's first line, so later replies repaint it by letrero. The line is
		// taken from the reply itself, which holds its latest buses.
		if (selectedLine != null) {
			Log.w("BUSLICEO", "MapFragment.onSomethingReceived --> teníamos linea "+selectedLine.let +" buscando por let. dRef es: "+selectedLine.dRef);
			puntosLineas.setIsTodos(false);
			pintaLinea(selectedLine.let, puntosLineas);
		}
		else if (cId > 0) {

			Log.w("BUSLICEO", "MapFragment.onSomethingReceived --> card:"+cId);

			// A card reply with no lines shows a message and leaves the map as it is.
			if (puntosLineas.puntosLineas!= null && puntosLineas.puntosLineas.length > 0) {
				puntosLineas.setIsTodos(false);
				// selectedLine is left to pintaLinea: set here first, the card's line would count as
				// a repaint and its bus timer would never start.
				Linea primera = puntosLineas.puntosLineas[0];
				Log.w("BUSLICEO", "MapFragment.onSomethingReceived --> teníamos linea "+primera.let +" buscando por let. dRef es: "+primera.dRef);
				pintaLinea(primera.let, puntosLineas);
			}
			else{
				Log.w("BUSLICEO", "MapFragment.onSomethingReceived --> no actualizamos! error:"+puntosLineas.error+", puntosLineas length:"+(puntosLineas.puntosLineas!=null?puntosLineas.puntosLineas.length:0));
				((TabsActivity)getSherlockActivity()).showMessage("No hay buses activos para esa ruta");
			}
		}
		else
			Log.w("BUSLICEO", "MapFragment.onSomethingReceived --> no hay linea de la que sacar desc");

	}

	@Override
	public void onSomethingReceivedError() {
		Log.i("BUSLICEO", "MapFragment.onSomethingReceivedError");
		onLinesReceivedEnd();
	}

	/**
	 * Only logs, so a failed request leaves the current drawing on the map.
	 */
	public void onLinesReceivedEnd() {
		Log.i("BUSLICEO", "MapFragment.onLinesReceivedEnd");

	}

	/**
	 * Draws from the activity's full line set, and does nothing when the fragment is detached.
	 */
	protected void pintaLinea(String lineaLet) {
		if(getSherlockActivity()!=null)
			pintaLinea(lineaLet, ((TabsActivity)getSherlockActivity()).getPuntosLineas());
	}

	/**
	 * Draws the line lineaLet as found in puntosLineas: the activity's lines, or a reply for
	 * this map.
	 */
	protected void pintaLinea(String lineaLet, PuntosLineasResponse puntosLineas) {
		Log.i("BUSLICEO", "MapFragment.pintaLinea() Pintando linea "+lineaLet);

		if(getSherlockActivity()!=null){

			if(puntosLineas==null || lineaLet == null || lineaLet.isEmpty()){
				Log.w("BUSLICEO", "mapatab pintarlinea puntoslineas nulll");
			}
			else{
				Log.i("BUSLICEO", "puntoslinea != null");
				// The timer starts only when the letrero differs from the current selection and
				// the found line has at least one bus. For example, while "1" is selected a reply
				// for "1" gives false, so the running timer is not started again, and choosing "2"
				// with three buses starts a timer for "2".
				boolean syncBuses=true;
				if(selectedLine!=null){
					if(selectedLine.let.equals(lineaLet))
						syncBuses = false;
				}

				// When the letrero is not found, the selection becomes null, and the map is still
				// cleared below, so nothing is drawn.
				selectedLine = puntosLineas.getLineaByLetrero(lineaLet);
				syncBuses = syncBuses && (selectedLine!=null && selectedLine.bus!=null && selectedLine.bus.length>0);
				if(syncBuses){
					((TabsActivity)getSherlockActivity()).startTimerAskServicio(selectedLine, this);
				}

				// Clearing first removes the stops, the old route and the old bus markers, so
				// repeated timer replies never stack markers.
				removeMarkers();

				// The integer limits lie far outside any latitude or longitude, so the first point
				// replaces them. For example, stops at latitude 2.1 and 2.4 end with min 2.1 and
				// max 2.4. If a limit is still unchanged later, no point was seen.
				double minlatitude = Integer.MAX_VALUE;
				double maxlatitude = Integer.MIN_VALUE;
				double minlongitude = Integer.MAX_VALUE;
				double maxlongitude = Integer.MIN_VALUE;

				if(selectedLine!=null){				
					// Info windows for this line's markers are built by PopupAdapter.
					if (map != null)
						map.setInfoWindowAdapter(new PopupAdapter(getActivity().getLayoutInflater()));
					
					// A single descriptor, built from the poste drawable with the line's colour
					// passed to replaceBitmapColor, is shared by every stop of the line.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poste);
					BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(UsefulFunctions.replaceBitmapColor(bitmap, UsefulFunctions.posteColor, selectedLine.getcolor()));
						
					Map<MarkerOptions, InfoEstacion> markersParadaAux = selectedLine.getParadasMarkersMap(bitmapDescriptor);

					if(markersParadaAux!=null && markersParadaAux.size()>0){//si hay paradas recibidas

						Log.i("BUSLICEO", "MapFragment.pintaLinea() Linea != null. getParadasMarkers.length: "+markersParadaAux.size());
						Log.i("BUSLICEO", "mos != null");

						for (MarkerOptions m : markersParadaAux.keySet()) {
							if (m != null) {

								//Centrar coordenadas
								double lat = m.getPosition().latitude;
								double lon = m.getPosition().longitude;

								maxlatitude = Math.max(lat, maxlatitude);
								minlatitude = Math.min(lat, minlatitude);

								maxlongitude = Math.max(lon, maxlongitude);
								minlongitude = Math.min(lon, minlongitude);

							}

						}

						// The map-based drawMarkers also fills markersParada, which makes these
						// stops answer clicks with arrival times.
						drawMarkers(markersParadaAux, null);
					}
					else
						Log.w("BUSLICEO", "MapFragment.pintaLinea() selectedLine.getParadasMarkers(paradas) NULO o vacío");

					Log.i("BUSLICEO", "MapFragment.pintaLinea() LatLong max y min de paradas --> mAX: "+maxlatitude+" - "+maxlongitude+" --- Min: "+minlatitude+" - "+minlongitude);


					// Route points widen the same bounds as the stops and are then drawn as a
					// polyline in the line's colour.
					if(selectedLine.getPuntos()!=null && selectedLine.getPuntos().size()>0){

						for (LatLng pl : selectedLine.getPuntos()) {

							//Centrar coordenadas
							double lat = pl.latitude;
							double lon = pl.longitude;

							maxlatitude = Math.max(lat, maxlatitude);
							minlatitude = Math.min(lat, minlatitude);

							maxlongitude = Math.max(lon, maxlongitude);
							minlongitude = Math.min(lon, minlongitude);

						}

						//Marco la linea
						Log.i("BUSLICEO", "MapFragment.pintaLinea()  Puntos distinto de null y mayor de 0, dibujar...");

						handleGetDirectionsResult(selectedLine.getPuntos());
					}
					else
						Log.w("BUSLICEO", "MapFragment.pintaLinea() selectedLine.getPuntos() null o 0, no dibujamos");

					Log.i("BUSLICEO", "MapFragment.pintaLinea() LatLong max y min --> mAX: "+maxlatitude+" - "+maxlongitude+" --- Min: "+minlatitude+" - "+minlongitude);


					if(minlatitude== Integer.MAX_VALUE || maxlatitude== Integer.MIN_VALUE
							|| minlongitude== Integer.MAX_VALUE || maxlongitude== Integer.MIN_VALUE){
						Log.w("BUSLICEO", "MapFragment.pintaLinea() valores de latitud-longitud no actualizados ==> no centramos mapa");
					}
					else{// Centrar
						LatLngBounds bounds = getBounds(minlatitude, maxlatitude, minlongitude, maxlongitude);

						// The camera is fitted with 60 px of padding only when isTask() is false;
						// otherwise the current view is kept while the markers are redrawn.
						// newLatLngBounds with only a padding needs a map that has been laid out,
						// which is why setUpMap posts its first draw to the map's view.
						if (map != null && bounds!=null && !puntosLineas.isTask()) {
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 60);//0 sin padding (buses en el borde)
							if(cu!=null)
								map.moveCamera(cu);
						}
					}	


					// Bus markers are not put in markersParada, so a click on a bus follows the
					// title and snippet rule in onMarkerClick.
					if (map != null && selectedLine.bus != null && selectedLine.bus.length > 0) {
						Log.w("BUSLICEO", "MapFragment.pintaLinea() hay buses activos: "+selectedLine.bus.length);

						boolean first = true;

						for (BusPosition b : selectedLine.bus) {
							if (b != null) {
								// createMarkerOptions sets the stop icon, which the next line
								// replaces with the bus drawable.
								MarkerOptions mo = createMarkerOptions(b.coordinate.getLatLong(), b.infoTitle, b.infoSubtitle);
								mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus));

								Marker m = map.addMarker(mo);
								Log.i("BUSLICEO", "MapFragment.pintaLinea() Añadiendo bus: Title "+b.infoTitle +"(null:"+(b.infoTitle==null)+") y Subti"+b.infoSubtitle);
								// Only the first bus with both a title and a subtitle is
								// considered. Its window opens unless isTask() is true, and first
								// is cleared either way, so a later bus never opens its window.
								if (first && b.infoTitle!=null && b.infoSubtitle!=null && !b.infoTitle.isEmpty() && !b.infoSubtitle.isEmpty()) {
									if(!puntosLineas.isTask())
										m.showInfoWindow();
									first = false;
								}
							} else
								Log.e("BUSLICEO", "MapFragment.pintaLinea() intentando pintar bus nulo");
						}
					}
					else
						Log.e("BUSLICEO", "MapFragment.pintaLinea() no hay buses para pintar");

				}
				else{
					Log.w("BUSLICEO", "MapFragment.pintaLinea() selectedLine NULL");
				}
			}
		}
		else
			Log.w("BUSLICEO", "mapatab pintarlinea getActivity nulll");
	}


	/**
	 * Configura el mapa ya obtenido: listeners, posición inicial de la cámara
	 * según los argumentos recibidos y pintado de las paradas.
	 */
	protected void setUpMap() {
		Log.v("BUSLICEO", "MapFragment.setUpMap()");
		boolean pintarParadas = true;

		// Turns on the map's my-location layer and sends marker clicks to onMarkerClick.
		if(map!=null)
			map.setMyLocationEnabled(true);

		if(map!=null)
			map.setOnMarkerClickListener(this);

		Bundle b = getArguments();

		((TabsActivity)getSherlockActivity()).getPuntosLineas();
		
		DevuelveParadasResponse paradas = ((TabsActivity)getSherlockActivity()).getParadas();
		Log.i("BUSLICEO", "paradas es null :"+(paradas==null));
		// When stops exist, the fallback camera moves to the first stop at zoom 13; the starting
		// fallback is zoom 5.
		if(paradas!=null && paradas.infoEstaciones!=null && paradas.infoEstaciones.length>0){
			Log.i("BUSLICEO", "infoEstaciones first:("+paradas.infoEstaciones[0].lat+","+paradas.infoEstaciones[0].lon+")");
			defaultPosition = CameraPosition.fromLatLngZoom(new LatLng(paradas.infoEstaciones[0].lat, paradas.infoEstaciones[0].lon), 13);
		}		
		
		if(b!=null && b.containsKey(CARGA_LINEA_EN_MAPA)){
			String lineaDesc = b.getString(CARGA_LINEA_EN_MAPA);			
			Log.i("BUSLICEO", "Centrar mapa en Cargar linea "+lineaDesc);


			// Clearing the selection makes pintaLinea treat the line as new, so its bus timer can
			// start. The draw is posted to the map's view so it runs after layout, which the
			// bounds camera update in pintaLinea needs.
			selectedLine = null;			
			mapFragment.getView().post(new Runnable(){
				String desc;
				// The anonymous Runnable stores the description in its own field and returns
				// itself, which hands the value into run().
				Runnable setDesc(String de) {desc = de; return this;}
				public void run()
				{
					Log.i("BUSLICEO", "mapFragment.getView().post(new Runnable()) "+desc);
					pintaLinea(desc);
				}			    
			}.setDesc(lineaDesc));
		}
		else if(b!=null && b.containsKey(CENTER_MAP_IN_POSTE_NUMBER)){
			Log.i("BUSLICEO", "CENTER_MAP_IN_POSTE_NUMBER: "+b.getString(CENTER_MAP_IN_POSTE_NUMBER));
			Log.w("BUSLICEO", "IMPLEMENTAR CENTER_MAP_IN_POSTE_NUMBER");

			if(lastPosition==null)
				lastPosition = defaultPosition;
			if(map!=null)
				map.moveCamera(CameraUpdateFactory.newCameraPosition(lastPosition));

		}		
		else if(b!=null && b.containsKey(CARGA_CARD_EN_MAPA)){
			// The card's lines arrive later through onSomethingReceived, and until then the camera
			// shows the saved or fallback position.
			cId = b.getInt(CARGA_CARD_EN_MAPA);			
			Log.i("BUSLICEO", "Centrar mapa en Cargar tarjeta "+cId);


			((TabsActivity)getActivity()).askCardPuntosLineas(cId, this);

			if(lastPosition==null)
				lastPosition = defaultPosition;
			if(map!=null)
				map.moveCamera(CameraUpdateFactory.newCameraPosition(lastPosition));

		}
		else if(lastPosition!=null){

			Log.i("BUSLICEO", "Centrar mapa en última posición");
			if(map!=null)
				map.moveCamera(CameraUpdateFactory.newCameraPosition(lastPosition));

		}		
		else if(b!=null && b.containsKey(LAST_POSITION_BEFORE_DESTROY)){
			Log.i("BUSLICEO", "Centrar mapa en última posición tomado del bundle");
			Log.w("BUSLICEO", "IMPLEMENTAR LAST_POSITION_BEFORE_DESTROY");

		}
		else{

			//utilizar posicion nueva por primera vez
			lastPosition = defaultPosition;
			Log.i("BUSLICEO", "Utilizando posicion nueva sin GPS: "+lastPosition);


			try{
				CameraUpdate cu = CameraUpdateFactory.newCameraPosition(lastPosition);
				if (map != null && cu!=null)
					map.moveCamera(cu);
			}
			catch(Exception e){
				Log.e("BUSLICEO", "error moviendo camara "+e.getMessage());
			}

		}



		// pintarParadas is set true and never changed, so this runs after every branch;
		// pintaParadasInit skips the work once porPintar is false.
		if(pintarParadas){

			pintaParadasInit();	 


		}

	}




	/**
	 * map.clear() removes every marker and polyline; markersParada is kept until the map-based
	 * drawMarkers replaces it.
	 */
	private void removeMarkers(){
		if(map!=null){
			map.clear();//borramos
		}		
	}	


	/*****
	 * Paradas
	 */
	private void pintaParadasInit(){

		if(porPintar){

			// Marker options are built on a new thread, and exceptions are logged so that a
			// failure cannot end the app from this thread.
			Thread t = new Thread(new Runnable(){

				@Override
				public void run() {
					Log.i("BUSLICEO", "pintaParadasInit runnable");
					try{
						pintaParadasMapa(null);
					}
					catch(RuntimeException e){
						Log.e("BUSLICEO", "pintaParadasInit runnable se chingó RuntimeException "+e+": "+e.getMessage());
						e.printStackTrace();
					}
					catch(Exception e){
						Log.e("BUSLICEO", "pintaParadasInit runnable se chingó exception normal "+e+": "+e.getMessage());
						e.printStackTrace();
					}
				}});

			t.start();
		}
		else{
			Log.w("BUSLICEO", "Ya se había pintado previamente");
		}

	}

	private void pintaParadasMapa(InfoEstacion centerInEstation){
		if(getSherlockActivity()!=null){
			DevuelveParadasResponse paradas = ((TabsActivity)getSherlockActivity()).getParadas();		

			// Before the activity has received the stops, nothing is drawn and porPintar stays
			// true, so a later setUpMap tries again.
			if(paradas==null || paradas.infoEstaciones==null){
				Log.i("BUSLICEO", "No estaba recibido  paradas "+paradas+ " paradas.info: "+(paradas!=null?paradas.infoEstaciones:"paradas era nulo"));
			}
			else
				pintaParadasMapa(paradas.infoEstaciones,centerInEstation);
		}
	}

	private void pintaParadasMapa(final InfoEstacion[] estaciones, final InfoEstacion centerInEstation){
		if(getSherlockActivity()!=null){
			long startTime = System.currentTimeMillis();

			// Options are built off the UI thread, while the markers are added through
			// runOnUiThread, because GoogleMap must be used on the main thread.
			if(map!=null && estaciones !=null && estaciones.length > 0){
				Log.i("BUSLICEO", "pintaParadasMapa "+estaciones.length+". Centrar en "+centerInEstation);

				final MarkerOptions[] mo = new MarkerOptions[estaciones.length];
				MarkerOptions centerInMarkerAux = null;
				int markerIndex = 0;
				for(int stationIndex=0, len=estaciones.length; stationIndex<len; ++stationIndex){
					InfoEstacion e = estaciones[stationIndex];
					mo[markerIndex] = createMarkerOptions(e.lat, e.lon, e.getDescripcion(), e.nom);
					// The centre stop is matched by identity, so it must be the same object as the
					// one in the activity's array.
					if(centerInEstation != null && e == centerInEstation){
						centerInMarkerAux = mo[markerIndex];
					}					
					++markerIndex;
				}

				final MarkerOptions centerInMarker = centerInMarkerAux;

				Log.i("BUSLICEO", "Crear OptionsMarkers tiempo: "+(System.currentTimeMillis() - startTime));

				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing first means stops are never drawn twice when this runs
							// again. Skipped once a line is drawn (from the arguments or a card
							// reply, which may come first), so it is not wiped.
							if(selectedLine==null){
								removeMarkers();
								drawMarkers(mo, centerInMarker);
							}
						}
					});
				} catch (Exception e) {
					Log.e("BUSLICEO", "pintaParadasMapa error runonuithread drawmarkers "+e+": "+e.getMessage());
					e.printStackTrace();
				}

				// Set as soon as the drawing is posted, before the UI runnable has run.
				porPintar=false;//ya se ha pintado
			}
			else{
				Log.i("BUSLICEO", "Todavía no estaba todo cargado para pintar");
				Log.i("BUSLICEO", "map: "+map+" - estaciones "+estaciones);

			}
		}
	}

	@SuppressWarnings("unused")
	protected void drawMarkers(MarkerOptions[] mos, MarkerOptions centerInMarker) {
		if(map!=null){
			long startTime = System.currentTimeMillis();

			Log.i("BUSLICEO", "drawMarkers "+mos.length+". Centrar en "+centerInMarker);
			if(mos!=null && mos.length>0){
				for(MarkerOptions mo : mos){
					Marker m=map.addMarker(mo);

					if(centerInMarker!=null && mo.equals(centerInMarker)){
						m.showInfoWindow();
					}
				}
			}
			if(centerInMarker!=null && map!=null){
				map.animateCamera(CameraUpdateFactory.newLatLng(centerInMarker.getPosition()));
			}

			Log.i("BUSLICEO", "drawMarkers pintar paradas real tiempo: "+(System.currentTimeMillis() - startTime));
		}
	}

	protected void drawMarkers(Map<MarkerOptions, InfoEstacion> markersParadaAux,
			MarkerOptions centerInMarker) {
		
		// The map is replaced on every call, even when no map exists, so markers from an earlier
		// line are forgotten.
		markersParada = new HashMap<Marker, InfoEstacion>(markersParadaAux.size());
		
		if(map!=null){
			long startTime = System.currentTimeMillis();

			if(markersParadaAux!=null && markersParadaAux.size()>0){
				Log.i("BUSLICEO", "drawMarkers "+markersParadaAux.size()+". Centrar en "+centerInMarker);
				for(MarkerOptions mo : markersParadaAux.keySet()){
					Marker m=map.addMarker(mo);
					// Records each new marker with its station so that a click on it asks for the
					// arrival time.
					markersParada.put(m, markersParadaAux.get(mo));
					
					if(centerInMarker!=null && mo.equals(centerInMarker)){
						m.showInfoWindow();
					}
				}
			}
			if(centerInMarker!=null && map!=null){
				map.animateCamera(CameraUpdateFactory.newLatLng(centerInMarker.getPosition()));
			}

			Log.i("BUSLICEO", "drawMarkers pintar paradas real tiempo: "+(System.currentTimeMillis() - startTime));
		}

	}

	/**
	 * Builds the bounds from the two corners; for example, min (1, 2) and max (3, 4) give a box
	 * from (1, 2) to (3, 4).
	 */
	protected static LatLngBounds getBounds(double minlatitude,
			double maxlatitude, double minlongitude, double maxlongitude) {
		return new LatLngBounds.Builder()
		.include(new LatLng(maxlatitude, maxlongitude))
		.include(new LatLng(minlatitude, minlongitude)).build();
	}



	/**
	 * Runs on the caller's thread, posts the drawing to the UI thread, and centres on ie; nothing
	 * is drawn while a line is selected.
	 */
	public void showParada(final InfoEstacion ie){		
		pintaParadasMapa(ie);
	}

	private MarkerOptions createMarkerOptions(float lat, float lng, String desc, String info) {
		return createMarkerOptions(new LatLng(lat, lng), desc, info);
	}

	/**
	 * Title and snippet are set only when non-empty, so a marker without either keeps null for
	 * both, which onMarkerClick checks.
	 */
	protected MarkerOptions createMarkerOptions(LatLng pos, String desc, String descplus) {
		MarkerOptions mo= new MarkerOptions().position(pos);
		if(desc!=null && !desc.isEmpty())
			mo.title(desc);
		if(descplus!=null && !descplus.isEmpty())
			mo.snippet(descplus);
		return createMarkerOptions(mo);
	}


	@SuppressWarnings("unused")
	private MarkerOptions createMarkerOptions(MarkerOptions marker) {

		if (marker != null) {
			boolean huecolor=false;


			if (huecolor && selectedLine != null) {
				String color = selectedLine.color;

				int r = Integer.parseInt(color.substring(0, 1), 16);
				int g = Integer.parseInt(color.substring(2, 3), 16);
				int b = Integer.parseInt(color.substring(4, 5), 16);

				float hsv[] = new float[3];
				Color.RGBToHSV(r, g, b, hsv);

				Log.i("BUSLICEO", "color: " + color + " --> hue: "
						+ Arrays.toString(hsv) + "<-- r: " + r + "g: " + g + " b: " + b);
				marker.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
			} else{				
				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.poste));
			}
		} else
			marker = null;



		return marker;
	}

	/**
	 * Uses the line's colour, adding '#' when it is missing, so "FF0000" becomes "#FF0000", and
	 * falls back to red when there is none. Color.parseColor throws on a malformed value, and that
	 * exception is caught and logged, so no route is drawn then.
	 */
	public void handleGetDirectionsResult(List<LatLng> directionPoints) {
		Log.w("BUSLICEO", "handleGetDirectionsResult mapfragment - map "+map+" directionPoints: "+(directionPoints!=null?directionPoints.size():"null"));
		try {
			int color = Color.RED;


			if (selectedLine != null && selectedLine.color != null && selectedLine.color.length() > 0) {
				color = Color.parseColor(selectedLine.color.startsWith("#")? selectedLine.color : "#".concat(selectedLine.color));
			}
			Log.i("BUSLICEO", "Color a pintar: " + color);

			PolylineOptions rectLine = new PolylineOptions().width(10).color(
					color);

			for (LatLng ll : directionPoints) {
				rectLine.add(ll);
			}

			if (map != null)
				map.addPolyline(rectLine);

		} catch (Exception e) {
			Log.w("BUSLICEO", "handleGetDirectionsResult mapfragment ERROR pintando ruta" + e + e.getMessage());

			e.printStackTrace();

		}

	}

	/**
	 * The stop number is added under MSG_SELECTED_POSTE_NUMBER only when it is non-empty;
	 * otherwise the bundle is empty.
	 */
	@Override
	public Bundle getDataBundle() {
		Bundle b = new Bundle();

		if(selectedPoste!=null && selectedPoste.length()>0)
			b.putSerializable("MSG_SELECTED_POSTE_NUMBER",  selectedPoste);

		return b;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("BUSLICEO", "MapFragment onDetach");

		if( getActivity()!=null)
			((TabsActivity)getActivity()).stopTimerAskServicio();

		if(map!=null){
			lastPosition = map.getCameraPosition();
			Log.i("BUSLICEO", "MapFragment onDetach --> Guardando posicion: "+lastPosition);
		}

		//Reseteamos mChildFragmentManager por reflexión
		if (sChildFragmentManagerField != null) {
			try {
				sChildFragmentManagerField.set(this, null);
			} catch (Exception e) {
				Log.e("BUSLICEO", "Error setting mChildFragmentManager field", e);
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("BUSLICEO", "MapFragment onDestroy");

		if( getActivity()!=null){
			((TabsActivity)getActivity()).stopTimerAskServicio();
		}

		// The map fragment lives in the child manager (loadMapFragment). Its state may already be
		// saved when the activity is being destroyed, hence allowing state loss.
		SupportMapFragment f = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mymap);
		if (f != null) {
			getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}


	/**
	 * Resolved once when the class loads; it holds null if the Fragment class lacks the field, and
	 * onDetach then skips the reset.
	 */
	private static final Field sChildFragmentManagerField;
	static {
		Field f = null;
		try {
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			// The field is private, so setAccessible is needed before set() can write it.
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			Log.e("BUSLICEO", "Error getting mChildFragmentManager field", e);
		}
		sChildFragmentManagerField = f;
	}

	private void getArrivalTime(Marker m, InfoEstacion ie) {
		// The handler keeps the clicked marker so that the reply can write the arrival text into
		// its snippet.
		ArrivalHandlerG handlerArrival = new ArrivalHandlerG(GetGenericWString.class, m);
		((TabsActivity)getActivity()).getArrivalTime(ie, handlerArrival);
	}

	//Handler general - final petición
	private void endOfPetition(){
		((TabsActivity)getActivity()).setLoading(false);
	}

	/**
	 * Each outcome of the arrival request ends in endOfPetition, which hides the activity's
	 * loading indicator.
	 */
	private class ArrivalHandlerG extends MyHandlerG<GetGenericWString>{

		final Marker m;

		public ArrivalHandlerG(Class<GetGenericWString> cls, Marker m) {
			super(cls);
			this.m=m;
		}

		@Override
		public void doAction(GetGenericWString ini) throws IllegalStateException, JSONException, NullPointerException {

			Log.i("BUSLICEO", "MapFragment$ArrivalHandlerG doAction"+(ini!=null?ini:"ini null"));

			try{
				// An empty or missing reply text gives the "Sin información." placeholder.
				if(ini!=null && ini.info!=null && !ini.info.isEmpty())
					m.setSnippet(ini.info);
				else
					m.setSnippet("Sin información.");

				// The window is shown after the snippet changes so that the new text appears, and
				// the camera then animates to the marker.
				m.showInfoWindow();
				if (map != null)
					map.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));

			}
			catch(Exception e){
				Log.e("BUSLICEO", "Error obteniendo GetArrivalTime doaction: "+e.getMessage());
				((TabsActivity)getActivity()).showMessage("Error en la operación.");
			}
			finally{
				endOfPetition();
			}
		}

		@Override
		public void onError(GetGenericWString ini) {
			Log.e("BUSLICEO", "Error obteniendo LoginReply del servidor: "+ini.error);

			// Any error other than 2 shows the server's errorDesc, or a generic arrival-time
			// message when that is empty.
			if(ini==null || ini.error!=2){//error 2: sesión caducada, sin mensaje
				((TabsActivity)getActivity()).showMessage((ini.errorDesc!=null&& !ini.errorDesc.isEmpty())? ini.errorDesc:"Error consultando tiempo de llegada.");
			}

			endOfPetition();
		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply obteniendo GetArrivalTime del servidor.");
			// A message is shown only while attached; the loading indicator is cleared in every
			// case.
			if(getActivity()!=null)
				((TabsActivity)getActivity()).showMessage("Error de comunicación con el servidor");

			endOfPetition();
		}
	}
}
