package com.sylaro.splashview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.sylaro.androidutils.R;
import com.sylaro.servercomm.MyHandler;
import com.sylaro.servercomm.serverobjects.AvisosReply;
import com.sylaro.servercomm.serverobjects.ServerInterface;
import com.sylaro.servercomm.serverobjects.ServerVersionReply;

import org.json.JSONException;

public abstract class SplashActivity extends ParentActivity {
	static
	{
		Log.i("AndroidUtils","Haciendo referencia estatica de clase SplashActivity");
	}
	/**
	 * getServer() runs here, before the subclass's own field initializers, so its result must not
	 * depend on them.
	 */
	public SplashActivity(){
		Log.i("AndroidUtils","Haciendo referencia estatica de instancia SplashActivity");
		server=getServer();
	}

    public static final String MSG_FIRSTTAB = "msg_firstTab";
	public static final String TAG = "AndroidUtils";
    protected boolean DEBUG=false;
	protected boolean active=true;
	protected int splashMinTime=3000;   //Esto es el tiempo minimo que estara en esta actividad si no se le marca retardo
	protected int splashMaxTime=10000; //Esto es el tiempo maximo antes de llamar a la siguient actividad si no se le marca retardo
	protected String receivedOrigenes="";
	protected boolean cupdate =false;
	protected boolean lupdate=false;
    private String aviso=null;
    private boolean firstCall=true;
    private int versionAsked=0;
    private static final int MAX_PETITIONS=3;
	private boolean mostrarError = true;
	private AlertDialog alertServerError=null;

	// onCreate de la actividad, realiza las tareas principales de la actividad splash.
	// Las subclases pueden sobrescribir getLayoutId() para indicar el ID del layout a cargar.
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(getLayoutId());

        consultaInit();

