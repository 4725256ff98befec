/*
 * Runs the app's tabbed screen and acts as the shared data hub that its tab fragments call into.
 * onCreate reads the intent extras, then builds a custom action bar and four tabs; each tab's
 * TabListener adds or removes its fragment under the tab's EachTab name, and other methods use
 * that name to find the current fragment. Data requests go to a ServerApi and land in MyHandlerG
 * subclasses. Most of these store the reply in an activity field (puntosLineas,
 * currentPuntosLineas, tarjetasUsuario or the static userAlerts) and pass it to a listener
 * registered just before the request. The user id, the alerts, the menu and the menu item flags
 * are static, so they are shared by every instance of this activity.
 */
package com.sylaro.controlbus.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.model.LatLng;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.model.Alert;
import com.sylaro.controlbus.salamanca.model.Alerta;
import com.sylaro.controlbus.salamanca.model.DevuelveParadasResponse;
import com.sylaro.controlbus.salamanca.model.InfoEstacion;
import com.sylaro.controlbus.salamanca.model.Linea;
import com.sylaro.controlbus.salamanca.model.PuntosLineasResponse;
import com.sylaro.controlbus.server.AspApiPostLiceoControl;
import com.sylaro.controlbus.server.ServerApi;
import com.sylaro.controlbus.server.replies.AlertReply;
import com.sylaro.controlbus.server.replies.GetGenericWString;
import com.sylaro.controlbus.server.replies.GetUserInfoReply;
import com.sylaro.controlbus.server.replies.LinesReply;
import com.sylaro.controlbus.server.requests.GetArrivalTime;
import com.sylaro.controlbus.server.requests.GetUserAlerts;
import com.sylaro.controlbus.server.requests.GetUserInfo;
import com.sylaro.controlbus.server.requests.GetUserRoutes;
import com.sylaro.controlbus.util.SomethingReceivedListener;
import com.sylaro.controlbus.view.tab.AlertasTab;
import com.sylaro.controlbus.view.tab.HistoricoTab;
import com.sylaro.controlbus.view.tab.LineasTab;
import com.sylaro.controlbus.view.tab.LocalizarTab;
import com.sylaro.controlbus.view.tab.MapaTab;
import com.sylaro.controlbus.view.tab.ParentTabFragment;
import com.sylaro.servercomm.MyHandlerG;
import com.sylaro.utils.NicePrinting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Both SearchView callbacks only log and return false, so the search widget keeps its default
 * behavior.
 */
