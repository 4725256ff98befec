/*
 * Shows the bus arrival times for one stop, whose number comes from the fragment arguments.
 * onCreateView inflates a layout picked by the action bar navigation index, reads the stop number
 * and sends a stop-monitoring request through siriServer. handlerSiriPoste receives the reply,
 * combines it with the activity's line points into a ConsultaLlegadasResponse and fills the
 * arrival list, or writes an error text into the notice view. onActivityCreated sets the title and
 * fills the stop header from the activity's stop catalogue, and the refresh menu item sends the
 * request again.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.salamanca.model.ConsultaLlegadasResponse;
import com.sylaro.controlbus.salamanca.model.InfoEstacion;
import com.sylaro.controlbus.salamanca.model.Linea;
import com.sylaro.controlbus.salamanca.model.PuntosLineasResponse;
import com.sylaro.controlbus.siri.server.SiriHandler;
import com.sylaro.controlbus.siri.server.responses.GetStopMonitoringResult;
import com.sylaro.controlbus.util.UsefulFunctions;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.ButtonLinea;
import com.sylaro.controlbus.view.elements.ListLinearLayout;
import com.sylaro.controlbus.view.elements.RobotoTextView;

import org.json.JSONException;

public class PosteFragment extends ParentInsideFragment {
	
	/**
	 * Evaluates to false, so the notice-joining branch in updateInfo is skipped and
	 * onActivityCreated calls updateHeaderInfo.
	 */
	private static final boolean SHOW_AVISOS = "1".equals("2");
	private static final boolean ICONOS_EN_ACTIONBAR = false;
	
    public static final String MSG_SELECTED_POSTE_NUMBER = "MSG_SELECTED_POSTE_NUMBER";
    /**
     * Starts empty; if the arguments bundle exists but lacks the key, getString returns null, and
     * askTiempos then sends no request.
     */
    String numeroPoste = "";
    
    /**
     * Arrival list from the inflated layout, filled on each reply and filtered by toggleLinea.
     */
    private ListLinearLayout posteList;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	ViewGroup insideTiemposView = null;
    	// Index 0 uses the layout with the map, any other index the plain times layout; both must
    	// contain tiemposList or the list stays null and updateInfo only logs a warning.
    	if (getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex() == 0) {
           	insideTiemposView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState, R.layout.poste_tiempos_mapa);
		}
		else {
    		insideTiemposView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState, R.layout.poste_tiempos);
    	}
    	
        posteList = (ListLinearLayout)insideTiemposView.findViewById(R.id.tiemposList);
        
        final Bundle b = getArguments();
        if(b != null)
        	numeroPoste = b.getString(MSG_SELECTED_POSTE_NUMBER);
        
        // The request goes out before the view is returned; the reply arrives later through
        // handlerSiriPoste, whose update methods do nothing if the fragment has no activity by
        // then.
        askTiempos();
        return insideTiemposView;
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// Title and header are set here because the header views are found through the activity,
    	// which can only reach them once the fragment's view is attached.
    	if(getSherlockActivity() != null) {
    		((TabsActivity)getSherlockActivity()).setActionBarTitle("Poste " + numeroPoste);
    	}
    	
    	if (!SHOW_AVISOS)
			updateHeaderInfo();
    }
    
    /**
     * Both favourite actions only redraw the menu bar, refresh sends the request again, and the
     * other ids do nothing; all of it is skipped when the fragment is detached.
     */
    @Override public void onItemSelected(final int id) {
    	if (getSherlockActivity() != null) {
    		if (id == R.id.itemFavoritoAdd) {
    			updateMenuBar();
    		}
    		else if (id == R.id.itemFavoritoRemove) {
    			Log.i("BUSLICEO", "PosteFragment -> onItemSelected : itemFavoritoRemove");
    			Log.i("BUSLICEO", "PosteFragment -> onItemSelected : itemFavoritoRemove ---> updateMenubar()");
    	    	updateMenuBar();
    		}
    		else if (id == R.id.itemRefresh) { 
    			askTiempos();
    		}
    		else if (id == R.id.itemMas) { 
    		}
    		else if(id == R.id.itemMapa) { 
    		}
    		else if(id == R.id.itemSearch) { 
    		}
    	}
    }
    
    /**
     * On an error reply, updateInfo runs first and hides the notice view, then the error text
     * makes it visible again; in the reverse order the message would stay hidden.
     */
    private final SiriHandler<GetStopMonitoringResult> handlerSiriPoste = new SiriHandler<GetStopMonitoringResult>(GetStopMonitoringResult.class, "GetStopMonitoringResult") {
    	@Override
		public void onNullReply() {
			Log.i("BUSLICEO", "ConsultaLlegadas recibido null");
			updateAvisosBox("Problema de comunicaci\u00f3n con el servidor, por favor vuelva a intentarlo.", true);
		}
		@Override 
		public void onError(final GetStopMonitoringResult reply) {
			Log.i("BUSLICEO", "ConsultaLlegadas recibido onError");
			updateInfo(reply);
			Log.w("BUSLICEO", "ConsultaLlegadas recibido onError NO HAY CAMPO DESC ");
			Log.w("BUSLICEO", "ConsultaLlegadas recibido onError NO HAY CAMPO DESC ");
			updateAvisosBox("Problema de comunicaci\u00f3n con el servidor, por favor vuelva a intentarlo.", true);
		}
		@Override
		public void doAction(final GetStopMonitoringResult reply) 
				throws IllegalStateException, JSONException, NullPointerException 
		{
			Log.e("BUSLICEO", "SiriHandler.doAction");
			updateInfo(reply);
		}
    };
    
    /**
     * Holds the last converted reply, replaced on every call to the ConsultaLlegadasResponse
     * overload of updateInfo.
     */
    protected ConsultaLlegadasResponse llegadasPoste;

	private void askTiempos() {
		// Only null stops the request; an empty stop number is still sent.
		if( numeroPoste == null)
			return;
		
		siriServer.getStopMonitoring(numeroPoste, handlerSiriPoste);
    }
    
	/**
	 * The line points come from the activity and stay null when the fragment is detached; the
	 * combined response is built either way.
	 */
	private void updateInfo(final GetStopMonitoringResult llegadasPoste) {
		PuntosLineasResponse puntosLineas = null;
		
		if(getSherlockActivity() != null) {
			puntosLineas = ((TabsActivity) getSherlockActivity()).getPuntosLineas();
    	}
		updateInfo(new ConsultaLlegadasResponse(llegadasPoste, puntosLineas));
	}
	
	private void updateInfo(final ConsultaLlegadasResponse llegadasPoste) {
		this.llegadasPoste = llegadasPoste;
		
		// Hiding the notice view first means a successful reply clears an earlier error; callers
		// that want a message call updateAvisosBox afterwards.
		if(getActivity() != null) {		
			final View avisosTiempos = getActivity().findViewById(R.id.poste_tiempos_avisos_textview);
			if(avisosTiempos != null)
				avisosTiempos.setVisibility(View.GONE);
			
			if(llegadasPoste != null) {
				if(posteList != null) {
					// The click listener is replaced on each reply and only logs the selected
					// index.
					posteList.addDataList(llegadasPoste.infoBuses, ListLinearLayout.ListLinearTypes.POSTE);
					posteList.setOnItemClickListener(new OnClickListenerPoste(posteList));
				}
				else
					Log.w("BUSLICEO", "PosteFragment.updateInfo --> posteList null");
				
				// Each notice is followed by a newline, so {"A", "B"} joins to "A\nB\n" before the
				// notice view is updated.
				if(SHOW_AVISOS && llegadasPoste.avisos != null && llegadasPoste.avisos.length > 0) {
		    		String aviso = "";
		    		for(String s:llegadasPoste.avisos)
		    			aviso = aviso.concat(s + "\n");
		    		Log.i("BUSLICEO", aviso);
		    		if(aviso.endsWith("\n"))
		    			aviso.substring(0, aviso.length() - 3);
		    		Log.i("BUSLICEO", aviso);
		    		
		    		updateAvisosBox(aviso, true);
		    	}
			}
			else
				updateAvisosBox("Problema de comunicaci\u00f3n con el servidor, por favor int\u00e9ntelo m\u00e1s tarde.", true);
	    }
	}
	
	/**
	 * The view is shown only for a non-empty text; with delete true the text replaces what is
	 * there, otherwise it is added after the current text. The method is skipped while the
	 * activity is finishing, and the view must be a RobotoTextView.
	 */
	private void updateAvisosBox(final String aviso, final boolean delete) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			final View avisosTiempos = getActivity().findViewById(R.id.poste_tiempos_avisos_textview);
			if (avisosTiempos != null) {
				if (aviso != null && aviso.length() > 0)
					avisosTiempos.setVisibility(View.VISIBLE);
				
				String cadena = delete ? "" : ((RobotoTextView)avisosTiempos).getText().toString();
				
				if(!cadena.equals(""))
					cadena.concat("\n");
				
				((RobotoTextView)avisosTiempos).setText(cadena + aviso);
			}
    	}
	}
	
	private void updateHeaderInfo() {
		// Needs a stop number and the activity's stop catalogue; the stop is found by its code
		// with getInfoEstacionByCode.
		if( numeroPoste == null || numeroPoste.isEmpty())
			return;
		if(getSherlockActivity() != null) {
			Log.i("BUSLICEO", "PosteFragment.updateHeaderInfo()");
			if(((TabsActivity) getSherlockActivity()).getParadas() != null) {
				InfoEstacion ie = ((TabsActivity) getSherlockActivity()).getParadas().getInfoEstacionByCode(numeroPoste);
				
				if(ie != null) {
					// Each header view is optional; any exception, such as a null stop name, is
					// logged and not passed on.
					try {
						Log.i("BUSLICEO", "PosteFragment.updateHeaderInfo() pre textviews");
						Log.i("BUSLICEO", "PosteFragment.updateHeaderInfo() pre textviews - name " + getSherlockActivity().findViewById(R.id.parada_header_name));
						Log.i("BUSLICEO", "PosteFragment.updateHeaderInfo() pre textviews - desc " + getSherlockActivity().findViewById(R.id.parada_header_desc));
						if(getSherlockActivity().findViewById(R.id.parada_header_name) != null)
							((TextView)getSherlockActivity().findViewById(R.id.parada_header_name)).setText("Parada " + (ie.nom).trim());
						if(getSherlockActivity().findViewById(R.id.parada_header_desc) != null)
							((TextView)getSherlockActivity().findViewById(R.id.parada_header_desc)).setText(UsefulFunctions.capitalizeWords(ie.desc));
						if(getSherlockActivity().findViewById(R.id.parada_header_poste) != null) {
							// Enlarges the stop icon by 30% on both axes.
							float scalingFactor = 1.3F;
							getSherlockActivity().findViewById(R.id.parada_header_poste).setScaleX(scalingFactor);
							getSherlockActivity().findViewById(R.id.parada_header_poste).setScaleY(scalingFactor);
						}
						Log.i("BUSLICEO", "PosteFragment.updateHeaderInfo() after set textviews");
					} catch (Exception e) {
						Log.e("BUSLICEO", "PosteFragment.updateHeaderInfo() error " + e + ": " + e.getMessage());
					}
				}
				else
					Log.e("BUSLICEO", "PosteFragment.updateHeaderInfo() InfoEstacion de " + numeroPoste + " es NULL.");
			}
			else
				Log.e("BUSLICEO", "PosteFragment.updateHeaderInfo() ((TabsActivity) getSherlockActivity()).getParadas() " + numeroPoste + " es NULL.");
		}
	}
	
	/**
	 * For each line, button_linea is inflated into the container and the last child is taken as
	 * the new button. A click switches the button's state and shows or hides that line's rows in
	 * the list.
	 */
	private void addLineButtons(final LinearLayout scrollBotones, final Linea[] puntosLineas) {
		Log.i("BUSLICEO", "ItemParada.addLineButtons()");
		
		if(scrollBotones == null || puntosLineas == null || puntosLineas.length <= 0)
			return;
		
		float scalingFactor = 1.0F;
		scrollBotones.setScaleX(scalingFactor);
		scrollBotones.setScaleY(scalingFactor);
			
		for(final Linea l:puntosLineas) {
			LayoutInflater inflater = LayoutInflater.from(scrollBotones.getContext());
			inflater.inflate(R.layout.button_linea, scrollBotones);
			
			View item = scrollBotones.getChildAt(scrollBotones.getChildCount() - 1);
        	if(item != null) {
        		ButtonLinea bl = ((ButtonLinea)item);
        		bl.addColorAndText(l.let, l.color);
        		bl.setOnClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				Log.i("BUSLICEO", "PosteFragment buttonLinea onclick Línea: " + ((ButtonLinea)v).getDesc());
        				toggleLinea(((ButtonLinea)v).getDesc(), ((ButtonLinea)v).toggleStatus());
        			}
        		});
        	}
		}
	}
	
	private void toggleLinea(final String lineaLet, final boolean newStatus) {
		Log.i("BUSLICEO", "Filtrando linea " + lineaLet);
		posteList.showHideElements(lineaLet, newStatus);
	}

	@Override
	public void updateMenuBar() {
		TabsActivity.updateMenuBar(false, false, false, false, false, false);
	}
	
	/**
	 * Keeps the list it was given at creation, so it logs the selected index of that list even if
	 * posteList is later replaced.
	 */
	private class OnClickListenerPoste implements View.OnClickListener {

		private ListLinearLayout posteList;

		public OnClickListenerPoste(final ListLinearLayout posteList) {
			this.posteList = posteList;
		}

		@Override
		public void onClick(final View v) {
			Log.i("BUSLICEO", "PosteFragment " + numeroPoste + " -- selectedIndex " + this.posteList.getSelectedItemIndex());
		}
	}

	/**
	 * The bundle holds only the stop number, under the key CENTER_MAP_IN_POSTE_NUMBER.
	 */
	@Override
	public Bundle getDataBundle() {
		final Bundle b = new Bundle();
		b.putString("CENTER_MAP_IN_POSTE_NUMBER", numeroPoste);
		return b;
	}
}
