/*
 * Lists the user's alerts and lets each one be switched on or off on the server. When the activity
 * is ready, the list is filled from alerts cached in TabsActivity, or the activity is asked to
 * fetch them and hands them back through onSomethingReceived. Tapping a row or the add item
 * records the chosen alert id in selectedAlert and hands control to the parent's siguiente.
 * Toggling sends a SetUserAlert request. Its handler either stores the returned alerts or rolls
 * the local flag and switch back, then clears the loading indicator.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.model.Alert;
import com.sylaro.controlbus.salamanca.model.ConsultaLlegadasResponse;
import com.sylaro.controlbus.server.AspApiPostLiceoControl;
import com.sylaro.controlbus.server.ServerApi;
import com.sylaro.controlbus.server.replies.AlertReply;
import com.sylaro.controlbus.server.requests.SetUserAlert;
import com.sylaro.controlbus.util.SomethingReceivedListener;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.ListLinearLayout;
import com.sylaro.servercomm.MyHandlerG;

import org.json.JSONException;

public class AlertasFragment extends ParentInsideFragment implements SomethingReceivedListener<AlertReply> {
	/**
	 * Bundle key under which getDataBundle passes the selected alert id on to the next screen.
	 */
	public static final String MSG_SELECTED_ALERTA_NUMBER = "MSG_SELECTED_ALERTA_NUMBER";
	protected ConsultaLlegadasResponse llegadasPoste;
	private ListLinearLayout alertaList;
	/**
	 * Id of the chosen alert, or -1 when no alert is chosen.
	 */
	int selectedAlert = -1;
	
	/**
	 * Instancia única del fragment
	 */
	private static AlertasFragment s_Instance;

	/**
	 * Construction, view creation and activity creation each overwrite s_Instance. So getInstance
	 * returns the fragment that set it most recently, which need not be one that is currently
	 * attached.
	 */
	public AlertasFragment() {
		s_Instance = this;
	}
	
	@Override
	public Bundle getDataBundle() {
		// Built from selectedAlert at call time, so it carries whatever id the last row click or
		// add action stored.
		Bundle b = new Bundle();
		b.putInt(MSG_SELECTED_ALERTA_NUMBER, selectedAlert);
		return b;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState, R.layout.lista_alertas);
		
		// Asignar variables del layout
		alertaList = (ListLinearLayout)v.findViewById(R.id.alertaList);
		
		s_Instance = this;
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (getSherlockActivity() != null) {
            ((TabsActivity) getSherlockActivity()).setActionBarTitle("Alertas");
        }
		
		// Alertas
		if (alertaList != null) {
			// Click
			alertaList.setOnItemClickListener(new OnClickListenerPoste(alertaList));
			// Relleno datos
			if (parent != null && parent.getSherlockActivity() != null && getSherlockActivity() != null && ((TabsActivity)parent.getSherlockActivity()).getAlerts() != null) {
				// Cached alerts are shown directly. If any of the checks fails, the activity is
				// asked to load the alerts and calls back onSomethingReceived on this fragment.
				Alert[] array = ((TabsActivity)parent.getSherlockActivity()).getAlerts();
				showAlertas(array);
			} else {
				((TabsActivity)parent.getSherlockActivity()).getAlertsFromServer(this);
			}
		} else {
			Log.w("BUSLICEO", "alertaList null o lista vacia");
			// Without a list view, the notice layout is shown instead.
			getSherlockActivity().findViewById(R.id.alerta_aviso_layout).setVisibility(View.VISIBLE);
		}
		
		s_Instance = this;
	}
	
	public void showAlertas(Alert[] array) {
		// A null or empty array counts as having no alerts, so the notice layout is shown instead
		// of the list.
		if (alertaList != null && array != null && array.length > 0) {
			// Relleno de datos
			alertaList.addDataList(array, ListLinearLayout.ListLinearTypes.ALERTA);
			getSherlockActivity().findViewById(R.id.alerta_aviso_layout).setVisibility(View.GONE);
		} else {
			Log.w("BUSLICEO", "alertaList null o lista vacia");
			getSherlockActivity().findViewById(R.id.alerta_aviso_layout).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Obtener la instancia actual del singleton
	 */
	public static AlertasFragment getInstance() {
		return s_Instance;
	}

	/**
	 * Row click handler. It stores the selected row's alert id, keeping the previous value when no
	 * row is selected, then calls the parent's siguiente if there is a parent.
	 */
	private class OnClickListenerPoste implements View.OnClickListener {

		private ListLinearLayout posteList;

		public OnClickListenerPoste(ListLinearLayout listViewPostes) {
			this.posteList = listViewPostes;
		}

		@Override
		public void onClick(View view) {
			if (posteList != null) {
				Log.i("BUSLICEO", "alertaList selectedIndex " + posteList.getSelectedItemIndex() + " - " + posteList.getSelectedItem());
				if (posteList.getSelectedItem() != null) {
					selectedAlert = ((Alert)posteList.getSelectedItem()).getidAlert();
				}
			}
			if (parent != null) {
				parent.siguiente(AlertasFragment.this);
			}
		}
	}

	@Override
	public void onItemSelected(int itemId) {
		switch (itemId) {
		case R.id.itemFavoritoAdd:
		case R.id.itemFavoritoRemove:
			// FALTA
			break;
		case R.id.itemRefresh:
			// FALTA
			break;
		case R.id.itemMas:
			// Nueva alerta: ninguna seleccionada
			if (parent != null && parent.getSherlockActivity() != null) {
				// Reset to -1 before moving on, so getDataBundle passes -1 to the next screen.
				selectedAlert = -1;
				parent.siguiente(this);
			}
			break;
		case R.id.itemMapa:
			// FALTA
			break;
		case R.id.itemSearch:
			// FALTA
			break;
		}
	}
	
	public void activaAlerta(Alert alert, boolean activa) {
		// Turns on the loading indicator. Every handler outcome turns it off again through
		// onFinishServerQuery.
		if (getSherlockActivity() != null && getSherlockActivity() instanceof TabsActivity) {
			((TabsActivity)getSherlockActivity()).setLoading(true);
		}
		// The local alert is flagged before the request. The reply then replaces the stored alert
		// list in doAction; an error or no reply puts the flag back.
		alert.setActivated(activa);
		// Each toggle gets a new server object and a new handler. The handler keeps this alert and
		// the requested state, so its reply applies only to this toggle.
		ServerApi server = new AspApiPostLiceoControl();
		MyHandlerAlert handlerAlert = new MyHandlerAlert(this, alert, activa);
		server.setUserAlert(new SetUserAlert(TabsActivity.getIdUsuario(), alert), handlerAlert);
	}
	
	private void onFinishServerQuery() {
		if (getSherlockActivity() != null && getSherlockActivity() instanceof TabsActivity) {
			((TabsActivity)getSherlockActivity()).setLoading(false);
		}
	}

	
	/**
	 * Static nested class, so it reaches the fragment only through its parent field, not through
	 * an implicit outer reference.
	 */
	private static class MyHandlerAlert extends MyHandlerG<AlertReply> {
		
		AlertasFragment parent;
		Alert alert;
		/**
		 * This is the requested state, used to choose the toast text and, on failure, to put the
		 * alert back.
		 */
		boolean activated;
		
		public MyHandlerAlert(AlertasFragment parent, Alert alert, boolean currentActivated) {
			this(AlertReply.class);
			this.parent = parent;
			this.alert = alert;
			activated = currentActivated;
		}

		/**
		 * This constructor alone leaves parent and alert null. The three-argument constructor
		 * chains through it with AlertReply.class.
		 */
		public MyHandlerAlert(Class cl) {
			super(cl);
		}

		@Override
		public void doAction(AlertReply ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "doAction AlertReply" + ( ini != null?ini:"ini null" ) );
			
			// The reply's alert array replaces the alerts stored in TabsActivity. The list view is
			// not refreshed here.
			TabsActivity.setUserAlerts(ini.alerts);
			
			// The toast text follows the requested state: a request to activate shows Activada,
			// and a request to deactivate shows Desactivada.
			String text = activated? "Activada": "Desactivada";
			
			if (parent != null && parent.getSherlockActivity() != null) {
				Toast.makeText(parent.getSherlockActivity(), text, Toast.LENGTH_SHORT).show();
			}
			
			parent.onFinishServerQuery();
		}

		@Override
		public void onError(AlertReply ini) {
			Log.e("BUSLICEO", "onError null reply AlertReply." );
			if (ini != null) {
				// Shows the server's error description, or a generic message when that description
				// is null or empty.
				parent.showMessage((ini.errorDesc != null && !ini.errorDesc.isEmpty()) ? ini.errorDesc : "Error en la operación.");
			}
			restoreAlert();
			parent.onFinishServerQuery();
		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply AlertReply." );
			parent.showMessage("Error de comunicación con el servidor");
			restoreAlert();
			parent.onFinishServerQuery();
		}

		/**
		 * The server did not take the change, so the alert and its switch go back to the previous
		 * state.
		 */
		private void restoreAlert() {
			// Example: if a request to activate (activated true) fails, the alert is set back to
			// false and its switch is unchecked.
			alert.setActivated(!activated);
			if (parent.alertaList != null && parent.alertaList.getData() != null) {
				// The alert's position in the list data is used as the index of its child row, so
				// the rows must stay in the same order as the data.
				int i = parent.alertaList.getData().indexOf(alert);
				if (i >= 0) {
					((Switch) parent.alertaList.getChildAt(i).findViewById(R.id.alerta_toggleButton)).setChecked(!activated);
				}
			}
		}
	}


	@Override
	public void updateMenuBar() {
		// Only the fourth of the six menu bar flags is true.
		TabsActivity.updateMenuBar(false, false, false, true, false, false);
	}

	// SomethingReceivedListener<AlertReply>
	
	@Override
	public void onSomethingReceived(AlertReply received) {
		// The notice is hidden first, but showAlertas shows it again when the reply holds no
		// alerts. A null reply leaves the notice hidden.
		getSherlockActivity().findViewById(R.id.alerta_aviso_layout).setVisibility(View.GONE);
		if(received != null) {
			showAlertas(received.alerts);
		}
	}

	@Override
	public void onSomethingReceivedError() {
		// A failed fetch shows the notice layout and leaves the list as it was.
		getSherlockActivity().findViewById(R.id.alerta_aviso_layout).setVisibility(View.VISIBLE);
	}
	
}