public class TabsActivity extends SherlockFragmentActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	/**
	 * Static so that the static updateMenuBar can reach it; it stays null until
	 * onCreateOptionsMenu runs.
	 */
	private static Menu myMenu;

	private static final String ALERTAS_SHARED_MEMORY = "ALERTAS_SHARED_MEMORY";
	/**
	 * Sent with every server request below; it stays 0 until an intent carries MSG_USER or
	 * setIdUsuario is called.
	 */
	private static int idUsuario = 0;
	/**
	 * Filled only by AlertsHandlerG.doAction; null until the first successful alerts reply.
	 */
	private static Alert[] userAlerts = null;
	public static final String TAG = "controlbus";
	/**
	 * Countdown used by showServerError; starting at 0 means the first server error shows a
	 * dialog.
	 */
	public int errorServer = 0;

	/**
	 * The order matters: onBackPressed turns the selected tab position into a constant by ordinal,
	 * which works because MAPA, LINEAS, LOCALIZAR and ALERTAS are added as tabs 0 to 3. INFO has
	 * no tab.
	 */
	public enum EachTab {
		MAPA, LINEAS, LOCALIZAR, ALERTAS, INFO, HISTORICO
	}

	private MenuItem menuSearch;
	private EachTab firstTab = null;
	/**
	 * All lines, filled from the intent extra or by routesHandler; getParadas builds its stop list
	 * from it.
	 */
	private PuntosLineasResponse puntosLineas;// Puntos de lineas disponibles
												// para todas las tarjetas
	private PuntosLineasResponse currentPuntosLineas;

	/**
	 * Returns the cached value, or null while it starts an asynchronous request with no listener;
	 * the data only becomes visible on a later call.
	 */
	public PuntosLineasResponse getCurrentPuntosLineas() {
		if (this.currentPuntosLineas == null) {
			askPuntosLineas(true, null);
		}
		return this.currentPuntosLineas;
	}

	/**
	 * Built once by getParadas and not rebuilt when puntosLineas changes later.
	 */
	private DevuelveParadasResponse paradas;
	private GetUserInfoReply tarjetasUsuario;
	private ArrayList<Alerta> listaAlertas;

	private ServerApi server;

	/**
	 * Flags in the order refresh, favorite add, favorite remove, more, search, map. All start
	 * false, so every item is hidden until a fragment calls updateMenuBar.
	 */
	private static boolean[] menuItemsVisible = new boolean[6];
	/**
	 * Kept as fields so that gotoTab can hand a bundle to the map listener before it switches
	 * tabs.
	 */
	TabListener<?> listenerMapa;
	TabListener<?> listenerLineas;
	TabListener<?> listenerLocalizar;
	TabListener<?> listenerAlertas;
	TabListener<?> listenerHistorico;
	/**
	 * There is one handler per kind of request, and each holds a single pending listener. A second
	 * request sent before the first reply replaces the earlier listener. cardRoutesHandler and
	 * servicioHandler share a class but are separate objects, so their listeners do not overwrite
	 * each other.
	 */
	RoutesHandlerG routesHandler = new RoutesHandlerG(LinesReply.class);
	CardsHandlerG cardsHandler = new CardsHandlerG();
	CardRoutesHandlerG cardRoutesHandler = new CardRoutesHandlerG(LinesReply.class);
	CardRoutesHandlerG servicioHandler = new CardRoutesHandlerG(LinesReply.class);
	CurrentRoutesHandlerG currentRoutesHandler = new CurrentRoutesHandlerG(LinesReply.class);
	AlertsHandlerG alertsHandler = new AlertsHandlerG();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.CustomActivity);
		setContentView(R.layout.tabs_activity);

		// Must run before createTabs, which dereferences firstTab, so the intent is expected to
		// carry MSG_FIRST_TAB.
		checkArguments();
		// Sent after checkArguments, so it asks for the user of the extras.
		getAlertsFromServer(null);// fetch alerts from the server
		customActionBar();
		createTabs();

	}

	/**
	 * Switches the bar to tab navigation and creates one listener per tab. Adding a tab with
	 * selected true fires that tab's onTabSelected, which adds its fragment. Example: with
	 * firstTab ALERTAS, only the fourth addTab selects. tabHistorico is built but not added.
	 */
	private void createTabs() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			listenerMapa = new TabListener<MapaTab>(TabsActivity.this, EachTab.MAPA.name(), MapaTab.class);
			listenerLineas = new TabListener<LineasTab>(TabsActivity.this, EachTab.LINEAS.name(), LineasTab.class);
			listenerLocalizar = new TabListener<LocalizarTab>(TabsActivity.this, EachTab.LOCALIZAR.name(), LocalizarTab.class);
			listenerAlertas = new TabListener<AlertasTab>(TabsActivity.this, EachTab.ALERTAS.name(), AlertasTab.class);
			listenerHistorico = new TabListener<HistoricoTab>(TabsActivity.this, EachTab.HISTORICO.name(), HistoricoTab.class);

			ActionBar.Tab tabMapa = actionBar.newTab().setIcon(getTabIconDrawable(R.drawable.tabmapa)).setTabListener(listenerMapa).setTag(EachTab.MAPA.name());
			ActionBar.Tab tabLineas = actionBar.newTab().setIcon(getTabIconDrawable(R.drawable.tablineas)).setTabListener(listenerLineas).setTag(EachTab.LINEAS.name());
			ActionBar.Tab tabLocalizar = actionBar.newTab().setIcon(getTabIconDrawable(R.drawable.tabcomollegar)).setTabListener(listenerLocalizar).setTag(EachTab.LOCALIZAR.name());
			ActionBar.Tab tabAlertas = actionBar.newTab().setIcon(getTabIconDrawable(R.drawable.tabalertas)).setTabListener(listenerAlertas).setTag(EachTab.ALERTAS.name());
			ActionBar.Tab tabHistorico = actionBar.newTab().setIcon(getTabIconDrawable(R.drawable.tabhistorico)).setTabListener(listenerHistorico).setTag(EachTab.HISTORICO.name());

			actionBar.addTab(tabMapa, (tabMapa.getTag().equals(firstTab.name())));
			actionBar.addTab(tabLineas, (tabLineas.getTag().equals(firstTab.name())));
			actionBar.addTab(tabLocalizar, (tabLocalizar.getTag().equals(firstTab.name())));
			actionBar.addTab(tabAlertas, (tabAlertas.getTag().equals(firstTab.name())));
		}
	}

	/**
	 * Obtenemos un drawable inseteándolo y manteniendo los formatos bitmap draw9otch png y cosas graciosas asín
	 * 
	 * @param id
	 *            del drawable
	 * @return drawable inseteado
	 */
	private Drawable getTabIconDrawable(final int id) {
		// InsetDrawable insets are in pixels, so the icon is shrunk by 4 px on every side inside
		// the tab.
		int insets = 4;
		return new InsetDrawable(getResources().getDrawable(id), insets, insets, insets, insets);
	}

	public void setActionBarTitle(int idText) {
		setActionBarTitle(this.getResources().getString(idText));
	}

	/**
	 * Relies on the custom view set by customActionBar holding R.id.title_text, so it may only be
	 * called after customActionBar has run.
	 */
	public void setActionBarTitle(String text) {

		if (getSupportActionBar() != null) {
			ActionBar mActionBar = getSupportActionBar();

			Log.i(TAG, "setActionBarTitle() " + text + " - pre findview");
			TextView mTitleTextView = (TextView) mActionBar.getCustomView().findViewById(R.id.title_text);
			Log.i(TAG, "setActionBarTitle() " + text + " - post findview");

			mTitleTextView.setText(text);
		}
	}

	@SuppressLint("NewApi")
	private void setColorActionBar(ActionBar actionBar) {
		try {
			Log.i("controlbus", "Configurando drawable personalizado en actionbar");

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Log.w("controlbus", "Configurando drawable personalizado en actionbar LOLLIPOP ME ESTÁ JODIENDO CON EL GETDRAWABLE");
				Log.w("controlbus", "Configurando drawable personalizado en actionbar LOLLIPOP ME ESTÁ JODIENDO CON EL GETDRAWABLE");
				actionBar.setStackedBackgroundDrawable(getDrawable(R.drawable.actionbar_background));
				actionBar.setBackgroundDrawable(getDrawable(R.drawable.actionbar_background));
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Log.w("controlbus", "Configurando drawable personalizado en actionbar > ICECREAMsandwich");

				actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.drawable.actionbar_background)));
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_tab_indicator, null));
			} else {
				Log.w("controlbus", "Configurando drawable personalizado en actionbar cualquier otro caso");
				actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.drawable.actionbar_background)));
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_tab_indicator, null));
			}
		} catch (Exception e) {
			Log.e("controlbus", "TabsActivity.setColorActionBar errror: " + e.getMessage());
			e.printStackTrace();
			NicePrinting.printStackTraceToLog("controlbus", e);
		}
	}

	/**
	 * Replaces the standard title with the custom_actionbar layout, whose title starts as the main
	 * menu string, then applies the background and hides the home icon area.
	 */
	private void customActionBar() {
		if (getSupportActionBar() != null) {
			Log.i(TAG, "onCreate() Hay actionBar");

			ActionBar mActionBar = getSupportActionBar();
			mActionBar.setDisplayShowCustomEnabled(true);
			// setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears every other display flag; the
			// setters below then adjust them one by one.
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			LayoutInflater mInflater = LayoutInflater.from(this);
			View mCustomView;

			mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

			TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
			mTitleTextView.setText(this.getResources().getString(R.string.actionbar_menuprincipal));

			mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

			setColorActionBar(mActionBar);

			mCustomView.setBackgroundResource(R.drawable.actionbar_background);

			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayUseLogoEnabled(false);

			// OCULTAR HOME ICONO

			try {
				// From Honeycomb on, the platform home id is used; below that the
				// ActionBarSherlock id. Hiding the parent as well removes the space the home area
				// would take. A failure is only logged.
				View homeIcon = this.findViewById(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.id.home : R.id.abs__home);
				if (homeIcon != null) {
					int visibility = View.GONE;

					homeIcon.setVisibility(visibility);
					((View) homeIcon.getParent()).setVisibility(visibility);
				}
			} catch (Exception e) {
				Log.e(TAG, "Error ocultando homeicon");
			}
			// FIN OCULTAR HOME ICONO
		} else {
			Log.i(TAG, "onCreate() NO Hay getSupportActionBar");
			Log.w(TAG, "onCreate() NO Hay getSupportActionBar");
		}
	}

	/**
	 * These lifecycle overrides only log and delegate to super.
	 */
	@Override
	protected void onStart() {
		Log.i("BUSLICEO", "TabsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.i("BUSLICEO", "TabsActivity onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("BUSLICEO", "TabsActivity onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("BUSLICEO", "TabsActivity onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("BUSLICEO", "TabsActivity onDestroy");
		super.onDestroy();
	}

	/**
	 * Returning false lets the SearchView run its normal close handling.
	 */
	@Override
	public boolean onClose() {
		Log.i("BUSLICEO", "searcView onClose()");
		return false;
	}

	/**
	 * Back is routed to the selected tab's fragment through goBack. The activity's default back
	 * behavior runs only when no fragment is registered under that tab's name.
	 */
	@Override
	public void onBackPressed() {
		ActionBar actionBar = getSupportActionBar();

		Log.i("BUSLICEO", "onBackPressed - SelectedNavigationIndex: " + actionBar.getSelectedNavigationIndex() + " - " + actionBar.getSelectedTab().getText());
		Log.i("BUSLICEO", "onBackPressed - eachTabValues: " + EachTab.values()[actionBar.getSelectedNavigationIndex()] + " - name: "
				+ EachTab.values()[actionBar.getSelectedNavigationIndex()].name());

		// The selected position maps to an EachTab by ordinal, because the tabs were added in enum
		// order.
		Fragment f = getSupportFragmentManager().findFragmentByTag(EachTab.values()[actionBar.getSelectedNavigationIndex()].name());
		if (f != null) {
			((ParentTabFragment) f).goBack();
		} else {
			Log.w("BUSLICEO", "TabsActivity.onBackPressed() - getSupportFragmentManager().getSelected... ES NULL");
			realOnBackPressed();
		}
	}

	/**
	 * Exposes the default back behavior that the override above hides.
	 */
	public void realOnBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Applies the flags to the current menu if there is one, and always stores them. Example: a
	 * fragment that calls this before the menu exists only stores the flags, and
	 * onCreateOptionsMenu applies them later.
	 */
	public static void updateMenuBar(boolean isRefreshVisible, boolean isFavoritoAddVisible, boolean isFavoritoRemoveVisible, boolean isMasVisible, boolean isSearchVisible,
			boolean isMapaVisible) {
		Log.i("BUSLICEO", "AlertasFragment updateMenuBar " + myMenu);

		if (myMenu != null) {
			myMenu.findItem(R.id.itemRefresh).setVisible(isRefreshVisible);
			myMenu.findItem(R.id.itemFavoritoAdd).setVisible(isFavoritoAddVisible);
			myMenu.findItem(R.id.itemFavoritoRemove).setVisible(isFavoritoRemoveVisible);
			myMenu.findItem(R.id.itemMas).setVisible(isMasVisible);
			myMenu.findItem(R.id.itemSearch).setVisible(isSearchVisible);
			myMenu.findItem(R.id.itemMapa).setVisible(isMapaVisible);
		} else {
			Log.w("BUSLICEO", "myMenu nullll?!?!?!?!");
		}
		menuItemsVisible = new boolean[] { isRefreshVisible, isFavoritoAddVisible, isFavoritoRemoveVisible, isMasVisible, isSearchVisible, isMapaVisible };
	}

	/**
	 * Does nothing while the activity is finishing or when there is no action bar. MAPA and INFO
	 * both fall to position 0.
	 */
	public void gotoTab(EachTab tab) {
		if (this.isFinishing()) {
			return;
		}
		if (getSupportActionBar() == null) {
			return;
		}

		int index;
		switch (tab) {
		case LINEAS:
			index = 1;
			break;
		case LOCALIZAR:
			index = 2;
			break;
		case ALERTAS:
			index = 3;
			break;
		case HISTORICO:
			index = 4;
			break;
		default:
			index = 0;
		}

		// Before switching to MAPA, the current tab fragment's data bundle is given to the map
		// listener, which sets it as arguments on the next MapaTab it creates. Errors here are
		// logged and the switch still goes ahead.
		try {
			Object objtag = getSupportActionBar().getSelectedTab().getTag();
			String s = objtag != null ? objtag.toString() : "";
			Fragment f = getSupportFragmentManager().findFragmentByTag(s);

			if (f != null && f instanceof ParentTabFragment) {

				if (tab.equals(EachTab.MAPA)) {
					listenerMapa.setBundle(((ParentTabFragment) f).getDataBundle());
				}
			}
		} catch (Exception e) {
			Log.e("BUSLICEO", "TabsActivity gotoTab error: " + e.getMessage());
		}

		// The history tab is never added, so its position may not exist
		if (index < getSupportActionBar().getTabCount())
			getSupportActionBar().setSelectedNavigationItem(index);
	}

	/**
	 * Keeps the inflated menu in the static field and applies the stored flags again, so
	 * visibility survives the menu being rebuilt.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.w("BUSLICEO", "onCreateOptionsMenu()");

		MenuInflater inflater = getSupportMenuInflater();
		if (inflater != null) {
			inflater.inflate(R.menu.menu_poste, menu);
			myMenu = menu;
			menuSearch = myMenu.findItem(R.id.itemSearch);
			updateMenuBar(menuItemsVisible[0], menuItemsVisible[1], menuItemsVisible[2], menuItemsVisible[3], menuItemsVisible[4], menuItemsVisible[5]);
		}
		return true;
	}

	/**
	 * Collapses the search item and clears its text without submitting (false), then drops focus.
	 * Called by each TabListener when its tab is unselected.
	 */
	public void collapseSearchView() {
		if (menuSearch != null) {
			menuSearch.collapseActionView();
			SearchView searchView = (SearchView) menuSearch.getActionView();
			if (searchView != null) {
				searchView.setQuery("", false);
				searchView.clearFocus();
			}
		}
	}

	/**
	 * Forwards the item id to the selected tab's fragment, found by the tab's tag. It always
	 * returns true, so the event counts as handled even when no fragment is found or an exception
	 * is caught.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("BUSLICEO", "TabsActivity onOptionsItemSelected getSelectedTab().getTag(): " + getSupportActionBar().getSelectedTab().getTag());
		try {
			Object objtag = getSupportActionBar().getSelectedTab().getTag();
			String s = objtag != null ? objtag.toString() : "";
			Fragment f = getSupportFragmentManager().findFragmentByTag(s);

			if (f != null && f instanceof ParentTabFragment) {

				((ParentTabFragment) f).onItemSelected(item.getItemId());
			}
		} catch (Exception e) {
			Log.e("BUSLICEO", "TabsActivity onOptionsItemSelected error " + e + ": " + e.getMessage());
		}

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		Log.i("BUSLICEO", "onQueryTextChange: " + newText + "*");
		return false;
	}

	/**
	 * Returning false lets the SearchView apply its default submit action.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.i("BUSLICEO", "onQueryTextSubmit: " + query + "*");
		return false;
	}

	/**
	 * Passes the route points, which may be null, to the map fragment. If that tab's fragment is
	 * not currently added, the result is only logged and dropped.
	 */
	public void handleGetDirectionsResult(List<LatLng> result) {
		Log.i("BUSLICEO", "TabsActivity.handleGetDirectionsResult TabsActivity");
		if (result != null) {
			Log.w("BUSLICEO", "TabsActivity.handleGetDirectionsResult " + result.size());
		}
		MapaTab myFragment = (MapaTab) getSupportFragmentManager().findFragmentByTag(EachTab.MAPA.name());
		if (myFragment != null) {
			myFragment.handleGetDirectionsResult(result);
		} else {
			Log.e("BUSLICEO", "TabsActivity.handleGetDirectionsResult MapaTab fragment era nulo!");
		}
	}

	/**
	 * Creates one AspApiPostLiceoControl on first use and reuses it for later requests;
	 * getAlertsFromServer creates its own instead.
	 */
	public ServerApi getServer() {
		if (server == null) {
			server = new AspApiPostLiceoControl();
		}
		return server;
	}

	/*
	 * Iniciamos las líneas, la pestaña inicial y el usuario a partir de los datos recibidos
	 */
	private void checkArguments() {
		// Si hemos sido pasados por la MainActivity
		Bundle bundle = this.getIntent().getExtras();
		Log.i("BUSLICEO", "TabsActivity.checkArguments() bundle = " + ((bundle != null) ? "ok" : "NULO"));
		// When the extras lack the lines, all lines (mode 0) are requested and routesHandler fills
		// puntosLineas later. The request is sent before idUsuario is read below, so it carries
		// the value the static field already holds.
		if ((bundle != null) && (bundle.containsKey(MainActivity.Messages.MSG_PUNTOSLINEAS.toString()))) {
			Log.i("BUSLICEO", "TabsActivity recibido lineas MSG ");
			puntosLineas = (PuntosLineasResponse) bundle.get(MainActivity.Messages.MSG_PUNTOSLINEAS.toString());
		} else {
			if (puntosLineas == null) {
				Log.w("BUSLICEO", "TabsActivity no encontró lineas MSG -- Pidiendo líneas al servidor");
				askPuntosLineas(false, null);
			}
		}
		if ((bundle != null) && (bundle.containsKey(MainActivity.Messages.MSG_FIRST_TAB.toString()))) {
			String ft = bundle.getString(MainActivity.Messages.MSG_FIRST_TAB.toString());
			Log.i("BUSLICEO", "TabsActivity First Tab: " + ft);
			// valueOf throws IllegalArgumentException if the string is not an EachTab name.
			firstTab = EachTab.valueOf(ft);
		}
		if ((bundle != null) && (bundle.containsKey(MainActivity.Messages.MSG_USER.toString()))) {
			idUsuario = bundle.getInt(MainActivity.Messages.MSG_USER.toString());
			Log.i("BUSLICEO", "TabsActivity idUsuario: " + idUsuario);
		}
	}

	/**
	 * Static, so every activity instance and any caller in the process share one user id.
	 */
	public static int getIdUsuario() {
		return idUsuario;
	}

	public static void setIdUsuario(int idUsuario) {
		TabsActivity.idUsuario = idUsuario;
	}

	/**
	 * An empty or null description is replaced by the stop description from paradas, looked up by
	 * code. This only happens once getParadas has built paradas and the code is found. Nothing
	 * checks for duplicates: adding the same number twice stores two entries. After each add, the
	 * whole list is serialized and saved.
	 */
	public void addAlertaToAlertas(String num, String desc) {
		Log.i("BUSLICEO", "TabsActivity addPosteToAlertas " + num + " - " + desc);
		if (desc == null || desc.length() == 0 || desc.equals("")) {
			if (paradas != null) {
				InfoEstacion ie = paradas.getInfoEstacionByCode(num);
				if (ie != null) {
					desc = ie.getDescripcion();
				}

				if (ie != null) {
					Log.i("BUSLICEO", "Descripción de poste vacía, utilizando nombre de parada: " + desc);
				}
			}
		}
		Toast.makeText(this, "Nuevo poste añadido: " + num, Toast.LENGTH_SHORT).show();
		getAlertas().add(new Alerta(num, desc));
		storeAlertas(Alerta.parseListToString(getAlertas()));
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Alerta> getAlertas() {
		if (listaAlertas == null) {
			if (getAlertasFromSharedMemory() != null) {
				listaAlertas = (ArrayList<Alerta>) getAlertasFromSharedMemory();
			} else {
				listaAlertas = new ArrayList<Alerta>();
			}
		}
		return listaAlertas;
	}

	private void storeAlertas(String alertas) {
		SharedPreferences prefm = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefm.edit();
		editor.putString(ALERTAS_SHARED_MEMORY, alertas);
		// commit writes to storage at once, on the calling thread.
		editor.commit();
		Log.i("BUSLICEO", "Alertas guardados en memoria: " + alertas);
	}

	private List<Alerta> getAlertasFromSharedMemory() {
		return null;
	}

	/**
	 * Muestra un tipo de mensaje de error (de comunicaciones con el servidor por ejemplo)
	 */
	private void showServerError() {
		// The counter is decremented before the check. Example: after a dialog it is 12, so the
		// next calls take it through 11 down to 1 with no dialog, and the call that reaches 0
		// shows the dialog again and resets it.
		if (--errorServer <= 0 && !isFinishing()) {
			// Tras mostrarlo, se ignoran los 12 errores siguientes
			errorServer = 12;
			showMessage("Error de comunicación con el servidor, es posible que la información esté desactualizada.");
		}
	}

	public void showMessage(String msg) {
		// No dialog is built while the activity is finishing; the single button only dismisses it.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Toggles both the window's indeterminate progress indicator and the linlaHeaderProgress view,
	 * if the layout has one.
	 */
	public void setLoading(boolean busy) {
		// Podemos ser llamados en cualquier momento, mejor meterlo en un try catch que dejarlo morir
		try {
			setProgressBarIndeterminateVisibility(busy);
			View v = findViewById(R.id.linlaHeaderProgress);
			if (v != null) {
				v.setVisibility(busy ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			Log.e("controlbus", "TabsActivity.setLoading() error " + e + ": " + e.getMessage());
		}
	}

	/**
	 * Pedir los puntosLineas de otra tarjeta diferentes a la que se está mostrando
	 * 
	 * @param cardRef
	 * @param listener
	 */
	public void askCardPuntosLineas(int cardRef, SomethingReceivedListener<PuntosLineasResponse> listener) {
		if (listener != null) {
			cardRoutesHandler.addOneTimeListener(listener);
		}
		getServer().getUserRoutes(new GetUserRoutes(idUsuario, 1, cardRef), cardRoutesHandler);
	}

	/**
	 * Returns null while an all-lines request is pending; the value becomes visible on later
	 * calls.
	 */
	public PuntosLineasResponse getPuntosLineas() {
		if (this.puntosLineas == null) {
			askPuntosLineas(false, null);
		}
		return puntosLineas;
	}

	/**
	 * The listener is registered only when nothing is cached. If cards are already held, the
	 * listener is never called and the caller must use the return value.
	 */
	public GetUserInfoReply getTarjetasUsuario(SomethingReceivedListener<GetUserInfoReply> listener) {
		if (this.tarjetasUsuario == null) {
			askTarjetas(listener);
		}
		return tarjetasUsuario;
	}

	/**
	 * Pedir el arrival time, hilo asíncrono que responde con el handler que le pasemos. Recuerda el setLoading(false) al tratar la respuesta.
	 * 
	 * @param ie
	 * @param handler
	 */
	public void getArrivalTime(InfoEstacion ie, MyHandlerG<GetGenericWString> handler) {
		this.setLoading(true);
		getServer().getArrivalTime(new GetArrivalTime(idUsuario, ie.nom), handler);
	}

	/**
	 * Pide los puntos de líneas al servidor: las actuales (1) si actuales es cierto, si no todas (0)
	 * 
	 * @param actuales
	 */
	public void askPuntosLineas(boolean actuales, SomethingReceivedListener<PuntosLineasResponse> listener) {
		this.setLoading(true);
		if (listener != null) {
			if (actuales) {
				currentRoutesHandler.addOneTimeListener(listener);
			} else {
				routesHandler.addOneTimeListener(listener);
			}
		}
		// Example: actuales true sends GetUserRoutes(id, 1) to currentRoutesHandler, which fills
		// currentPuntosLineas; false sends mode 0 to routesHandler, which fills puntosLineas.
		getServer().getUserRoutes(new GetUserRoutes(idUsuario, actuales ? 1 : 0), actuales ? currentRoutesHandler : routesHandler);
	}

	/**
	 * Pide la información de una línea concreta. Utilizado para cuando se pulsa una línea para acceder a la información de su paso por la ruta concreta.
	 * 
	 * @param l
	 *            Linea que queremos pedir info
	 */
	public void askServicioInfo(Linea l, SomethingReceivedListener<PuntosLineasResponse> listener) {
		// l must not be null, because its dRef selects the service.
		if (listener != null) {
			servicioHandler.addOneTimeListener(listener);
		}
		// The single-service reply goes only to the listener; puntosLineas, the all-lines cache,
		// stays as it is.
		getServer().getUserRoutes(new GetUserRoutes(idUsuario, 0).setServicio(l.dRef), servicioHandler);
	}

	/**
	 * The reply is stored in tarjetasUsuario by cardsHandler.
	 */
	public void askTarjetas(SomethingReceivedListener<GetUserInfoReply> listener) {
		setLoading(true);
		if (listener != null) {
			cardsHandler.addOneTimeListener(listener);
		}
		getServer().getUserInfo(new GetUserInfo(getIdUsuario()), cardsHandler);
	}

	/**
	 * Gathers the stops of every line into a HashSet, so duplicates are merged by InfoEstacion's
	 * equals and hashCode and the order is lost. When puntosLineas is still null, it returns null
	 * and tries again on the next call.
	 */
	public DevuelveParadasResponse getParadas() {
		if (this.paradas == null) {
			if (puntosLineas != null) {
				HashSet<InfoEstacion> aux = new HashSet<InfoEstacion>();
				for (Linea l : puntosLineas.puntosLineas) {
					if (l != null && l.getParadasInfo() != null) {
						for (InfoEstacion ie : l.getParadasInfo()) {
							if (ie != null)
								aux.add(ie);
						}
					}
				}

				this.paradas = new DevuelveParadasResponse();
				this.paradas.infoEstaciones = new InfoEstacion[aux.size()];
				// toArray fills the pre-sized array and returns it.
				paradas.infoEstaciones = aux.toArray(paradas.infoEstaciones);
			} else {
				Log.i("BUSLICEO", "getParadas() puntosLineas null");
			}
		}
		return paradas;
	}

	/**
	 * At most one polling timer is kept; starting a new one cancels the previous one first.
	 */
	private TimerServicio askRoutesTimer;

	/**
	 * Pedir puntos lineas para un servicio en concreto de forma periódica.
	 */
	class TimerServicio extends Timer {
		final TimerTaskServicio taskServicio;
		final CardRoutesHandlerG routesHandlerTimer;

		/**
		 * The first run is after 5000 ms, then one every 10000 ms at fixed rate, so late runs are
		 * caught up. The timer has its own handler marked as a task, so its errors show no
		 * dialogs. Its replies go only to the listener.
		 */
		public TimerServicio(Linea l, SomethingReceivedListener<PuntosLineasResponse> listener) {
			Log.i("BUSLICEO", "Iniciando TimerServicio scheduleAtFixedRate delay de 5 y repetir cada 10 segundos");
			this.taskServicio = new TimerTaskServicio(l, listener);
			this.routesHandlerTimer = new CardRoutesHandlerG(LinesReply.class);
			routesHandlerTimer.isTask();
			this.scheduleAtFixedRate(taskServicio, 5 * 1000, 10 * 1000);
		}

		@Override
		public void cancel() {
			Log.i("BUSLICEO", "Cancelando TimerServicio");

			super.cancel();

			if (taskServicio != null) {
				taskServicio.cancel();
			}
		}

		class TimerTaskServicio extends TimerTask {
			final Linea l;
			final SomethingReceivedListener<PuntosLineasResponse> listener;
			/**
			 * Checked at the start of run, so a run that begins after cancel sends nothing.
			 */
			private boolean cancel = false;

			public TimerTaskServicio(Linea l, SomethingReceivedListener<PuntosLineasResponse> listener) {
				this.l = l;
				this.listener = listener;
			}

			@Override
			public boolean cancel() {
				Log.i("BUSLICEO", "Cancelando TimerTaskServicio");
				boolean ret = super.cancel();

				// Clears the pending listener so that a reply arriving after cancellation is not
				// delivered.
				if (routesHandlerTimer != null)
					routesHandlerTimer.removeListener();

				this.cancel = true;
				return ret;
			}

			@Override
			public void run() {
				if (!this.cancel) {
					Log.i("BUSLICEO", "TimerTaskServicio getUserRoutes");
					if (routesHandlerTimer != null) {
						if (listener != null) {
							routesHandlerTimer.addOneTimeListener(listener);
						}
						if (getServer() != null && l != null) {
							getServer().getUserRoutes(new GetUserRoutes(idUsuario, 1).setServicio(l.dRef), routesHandlerTimer);
						}
					}
				}
			}
		}
	}

	/**
	 * When no timer is running, it only clears the field.
	 */
	public void stopTimerAskServicio() {
		Log.i("BUSLICEO", "TabsActivity. stopTimerAskServicio");
		if (askRoutesTimer != null) {
			askRoutesTimer.cancel();
		}
		askRoutesTimer = null;
	}

	public void startTimerAskServicio(Linea l, SomethingReceivedListener<PuntosLineasResponse> listener) {
		Log.i("BUSLICEO", "TabsActivity. startTimerAskServicio linea " + l);
		stopTimerAskServicio();
		askRoutesTimer = new TimerServicio(l, listener);
	}

	/**
	 * Devuelve las alertas almacenadas en esta clase, si no hemos conseguido pedir las alertas al servidor nos devolverá null.
	 * 
	 * @return Alertas del usuario
	 */
	public Alert[] getAlerts() {
		if (userAlerts == null) {
			getAlertsFromServer(null);
		}
		return userAlerts;
	}

	/**
	 * Pedir alertas al servidor y almacenarlas con el handler de alertas @see userAlerts @see setUserAlerts
	 */
	public void getAlertsFromServer(SomethingReceivedListener<AlertReply> listener) {
		ServerApi server = new AspApiPostLiceoControl();
		if (listener != null) {
			alertsHandler.addOneTimeListener(listener);
		}
		server.getUserAlerts(new GetUserAlerts(TabsActivity.getIdUsuario()), alertsHandler);
	}

	public static void setUserAlerts(Alert[] alerts) {
		TabsActivity.userAlerts = alerts;
	}

	public static Alert[] getUserAlerts() {
		return userAlerts;
	}

	/**
	 * Linear search by id that skips null entries. Returns null when there are no alerts or no
	 * match.
	 */
	public static Alert getUserAlert(int idAlert) {
		if (getUserAlerts() != null) {
			// TODO: Si fueran más se podría hacer un mapa
			for (Alert a : userAlerts) {
				if (a != null) {
					if (a.getidAlert() == idAlert) {
						return a;
					}
				}
			}
		}
		return null;
	}

	/**
	 * On success it stores the alerts statically and then notifies the listener once. onError and
	 * onNullReply only log and do not notify, so a pending listener stays registered until the
	 * next successful reply.
	 */
	private class AlertsHandlerG extends MyHandlerG<AlertReply> {
		private SomethingReceivedListener<AlertReply> listener;

		public AlertsHandlerG(Class<AlertReply> cls) {
			super(cls);
		}

		public AlertsHandlerG() {
			this(AlertReply.class);
		}

		public void addOneTimeListener(SomethingReceivedListener<AlertReply> listener) {
			this.listener = listener;
		}

		@Override
		public void doAction(AlertReply ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "doAction AlertReply" + (ini != null ? ini : "ini null"));
			setUserAlerts(ini.alerts);

			if (listener != null) {
				listener.onSomethingReceived(ini);
				listener = null;
			}
		}

		@Override
		public void onError(AlertReply ini) {
			Log.e("BUSLICEO", "onError null reply AlertReply.");
			if (ini != null) {
				int error = ini.error;
			}
		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply AlertReply.");
		}
	}

	/**
	 * Each tab owns one listener. Its fragment is added under myTag, the EachTab name, which
	 * onBackPressed, gotoTab and handleGetDirectionsResult use to find it.
	 */
	public static class TabListener<T extends ParentTabFragment> implements ActionBar.TabListener {

		private final TabsActivity myActivity;
		private final String myTag;
		private final Class<T> myClass;
		private final boolean ATTACH = false;
		/**
		 * Arguments for the next fragment this listener creates; cleared after every selection
		 * commit.
		 */
		private Bundle bundleToAdd;

		/**
		 * Constructor used each time a new tab is created.
		 * 
		 * @param activity
		 *            The host Activity, used to instantiate the fragment
		 * @param tag
		 *            The identifier tag for the fragment
		 * @param cls
		 *            The fragment's Class, used to instantiate the fragment
		 */
		public TabListener(TabsActivity activity, String tag, Class<T> cls) {
			myActivity = activity;
			myTag = tag;
			myClass = cls;
		}

		public void setBundle(Bundle b) {
			bundleToAdd = b;
		}

		/**
		 * Static, so shared by all tab listeners. On a switch from A to B, A's unselect sets both
		 * flags and clears changingTabUn. B's select then runs and clears changingTabSel. A second
		 * unselect arriving before a select is refused.
		 */
		static private boolean changingTabUn = false;
		static private boolean changingTabSel = false;

		/* The following are each of the ActionBar.TabListener callbacks */

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ignoredft) {
			if (!changingTabUn) {
				if (myActivity != null && !myActivity.isFinishing()) {
					if (myActivity.getSupportFragmentManager() != null) {
						if (myActivity.getSupportActionBar() != null) {
							Log.v("BUSLICEO", "TabSelected text: " + tab.getText() + " - tag: " + tab.getTag() + " - actionBar.index: "
									+ myActivity.getSupportActionBar().getSelectedNavigationIndex() + " -  tab.getPos: " + tab.getPosition());
						}
						FragmentTransaction ft = myActivity.getSupportFragmentManager().beginTransaction();

						// Check if the fragment is already initialized
						Fragment myFragment = myActivity.getSupportFragmentManager().findFragmentByTag(myTag);

						if (myFragment == null) {
							Log.v("BUSLICEO", "My fragment era null, instantiate");

							// If not, instantiate and add it to the activity
							myFragment = Fragment.instantiate(myActivity, myClass.getName());
							if (bundleToAdd != null) {
								myFragment.setArguments(bundleToAdd);
							}

							// A retained instance survives configuration changes, which is why the
							// fragment can already exist when this runs.
							myFragment.setRetainInstance(true);

							// A new fragment is added under myTag in android.R.id.content.
							// Since unselecting removes it, a tab normally gets a fresh instance
							// each time it is selected.
							ft.add(android.R.id.content, myFragment, myTag);
						} else {
							Log.v("BUSLICEO", "My fragment existía, attaching");

							// Retained and already added after a rotation: adding it again throws.
							ft.attach(myFragment);
						}
						ft.commit();
						bundleToAdd = null;
					}
				}
				Log.v("BUSLICEO", "TabSelected end");
				// Clearing this flag lets the next unselect proceed.
				changingTabSel = false;
			}
		}

		/**
		 * Quita el fragment de la pestaña al desseleccionarla y recoge el buscador.
		 */
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ignoredFt) {

			// Runs only when no other change is in progress. It removes the fragment rather than
			// detaching it, so the fragment's state is dropped with it.
			if (!changingTabUn && !changingTabSel) {
				changingTabSel = true;
				changingTabUn = true;

				if (myActivity != null && !myActivity.isFinishing()) {
					if (myActivity.getSupportFragmentManager() != null) {
						Log.v("BUSLICEO", "TabUnselected text: " + tab.getText() + " - tag: " + tab.getTag() + " - index: "
								+ myActivity.getSupportActionBar().getSelectedNavigationIndex());

						ParentTabFragment myFragment = (ParentTabFragment) myActivity.getSupportFragmentManager().findFragmentByTag(myTag);
						FragmentTransaction ft = myActivity.getSupportFragmentManager().beginTransaction();

						if (myFragment != null) {
							Log.i("BUSLICEO", "detatching " + myTag);
							ft.remove(myFragment);

						}
						ft.commit();

						if (myTag != null && (!myTag.equals("LINEAS") || !myTag.equals("MAPA"))) {
							Log.i("BUSLICEO", "detatching era líneas o mapa. Parar timer");

						}
						myActivity.collapseSearchView();
					}
				}
				Log.v("BUSLICEO", "TabUnSelected end");
				changingTabUn = false;
			} else {
				Log.e("BUSLICEO", "TabUnselected false");
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Log.v("BUSLICEO", "TabReselected text: " + tab.getText() + " - tag: " + tab.getTag() + " - index: " + myActivity.getSupportActionBar().getSelectedNavigationIndex());

			// TODO: Igual podríamos recargar el mapa ya que hemos vuelto a clickar y queremos actualizar la info?
		}
	}

	/**
	 * Handler for all-lines requests. On success it replaces puntosLineas and notifies the
	 * listener once. Only a reply whose error is 0 is processed; the listener and the loading
	 * indicator are handled inside that branch.
	 */
	private class RoutesHandlerG extends MyHandlerG<LinesReply> {
		SomethingReceivedListener<PuntosLineasResponse> listener = null;
		/**
		 * When true, errors are not shown as dialogs; the listener is still told of them.
		 */
		boolean isTask = false;

		public RoutesHandlerG(Class<LinesReply> cls) {
			super(cls);
		}

		public void isTask() {
			isTask = true;
		}

		@Override
		public void doAction(LinesReply ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "MainActivity routesHandler " + (ini != null ? ini : "ini null"));

			if (ini.error == 0) {
				try {
					puntosLineas = new PuntosLineasResponse(ini);

					puntosLineas.setIsTask(isTask);
					if (listener != null) {
						listener.onSomethingReceived(puntosLineas);
						listener = null;
					}
				} catch (Exception e) {
					Log.e("BUSLICEO", "Error obteniendo LinesReply doaction: " + e.getMessage());
				} finally {
					setLoading(false);
				}
			}
		}

		public void addOneTimeListener(SomethingReceivedListener<PuntosLineasResponse> listener) {
			this.listener = listener;
		}

		@Override
		public void onError(LinesReply ini) {
			Log.e("BUSLICEO", "Error obteniendo LinesReply del servidor: " + ini.error);
			if (ini != null && ini.errorDesc != null && !ini.errorDesc.isEmpty()) {
				if (!isTask) {
					showMessage(ini.errorDesc);
				}
			} else {
				if (!isTask)
					showServerError();
			}

			if (listener != null) {
				this.listener.onSomethingReceivedError();
				listener = null;
			}

			setLoading(false);
		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply obteniendo LinesReply del servidor.");

			if (!isTask)
				showServerError();

			setLoading(false);
			if (listener != null) {
				this.listener.onSomethingReceivedError();
				listener = null;
			}
		}

		public void removeListener() {
			this.listener = null;
		}
	}

	/**
	 * Same flow as RoutesHandlerG, but it caches nothing: each reply becomes a new
	 * PuntosLineasResponse for the listener only. Used for card requests, single-service requests
	 * and the polling timer.
	 */
	private class CardRoutesHandlerG extends MyHandlerG<LinesReply> {
		SomethingReceivedListener<PuntosLineasResponse> listener = null;
		boolean isTask = false;

		public CardRoutesHandlerG(Class<LinesReply> cls) {
			super(cls);
		}

		public void isTask() {
			isTask = true;
		}

		@Override
		public void doAction(LinesReply ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "cardRoutesHandler " + (ini != null ? ini : "ini null"));

			if (ini.error == 0) {
				try {
					PuntosLineasResponse cardPuntosLineas = new PuntosLineasResponse(ini);

					cardPuntosLineas.setIsTask(isTask);
					if (listener != null) {
						listener.onSomethingReceived(cardPuntosLineas);
						listener = null;
					}
				} catch (Exception e) {
					Log.e("BUSLICEO", "Error obteniendo LinesReply doaction: " + e.getMessage());
				} finally {
					setLoading(false);
				}
			}
		}

		public void addOneTimeListener(SomethingReceivedListener<PuntosLineasResponse> listener) {
			this.listener = listener;
		}

		@Override
		public void onError(LinesReply ini) {
			Log.e("BUSLICEO", "Error obteniendo LinesReply del servidor: " + ini.error);
			if (ini != null && ini.errorDesc != null && !ini.errorDesc.isEmpty()) {
				if (!isTask) {
					showMessage(ini.errorDesc);
				}
			} else {
				if (!isTask)
					showServerError();
			}

			if (listener != null) {
				this.listener.onSomethingReceivedError();
				listener = null;
			}

			setLoading(false);
		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply obteniendo LinesReply del servidor.");

			if (!isTask)
				showServerError();

			setLoading(false);
			if (listener != null) {
				this.listener.onSomethingReceivedError();
				listener = null;
			}
		}

		public void removeListener() {
			this.listener = null;
		}
	}

	/**
	 * Same flow as RoutesHandlerG, but a successful reply replaces currentPuntosLineas.
	 */
	private class CurrentRoutesHandlerG extends MyHandlerG<LinesReply> {
		SomethingReceivedListener<PuntosLineasResponse> listener = null;
		boolean isTask = false;

		public CurrentRoutesHandlerG(Class<LinesReply> cls) {
			super(cls);
		}

		public void isTask() {
			isTask = true;
		}

		@Override
		public void doAction(LinesReply ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "MainActivity routesHandler " + (ini != null ? ini : "ini null"));

			if (ini.error == 0) {
				try {
					currentPuntosLineas = new PuntosLineasResponse(ini);
					currentPuntosLineas.setIsTask(isTask);
					if (listener != null) {
						listener.onSomethingReceived(currentPuntosLineas);
						listener = null;
					}
				} catch (Exception e) {
					Log.e("BUSLICEO", "Error obteniendo LinesReply doaction: " + e.getMessage());
				} finally {
					setLoading(false);
				}
			}
		}

		public void addOneTimeListener(SomethingReceivedListener<PuntosLineasResponse> listener) {
			this.listener = listener;
		}

		@Override
		public void onError(LinesReply ini) {
			Log.e("BUSLICEO", "Error obteniendo LinesReply del servidor: " + ini.error);
			if (ini != null && ini.errorDesc != null && !ini.errorDesc.isEmpty()) {
				if (!isTask) {
					showMessage(ini.errorDesc);
				}
			} else {
				if (!isTask)
					showServerError();
			}

			if (listener != null) {
				this.listener.onSomethingReceivedError();
				listener = null;
			}

			setLoading(false);
		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply obteniendo LinesReply del servidor.");
			if (!isTask)
				showServerError();

			setLoading(false);
			if (listener != null) {
				this.listener.onSomethingReceivedError();
				listener = null;
			}
		}

		public void removeListener() {
			this.listener = null;
		}
	}

	/**
	 * Stores each reply in tarjetasUsuario. The listener is not cleared after delivery, so it is
	 * called again for later replies until it is replaced. Errors end the loading indicator but do
	 * not notify the listener.
	 */
	private class CardsHandlerG extends MyHandlerG<GetUserInfoReply> {
		SomethingReceivedListener<GetUserInfoReply> listener = null;

		public CardsHandlerG(Class<GetUserInfoReply> cls) {
			super(cls);
		}

		public CardsHandlerG() {
			this(GetUserInfoReply.class);
		}

		public void addOneTimeListener(SomethingReceivedListener<GetUserInfoReply> listener) {
			this.listener = listener;
		}

		@Override
		public void doAction(GetUserInfoReply ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "ListadoTarjetas$CardsHandlerG doAction" + (ini != null ? ini : "ini null"));

			tarjetasUsuario = ini;

			if (listener != null) {
				listener.onSomethingReceived(ini);
			}

			setLoading(false);
		}

		@Override
		public void onError(GetUserInfoReply ini) {
			Log.e("BUSLICEO", "Error obteniendo GetUserInfoReply del servidor: " + ini.error);
			// Error code 2 closes the loading indicator without a dialog. Other codes show the
			// server's errorDesc, or a default message when that is empty.
			if (ini == null || ini.error != 2) {
				showMessage((ini.errorDesc != null && !ini.errorDesc.isEmpty()) ? ini.errorDesc : "Error consultando tarjetas del usuario.");
			}
			setLoading(false);
		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply obteniendo GetUserInfoReply del servidor.");
			showMessage("Error de comunicación con el servidor");
			setLoading(false);
		}
	}
}