        // Hilo para que se cargue al menos una vez la actividad splash
        Thread splashTread = new Thread() {
            @Override
            public void run() {
            	try {
            		Log.i(TAG,"Iniciar hilo.");
                    int waited = 0;
                    // Controla que la actividad se encuentre activa y que no haya 
                    // superado el tiempo máximo de espera en la actividad
                    while (active && (waited < splashMaxTime)) {
                        sleep(100);
                        if (active) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                	Log.e(TAG,"Error del hilo "+e.getMessage());
                } finally {
                	active=false;
                	Log.i(TAG,"Din del hilo");
                	SplashActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Si el usuario ya salió (atrás), no se pasa a la siguiente actividad
							if (!isFinishing())
								onEndedThread();
						}
					});
                }
            }
        };

        // Rellena la informacion inicial de la actividad en caso de que existan 
        // valores a rellenar y realiza la carga del hilo iniciado previamente.
        loadInitInfo(savedInstanceState);
        splashTread.start();
        Log.d(TAG,"Ejecutando en modo debug= "+((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0));
	     Log.d(TAG,"Ejecutando en modo debug= "+((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0));
    }

	// Devuelve el layout a cargar en esta actividad; por defecto R.layout.splash
	protected int getLayoutId() {
		return R.layout.splash;
	}

	// En modo DEBUG, settea el valor active a false para permitir finalizar la actividad splash
	// inmediatamente.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && DEBUG) {
			active = false;
		}
		return true;
	}

	// Gestiona el cambio de actividad.
	protected void onEndedThread() {
		if (cupdate)
			onCriticalUpdate();
		else if (lupdate)
			onUpdate();
		else if (aviso!=null)
			onShowAviso();
		else
			goToNextActivity();
	}

	// Realiza las tareas necesarias y posteriormente se pasa a la siguiente actividad.
	protected void goToNextActivity() {
		Intent intent;
		Log.i(TAG,"Cambiando a otra actividad");
		// A non-null intent from the subclass wins over the class from getNextActivity(). finish()
		// keeps the splash out of the back stack.
		if(getIntentForNextActivity()!=null)
			intent = getIntentForNextActivity();
		else
			intent = new Intent(this, getNextActivity());
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		startActivity(intent);
		finish();
	}

	// Devuelve un intent para que lo procese la actividad siguiente.
	protected abstract Intent getIntentForNextActivity();

    protected void onShowAviso() {
    	showTitledMessage(aviso, "Notificaci\u00f3n",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToNextActivity();
					}
				});
	}

	// Muestra un pop-up formado por showYesNoMessage indicando que existe una nueva actualizacion
	// y que desea actualizar.
	protected void onUpdate() {
		// Accepting goes to the store. Declining still shows a pending notice before moving on.
		showYesNoMessage("Existe una versi\u00f3n m\u00e1s reciente de esta aplicaci\u00f3n, \u00bfdesea actualizarla?", null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToMarket(true);
					}
				},new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
                        if (aviso != null) {
                        	onShowAviso();
                        } else {
                    		goToNextActivity();
                        }
		    		}
				});
	}

	// Pide la version actual al servidor; al alcanzar MAX_PETITIONS llamadas muestra un error.
	protected void askVersion() {
		Log.i(TAG,"Splash Pidiendo version al servidor: "+versionAsked++);
		if(versionAsked<MAX_PETITIONS)
			getServer().getVersion(handlerVersion);
		else
			showServerError();
	}

	// Muestra un pop-up indicando el problema de version y la necesidad de actualizar al llamar a 
	// showMessage.
	protected void onCriticalUpdate() {
		// The only button leads to the store, so an obsolete version cannot continue.
		showMessage("Esta versi\u00f3n est\u00e1 obsoleta y no puede seguir utiliz\u00e1ndola, por favor actual\u00edcela para su" +
				" correcto funcionamiento.",
				new DialogInterface.OnClickListener() {
					@Override
                	public void onClick(DialogInterface dialog, int which) {
						goToMarket(false);
                	}
                });
	}

	// Realiza el enlace a la plataforma de venta (Play Store).
	protected void goToMarket(boolean willReturn) {
		Log.i(TAG,"Ir al market con vuelta: "+willReturn);
		String appName=getPackageName();
		
		// Tries the store app scheme first and falls back to the web page when nothing handles it.
		// willReturn is only logged, and the splash always finishes.
		try {
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appName)));
		} catch (android.content.ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appName)));
		}
		finish();
	}


	protected abstract ServerInterface getServer();

	// Devuelve la clase a la que se va a hacer el cambio de actividad.
	protected abstract Class<? extends Activity> getNextActivity();

	// Realiza las consultas al servidor
	protected abstract void consultaInit();

	// Rellena la informacion inicial de la actividad
	protected abstract void loadInitInfo(Bundle savedInstanceState);

	private void showServerError(){
		// mostrarError limits the dialog to once per instance. It is skipped while finishing, when
		// a dialog can no longer be shown.
		if (mostrarError && !isFinishing()) {
			mostrarError = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(	"Error de comunicaci\u00f3n con el servidor," +
						" es posible que la informaci\u00f3n est\u00e9 desactualizada.")
				   .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                   dialog.cancel();
			               }
			           });
			alertServerError = builder.create();
			alertServerError.show();
		}
	}
    protected ServerInterface server;

	MyHandler<ServerVersionReply> handlerVersion = new MyHandler<ServerVersionReply>(ServerVersionReply.class, "") {

		@Override
		public void doAction(ServerVersionReply ini) throws IllegalStateException, JSONException, NullPointerException {
			int lversion = ini.LASTVERSION;
			int cversion = ini.CRITICALVERSION;
			PackageInfo pInfo;
			int version;
			try {
				pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);		
				version = pInfo.versionCode;
				Log.i(TAG, "Mi versi\u00f3n: "+ version+" -lv: "+lversion+" cv: "+cversion);
				// The critical check comes first. With versionCode 5, critical 6 and last 7, only
				// cupdate is set. With critical 4, only lupdate is set.
				if (version < cversion) {
					cupdate = true;
					lupdate = false;
				}
				else if(version < lversion){
					cupdate = false;
					lupdate = true;
				}
				else {
					cupdate=lupdate=false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Error obteniendo versi\u00f3n: "+e.getMessage());
				// Every failure clears both flags, so the splash proceeds as if up to date.
				cupdate=lupdate=false;
			}
		}

		@Override
		public void onError(ServerVersionReply ini) {
			Log.e(TAG,"Error obteniendo versi\u00f3n del servidor."+ini.ERROR);
			cupdate=lupdate=false;
		}
		@Override
		public void onNullReply() {
			Log.e(TAG,"Error obteniendo versi\u00f3n del servidor.");
			cupdate=lupdate=false;
		}
	};

	MyHandler<AvisosReply> handlerAvisos = new MyHandler<AvisosReply>(AvisosReply.class,"") {
		@Override
		public void doAction(AvisosReply ini) throws IllegalStateException,
				JSONException, NullPointerException {
			Log.i(TAG,"Splash handlerAvisos "+(ini!=null?ini:"ini null"));
			try{
				// A null or empty text leaves aviso null, so no notice dialog is shown.
				if(ini!=null)
					if (ini.GETAVISOSREPLY!=null && !"".equals(ini.GETAVISOSREPLY)) {
						aviso = ini.GETAVISOSREPLY;
					}
			}catch(Exception e){
				Log.e(TAG,"Error obteniendo avisos doaction: "+e.getMessage());
			}
		}

		@Override
		public void onError(AvisosReply ini) {
			// Failures leave aviso unchanged.
			Log.e(TAG,"Error obteniendo avisos del servidor: "+ini.ERROR);
		}
		
		@Override
		public void onNullReply() {
			Log.e(TAG,"Error null reply obteniendo avisos del servidor.");
		}
	};
}
