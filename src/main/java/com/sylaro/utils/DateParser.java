package com.sylaro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateParser {

	/**
	 * Convertir una hora en formato horas minutos a la actual fecha, pero con la hora correspondiente
	 * @param hora
	 * @return
	 * @throws ParseException
	 */
	public static Calendar parseHourToNow(String hora) throws ParseException {
		return parseHourToNow(hora, new SimpleDateFormat("HH:mm"), Calendar.HOUR_OF_DAY , Calendar.MINUTE);
	}
	
	/**
	 * Convertir una hora en el formato SimpleDateFormat con las fechas en los fields a la actual fecha
	 * @param hora
	 * @param format
	 * @param fields
	 * @return
	 * @throws ParseException
	 */
	public static Calendar parseHourToNow(String hora, SimpleDateFormat format, int ... fields) throws ParseException {
		// Only the listed fields are copied onto today's date, and the remaining fields keep the
		// current time. For example, "08:30" gives today at 08:30 with the current seconds and
		// milliseconds.
		Calendar fecha = Calendar.getInstance();
		fecha.setTime(format.parse(hora));
		Calendar today = Calendar.getInstance();
		for (int field : fields) {
			today.set(field, fecha.get(field));
		}
		
		return today;
	}
}
