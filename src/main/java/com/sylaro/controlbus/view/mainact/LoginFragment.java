/*
 * Logs a user in and then loads the group's configuration flags. The login button's click handler
 * checks both fields, disables itself, turns on the activity's loading state and sends a GetUser
 * request that handlerLogin answers. handlerLogin passes the reply to onLogin and then sends a
 * GetConfig request for the reply's association, which handlerConfig answers by copying two
 * boolean flags into the activity's shared configuration. endOfPetition turns loading off and
 * re-enables the button, and every error path calls it. The typed user name and password are saved
 * to the instance-state bundle and restored from it.
 */
package com.sylaro.controlbus.view.mainact;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.ValoresConfigurables;
import com.sylaro.controlbus.server.replies.GetConfigReply;
import com.sylaro.controlbus.server.replies.GetDataUserIDReply;
import com.sylaro.controlbus.server.requests.GetConfig;
import com.sylaro.controlbus.server.requests.GetUser;
import com.sylaro.controlbus.view.MainActivity;
import com.sylaro.servercomm.MyHandlerG;
import com.sylaro.utils.MyJSONParser;

import org.json.JSONException;

/**
 * Fragmento principal donde se realiza el login del usuario.
 *
 */
public class LoginFragment extends FragmentParent {
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. A key is only written
	 * when its field is non-empty.
	 */
	private static final String STATE_USER = "STATE_USER";
	private static final String STATE_PASS = "STATE_PASS";
	
	/**
	 * Credentials sent with GetUser. The click handler overwrites each one from its field once
	 * that field is found and non-empty.
	 */
	String user = "demo";
	String pwd = "PASSWORD_PLACEHOLDER";
	
	/**
	 * Runs after a login reply has been handled. Each flag is set only when it is present and its
	 * string parses as true; Boolean.parseBoolean ignores case, so "TRUE" counts and "yes" does
	 * not. A false or missing value leaves the stored setting as it is, so this handler can turn a
	 * flag on but never off.
	 */
	MyHandlerG<GetConfigReply> handlerConfig = new MyHandlerG<GetConfigReply>(GetConfigReply.class) {
		
		@Override
		public void doAction(GetConfigReply ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "LoginFragment handlerConfig:" + (ini != null ? ini : "ini null"));
			try {
				Log.i("BUSLICEO", "LoginFragment handlerConfig configParams:" + (ini.configParams != null ? ini.configParams : "ini.configParams null"));
				if (ini.configParams != null) {
					Log.d("BUSLICEO", "GetConfigReply count:" + ini.configParams.size());
					
					// Se parsean algunas variables
					Object allowEditStopPoint = ini.getConfigParams().get(ValoresConfigurables.CONFIG_KEYS.allowEditStopPoint.name());
					Object allowEditAuthPeople = ini.getConfigParams().get(ValoresConfigurables.CONFIG_KEYS.allowEditAuthPeople.name());
						
					Log.d("BUSLICEO", "allowEditStopPoint:" + allowEditStopPoint + ", allowEditAuthPeople:" + allowEditAuthPeople);
					
					if (allowEditStopPoint != null && Boolean.parseBoolean(allowEditStopPoint.toString())) {
						MainActivity.getCONFIGURACION().setAllowEditStopPoint(true);
					}
					
					if (allowEditAuthPeople != null && Boolean.parseBoolean(allowEditAuthPeople.toString())) {
						MainActivity.getCONFIGURACION().setAllowEditAuthPeople(true);
					}
					
					Log.d("BUSLICEO", "GetConfig() - allowEditStopPoint:" + MainActivity.getCONFIGURACION().getAllowEditStopPoint() +
							", allowEditAuthPeople:" + MainActivity.getCONFIGURACION().getAllowEditAuthPeople());
				}
			} catch (Exception e) {
				// Any exception while reading the reply lands here, including the
				// NullPointerException from a null ini at the configParams read. The user then
				// gets a message and the button is re-enabled.
				Log.e("BUSLICEO", "Error obteniendo LoginReply doaction: " + e);
				((MainActivity)getActivity()).showMessage("Error al cargar la configuración de la agrupación");
				endOfPetition();
			}
		}
		
