/*
 * Shows the main menu, made of six icon buttons and a warnings area. When the view is created,
 * onCreatePost gives each button its normal and pressed/focused icons and wires its click to a tab
 * of the tabs activity, the info screen or a "not available" toast. It then asks the server for
 * warnings; handlerWarnings stores a successful reply and draws its text into the tweet layout.
 * Every view lookup goes through rootView, because setup runs before the view is attached to the
 * activity.
 */
package com.sylaro.controlbus.view.mainact;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.server.replies.GetGenericWString;
import com.sylaro.controlbus.server.requests.GetWarnings;
import com.sylaro.controlbus.util.UsefulFunctions;
import com.sylaro.controlbus.view.MainActivity;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.TabsActivity.EachTab;
import com.sylaro.servercomm.MyHandlerG;

import org.json.JSONException;

/**
 * Fragmento principal que muestra el menú con el resto de acciones.
 *
 */
public class MenuFragment extends FragmentParent {
	/**
	 * Holds the last successful warnings reply. Once it is set, askWarnings sends no more
	 * requests.
	 */
	private GetGenericWString warnings;
	/**
	 * Counts askWarnings calls on this fragment instance and limits requests to the first two
	 * calls.
	 */
	int warningsAsked = 0;
	
	MyHandlerG<GetGenericWString> handlerWarnings = new MyHandlerG<GetGenericWString>(GetGenericWString.class) {
		
		@Override
		public void doAction(GetGenericWString ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "MainActivity routesHandler " + (ini != null ? ini : "ini null"));
			// A reply with a non-zero error is dropped without any message. Only error 0 replaces
			// the stored warnings and redraws them.
			if (ini.error == 0) {
				try {
					warnings = new GetGenericWString(ini);
					
                    showWarnings();
				} catch (Exception e) {
					Log.e("BUSLICEO", "Error obteniendo warning doaction: " + e);
				}
			}
		}
		
