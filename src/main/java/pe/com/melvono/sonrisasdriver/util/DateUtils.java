/*
 * Formats the current time, or a given instant, into day-first date strings and 24-hour time
 * strings, and parses, builds and checks dd/MM/yyyy dates. The convert methods split a millisecond
 * timestamp into a two-element array, with the date at index 0 and the time at index 1, and pad
 * each field with a zero by hand. The getFecha and getHora helpers take the current time and pick
 * or join those parts. Calendar.getInstance follows the device's default time zone.
 */
package pe.com.melvono.sonrisasdriver.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Clase relacionada a las utilidades para las fechas.
 */
public class DateUtils {
	/**
	 * Only the date half, dd/MM/yyyy.
	 */
	public static String getFechaActual(){
		return convertTimeLongToString(Calendar.getInstance().getTime().getTime())[0];
	}
	
	public static String getHoraActual(){
		return convertTimeLongToString(Calendar.getInstance().getTime().getTime())[1];
	}
	
	/**
	 * Date and time joined by one space, as dd/MM/yyyy HH:mm:ss, which is 19 characters.
	 */
	public static String getFechaActualCompleta(){
		String[] fecha=convertTimeSSLongToString(Calendar.getInstance().getTime().getTime());
		StringBuffer buffer=new StringBuffer();
		buffer.append(fecha[0]);
		buffer.append(" ");
		buffer.append(fecha[1]);
		return buffer.toString();
	}		
	
	/**
	 * No separators: yyMMdd followed by HHmmss, 12 characters, so within one century text order
	 * matches time order.
	 */
	public static String getFechaActualCompletaSinSeparadores(){		
		String[] fecha=convertTimeSSLongToStringSinSeparadores(Calendar.getInstance().getTime().getTime());
		StringBuffer buffer=new StringBuffer();
		buffer.append(fecha[0]);		
		buffer.append(fecha[1]);
		return buffer.toString();
	}
	/** Devuelve un String con la fecha y hora:
	 * 0 = fecha.
	 * 1 = hora.
	 * @param time
	 * @return
	 */
	public static String[]  convertTimeLongToString(long time){
		String[] data=new String[2];

		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new Date(time));
		StringBuffer buffer=new StringBuffer();

		// Zero padding done by hand: day 5 becomes 05, and values of 10 and up are appended
		// unchanged.
		if(calendar.get(Calendar.DAY_OF_MONTH)<10)buffer.append(0);
		buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
		buffer.append("/");
		// Calendar.MONTH counts from 0, so 1 is added before padding: index 2 gives 03.
		if(calendar.get(Calendar.MONTH)+1<10)buffer.append(0);
		buffer.append(calendar.get(Calendar.MONTH)+1);
		buffer.append("/");
		buffer.append(calendar.get(Calendar.YEAR));
		data[0]=buffer.toString();

		StringBuffer buffer2=new StringBuffer();
		// HOUR_OF_DAY runs from 00 to 23, with no AM or PM.
		if(calendar.get(Calendar.HOUR_OF_DAY)<10)buffer2.append(0);

		buffer2.append(calendar.get(Calendar.HOUR_OF_DAY));
		buffer2.append(":");
		if(calendar.get(Calendar.MINUTE)<10)buffer2.append(0);

		buffer2.append(calendar.get(Calendar.MINUTE));
		buffer2.append(":");
		if(calendar.get(Calendar.SECOND)<10)buffer2.append(0);

		buffer2.append(calendar.get(Calendar.SECOND));

		data[1]=buffer2.toString();

