/*
 * Shows one bus line's stops in a table, with scheduled and estimated arrival times, and can keep
 * that table updated while the screen is visible. onActivityCreated picks the line from the
 * arguments and draws it with showLinea. For current lines, it also starts the activity's timer
 * with this fragment as the listener. Each new PuntosLineasResponse comes back through
 * onSomethingReceived and is drawn again by showLinea. The linea field is shared by the timer, the
 * refresh menu item and getDataBundle, and showLinea is the only place that sets it.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.salamanca.model.InfoEstacion;
import com.sylaro.controlbus.salamanca.model.Linea;
import com.sylaro.controlbus.salamanca.model.PuntosLineasResponse;
import com.sylaro.controlbus.util.SomethingReceivedListener;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.ListLinearLayout;

public class DetalleLinea extends ParentInsideFragment implements SomethingReceivedListener<PuntosLineasResponse> {

	/**
	 * Holds the stop rows; showLinea empties and refills it on every redraw.
	 */
	ViewGroup table;

	/**
	 * Set by a row click just before moving to the next screen, so getDataBundle can pass on the
	 * stop that was tapped.
	 */
	public String selectedPoste = "";
	private Linea linea;
	/**
	 * True for current lines, which come from getCurrentPuntosLineas and are kept live by the
	 * timer. False for the full line list from getPuntosLineas, which is drawn once with no timer.
	 */
	private boolean actuales = true;
	
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState, R.layout.detalle_linea);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Found through the activity, so the fragment's view must already be attached; this is why
		// the lookup happens here and not in onCreateView.
		table = (ViewGroup) getSherlockActivity().findViewById(R.id.paradas_linea_table);
		int index = 0;

		Bundle b = getArguments();

		// If the flag is missing, actuales stays true.
		if ((b != null) && b.containsKey(ListadoLineas.Messages.IS_CURRENT_LINES.toString())) {
		    actuales = b.getBoolean(ListadoLineas.Messages.IS_CURRENT_LINES.toString());
        }

        //Recibe el indice de linea que se tiene que mostrar
		if ((b != null) && b.containsKey(ListadoLineas.Messages.SELECTED_LINE_INDEX.toString())) {
			// With no index in the arguments, index stays 0 and the first line of the chosen
			// response is shown.
			index = b.getInt(ListadoLineas.Messages.SELECTED_LINE_INDEX.toString());
		} else {
			Log.w("BUSLICEO","DetalleLinea oncreateview --> no hay bundle con información");
		}

        PuntosLineasResponse puntosLinea;
        if (actuales) {
            puntosLinea = ((TabsActivity) getSherlockActivity()).getCurrentPuntosLineas();
        } else {
            puntosLinea = ((TabsActivity) getSherlockActivity()).getPuntosLineas();
        }

		// The index refers to whichever response was chosen above, so it must match the list the
		// caller built it from.
		showLinea(puntosLinea.getLineaByIndex(index));

        // Passing this makes each timer reply arrive in onSomethingReceived.
        if (actuales) {
            ((TabsActivity) getSherlockActivity()).startTimerAskServicio(linea,this);
        }
	}

    @Override
    public void onPause() {
        super.onPause();

        Log.i("BUSLICEO","DetalleLinea.onPause()");

        // Stops polling while the screen is hidden; onResume starts it again with the same line.
        if (actuales) {
            ((TabsActivity) getSherlockActivity()).stopTimerAskServicio();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i("BUSLICEO","DetalleLinea.onStop()");

    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i("BUSLICEO","DetalleLinea.oStart()");

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("BUSLICEO","DetalleLinea.onResume()");

        // Restarts the polling that onPause stopped, using the line stored by the last showLinea
        // call.
        if (actuales) {
            ((TabsActivity) getSherlockActivity()).startTimerAskServicio(linea,this);
        }
    }

    /**
     * Single manual request with the same listener as the timer, so its reply is drawn by
     * onSomethingReceived. Only the refresh menu item calls it.
     */
    private void askDetalleLinea() {
        ((TabsActivity)getActivity()).setLoading(true);
        ((TabsActivity)getActivity()).askServicioInfo(linea,this);
    }


    /**
     * En este caso, podemos actualizar directamente la vista de detalle linea
     * actual con la nueva info
     */
    @Override
    public void onSomethingReceived(PuntosLineasResponse puntosLineas) {
        // linea is null if the last showLinea got a null line; in that case the reply is ignored,
        // since there is no dRef to look up.
        if (linea != null) {
            Log.w("BUSLICEO", "DetalleLinea.onSomethingReceived --> teníamos linea " + linea.dRef + " buscando por dref");
            // Matches by dRef, not by index, so the same line is redrawn wherever it sits in the
            // new response. If no line matches and null comes back, the table is cleared.
            showLinea(puntosLineas.getLineaByDRef(linea.dRef));
        } else {
            Log.w("BUSLICEO", "DetalleLinea.onSomethingReceived --> no hay linea de la que sacar desc");
        }
    }


    @Override
    public void onSomethingReceivedError() {
        // onLinesReceivedEnd has no body, so an error reply leaves the current table as it is.
        onLinesReceivedEnd();
    }

    public void onLinesReceivedEnd() {

    }

    public void showLinea(Linea linea) {

        // Stored before the null check, so a null line also clears linea, and getDataBundle then
        // leaves out CARGA_LINEA_EN_MAPA.
        this.linea = linea;
        if (table != null) {
            table.removeAllViews();
        }

		if (linea != null) {
            Log.i("BUSLICEO","DetalleLinea Linea " + String.valueOf(linea));
			if (this.getSherlockActivity() != null) {
				((TabsActivity)this.getSherlockActivity()).setActionBarTitle("Línea: " + linea.let);
			}

            // Accepts colours with or without a leading '#'; for example "FF0000" becomes
            // "#FF0000" before parsing.
            int colorLinea = Color.parseColor(linea.color.startsWith("#")?linea.color:"#"+linea.color);
			Linea[] lineaArray = {linea};

			ListLinearLayout li = (ListLinearLayout)this.getSherlockActivity().findViewById(R.id.detalleLineaTitleGrande);
			li.addDataList(lineaArray,ListLinearLayout.ListLinearTypes.LINEA);

            int colorArrived = Color.parseColor("#"+"66000000");

            boolean first = true;
            // Nothing is drawn when the line has no stop info, not even the header row.
            if ((linea.getParadasInfo() != null) && (linea.getParadasInfo().length > 0)) {
                // The first inflated row is a header: no image and two-line captions. Because of
                // it, child 0 of the table is never a stop.
                LayoutInflater.from(getSherlockActivity()).inflate(R.layout.parada_row, table);
                TextView tv = ((TextView)table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_name));
                tv.setText("");
                View image = table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_image);
                image.setVisibility(View.INVISIBLE);
                float textsize = 12;
                tv = ((TextView)table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_teorica));
                tv.setLines(2);
                tv.setTextSize(textsize);
                tv.setText("Hora\nteórica");
                tv = ((TextView)table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_estimada));
                tv.setLines(2);
                tv.setTextSize(textsize);
                tv.setText("Hora\nestimada");

                // Each stop appends one row, and table.getChildAt(table.getChildCount()-1) is
                // always the row just inflated.
                for (InfoEstacion e:linea.getParadasInfo()) {
                    // A null stop adds no row and is only logged, so the row count can be lower
                    // than the array length.
                    if (e != null) {
                        int color = e.arrived?colorArrived:colorLinea;
                        LayoutInflater.from(getSherlockActivity()).inflate(R.layout.parada_row, table);
                        // Tapping the row opens that stop's arrivals.
                        table.getChildAt(table.getChildCount()-1).setOnClickListener(new OnClickListenerEstacion(e.nom));
                        image = table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_image);
                        // Only the first non-null stop gets the start-of-line image and a coloured
                        // name; first is turned off after it.
                        if (first) {
                            if (image != null) {
                                ((ImageView)image).setImageResource(R.drawable.cabeceralinea);
                            }
                            ((TextView)table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_name)).setTextColor(color);
                            first = false;
                        }
                        image.setBackgroundColor(color);
                        // Trims first, then drops one leading dash: " -Plaza" becomes "Plaza",
                        // while "--Plaza" becomes "-Plaza".
                        String name = e.getDescripcion().trim();
                        if (name.startsWith("-")) {
                            name = name.replaceFirst("^-", "");
                        }
                        tv = ((TextView)table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_name));
                        tv.setText(name);
                        if (e.arrived) {
                            tv.setTextColor(colorArrived);
                        }
                        tv = ((TextView)table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_teorica));
                        tv.setText(e.expectedArrivalTime);
                        if (e.arrived) {
                            tv.setTextColor(colorArrived);
                        }
                        tv = ((TextView)table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_estimada));
                        tv.setText(e.estimatedArrivalTime);
                        // Stops already passed are greyed in every column. For the others, the
                        // estimated time turns red only when delay is positive.
                        if (e.arrived) {
                            tv.setTextColor(colorArrived);
                        } else if (e.delay > 0) {
                            tv.setTextColor(Color.RED);
                        }
                    } else {
                        Log.e("BUSLICEO","Error DetalleLinea InfoEstacion null " + table.getChildCount());
                    }
                }
                // Child count includes the header, so the end-of-line image needs at least two
                // stop rows. With one stop, the count is 2 and that row keeps its start image.
                if (table.getChildCount() > 2) {
                    View iv = table.getChildAt(table.getChildCount()-1).findViewById(R.id.parada_row_image);
                    if (iv != null) {
                        ((ImageView)iv).setImageResource(R.drawable.finallinea);
                    }
                }
            } else {
                Log.w("BUSLICEO","DetalleLinea oncreateview -->(linea.getParadasInfo() vacio");
            }
		} else {
			Log.w("BUSLICEO","DetalleLinea oncreateview --> linea null");
		}
	}

	private class OnClickListenerEstacion implements View.OnClickListener {
		String numeroPoste ;

		public OnClickListenerEstacion(String numero) {
			numeroPoste = numero;
		}
		public void onClick(View v) {
			Log.e("BUSLICEO","DetalleLinea click on " + numeroPoste);
					selectedPoste = numeroPoste;

					// selectedPoste is set first because the next screen gets its data from
					// getDataBundle on this fragment.
					parent.siguiente(DetalleLinea.this);
		}
	}

	@Override
	public void onItemSelected(int itemId) {
		switch (itemId) {
		case R.id.itemFavoritoRemove:
		case R.id.itemFavoritoAdd:
			break;
		case R.id.itemRefresh:
			Log.i("BUSLICEO","onItemSelected refresh");
			// Requests new data for the line now shown instead of waiting for the timer.
			askDetalleLinea();
			break;
		case R.id.itemMas:
			break;
		case R.id.itemMapa:
			((TabsActivity)getSherlockActivity()).gotoTab(TabsActivity.EachTab.MAPA);
			break;
		case R.id.itemSearch:
			break;
		default:
			break;
		}
	}
	public Linea getSelectedLine(){
		return linea;
	}

    @Override
    public void updateMenuBar() {
		TabsActivity.updateMenuBar(false, false, false, false, false, true);
	}
	/**
	 * Carries the tapped stop and the line's let to whichever screen comes next; the line key is
	 * present only when a line is shown.
	 */
	public Bundle getDataBundle(){
		Bundle b = new Bundle();
		b.putString("MSG_SELECTED_POSTE_NUMBER", selectedPoste);
		if(linea != null){
		    b.putString("CARGA_LINEA_EN_MAPA", linea.let);
		}
		return b;
	}
}