		// Errors and null replies are only logged. warnings stays null, so a later askWarnings
		// call can still ask again while it is under the limit.
		public void onError(GetGenericWString ini) {
			Log.e("BUSLICEO", "Error obteniendo warning del servidor: " + ini.error);
			
		};
		
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply warning del servidor.");
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_main;
	}
	
	@Override
	protected void onCreatePost(View rootView) {
		// Icons and listeners are set up before the request. The warnings arrive later through
		// handlerWarnings.
		addImageSources();
		addButtonListeners();
		
		askWarnings();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	/**
	 * Método para pedir las alertas al servidor, como mucho en los primeros intentos y si aún no se tienen.
	 */
	protected void askWarnings() {
		// The post-increment inside the log runs before the check. The first call logs 0 and tests
		// 1, the second tests 2, and the third tests 3 and sends nothing. So at most two requests
		// go out, and none once warnings is set.
		Log.i("BUSLICEO", "Splash Pidiendo warnings al servidor: " + warningsAsked++);
		if (warningsAsked < 3 && warnings == null) {
			getServer().getWarnings(new GetWarnings(TabsActivity.getIdUsuario()), handlerWarnings);
        } else {
        	Log.i("BUSLICEO", "No se pidieron avisos: " + warningsAsked + " - " + warnings);
        }
	}

	/**
	 * Al pedir las alertas, las pinta.
	 */
	protected void showWarnings() {
		if (warnings != null) {
			// The container is cleared first so that a repeated reply replaces the old text
			// instead of stacking below it. If the layout has no such view, nothing is drawn.
			LinearLayout ll = (LinearLayout) findViewById(R.id.my_tweet_layout) ;
			if (ll != null) {
				ll.removeAllViews();
				
				TextView txtWarnings = new TextView(this.getActivity().getApplicationContext());
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int pd = UsefulFunctions.dpToPx(this.getActivity().getApplicationContext(), 15);
				llp.setMargins(pd, pd, pd, pd);
				txtWarnings.setLayoutParams(llp);
				
				txtWarnings.setTextColor(getResources().getColor(android.R.color.black));
				txtWarnings.setText(warnings.info);
				
				ll.addView(txtWarnings);
			}
		}
	}
	
	/**
	 * Se especifican estilos para los botones, se utiliza un state list drawable para reutilizar los recursos.
	 */
	private void addImageSources() {
		try {
			addImageSource(R.id.buttonHistorico, R.drawable.menuhistorico, R.drawable.menuhistoricosel);
			addImageSource(R.id.buttonComollegar, R.drawable.menucomollegar, R.drawable.menucomollegarsel);
			addImageSource(R.id.buttonAlertas, R.drawable.menualerta, R.drawable.menualertasel);
			addImageSource(R.id.buttonInfo, R.drawable.menuinfo, R.drawable.menuinfosel);
			addImageSource(R.id.buttonMenuMapa, R.drawable.menumapa, R.drawable.menumapasel);
			addImageSource(R.id.buttonMenuRutas, R.drawable.mapalineas, R.drawable.mapalineassel);
		} catch (Exception e) {
			Log.e("BUSLICEO", "addImageSources() - " + e + ": " + e.getMessage());
		}
	}
	
	/**
	 * Añade un estilo al botón correspondiente
	 * 
	 * @param id
	 * 			id del botón
	 * @param id_normal
	 * 			recurso id de la imagen por defecto, sin pulsar.
	 * @param id_selected
	 * 			recurso id de la imagen con pulsación o foco.
	 */
	private void addImageSource(int id, int id_normal, int id_selected) {
		Log.i("BUSLICEO", "addImageSource() id_selected " + id_selected + " - id_normal: " + id_normal);
		StateListDrawable states;
		
	    // StateListDrawable uses the first state set that matches. The empty set matches every
	    // state, so it must be added last as the fallback; pressed or focused buttons show
	    // id_selected.
	    states = new StateListDrawable();
	    states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(id_selected));
	    states.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(id_selected));
	    states.addState(new int[] {  }, getResources().getDrawable(id_normal));
	
		// The drawable goes into the top slot of the compound drawables, so the icon sits above
		// the button text. An id that is not in the layout is skipped.
		if (this.findViewById(id) != null) {
			((Button)this.findViewById(id)).setCompoundDrawablesWithIntrinsicBounds(null, states, null, null);
		}		
	}
	
	/**
	 * Busca una vista por su id. Método simple para evitar repeticiones.
	 * 
	 * @param id
	 * @return View
	 */
	private View findViewById(int id) {
		// Searches rootView rather than the activity because it is called from onCreatePost before
		// the view is attached.
		return this.rootView.findViewById(id);
	}
	
	/**
	 * The cast requires the host activity to be a MainActivity.
	 */
	private void goToTabsActivity(final EachTab t) {
		((MainActivity)getActivity()).goToTabsActivity(t);
	}
	
	/**
	 * Añade los listener que harán el cambio de fragmento y de activity.
	 */
	private void addButtonListeners() {
		// All six listeners share one try block. A missing button stops the registration of every
		// button after it, and the error is only logged.
		try {
			((Button)this.findViewById(R.id.buttonHistorico)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The history button only shows a short "No disponible" toast.
					MenuFragment.this.getActivity().runOnUiThread(new Runnable() {
				        public void run() {
				        	Toast.makeText(MenuFragment.this.getActivity(), "No disponible", Toast.LENGTH_SHORT).show();
				        }
				    });
				}
			});
			
			((Button)this.findViewById(R.id.buttonComollegar)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Comollegar opens the LOCALIZAR tab. The buttons below map alerts to ALERTAS,
					// the map to MAPA and routes to LINEAS; info goes to the activity's gotoInfo
					// instead of a tab.
					goToTabsActivity(EachTab.LOCALIZAR);
				}
			});
			
			((Button)this.findViewById(R.id.buttonAlertas)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToTabsActivity(EachTab.ALERTAS);
				}
			});
			
			((Button)this.findViewById(R.id.buttonInfo)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity)MenuFragment.this.getActivity()).gotoInfo();
				}
			});
			
			((Button)this.findViewById(R.id.buttonMenuMapa)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToTabsActivity(EachTab.MAPA);
				}
			});
			
			((Button)this.findViewById(R.id.buttonMenuRutas)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToTabsActivity(EachTab.LINEAS);
				}
			});
		} catch (Exception e) {
			Log.e("BUSLICEO", "addButtonListeners() - " + e + ": " + e.getMessage());
		}
	}
}
