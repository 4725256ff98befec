/*
 * Extends Date with formatting for display, for a compact server text and for two ISO-like text
 * forms, plus midnight truncation. Each method builds its own SimpleDateFormat, so results follow
 * the default locale and time zone.
 */
package com.sylaro.utils;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MyDate extends Date implements Serializable {

	private static final long serialVersionUID = 1L;


	public MyDate(Date date) {
		super();
		// Copies only the milliseconds; date must not be null.
		this.setTime(date.getTime());
	}

	public MyDate(Long time) {
		super(time);		
	}
	
	public String stringForDate() {
		// EEEE writes the full weekday name in the default locale's language.
		SimpleDateFormat dateFormater = new SimpleDateFormat("EEEE dd/MM/yyyy");
		return dateFormater.format(this);
	}
	
	public String stringForDateWithoutWeekday() {
		SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");
		return dateFormater.format(this);
	}

	public String stringThatServerUnderstands() {
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMdd");
		return dateFormater.format(this);
	}

	protected String stringForHour() {
		SimpleDateFormat dateFormater = new SimpleDateFormat("H:mm");
		return dateFormater.format(this);
	}
	
	/**
	 * Returns midnight of this instance's day.
	 */
	public Date dateWithNoHour() {
		// Returns a plain Date at 00:00:00.000 of this day, in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(this);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal.getTime();
	}

	/**
	 * The ".000" is literal text: parsing needs exactly ".000", and formatting always writes
	 * ".000", dropping any real milliseconds.
	 */
	private final static String googleDateFormat = "yyyy-MM-dd'T'HH:mm:ss.000";

	public static Date dateFromSiri(String s) throws ParseException {
		// Z expects a numeric zone offset such as +0100 after the seconds.
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		return dateFormater.parse(s);
	}

	public static Date dateFromGoogle(String s) throws ParseException {
		SimpleDateFormat dateFormater = new SimpleDateFormat(googleDateFormat);
		return dateFormater.parse(s);
	}

	public String stringForSiri() {
		// Writes the Google pattern, with no zone offset.
		return stringForGoogle();
	}

	public String stringForGoogle() {
		SimpleDateFormat dateFormater = new SimpleDateFormat(googleDateFormat);
		return dateFormater.format(this);
	}



}