		// Shows the server's description when it has one, and otherwise a fixed configuration
		// error. The message is shown only while the fragment has an activity.
		public void onError(GetConfigReply ini) {
			Log.e("BUSLICEO", "Error obteniendo LoginReply del servidor: " + ini.error);
			if (getActivity() != null) {
				((MainActivity)getActivity()).showMessage(ini.errorDesc != null && !ini.errorDesc.isEmpty() ? ini.errorDesc : "Error al cargar la configuración de la agrupación");
			}
			
			endOfPetition();
		};
		
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply obteniendo LoginReply del servidor.");
			if (getActivity() != null) {
				((MainActivity)getActivity()).showMessage("Error de comunicación con el servidor");
			}
			
			endOfPetition();
		}
	};
	
	/**
	 * onLogin runs first, so a successful login reaches the activity before the configuration is
	 * requested. GetConfig is sent for any non-null reply, using its association field, whatever
	 * its error code.
	 */
	MyHandlerG<GetDataUserIDReply> handlerLogin = new MyHandlerG<GetDataUserIDReply>(GetDataUserIDReply.class) {
		
		@Override
		public void doAction(GetDataUserIDReply ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "LoginFragment handlerLogin" + (ini != null ? ini : "ini null"));
			try {
				onLogin(ini);
				
				if (ini != null) {
					// Se piden parámetros
					getServer().getConfig(new GetConfig(ini.association), handlerConfig);
				}
			} catch (Exception e) {
				Log.e("BUSLICEO", "Error obteniendo LoginReply doaction: " + e.getMessage());
				((MainActivity)getActivity()).showMessage("Error en la operación.");
				endOfPetition();
			}
		}
		
		// Error code 2 gets a dedicated invalid-user message. Any other code shows errorDesc when
		// it is non-empty, and otherwise the generic text. For example, error 5 with an empty
		// errorDesc shows "Error en el login".
		public void onError(GetDataUserIDReply ini) {
			Log.e("BUSLICEO", "Error obteniendo LoginReply del servidor: " + ini.error);
			if (ini != null && ini.error == 2) {
				((MainActivity)getActivity()).showMessage("Usuario inválido");
			} else {
				((MainActivity)getActivity()).showMessage(ini.errorDesc != null && !ini.errorDesc.isEmpty() ? ini.errorDesc : "Error en el login");
			}
			endOfPetition();
		};
		
		public void onNullReply() {
			Log.e("BUSLICEO", "Error null reply obteniendo LoginReply del servidor.");
			if (getActivity() != null) {
				((MainActivity)getActivity()).showMessage("Error de comunicación con el servidor");
			}
			
			endOfPetition();
		}
	};
	
	@Override
	public int getLayoutId() {
		return R.layout.frag_login;
	}
	
	/**
	 * Only logs whether the root view can now be reached through the activity.
	 */
	public void onResume() {
		super.onResume();
		Log.i("BUSLICEO", "LoginFragment.onResume()");
		View root = getActivity().findViewById(R.id.fraglogin_root);
		Log.i("BUSLICEO", "LoginFragment.onResume() root " + root);
	}

	/**
	 * Runs inside onCreateView before the view is attached, so the button is looked up in
	 * rootView. The arguments bundle is only logged.
	 */
	@Override
	protected void onCreatePost(View rootView) {
	    Bundle b = getArguments();
	    if (b != null) {
	    	Log.i("BUSLICEO", "LoginFragment.onCreatePost() bundle != null " + b);
	    }
		
	    Button btnNext = (Button) rootView.findViewById(R.id.button_login);
	    if (btnNext != null) {
	    	btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabling the button first blocks double submissions. Each early return
					// below re-enables it, and after a request is sent the reply handlers
					// re-enable it through endOfPetition.
					v.setEnabled(false);
					View vu = getActivity().findViewById(R.id.editText_user);
					if (v != null) {
						String s = ((EditText)vu).getText().toString();
						if (s == null || s.isEmpty()) {
							Toast.makeText(getActivity().getApplicationContext(), "Introduzca el usuario", Toast.LENGTH_LONG).show();
							v.setEnabled(true);
							return;
						} else {
							user = s;
						}
					}
					
					// The password is only checked after the user name passes. An empty field
					// shows a toast and leaves the previous value of pwd untouched.
					View vp = getActivity().findViewById(R.id.editText_pass);
					if (vp != null) {
						String s = ((EditText)vp).getText().toString();
						if (s == null || s.isEmpty()) {
							Toast.makeText(getActivity().getApplicationContext(), "Introduzca contraseña", Toast.LENGTH_LONG).show();
							v.setEnabled(true);
							return;
						} else {
							pwd = s;
						}
					}
					
					hideSoftKeyboard();
					
					// Sets the parser's static DEBUG flag for all later parsing; nothing in this
					// class turns it back off.
					MyJSONParser.DEBUG = true;
					((MainActivity)getActivity()).setLoading(true);
					// The reply arrives later through handlerLogin, and the button stays disabled
					// until a handler calls endOfPetition.
					getServer().getUser(new GetUser(user, pwd), handlerLogin);
				}
			});
	    } else {
	    	Log.e("BUSLICEO", "LoginFragment button_login no encontrado");
	    }
	}
	
	/**
	 * Esconde el teclado por software
	 */
	private void hideSoftKeyboard() {
	    // Acts only when an EditText holds focus. The password field's window token belongs to the
	    // whole window, so the keyboard hides whichever field is focused.
	    if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
	    	  InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	  imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.editText_pass).getWindowToken(), 0);
	    	}
	}
	
	/**
	 * Error 0 means success: loading ends and, when the activity is a MainActivity, the reply is
	 * handed to setLoginInfo. Any other code only shows a toast and does not call endOfPetition
	 * itself.
	 */
	private void onLogin(GetDataUserIDReply ini) {
		if (ini != null) {
			Log.i("BUSLICEO", "ini.error: " + ini.error);
			if (ini.error == 0) {
				
				endOfPetition();
				
				
				// Nos autenticamos
				if (getActivity() != null && getActivity() instanceof MainActivity) {
					((MainActivity)getActivity()).setLoginInfo(ini);
				}
				
			}
			else {
				Toast.makeText(getActivity().getApplicationContext(), "Datos incorrectos", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Resetea los parámetros una vez se ha recibido la respuesta correctamente
	 */
	private void endOfPetition() {
		((MainActivity)getActivity()).setLoading(false);
		// Resets the screen for another attempt by turning loading off and enabling the button.
		// Both steps go through getActivity(), so this needs the fragment to be attached.
		getActivity().findViewById(R.id.button_login).setEnabled(true);
	}
	
	/**
	 * Reads the fields through the activity rather than rootView and stores only non-empty values,
	 * so an empty field leaves its key absent. Any error is logged and swallowed, so the
	 * superclass save still runs.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i("BUSLICEO", "LoginFragment.onSaveInstanceState");
		try {
			String user = getFromTextView(R.id.editText_user);
			String pass = getFromTextView(R.id.editText_pass);
			Log.i("BUSLICEO", "LoginFragment.onSaveInstanceState - user " + user);
			
			if (user != null && !user.isEmpty()) {
				savedInstanceState.putString(STATE_USER, user);
			}
			if (pass != null && !pass.isEmpty()) {
				savedInstanceState.putString(STATE_PASS, pass);
			}
	    } catch (Exception e) {
        	Log.e("BUSLICEO", "LoginFragment.onSaveInstanceState error " + e + ": " + e.getMessage());
        }
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("BUSLICEO", "LoginFragmet.onRestoreInstanceState savedInstanceState null " + (savedInstanceState == null));
		// A null bundle means a fresh creation, and the fields keep their layout text. Values are
		// written into rootView because this runs inside onCreateView before attachment; a missing
		// key comes back as "" through getIfHasKey.
		if (savedInstanceState != null) {
			try {
				setTextView(R.id.editText_user, getIfHasKey(savedInstanceState, STATE_USER));
				setTextView(R.id.editText_pass, getIfHasKey(savedInstanceState, STATE_PASS));
	        }
	        catch (Exception e) {
	        	Log.e("BUSLICEO", "LoginFragmet.onRestoreInstanceState error " + e + ": " + e.getMessage());
	        }
		} else {
			Log.w("BUSLICEO", "LoginFragmet.onRestoreInstanceState savedInstanceState era null ");
		}
	}
	
}
