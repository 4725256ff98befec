package com.sylaro.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;

public class Logger {

	private static Context context;
	public static FileHandler logger = null;
	private static String filename = "ProjectName_Log";
	private static String fileDir = "ProjectName";
	
	
	public static String TAG = "Logger";

	static boolean isExternalStorageAvailable = false;
	static boolean isExternalStorageWriteable = false;
	/**
	 * The storage state is read once, when the class loads, so later mount changes are not seen.
	 */
	static String state = Environment.getExternalStorageState();
	// Not thread-safe: used only inside the synchronized addRecordToLog* methods.
	private final static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		
	public static void setContext(Context pContext) {
		context = pContext;
	}

	/**
	 * Directorio donde se guardaran los logs
	 * @param fileDir ej: "/SBC" o "SBC" , dentro de SDCard
	 */
	public static void setFileDir(String fileDir) {
		Logger.fileDir = fileDir + (((fileDir != null && fileDir.endsWith("/"))  ? "/" : ""));
	}
	/**
	 * Fichero donde se guardaran los logs, se le añade la extension .txt
	 * @param filename ej: "Log_RemoteX"
	 */
	public static void setFilename(String filename) {
		Logger.filename = filename;
	}

	
	/**
	 * Add a line to the log file
	 * @param line
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static synchronized void addRecordToLog(String line) {
		// Nothing is written until setContext has been called. The context only acts as this
		// switch.
		if (context != null) {
			
			String myfile = filename + ".txt";
			
			File sdCardDir = Environment.getExternalStorageDirectory();
			File logDir = new File(sdCardDir, fileDir);
			File logFile = new File(logDir, myfile);
			Log.d(TAG, "Logger file: " + logFile.getAbsolutePath());
			try {
				// The results of mkdirs and createNewFile are ignored. A failure shows up as an
				// IOException from the FileWriter below, where it is logged.
				if (!logDir.exists()) {
					Log.d(TAG, "Logger Dir created " + logDir.getAbsolutePath());
					logDir.mkdirs();
				}
				if (!logFile.exists())
				{
					Log.d(TAG, "Logger File created " + logFile.getAbsolutePath());
					logFile.createNewFile();
				}
			} catch (IOException e) {
				Log.e(TAG, "Logger error creando fichero o directorio " + logFile.getAbsolutePath() + " - " + e + ": " + e.getMessage());
				e.printStackTrace();
			}

			BufferedWriter buf = null;
			try
			{					    
			    // Each call opens the file in append mode, writes a single line and closes it.
			    buf = new BufferedWriter(new FileWriter(logFile, true)); 
			    Log.i(TAG, "Logger append: " + line);
			    // Each line is prefixed with a "yyyyMMdd HH:mm:ss> " timestamp.
			    buf.write(df.format(new Date()) + "> " + line);
			    buf.newLine();
			    buf.flush();
			}
			catch (IOException e)
			{
			    Log.e(TAG, "Logger error " + e + ": " + e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				// closed also when the write fails
				if (buf != null)
					try { buf.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
	}

	/**
	 * Añade una linea al log en /sdcard/Files/ dentro del directorio configurado,
	 * solo si el almacenamiento externo esta montado
	 * @param line
	 */
	public static synchronized void addRecordToLogComplexWay(String line) {
		if (context != null) {
		    // These flags are set here but not read. The write below is gated by state alone.
		    if (Environment.MEDIA_MOUNTED != null && Environment.MEDIA_MOUNTED.equals(state)) {
		        // We can read and write the media
		        isExternalStorageAvailable = isExternalStorageWriteable = true;
		    } else if (Environment.MEDIA_MOUNTED != null && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		        // We can only read the media
		        isExternalStorageAvailable = true;
		        isExternalStorageWriteable = false;
		    } else {
		        // Something else is wrong. It may be one of many other states, but all we need
		        //  to know is we can neither read nor write
		        isExternalStorageAvailable = isExternalStorageWriteable = false;
		    }
		    
		    
		    // The fixed "/sdcard/Files/" root does not use getExternalStorageDirectory.
		    String folderPath = "/sdcard/Files/" + fileDir;
		    
			File folder = new File(folderPath);
			
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				if (!folder.exists()) {
					Log.d(TAG, "Logger Dir created ");
					folder.mkdirs();
				}
				File f = new File(folder.getAbsolutePath() + "/" + filename + ".txt");
				if (!f.exists())
				{
					try
					{
						Log.d(TAG, "Logger File created " + f.getAbsolutePath());
						f.createNewFile();
					} catch (IOException e) {
						Log.e(TAG, "Logger error creando fichero " + f.getAbsolutePath() + " - " + e + ": " + e.getMessage());
						e.printStackTrace();
					}
				}
		
				
				BufferedWriter buf = null;
				try
				{					    
				    buf = new BufferedWriter(new FileWriter(f, true)); 
				    Log.i(TAG, "Logger append: " + line);
				    // "\r\n" plus newLine() ends every record with an empty line.
				    buf.write(df.format(new Date()) + "> " + line + "\r\n");
				    buf.newLine();
				    buf.flush();
				}
				catch (IOException e)
				{
				    Log.e(TAG, "Logger error " + e + ": " + e.getMessage());
					e.printStackTrace();
				}
				finally
				{
					// closed also when the write fails
					if (buf != null)
						try { buf.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
		}	
	}

	
	
	/**
	 * Mostrar tamaño del fichero en B, KB, MB, GB o TB
	 * @param size
	 * @return
	 */
	public static String readableFileSize(long size) {
	    if(size <= 0) return "0";
	    String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    // digitGroups is floor(log base 1024 of size); for example, 1536 gives 1 and "1.5 KB".
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
}
