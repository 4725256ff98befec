/*
 * Shows one of the user's cards, with its number, name, routes and authorised people, and lets the
 * user add, rename or delete those people. A person edit goes from alertPerson to
 * changePersonasAutorizadas, which builds a changed copy of the card and sends it through
 * updateCard. The server reply reaches CardHandlerG.doAction, which replaces tarjeta and the
 * activity's card entry and redraws both lists. Tapping a route stores its index and moves to the
 * next screen, and getDataBundle passes the card index, route index and card id to it.
 * indexTarjeta must be set, in onActivityCreated, before any reply arrives.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.model.CardInfo;
import com.sylaro.controlbus.model.CardRoutes;
import com.sylaro.controlbus.server.replies.GetUserInfoReply;
import com.sylaro.controlbus.server.requests.SetUserInfoCard;
import com.sylaro.controlbus.util.SomethingReceivedListener;
import com.sylaro.controlbus.view.MainActivity;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.ListLinearLayout;
import com.sylaro.controlbus.view.elements.PairNameValue;
import com.sylaro.servercomm.MyHandlerG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class DetalleTarjeta extends ParentInsideFragment{

	private CardInfo tarjeta;
	/**
	 * The activity's card list, kept so a reply that comes after the screen was left still
	 * reaches it.
	 */
	private GetUserInfoReply userInfo;
	/**
	 * Throttle for the generic server error: showServerError shows it only when the counter
	 * reaches zero or below, then sets it back to 12.
	 */
	public int errorServer = 0;
	/**
	 * One handler for every update request sent from this screen.
	 */
	CardHandlerG cardHandler = new CardHandlerG(GetUserInfoReply.class);

	private ListLinearLayout rutas;
	private ListLinearLayout personas;

	/**
	 * Position of the card in userInfo.card; doAction writes the server's answer back at this
	 * index.
	 */
	private int indexTarjeta;
	/**
	 * Set by openRuta just before moving on, so getDataBundle sends the tapped route.
	 */
	private int indexRuta;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		ViewGroup result = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState, R.layout.detalle_tarjeta_mapa);

		rutas = (ListLinearLayout) result.findViewById(R.id.detalle_rutaslist);
		rutas.setParent(this);

		personas = (ListLinearLayout) result.findViewById(R.id.detalle_personaslist);
		personas.setParent(this);

		Button button = ((Button)result.findViewById(R.id.button_nuevapersona));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertPerson(-1, false);
			}
		});

		// The add-person button stays at its layout visibility unless the configuration allows
		// editing authorised people.
		if(MainActivity.getCONFIGURACION().getAllowEditAuthPeople()){
		    result.findViewById(R.id.button_nuevapersona).setVisibility(View.VISIBLE);
		}

        if (MainActivity.getCONFIGURACION().getAllowEditAuthPeople()) {
            result.findViewById(R.id.button_nuevapersona).setVisibility(View.VISIBLE);
        }

		return result;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Log.i("BUSLICEO","ComoLlegarWithMap.onActivityCreatedComoLlegar()");
		if (this.getActivity() != null){
			if (this.getSherlockActivity() != null) {
				((TabsActivity)this.getSherlockActivity()).setActionBarTitle("Detalles tarjeta");
			}
			Bundle b = getArguments();
			// The card index is read straight from the arguments, with no default.
			indexTarjeta = b.getInt(ListadoTarjetas.Messages.INDEX_TARJETA.toString());

			userInfo = ((TabsActivity)getSherlockActivity()).getTarjetasUsuario(null);
			// Bounds check: with three cards and index 3, nothing is shown and tarjeta stays null.
			if(userInfo != null && userInfo.card != null && userInfo.card.length > indexTarjeta){
				tarjeta = userInfo.card[indexTarjeta];
				initTarjeta(tarjeta);
			}

		}
	}


	/**
	 * Number and names are set only here; replies redraw just the routes and people through
	 * loadTarjeta.
	 */
	private void initTarjeta(CardInfo tarjeta){

		((TextView)this.getSherlockActivity().findViewById(R.id.detalle_tarjeta_num)).setText(tarjeta.cNumber);

		//nombre y apellido
		((PairNameValue)this.getSherlockActivity().findViewById(R.id.detalle_nombreTarjeta)).setValue(tarjeta.name);
		((PairNameValue)this.getSherlockActivity().findViewById(R.id.detalle_appelidoTarjeta)).setValue(tarjeta.surname);


		loadTarjeta(tarjeta);
	}


	private void loadTarjeta(CardInfo tarjeta) {

		setRutasDisplayed(tarjeta.route);
	    setPersonasDisplayed(tarjeta.authPeople);

	}


	/**
	 * removeData comes first so a redraw replaces the list rather than adding to it;
	 * setPersonasDisplayed does the same for people.
	 */
	private void setRutasDisplayed(CardRoutes[] route) {
		rutas.removeData();
		rutas.addDataList(route, ListLinearLayout.ListLinearTypes.RUTA_TARJETA);
	}
	private void setPersonasDisplayed(String[] authPeople) {
		personas.removeData();
		personas.addDataList(authPeople, ListLinearLayout.ListLinearTypes.RUTA_PERSONA);
	}

	@Override
	public void updateMenuBar() {
		TabsActivity.updateMenuBar(false, false, false, false, false, true);

	}

	private class CardHandlerG extends MyHandlerG<GetUserInfoReply>{
		/**
		 * Notified at most once and then cleared, on success, error or null reply.
		 */
		SomethingReceivedListener<GetUserInfoReply> listener = null;

		public CardHandlerG(Class<GetUserInfoReply> c) {
			super(c);
		}

		@Override
		public void doAction(GetUserInfoReply parsedReply) throws IllegalStateException, JSONException, NullPointerException {
			// Success needs error 0 and at least one card; anything else, including an empty card
			// array, is handled as a server error.
			if (parsedReply.error == 0 && parsedReply.card!=null && parsedReply.card.length>0) {
				try {

					GetUserInfoReply reply = new GetUserInfoReply(parsedReply.card);

					if (listener != null) {
						listener.onSomethingReceived(reply);
						listener = null;
					}

					// Only the first card in the reply is used, as the new state of the card on
					// screen.
					tarjeta = new CardInfo(reply.card[0]);
					// The activity's card list keeps the answer too, so the card shows it when opened again.
					userInfo.card[indexTarjeta] = tarjeta;
					Log.i("BUSLICEO", "DetalleTarjeta cardHandler: tarjeta -> cId:" + tarjeta.cId + ", route:" + tarjeta.route + ", authPeople: " + tarjeta.authPeople);

					loadTarjeta(tarjeta);

				} catch (Exception e) {
					Log.e("BUSLICEO","Error en SetUserInfoCardReply doaction: " + e.toString());
				} finally {
					// Runs whether or not the steps above threw, so the loading indicator always
					// goes off after a successful reply.
					setLoading(false);
				}
			} else {
				onError(parsedReply);
			}
		}

		@Override
		public void onError(GetUserInfoReply reply) {
			Log.e("BUSLICEO","Error en SetUserInfoCardReply del servidor: " +reply.error);
			// The server's own error text is shown when present; otherwise the throttled generic
			// message is used.
			if(reply!= null &&  reply.errorDesc != null && !reply.errorDesc.isEmpty()){
				showMessage(reply.errorDesc);
			}else{
				showServerError();
			}
			if (listener != null) {
				listener.onSomethingReceivedError();
				listener = null;
			}

			setLoading(false);
		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO","Error null reply obteniendo LinesReply del servidor.");
			showServerError();
			setLoading(false);
			if (listener != null) {
				listener.onSomethingReceivedError();
				listener = null;
			}
		}
	}

	/**
	 * The result comes back later through cardHandler; nothing on screen changes until then.
	 */
	public void updateCard(CardInfo cardInfo){
		this.getServer().setUserInfoCard(new SetUserInfoCard(cardInfo) ,cardHandler);
	}

	private void changePersonasAutorizadas(int personaEditar, boolean isDeleting, String text){
		Log.i("BUSLICEO","DetalleTarjetas.changePersonasAutorizadas() personaEditar: " + personaEditar);
		// The change is made on a copy, so one the server refuses leaves the shown card as it was.
		CardInfo tarjeta = new CardInfo(this.tarjeta);
		tarjeta.authPeople = tarjeta.authPeople.clone();

		// A negative index means a new person, appended at the end: for example ["A","B"] plus "C"
		// gives ["A","B","C"].
		if(personaEditar<0){
			ArrayList<String> personas = new ArrayList<String>(Arrays.asList(tarjeta.authPeople));
			personas.add(text);
			tarjeta.authPeople = personas.toArray(new String[0]);
		}else{
			if(isDeleting){
			    // remove(int) removes by position, so index 1 of ["A","B","C"] leaves ["A","C"].
			    List<String> authPeopleList = new LinkedList<String>(Arrays.asList(tarjeta.authPeople));
			    authPeopleList.remove(personaEditar);
			    tarjeta.authPeople = authPeopleList.toArray(new String[0]);
			}else {
			    // Writes into the cloned array made above, not into the array of the card on
			    // screen.
			    tarjeta.authPeople[personaEditar] = text;
			}
		}

		Log.d("BUSLICEO", "DetalleTarjeta - tarjeta:" + tarjeta.toString());
		updateCard(tarjeta);
	}

	private void showServerError() {
		// Worked count: from 0, the first call goes to -1, shows the message and resets to 12. The
		// next eleven calls only count down to 1, and the twelfth reaches 0 and shows it again.
		errorServer--;
		// Nothing is shown for a screen already left.
		if (errorServer <= 0 && getActivity() != null && !getActivity().isFinishing()) {
			errorServer = 12;
			showMessage("Error de comunicación con el servidor, es posible que la información esté desactualizada.");
		}
	}
	public void setLoading(boolean loading) {
		try {
			// Any exception here, such as from getActivity() returning null after the fragment is
			// detached, is caught and only logged.
			getActivity().setProgressBarIndeterminateVisibility(loading);
			View v = getActivity().findViewById(R.id.linlaHeaderProgress);
			if (v != null){
				LinearLayout linlaHeaderProgress = (LinearLayout) v;
				if (linlaHeaderProgress != null) {
					linlaHeaderProgress.setVisibility(loading?View.VISIBLE:View.GONE);
				}
			}
		} catch (Exception e){
			Log.e("BUSLICEO","DetalleTarjeta.setLoading() error " + e + ": " + e.getMessage());
		}
	}
	public void alertPerson(final int personaEditar,final boolean isDeleting) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		String title;
		String msg;
		boolean nuevaPersona = personaEditar<0;
		String text;
		// Gives "Eliminar persona", "Nueva persona" or "Editar persona"; deleting takes priority
		// over the index check.
		title = (isDeleting?"Eliminar ":nuevaPersona?"Nueva ":"Editar ")+"persona";
		if(isDeleting){
		    msg = "¿Está seguro de que desea eliminar esta persona?";
		}else if(nuevaPersona){
		    msg = "Introduzca el nombre de la nueva persona autorizada";
		}else{
		    msg = "Introduzca el nuevo nombre para esta persona";
		}
		// For an edit or delete, personaEditar must be a valid index into tarjeta.authPeople,
		// since the current name is read here.
		if(nuevaPersona){
			text = "";
		}else{
			text = tarjeta.authPeople[personaEditar];
		}

		final EditText edittext = new EditText(getActivity());
		edittext.setText(text);
		alert.setMessage(msg);
		alert.setTitle(title);

		// When deleting, the text box is not shown; its text is still passed on, but the delete
		// branch does not use it.
		if(!isDeleting){
			alert.setView(edittext);
		}

		// Only this button sends a change to the server; the cancel button just closes the dialog.
		alert.setPositiveButton(isDeleting?"Aceptar":"Guardar", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String name = edittext.getText().toString();
			changePersonasAutorizadas(personaEditar, isDeleting, name);
		}
		});

		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
		});

		alert.show();
	}
	public void openRuta(int rutaEditar,boolean isDeleting){
		// Only records the route and moves on; the route is not changed here.
		indexRuta = rutaEditar;
		if (parent != null) {
			parent.siguiente(this);
		}
	}
	@Override
	public void onItemSelected(int itemId) {
		Log.i("BUSLICEO","ListadoTarjetas.onItemSelected() spinner id: "+itemId);
		switch (itemId) {
		case R.id.itemFavoritoRemove:
		case R.id.itemFavoritoAdd:
		case R.id.itemRefresh:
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
	/**
	 * Listener para editar las personas autorizadas
	 *
	 */
	public static class PersonaListener implements View.OnClickListener{
		private int indexElement = -1;
		private boolean isDeleting = false;
		final DetalleTarjeta parent;
		/**
		 * Created with a row's index and mode; a click opens the matching dialog on the owning
		 * fragment.
		 */
		public PersonaListener(DetalleTarjeta parent,int index, boolean isDeleting){
			super();
			this.parent = parent;
			this.indexElement = index;
			this.isDeleting = isDeleting;
		}
		public void onClick(View v) {
			Log.i("BUSLICEO","DetalleTarjeta.PersonaListener() "+indexElement);
			Log.i("BUSLICEO","DetalleTarjeta view "+v.getId());
			parent.alertPerson(indexElement,isDeleting);
		}
	}
	/**
	 * Listener para editar las rutas
	 *
	 */
	public static class RutaListener implements View.OnClickListener{
		private int indexElement = -1;
		private boolean isDeleting = false;
		final DetalleTarjeta parent;
		/**
		 * Like PersonaListener, but a click calls openRuta instead of opening a dialog.
		 */
		public RutaListener(DetalleTarjeta parent,int index, boolean isDeleting){
			super();
			this.parent = parent;
			this.indexElement = index;
			this.isDeleting = isDeleting;
		}
		public void onClick(View v) {
			Log.i("BUSLICEO","DetalleTarjeta.PersonaListener() "+indexElement);
			Log.i("BUSLICEO","DetalleTarjeta view "+v.getId());
			parent.openRuta(indexElement,isDeleting);
		}
	}
	@Override
	public Bundle getDataBundle() {
		Bundle b = new Bundle();
		b.putInt(ListadoTarjetas.Messages.INDEX_TARJETA.toString(), indexTarjeta);
		b.putInt(ListadoTarjetas.Messages.INDEX_RUTA.toString(), indexRuta);

		// Reads tarjeta.cId, so the card must have been loaded before this bundle is built.
		b.putInt("CARGA_CARD_EN_MAPA", tarjeta.cId);
		return b;
	}

}