		return data;
	}
	
	
	/**
	 * Same fields as convertTimeLongToString, with no separators and a two-digit year: index 0 is
	 * yyMMdd and index 1 is HHmmss, so 9:07:03 gives 090703.
	 */
	public static String[]  convertTimeSSLongToStringSinSeparadores(long time){
		String[] data=new String[2];

		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new Date(time));
		StringBuffer buffer=new StringBuffer();
		
		//Colocar el año con 2 digitos
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		// Keeps the third and fourth characters of the year; a year with fewer than four digits
		// makes substring throw.
		buffer.append(year.substring(2, 4));

		if(calendar.get(Calendar.MONTH)+1<10)buffer.append(0);
		buffer.append(calendar.get(Calendar.MONTH)+1);		
		if(calendar.get(Calendar.DAY_OF_MONTH)<10)buffer.append(0);
		buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
		
		data[0]=buffer.toString();

		StringBuffer buffer2=new StringBuffer();
		if(calendar.get(Calendar.HOUR_OF_DAY)<10)buffer2.append(0);

		buffer2.append(calendar.get(Calendar.HOUR_OF_DAY));
		
		if(calendar.get(Calendar.MINUTE)<10)buffer2.append(0);

		buffer2.append(calendar.get(Calendar.MINUTE));
		
		if(calendar.get(Calendar.SECOND)<10)buffer2.append(0);

		buffer2.append(calendar.get(Calendar.SECOND));

		data[1]=buffer2.toString();

		return data;
	}
	

	/** Devuelve un String con la fecha y hora:
	 * 0 = fecha.
	 * 1 = hora.
	 * @param time
	 * @return
	 */
	public static String[]  convertTimeSSLongToString(long time){
		// Builds the same two strings as convertTimeLongToString.
		String[] data=new String[2];

		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new Date(time));
		StringBuffer buffer=new StringBuffer();

		if(calendar.get(Calendar.DAY_OF_MONTH)<10)buffer.append(0);
		buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
		buffer.append("/");
		if(calendar.get(Calendar.MONTH)+1<10)buffer.append(0);
		buffer.append(calendar.get(Calendar.MONTH)+1);
		buffer.append("/");
		buffer.append(calendar.get(Calendar.YEAR));
		data[0]=buffer.toString();

		StringBuffer buffer2=new StringBuffer();
		if(calendar.get(Calendar.HOUR_OF_DAY)<10)buffer2.append(0);

		buffer2.append(calendar.get(Calendar.HOUR_OF_DAY));
		buffer2.append(":");
		if(calendar.get(Calendar.MINUTE)<10)buffer2.append(0);

		buffer2.append(calendar.get(Calendar.MINUTE));
		buffer2.append(":");
		if(calendar.get(Calendar.SECOND)<10)buffer2.append(0);

		buffer2.append(calendar.get(Calendar.SECOND));

		data[1]=buffer2.toString();

		return data;
	}
	
	

	/**
	 * 
	 * @param psFecha al formato dd/MM/yyyy
	 */
	public static int[] fnFechaParticionadaddMMyyyy(String psFecha){
		// The default formatter is lenient, so a day past the end of the month rolls into the next
		// month instead of failing.
		SimpleDateFormat loSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date loDate;
		int[] fechaPart = new int[3];
		// A null psFecha throws here; blank text returns null without parsing.
		if(!psFecha.trim().equals("")){
			try {
				loDate = loSimpleDateFormat.parse(psFecha);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
			Calendar loCalendar = Calendar.getInstance();
			loCalendar.setTime(loDate);
			fechaPart[0] = loCalendar.get(Calendar.YEAR);
			// MONTH stays zero-based, the form fnSetFechaAutomatica expects for piMes: text month
			// 03 gives 2.
			fechaPart[1] = loCalendar.get(Calendar.MONTH);
			fechaPart[2] = loCalendar.get(Calendar.DAY_OF_MONTH);
		}else{
			fechaPart=null;
		}
		return fechaPart;
	}

	/**
	 * When lbAutomatico is true the numbers are ignored and today's date is returned. Otherwise
	 * year, month (zero-based) and day are set on a lenient Calendar, so month 12 rolls into
	 * January of the next year.
	 */
	public static String fnSetFechaAutomatica(boolean lbAutomatico, int piYear, int piMes, int piDia ){
		String lsRetorno = "";
		Calendar calendar = Calendar.getInstance();
		if(lbAutomatico){
			//se coloca la fecha actual
		}else{
			//se coloca la fecha ingresada por el usuario
			calendar.set(Calendar.YEAR, piYear);
			calendar.set(Calendar.MONTH, piMes);
			calendar.set(Calendar.DAY_OF_MONTH, piDia);
		}
		Date loDate = calendar.getTime();
        lsRetorno = DateFormat.format("dd/MM/yyyy", loDate).toString();
        return lsRetorno;
	}	
	/**
	 * When lbAutomatico is false, today's date is kept and only hour, minute and second are set,
	 * with any overflow carried into the higher fields.
	 */
	public static String fnSetHoraAutomatica(boolean lbAutomatico, int piHora, int piMinuto, int piSegundo  ){		
		String lsRetorno = "";
		Calendar calendar = Calendar.getInstance();
		if(lbAutomatico){
			//se coloca la hora actual
		}else{
			//se coloca la hora ingresada por el usuario
			calendar.set(Calendar.HOUR_OF_DAY, piHora);
			calendar.set(Calendar.MINUTE, piMinuto);
			calendar.set(Calendar.SECOND, piSegundo);
		}
		Date loDate = calendar.getTime();
        lsRetorno = DateFormat.format("kk:mm:ss", loDate).toString();
        return lsRetorno;
	}
	
	
	//Valida Fecha
	public static boolean validarFecha(String fecha){
        if (fecha==null)
            return false;
 
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
 
        // The trimmed text must be exactly the pattern's 10 characters, so a date written without
        // leading zeros, such as 5/3 for day and month, is rejected before parsing.
        if (fecha.trim().length()!=sdf.toPattern().length())
            return false;
 
        // Strict parsing rejects impossible values such as day 31 in month 02 or month 13, which
        // lenient parsing would roll over.
        sdf.setLenient(false);
 
        try {
            //if not valid, it will throw ParseException
            sdf.parse(fecha.trim());
        } catch (ParseException e) {
        	return false;
        }
        
        return true;
    }
 

}
