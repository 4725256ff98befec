/*
 * Static helpers that write exceptions and long text to the Android log: stack frames one per line
 * at a chosen level, a described exception message, or text over 4000 characters split into
 * numbered verbose chunks.
 */
package com.sylaro.utils;

import android.util.Log;

public class NicePrinting {

	public enum LogType{
		Warn,
		Error,
		Info,
		Debug
	}
	
	/**
	 * Writes one log entry per stack frame, formatted as class.method ( file:line).
	 */
	public static void printStackTraceToLog(String TAG, Exception e, LogType type) {
		for (StackTraceElement ste:e.getStackTrace()){
			String exceptionMsg = ste.getClassName()+"."+ ste.getMethodName() + " ( "  +
			          ste.getFileName()  + ":" + ste.getLineNumber()  + ")";
			switch (type){
			case Warn: Log.w(TAG, exceptionMsg);
				break;
			case Error: Log.e(TAG, exceptionMsg);
				break;
			case Debug: Log.d(TAG, exceptionMsg);
				break;
			default: Log.i(TAG, exceptionMsg);
				break;
			}
		}
	}

	public static void printStackTraceToLog(String TAG, Exception e) {
		printStackTraceToLog(TAG, e, LogType.Warn);
	}
	
	public static void truncateLog(String TAG, String string){
		if (string.length() > 4000)
		{
			Log.v(TAG, "sb.length = " + string.length());
		    // Example: 9000 characters gives chunkCount 2, so chunks 0 to 2 cover 0-4000,
		    // 4000-8000 and 8000 onward; exactly 8000 gives a final empty chunk.
		    int chunkCount = string.length() /  4000;     // integer division
		    for (int i = 0; i <= chunkCount; i++) {
		        int max = 4000 * (i + 1);
		        if (max >= string.length()) {
		            Log.v(TAG,  "chunk "+i+" of " + chunkCount + ":" + string.substring(4000 * i));
		        } else {
		            Log.v(TAG,  "chunk "+i+" of " + chunkCount + ":" +
		                                    string.substring(4000 * i, max));
		        }
		    }
		}
		else
		{
		    Log.i(TAG, string);
		}		
	}

	public static void printExceptionToLog(String TAG, Exception e, String desc, LogType type){
		for (StackTraceElement ste:e.getStackTrace()){
		}
		// Only the description and message are logged; a null message appears as "null".
		String exceptionMsg = desc + ": "+e.getMessage();
		switch (type){
		case Warn: Log.w(TAG, exceptionMsg);
			break;
		case Error: Log.e(TAG, exceptionMsg);
				break;
		case Debug: Log.d(TAG, exceptionMsg);
					break;
		case Info: Log.i(TAG, exceptionMsg);
					break;
		}
	}
}
