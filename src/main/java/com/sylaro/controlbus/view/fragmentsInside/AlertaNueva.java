/*
 * Builds the screen where a user creates or edits a bus-stop alert: route, stop, name, minutes
 * before arrival, notify-from time and repeat days. The fragment's arguments carry either a stop
 * number, for a new alert, or an alert id, for editing. onActivityCreated asks the server for the
 * user's routes, wires a click listener on each row, and in edit mode fills the rows from the
 * stored alert. Each row opens a small dialog whose accept button writes the shown text into the
 * row and the chosen value into editandoAlerta, the one Alert object that all dialogs share. The
 * routes reply makes the route row clickable, and the stops reply does the same for the stop row;
 * picking a route clears the stop and asks for that route's stops. Save checks four rows and sends
 * editandoAlerta, and the save and delete replies go to MyHandlerAlert, which stores the server's
 * new alert list and goes back once its message is cancelled.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.model.Alert;
import com.sylaro.controlbus.model.Tuple;
import com.sylaro.controlbus.salamanca.model.InfoEstacion;
import com.sylaro.controlbus.server.AspApiPostLiceoControl;
import com.sylaro.controlbus.server.ServerApi;
import com.sylaro.controlbus.server.replies.AlertReply;
import com.sylaro.controlbus.server.replies.GetBasicRoutesReply;
import com.sylaro.controlbus.server.replies.GetBasicStopPointsReply;
import com.sylaro.controlbus.server.requests.DeleteUserAlert;
import com.sylaro.controlbus.server.requests.GetBasicStopPoints;
import com.sylaro.controlbus.server.requests.GetUserBasicRoutes;
import com.sylaro.controlbus.server.requests.SetUserAlert;
import com.sylaro.controlbus.util.UsefulFunctions;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.PairNameValue;
import com.sylaro.servercomm.MyHandlerG;
import com.sylaro.utils.BoxOfUtils;
import com.sylaro.viewElements.MultiSelectionSpinner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import myorg.json.JSONException;

public class AlertaNueva extends ParentInsideFragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * Last route and stop lists the server returned; the row listeners build their adapters from
     * these at click time. Error and null replies replace them with empty arrays, as does a route
     * reply with a non-zero error.
     */
    private Tuple[] routes, stops;

    /**
     * Stop code that names the header. It comes from the arguments for a new alert, or from the
     * edited alert's stop; while it is empty, updateHeaderInfo does nothing.
     */
    private String numeroPoste = "";

    /**
     * A value of -1 means a new alert, and any value above -1 is edit mode, looked up through
     * TabsActivity.getUserAlert.
     */
    private int idAlerta = -1;

    /**
     * Starts as a fresh Alert and is replaced by the stored alert in edit mode. It becomes null if
     * that lookup returns nothing, which is why every dialog checks it before writing. Its idAlert
     * decides whether a save reports a change or a creation.
     */
    private Alert editandoAlerta = new Alert(); 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The action bar's selected navigation index picks the layout: index 0 uses
    	// alerta_nueva_mapa, and any other index uses alerta_nueva.
    	ViewGroup v = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState,
    			(getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex() == 0) ? R.layout.alerta_nueva_mapa : R.layout.alerta_nueva);

        Bundle b = getArguments();
    	if( b != null ) {
    		// A stop number takes precedence: when it is present the alert id is not read, and the
    		// fragment opens as a new alert.
    		if( b.containsKey("MSG_SELECTED_POSTE_NUMBER")) {
    			numeroPoste = b.getString("MSG_SELECTED_POSTE_NUMBER");
    		}
    		else
    		if( b.containsKey("MSG_SELECTED_ALERTA_NUMBER")) {
    			idAlerta = b.getInt("MSG_SELECTED_ALERTA_NUMBER");    			
    		}
    		else {
    			Log.e("BUSLICEO", "AlertaNueva.onCreateView() ERROR - ni poste ni alerta seleccionados");
    		}
    	}

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("BUSLICEO","AlertaNueva.onActivityCreated()");
        if(getActivity() != null) {
            // The route request goes out first, but its reply arrives later on routesHandler.
            // Until then the route row has no listener, and the stop row waits for a later stops
            // reply.
            getServer().getUserBasicRoutes(new GetUserBasicRoutes(TabsActivity.getIdUsuario()),routesHandler);
            // Runs before the edit lookup. setTime(now) inside it stamps the fresh Alert. In edit
            // mode that object is then replaced, and refreshView writes the stored time instead.
            initAlertas();
            if( getSherlockActivity() != null ) {
            	if( idAlerta > -1 ) {
            		((TabsActivity)getSherlockActivity()).setActionBarTitle("Editar Alerta");
            		// If this returns null, the rows stay blank, numeroPoste stays empty, and the
            		// save and delete buttons do nothing.
            		editandoAlerta = TabsActivity.getUserAlert(idAlerta);
            		if( editandoAlerta != null ) {
            			numeroPoste = editandoAlerta.selectedStopPoint.code ;
            			refreshView(editandoAlerta);
            	    }            		
            	}
            	else {
            		((TabsActivity)getSherlockActivity()).setActionBarTitle("Nueva Alerta");
            	}
            }
            // After the edited alert, whose stop then names the header.
            updateHeaderInfo();
        }
    }

	/**
	 * Wires every row that exists in the inflated layout and skips missing ones through the null
	 * checks. The route and stop rows are wired later by their reply handlers. The notify-time row
	 * is set to now, which also stamps editandoAlerta.notifyTime, so a new alert saved without
	 * touching that row carries the current time.
	 */
	private void initAlertas() {
		//rellenar pairs
		View view = getActivity().findViewById(R.id.alerta_name);
		if( view != null ) {
	        view.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                Log.i("BUSLICEO", "AlertaNueva name onclick");
	                showTextViewName(R.id.alerta_name,"Nombre");
	            }
	        });
		}
		
		
		view = getActivity().findViewById(R.id.alerta_llegada);
		if( view != null ) {
	        view.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                Log.i("BUSLICEO", "AlertaNueva name onclick");

					// The adapter is rebuilt from the resource array on each click. Its positions
					// are what getMinutesToArrival and populateMinutesToArrivalFromServer map to
					// and from minutes, so the array order must match those two switches.
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), 
							R.array.alerta_llegada_array, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

	                showMinutesSpinner(R.id.alerta_llegada, adapter,"Llegada en");
	            }
	        });
		}

		view = getActivity().findViewById(R.id.alerta_avisardesde);
		if( view != null ) {
			this.setTime((new Date()).getTime(),R.id.alerta_avisardesde);
	        view.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                Log.i("BUSLICEO", "AlertaNueva textview hora onclick");
	                
	                // Hides the soft keyboard before the picker opens. Any failure is logged and
	                // ignored, so the picker still shows.
	                try {
	                    InputMethodManager imm = (InputMethodManager)v.getContext().
	                    		getSystemService(Activity.INPUT_METHOD_SERVICE);
	                    if(imm!=null) 
	                    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                }
	                catch( Exception e ) {
	                    Log.e("BUSLICEO", "AlertaNueva textview hora onclick error eliminando teclado");
	                }
	                if( getActivity() != null ) {
	                	showDateTimePicker(R.id.alerta_avisardesde,"Avisar desde");
	                }
	                else
	                	Log.w("BUSLICEO", "AlertaNueva  textview hora onclick getActivity null !!!!");
	            }
	        });
		}

		view = getActivity().findViewById(R.id.alerta_repetir);
		if( view != null ) {
	        view.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                Log.i("BUSLICEO", "AlertaNueva name onclick");
	                showMultiSpinner(R.id.alerta_repetir,"Repetir");
	            }
	        });
		}
		
		view = getActivity().findViewById(R.id.alerta_guardarButton);
		if( view != null ) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i("BUSLICEO", "AlertaGuardar button onclick");
					// A null editandoAlerta, left by a failed edit lookup, makes Save a no-op; the
					// delete button below uses the same guard.
					if( getActivity() != null && editandoAlerta != null ) {
						compruebaAlerta();
					}
				}
				});
		}
		
		view = getActivity().findViewById(R.id.alerta_eliminarButton);
		if( view != null ) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i("BUSLICEO", "AlertaEliminar button onclick");
					if( getActivity() != null && editandoAlerta != null ) {
						eliminaAlerta();
					}
				}
				});
		}
	}
	
	/**
	 * Expects selectedRoute and selectedStopPoint to be set and every row to exist in the layout.
	 * The minutes row gets the form "N min", which showMinutesSpinner parses back by stripping "
	 * min".
	 */
	private void refreshView(Alert editandoAlerta) {
		if( editandoAlerta != null ) {
			((PairNameValue)(getSherlockActivity().findViewById(R.id.alerta_ruta))).setValue(editandoAlerta.selectedRoute.name);
			((PairNameValue)(getSherlockActivity().findViewById(R.id.alerta_parada))).setValue(editandoAlerta.selectedStopPoint.name);
			((PairNameValue)(getSherlockActivity().findViewById(R.id.alerta_name))).setValue(editandoAlerta.name);
			((PairNameValue)(getSherlockActivity().findViewById(R.id.alerta_llegada))).setValue(editandoAlerta.minutesToArrival+" min");
			// The server string is parsed to millis and then passed through setTime, which writes
			// it back into editandoAlerta via getNotifyTime. It also shows "Ahora mismo" when the
			// stored time is within a minute of now.
			setTime(UsefulFunctions.serverStringToDate(editandoAlerta.notifyTime).getTime(),R.id.alerta_avisardesde);
			((PairNameValue)(getSherlockActivity().findViewById(R.id.alerta_repetir))).setValue(UsefulFunctions.getDaysStringFromServer(editandoAlerta.dayWeekMask));
		}			
	}
	
	/**
	 * Shows the loading state and sends the delete on a new AspApiPostLiceoControl. The handler
	 * gets editando and eliminando both true, so success reads "eliminada".
	 */
	private void eliminaAlerta() {
	    if( getSherlockActivity() != null && getSherlockActivity() instanceof TabsActivity )
	        ((TabsActivity)getSherlockActivity()).setLoading(true);

	    ServerApi server = new AspApiPostLiceoControl();
		alertHandler = new MyHandlerAlert(this,true,true);
 	    server.deleteUserAlert(new DeleteUserAlert(TabsActivity.getIdUsuario(), editandoAlerta.idAlert), alertHandler);
	}		

	/**
	 * Validates the rows' displayed text, not the fields of editandoAlerta. It checks in the order
	 * route, stop, name, arrival, and the first empty one, or one missing from the layout, gets a
	 * toast and stops. The notify-time and repeat rows are not checked.
	 */
	private void compruebaAlerta() {
		String msg = "";
		
		PairNameValue pair = (PairNameValue)(getActivity().findViewById(R.id.alerta_ruta));
		if( pair != null && !pair.getValue().isEmpty() ) {
		
			pair = (PairNameValue)(getActivity().findViewById(R.id.alerta_parada));
			if( pair != null && !pair.getValue().isEmpty() ) {
			
				pair = (PairNameValue)(getActivity().findViewById(R.id.alerta_name));
				if( pair != null && !pair.getValue().isEmpty() ) {
				
					pair = (PairNameValue)(getActivity().findViewById(R.id.alerta_llegada));
					if( pair != null && !pair.getValue().isEmpty() ) {
						guardaAlerta();
					}
					else {
						msg="Seleccione el tiempo de llegada";
						Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT).show();
					}
				}
				else {
					msg="Escriba un nombre";			
					Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
				else {
					msg="Seleccione una parada";
					Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
		}
			else {
				msg="Seleccione una ruta";
				Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
	}

	/**
	 * Inverse of getMinutesToArrival: it turns minutes into a spinner position. For example, 15
	 * selects position 8 and 5 selects position 2, while a value outside 3–10 and 15, such as 12,
	 * is logged and selects position 0.
	 */
	private void populateMinutesToArrivalFromServer( Spinner spinner,int value ) {
		int min = 0;
		switch(value) {
			case 3: min=0; break;
			case 4: min=1; break;
			case 5: min=2; break;
			case 6: min=3; break;
			case 7: min=4; break;
			case 8: min=5; break;
			case 9: min=6; break;
			case 10: min=7; break;
			case 15: min=8; break;
				default:
					Log.i("BUSLICEO", "AlertaNueva.populateMinutesToArrivalFromServer() NO ESTÁ DEFINIDO "+value+" EN CÓDIGO ");
					break;
		}
		if( spinner != null ) {
			spinner.setSelection(min);			
		}		
	}
	
	/**
	 * Sends editandoAlerta as the dialogs filled it. An idAlert above zero makes the handler
	 * report "modificada", and any other value reports "creada".
	 */
	private void guardaAlerta() {
	    if( getSherlockActivity() != null && getSherlockActivity() instanceof TabsActivity )
	        ((TabsActivity)getSherlockActivity()).setLoading(true);

	    ServerApi server = new AspApiPostLiceoControl();
		alertHandler = new MyHandlerAlert(this,editandoAlerta.idAlert>0);
 	    server.setUserAlert(new SetUserAlert(TabsActivity.getIdUsuario(), editandoAlerta), alertHandler);
	}		
	
	/**
	 * Clears the loading state; every MyHandlerAlert outcome (success, error and null reply) calls
	 * it.
	 */
	private void onFinishServerQuery() {
	    if( getSherlockActivity() != null && getSherlockActivity() instanceof TabsActivity )
	        ((TabsActivity)getSherlockActivity()).setLoading(false);
	}
	
	/**
	 * Epoch millis to the server's date string, the counterpart of serverStringToDate used in
	 * refreshView.
	 */
	private String getNotifyTime( long longTime ) {
        java.util.Date d = new Date(longTime);
        return UsefulFunctions.dateToServerString(d);
	}

	/**
	 * Writes notifyTime into editandoAlerta in server format first, even when the view is missing
	 * or is not a PairNameValue. editandoAlerta is null when an edit lookup failed.
	 */
	private void setTime( long longTime, int viewId ) {
		
		if( editandoAlerta != null )
			editandoAlerta.notifyTime = getNotifyTime(longTime);
		
		// Compares the time to now in either direction with a 60,000 ms window. A pick 30 s ahead
		// gives diff 30000 and shows "Ahora mismo". A pick 2 min ahead gives 120000 and shows the
		// human-readable date.
		long diff = Math.abs(longTime - (new Date()).getTime());
		boolean ahoraMismo = (diff <= (1*60*1000));
		
		Log.w("BUSLICEO","AlertaNueva.setTime() "+diff+" - ahoraMismo "+ahoraMismo);
    	// Only a PairNameValue gets the display text; the stored notifyTime above was already
    	// written either way.
    	View view = getSherlockActivity().findViewById(viewId);
		if( view != null && view instanceof PairNameValue ) {
	        ((PairNameValue)view).setValue(
	        		(ahoraMismo )
        		?	"Ahora mismo"
	        	: 	UsefulFunctions.dateToHumanString(new Date(longTime)));
		}
	}

	/**
	 * Maps a spinner position to minutes: positions 0–7 give 3–10, and position 8 gives 15. For
	 * example, position 5 gives 8 minutes, and any other position is logged and gives the default
	 * 3.
	 */
	private int getMinutesToArrival( Spinner spinner ) {
		int min =3;
		int value = spinner.getSelectedItemPosition();

		switch(value) {
			case 0: min=3; break;
			case 1: min=4; break;
			case 2: min=5; break;
			case 3: min=6; break;
			case 4: min=7; break;
			case 5: min=8; break;
			case 6: min=9; break;
			case 7: min=10; break;
			case 8: min=15; break;
				default:
					Log.i("BUSLICEO", "AlertaNueva.getMinutesToArrival() NO ESTÁ DEFINIDO "+value+" EN CÓDIGO ");
					break;
		}
		return min;
	}
	
	/**
	 * Finds the stop by code in the activity's stop collection. It sets the header to "Parada "
	 * plus the trimmed nom, sets the description with capitalised words, and scales the poste view
	 * by 1.3. Any exception while filling the views is logged, so a header problem does not stop
	 * the screen.
	 */
	private void updateHeaderInfo() {
		String desc;
		if( numeroPoste != null && !numeroPoste.isEmpty() && getSherlockActivity() != null ) {
			Log.i("BUSLICEO","AlertaNueva.updateHeaderInfo()");
			if( ((TabsActivity)getSherlockActivity()).getParadas() != null ) {
				InfoEstacion ie = ((TabsActivity)getSherlockActivity()).getParadas().getInfoEstacionByCode(numeroPoste);
				if( ie != null ) {
					try {
						Log.i("BUSLICEO","AlertaNueva.updateHeaderInfo() pre textviews");
						if( getSherlockActivity().findViewById(R.id.parada_header_name) != null )
							((TextView)(getSherlockActivity().findViewById(R.id.parada_header_name))).setText("Parada "+ie.nom.trim());
						desc = BoxOfUtils.capitalizeWords( ie.desc );
	
						if( getSherlockActivity().findViewById(R.id.parada_header_desc) != null )
							((TextView)(getSherlockActivity().findViewById(R.id.parada_header_desc))).setText(desc);
						
						if( getSherlockActivity().findViewById(R.id.parada_header_poste) != null )
							{
				            	float scalingFactor = 1.3f;
							getSherlockActivity().findViewById(R.id.parada_header_poste).setScaleX(scalingFactor);
							getSherlockActivity().findViewById(R.id.parada_header_poste).setScaleY(scalingFactor);
							}
	
						Log.i("BUSLICEO","AlertaNueva.updateHeaderInfo() after set textviews");
					}
					catch( Exception e ) {
						Log.e("BUSLICEO", "AlertaNueva.updateHeaderInfo() error "+e+": "+e.getMessage());
					}
				}
				else
					Log.e("BUSLICEO", "AlertaNueva.updateHeaderInfo() InfoEstacion de " + numeroPoste + " es NULL.");
			}
			else
				Log.e("BUSLICEO", "AlertaNueva.updateHeaderInfo() ((TabsActivity) getSherlockActivity()).getParadas() " + numeroPoste + " es NULL.");
		}
	}
    
    /**
     * Opens a text dialog prefilled with the row's current value. Accept writes the text to both
     * the row and editandoAlerta's name, and closing the dialog any other way changes neither.
     */
    public void showTextViewName( final int viewId, final String title ) {
    	final View dialogView = View.inflate(this.getActivity(),R.layout.dialog_textview,null);
        PairNameValue pairNameValue = (PairNameValue)this.getActivity().findViewById(viewId);
        
        final TextView textView = (TextView)dialogView.findViewById(R.id.dialog_textview_title);
        textView.setText(title);
        
        final EditText editText = (EditText)dialogView.findViewById(R.id.dialog_textview_edittext);
        editText.setText(pairNameValue.getValue());

        final AlertDialog alertDialog = new AlertDialog.Builder(
                this.getActivity()).create();       
     
        dialogView.findViewById(R.id.dialog_textview_button_accept).setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View view) {
                 // The row is found again by id at click time, instead of reusing the view found
                 // when the dialog opened.
                 PairNameValue pairNameValue_editing = (PairNameValue)getActivity().findViewById(viewId);
                 EditText editText_editting = (EditText)dialogView.findViewById(R.id.dialog_textview_edittext);
                 String name = editText_editting.getText().toString();
                 pairNameValue_editing.setValue(name);
                 if( AlertaNueva.this.editandoAlerta != null )
                	 AlertaNueva.this.editandoAlerta.setName(name);
                 alertDialog.dismiss();
             }
           });
     
         alertDialog.setView(dialogView);
         alertDialog.show();
    }

    private void showSpinner(final int viewId, ArrayAdapter<Tuple> adapter, final String title ) {
   	    // The title decides the behaviour. "Ruta", in any case, is a route choice that clears the
   	    // stop and fetches that route's stops; any other title stores the tuple as the selected
   	    // stop.
   	    final boolean isRuta = "Ruta".equalsIgnoreCase(title);
    	final View dialogView = View.inflate(this.getActivity(),R.layout.dialog_spinner,null);
        PairNameValue pairNameValue = (PairNameValue)this.getActivity().findViewById(viewId);
        
        final TextView textView = (TextView)dialogView.findViewById(R.id.dialog_spinner_title);
        textView.setText(title);
		final Spinner spinner = (Spinner)dialogView.findViewById(R.id.dialog_spinner_spinner);
        populateSpinnerTuple(spinner,adapter);
        // Pre-selects the row's current choice, found by its shown name.
        for( int i = 0; i < adapter.getCount(); i++ )
        	if( adapter.getItem(i).toString().equals(pairNameValue.getValue()) )
        		spinner.setSelection(i);

        final AlertDialog alertDialog = new AlertDialog.Builder(
                this.getActivity()).create();       
     
        dialogView.findViewById(R.id.dialog_spinner_button_accept).setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View view) {
                 PairNameValue pairNameValue_editing = (PairNameValue)AlertaNueva.this.getActivity().findViewById(viewId);
                 Spinner spinner_editing = (Spinner)dialogView.findViewById(R.id.dialog_spinner_spinner);
                 // An empty list has nothing selected, so the row is left as it was.
                 if( spinner_editing.getSelectedItem() == null ) {
                	 alertDialog.dismiss();
                	 return;
                 }
                 pairNameValue_editing.setValue(spinner_editing.getSelectedItem().toString());
                 Tuple tuple = (Tuple)spinner_editing.getSelectedItem();
                 
                 if( isRuta ) {
                	 ((PairNameValue)(AlertaNueva.this.getActivity().findViewById(R.id.alerta_parada))).setValue("");
                	 if( AlertaNueva.this.editandoAlerta != null )
                		 AlertaNueva.this.editandoAlerta.selectedRoute = tuple;
                     // The chosen route's code is parsed as the reference for the stops request.
                     // Its reply replaces stops and rewires the stop row.
                     int dRef = UsefulFunctions.safeParseInt(((Tuple) spinner_editing.getSelectedItem()).code);
            		 AlertaNueva.this.getServer().getBasicStopPoints(new GetBasicStopPoints(dRef), stopsHandler);                       		 
                 }
                 else if( AlertaNueva.this.editandoAlerta != null ) {
                	 AlertaNueva.this.editandoAlerta.selectedStopPoint = tuple;
                 }
                 alertDialog.dismiss();
             }
           });
     
         alertDialog.setView(dialogView);
         alertDialog.show();
    }

    /**
     * Preselects from the row text: "8 min" becomes "8", is parsed to 8, and
     * populateMinutesToArrivalFromServer maps it to position 5.
     */
    private void showMinutesSpinner(final int viewId, ArrayAdapter<CharSequence> adapter, final String title) {
    	final View dialogView = View.inflate(this.getActivity(),R.layout.dialog_spinner,null);
        PairNameValue pairNameValue = (PairNameValue)this.getActivity().findViewById(viewId);
        
        final TextView textView = (TextView)dialogView.findViewById(R.id.dialog_spinner_title);
        textView.setText(title);
		final Spinner spinner = (Spinner)dialogView.findViewById(R.id.dialog_spinner_spinner);
        populateSpinner(spinner,adapter);
        populateMinutesToArrivalFromServer( spinner, UsefulFunctions.safeParseInt(pairNameValue.getValue().replace(" min","")));

        final AlertDialog alertDialog = new AlertDialog.Builder(
                this.getActivity()).create();       
     
        dialogView.findViewById(R.id.dialog_spinner_button_accept).setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 PairNameValue pairNameValue_editing = (PairNameValue)AlertaNueva.this.getActivity().findViewById(viewId);
				 Spinner spinner_editing = (Spinner)dialogView.findViewById(R.id.dialog_spinner_spinner);
				 if( AlertaNueva.this.editandoAlerta != null )
					 AlertaNueva.this.editandoAlerta.setminutesToArrival(AlertaNueva.this.getMinutesToArrival(spinner_editing));
				 pairNameValue_editing.setValue(spinner_editing.getSelectedItem().toString());
				 alertDialog.dismiss();
			 }
		   });
     
         alertDialog.setView(dialogView);
         alertDialog.show();
    }

    /**
     * Repeat days travel as row text. The row's text becomes a day mask, which preselects the
     * spinner, and on accept the spinner's selected-item text becomes the new mask and the new row
     * text, so the row and the alert agree.
     */
    public void showMultiSpinner(final int viewId,final String title) {
    	final View dialogView = View.inflate(this.getActivity(),R.layout.dialog_multispinner,null);
        final PairNameValue pairNameValue = (PairNameValue)this.getActivity().findViewById(viewId); 
        final TextView textView = (TextView)dialogView.findViewById(R.id.dialog_multispinner_title);
        textView.setText(title);
		final Spinner spinner = (Spinner)dialogView.findViewById(R.id.dialog_multispinner_spinner);
        populateMultiSpinnerDiasSemana( spinner );
        // Converts the current row text to a mask, then marks the matching days in the spinner.
        UsefulFunctions.populateDaysFromServer(UsefulFunctions.getDaysMaskFromString(pairNameValue.getValue()), spinner);

        final AlertDialog alertDialog = new AlertDialog.Builder(this.getActivity()).create();       
     
        dialogView.findViewById(R.id.dialog_multispinner_button_accept).setOnClickListener(new View.OnClickListener(){
         @Override
         public void onClick(View view) {
        	 PairNameValue pairNameValue_editing = (PairNameValue)AlertaNueva.this.getActivity().findViewById(viewId);
             Spinner multispinner_editing = (Spinner)dialogView.findViewById(R.id.dialog_multispinner_spinner);
             if( AlertaNueva.this.editandoAlerta != null )
            	 AlertaNueva.this.editandoAlerta.setDayWeekMask(UsefulFunctions.getDaysMaskFromString(multispinner_editing.getSelectedItem().toString()));
             pairNameValue_editing.setValue(multispinner_editing.getSelectedItem().toString());
             alertDialog.dismiss();
         }
       });
         alertDialog.setView(dialogView);
         alertDialog.show();
    }

    /**
     * Shows a date and time picker in 24-hour mode with its hour set to the current hour. Accept
     * turns the picked values into millis and hands them to setTime, which updates both the row
     * and editandoAlerta.
     */
    public void showDateTimePicker(final int viewId,String title) {
    	final View dialogView = View.inflate(this.getActivity(), R.layout.dialog_datetime_picker, null);
         
         TextView txtTitle = (TextView)dialogView.findViewById(R.id.date_picker_title);
         txtTitle.setText(title);
         TimePicker mTimePicker = (TimePicker)dialogView.findViewById(R.id.time_picker);
         mTimePicker.setIs24HourView(true);
         mTimePicker.setCurrentHour(((new Date()).getHours()));
          
         final AlertDialog alertDialog = new AlertDialog.Builder(
                 this.getActivity()).create();       

         dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View view) {
                 DatePicker datePicker = (DatePicker)dialogView.findViewById(R.id.date_picker);
                 TimePicker timePicker = (TimePicker)dialogView.findViewById(R.id.time_picker);
                 // DatePicker and GregorianCalendar both number months from 0, so getMonth passes
                 // straight through. This constructor uses the local time zone and sets seconds
                 // and milliseconds to 0.
                 Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                                 datePicker.getMonth(),
                                 datePicker.getDayOfMonth(),
                                 timePicker.getCurrentHour(),
                                 timePicker.getCurrentMinute());
                   
                 setTime(calendar.getTimeInMillis(),viewId); 

                 alertDialog.dismiss();
             }
         });
          
          
          alertDialog.setView(dialogView);
        alertDialog.show();  
    }

    /**
     * Returns null when there is no activity or no view with that id; otherwise it casts the view
     * to MultiSelectionSpinner and returns its selected indices.
     */
    public List<Integer> getMultiSpinnerValuesSelected(int spinnerId) {
    	List<Integer> selectedIndicies = null;
    	if( getActivity() != null && getActivity().findViewById(spinnerId) != null ) {
    		MultiSelectionSpinner spinner = (MultiSelectionSpinner)(getActivity().findViewById(spinnerId));
    		selectedIndicies = spinner.getSelectedIndicies();
    	}
    	else
    		Log.w("BUSLICEO", "getMultiSpinnerValuesSelected activity o spinnerId null "+spinnerId);
    	return selectedIndicies;
    }
    
    /**
     * Sets seven full and short Spanish day names and "Nunca" as the empty value, then registers
     * this fragment as item listener. The listener's onItemSelected only logs.
     */
    public void populateMultiSpinnerDiasSemana( Spinner spinner ) {
    	if( getActivity() != null ) {
    		MultiSelectionSpinner multispinner = (MultiSelectionSpinner)spinner;
    		String[] lName = new String[] { "Lunes" , "Martes" , "Miércoles" ,"Jueves", "Viernes" ,"Sábado", "Domingo"};
    		String[] sName = new String[] { "L" , "M" , "X" ,"J", "V" ,"S", "D"};
    		multispinner.setEmptyValue("Nunca");
    		multispinner.setLastValueToggleAll(true);
	    	multispinner.setItems(lName,sName);
	    	multispinner.setOnItemSelectedListener(this);
    	}
    }

    private void populateSpinner( Spinner spinner, ArrayAdapter<CharSequence> adapter ) {
		spinner.setAdapter(adapter);
	}
    
    private void populateSpinnerTuple( Spinner spinner, ArrayAdapter<Tuple> adapter ) {
		spinner.setAdapter(adapter);
	}

	@Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.i("BUSLICEO", "AlertaNueva.onItemClick() id: "+id+" - pos: "+position+" - view: "+view);
        Object item = adapterView.getItemAtPosition(position);
        // Assumes the adapter's items are Strings; the clicked text is only shown as a toast.
        String str = (String)item;
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		Log.i("BUSLICEO", "AlertaNueva.onItemSelected() spinner id: "+id+" - pos: "+pos);
		
		// Only logs which row fired; no field or view changes here.
		switch(parent.getId()) {
			case R.id.alerta_repetir: {
				Log.i("BUSLICEO","AlertaNueva.onItemSelected() alerta_spinnerRepetir ");
				break;
			}
			case R.id.alerta_llegada: {
				Log.i("BUSLICEO","AlertaNueva.onItemSelected() alerta_spinnerLlegada ");
				break;
			}
		}		
	}
	
	@Override
	public void updateMenuBar() {
        // Every menu-bar flag is false on this screen.
        TabsActivity.updateMenuBar(false,false,false,false,false,false);		
	}

    @Override
	public void onItemSelected(int id) {
		Log.i("BUSLICEO", "AlertaNueva.onItemSelected() spinner id: "+id);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.i("BUSLICEO", "AlertaNueva.onNothingSelected() spinner");
	}
	
	public void setViewsEnabled( boolean enabled ) {
		int Views[] = { R.id.como_llegar_button, R.id.spinnerDistancia, R.id.spinnerHora, R.id.spinnerTrayecto,
				R.id.spinnerVelocidad, R.id.spinnerHora,
				R.id.comoLlegar_editTextOrigen, R.id.comoLlegar_editTextDestino,
				R.id.comoLlegar_image_cambiosentido };
		
		// true hands the id list to onFinishRequest and false to onStartRequest, both inherited
		// from the parent fragment class.
		if( enabled ) {
			onFinishRequest(Views);
		}
		else {
			onStartRequest(Views);
		}
	}
	
	@Override
	public Bundle getDataBundle() {
		Bundle b = new Bundle();
		// onCreateView reads the poste number before the alert id, so the poste number, possibly
		// empty, is written only for a new alert and the alert id only in edit mode.
		if( idAlerta < 0 )
			b.putString("MSG_SELECTED_POSTE_NUMBER", numeroPoste);
		if( idAlerta > -1 )
			b.putInt("MSG_SELECTED_ALERTA_NUMBER", idAlerta);
		return b;
	}

    /**
     * Reply handler for save and delete. It is static and reaches the fragment only through
     * parent; editando and eliminando pick the success wording.
     */
    static class MyHandlerAlert extends MyHandlerG<AlertReply> {
        AlertaNueva parent ;
        boolean editando = false;
        boolean eliminando = false;
        
        /**
         * Chained to by the three-argument constructor; on its own it leaves parent null.
         */
        public MyHandlerAlert( Class cls ) {
            super(cls);
        }

        public MyHandlerAlert( AlertaNueva parent,boolean editando ) {
        	this( parent, editando, false );
        }

        public MyHandlerAlert( AlertaNueva parent, boolean editando, boolean eliminando ) {
            this(AlertReply.class);
            this.parent = parent;
            this.editando = editando;
            this.eliminando = eliminando;
        }
        
        @Override
        public void doAction( AlertReply ini ) throws IllegalStateException, JSONException, NullPointerException {
            Log.i("BUSLICEO","doAction AlertReply"+(ini!=null?ini:"ini null"));
			// Replaces the app-wide alert list with the reply's alerts before showing the message.
			// The wording follows the flags: (false, any) gives "creada", (true, false) gives
			// "modificada", and (true, true) gives "eliminada".
			TabsActivity.setUserAlerts(ini.alerts);
			String msg = "Alerta "+(editando ? (eliminando?"eliminada":"modificada") :"creada") + " satisfactoriamente.";
			AlertDialog alert = parent.showMessage(msg);
			if( alert != null ) {
				// The screen goes back only when the success dialog is cancelled, and stays open
				// if showMessage returned null.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						parent.parent.goBack();
					}
				});
			}
			// Clears loading after the message is shown.
			parent.onFinishServerQuery();
        }

		@Override
		public void onError( AlertReply ini ) {
			Log.e("BUSLICEO","onError null reply AlertReply.");
			// Clears loading first; a null reply to onError shows no message.
			parent.onFinishServerQuery();
			if( ini != null ) {
				// The server refused the save or delete: the user is told, and the screen stays.
				parent.showMessage((ini.errorDesc != null && !ini.errorDesc.isEmpty()) ? ini.errorDesc : "Error en la operación.");
			}				
		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO","Error null reply AlertReply.");
			parent.onFinishServerQuery();
			parent.showMessage("Error de comunicación con el servidor");
		}
    }

    /**
     * Anonymous inner handler, so it reads and writes the fragment's routes and editandoAlerta
     * directly. On success it copies the route list, wires the route row, and, whenever
     * editandoAlerta is non-null, asks for the stops of its selected route. Exceptions are logged,
     * not rethrown.
     */
    MyHandlerG<GetBasicRoutesReply> routesHandler = new MyHandlerG<GetBasicRoutesReply>(GetBasicRoutesReply.class) {
        @Override
        public void doAction(GetBasicRoutesReply ini)  throws IllegalStateException, JSONException, NullPointerException {
            Log.i("BUSLICEO","MainActivity routesHandler "+(ini!=null?ini:"ini null"));
            // A non-zero error empties routes and leaves the route row without a listener.
            if( ini.error == 0 ) {
                try {
                    routes = ini.routes.clone();
                    PairNameValue ruta = (PairNameValue) getActivity().findViewById(R.id.alerta_ruta);
                    if (ruta != null) {
                        ruta.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("BUSLICEO", "AlertaNueva name onclick");

                                // The adapter is built from routes at click time, so a newer
                                // reply's list is what gets shown.
                                ArrayAdapter<Tuple> adapter = new ArrayAdapter<Tuple>(
                                        getActivity().getApplicationContext(),
                                        R.layout.simple_spinner_item,
                                        routes);
                                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

                                showSpinner(R.id.alerta_ruta, adapter, "Ruta");
                            }
                        });
                        if( editandoAlerta != null ) {
                            int dRef = UsefulFunctions.safeParseInt(editandoAlerta.selectedRoute.code);
                            getServer().getBasicStopPoints(new GetBasicStopPoints(dRef), stopsHandler);
                        }
                    }
                }
                catch(Exception e ) {
                    Log.e("BUSLICEO","Error obteniendo routesHandler doaction: "+e.getMessage());
                }
            }
            else {
                routes = new Tuple[0];
            }
        }

        @Override
        public void onError(GetBasicRoutesReply ini) {
            Log.e("BUSLICEO","Error obteniendo routesHandler del servidor: "+ini.error);
            routes = new Tuple[0];
        }

        @Override
        public void onNullReply() {
            Log.e("BUSLICEO","Error null reply obteniendo routesHandler del servidor.");
            routes = new Tuple[0];
        }

    };

    /**
     * Copies the stop list and wires the stop row with a listener that opens the "Parada" dialog.
     * A non-zero error leaves stops and the row as they were; only onError and onNullReply empty
     * the list.
     */
    MyHandlerG<GetBasicStopPointsReply> stopsHandler = new MyHandlerG<GetBasicStopPointsReply>(GetBasicStopPointsReply.class) {
        @Override
        public void doAction(GetBasicStopPointsReply ini) throws IllegalStateException, JSONException, NullPointerException {
            Log.i("BUSLICEO","MainActivity stopsHandler "+(ini!=null?ini:"ini null"));
            if (ini.error == 0) {
                try {
                    stops = ini.stops.clone();
                    View parada = getActivity().findViewById(R.id.alerta_parada);
                    if (parada != null) {
                        parada.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("BUSLICEO", "AlertaNueva name onclick");
                                // Built from stops at click time, so after a route change the
                                // newest stops reply is used.
                                ArrayAdapter<Tuple> adapter = new ArrayAdapter<Tuple>(
                                        getActivity().getApplicationContext(),
                                        R.layout.simple_spinner_item,
                                        stops);
                                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

                                showSpinner(R.id.alerta_parada, adapter, "Parada");
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("BUSLICEO", "Error obteniendo stopsHandler doaction: " + e.getMessage());
                }
            }
        }

        @Override
        public void onError(GetBasicStopPointsReply ini) {
            Log.e("BUSLICEO","Error obteniendo stopsHandler del servidor: "+ini.error);
            stops = new Tuple[0];
        }

        @Override
        public void onNullReply() {
            Log.e("BUSLICEO","Error null reply stopsHandler del servidor.");
            stops = new Tuple[0];
        }

    };
    
  /**
   * Each save or delete overwrites it with a handler bound to this fragment. Not static, so a
   * fragment that has been left is not kept alive by it.
   */
  private MyHandlerAlert alertHandler;
}
