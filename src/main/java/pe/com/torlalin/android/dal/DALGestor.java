/*
 * Base data-access helper over a named SQLite database: each call opens the database through the
 * Context, runs SQL text and closes it again, keeping the last handle in a shared field.
 * Statements go through executeSQLQuery, and reads go through getSQLQuery. A read either returns a
 * cursor or feeds each row to a RowListener that stores its result with setObject. Errors are
 * recorded as the query error text and rethrown as DALException, while helpers build ifnull
 * fragments and map sentinel values back to null.
 */
package pe.com.torlalin.android.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DALGestor {

	private Object ioObject;
	
	private Context ioContext;
	
	private String isDataBaseName;
	
	/**
	 * Replaced by every open; closeDB closes whichever handle was opened last, so overlapping
	 * calls on one instance share it.
	 */
	private SQLiteDatabase myDB;
	
	/**
	 * Sentinel for SQL NULL in numeric columns: isNumericNull("price") yields ifnull(price,
	 * -999999), and reading -999999 back through fnInteger, fnLong, fnDouble or fnFloat gives
	 * null.
	 */
	public static final int NUMERIC_NULL = -999999;
	
	public static final String STRING_NULL = "null";
	
	private String isQueryError = "";
	
	private boolean ibLogSQL;
	
	public DALGestor(Context poContext, String psDataBaseName)
	{
		this.ioContext		 	= poContext;
		this.isDataBaseName  	= psDataBaseName;
		this.setLogSQL(true);
	}	

	public DALGestor(Context poContext, String psDataBaseName, boolean pbLogSQL)
	{
		this.ioContext		 	= poContext;
		this.isDataBaseName  	= psDataBaseName;
		this.setLogSQL(pbLogSQL);
	}	
	
	public Context getContext() 
	{
		return this.ioContext;
	}

	public void setContext(Context poContext) 
	{
		this.ioContext = poContext;
	}

	public String getDataBaseName() 
	{
		return this.isDataBaseName;
	}

	public void setDataBaseName(String psDataBaseName) 
	{
		this.isDataBaseName = psDataBaseName;
	}
	
	/**
	 * Clears the previous error, runs one statement and closes the database in finally whether it
	 * succeeded or not; returns true on success, since any failure is thrown instead.
	 */
	protected boolean executeSQLQuery(String psQuery) throws DALException
	{
		if (isLogSQL()) Log.v("DALGestor", "executeSQLQuery");
		boolean lbExecute = false;
		this.setQueryError("");
		
		myDB = ioContext.openOrCreateDatabase(this.isDataBaseName, 
											  SQLiteDatabase.OPEN_READWRITE, 
											  null);
		try
		{
			if (isLogSQL()) Log.v("SQL", psQuery);
			myDB.execSQL(psQuery);
			lbExecute = true;
		}
		catch(Exception loException)
		{
			if (isLogSQL()) Log.e("DALGestor",  loException + "");
			this.setQueryError(loException + "");
			
			throw new DALException(loException);
		}
		finally
		{
			this.closeDB();
		}
		
		return lbExecute;
	}
	
	/**
	 * Ejecuta la consulta y devuelve el cursor; la base queda abierta.
	 */
	protected Cursor getSQLQuery(String psQuery) throws DALException
	{
		// The caller owns the returned cursor and must close it and then call closeDB, finishing
		// with it before another query on this instance replaces the shared handle.
		if (isLogSQL()) Log.v("DALGestor", "getSQLQuery");
		Cursor loCursor = null;
		
		try
		{
			
			this.setQueryError("");
			
			myDB = ioContext.openOrCreateDatabase(this.isDataBaseName, 
												  Context.MODE_PRIVATE, 
												  null);
			
			if (isLogSQL()) Log.v("SQL", psQuery);
			loCursor = myDB.rawQuery(psQuery, null);
			
			
		}
		catch(Exception loException)
		{
			this.setQueryError(loException + "");
			throw new DALException(loException);
		}
		
		return loCursor;
		
	}
	
	/**
	 * Visits rows in order, passing a zero-based position with the cursor on that row; nothing is
	 * passed for an empty result. The object slot is reset to null first so a listener's setObject
	 * result cannot carry over from an earlier query.
	 */
	protected void getSQLQuery(String psQuery, RowListener poRowListener) throws DALException
	{
		long liPosition = 0;
		if (isLogSQL()) Log.v("DALGestor", "getSQLQuery");
		Cursor loCursor = null;
		
		try
		{
			
			this.setQueryError("");
			this.setObject(null);
			
			myDB = ioContext.openOrCreateDatabase(this.isDataBaseName, 
												  Context.MODE_PRIVATE, 
												  null);
			
			if (isLogSQL()) Log.v("SQL", psQuery);
			loCursor = myDB.rawQuery(psQuery, null);
			
			if(loCursor != null && loCursor.moveToFirst())
			{
				do
				{
					poRowListener.setRow(liPosition, loCursor);
					liPosition++;
				}
				while(loCursor.moveToNext());
			}
			
			loCursor.deactivate();
			loCursor.close();
			loCursor = null;
			
		}
		catch(Exception loException)
		{
			this.setQueryError(loException + "");
			throw new DALException(loException);
		}
		
		finally
		{
			// Still holds a cursor only when the loop or the listener threw before the explicit
			// close above.
			if (loCursor != null) loCursor.close();
			this.closeDB();
		}
		
	}
	
	protected void closeDB()
	{
		if (isLogSQL()) Log.v("DALGestor", "closeDB");
		try
		{
			myDB.close();
		}
		catch(Exception loException)
		{
			if (isLogSQL()) Log.e("DALGestor", loException + "");	
		}		
	}	
	
	/**
	 * Reorders a text column stored as DD/MM/YYYY into YYYYMMDD so dates compare correctly as
	 * strings; substr is 1-based, taking 4 characters from position 7 and 2 each from positions 4
	 * and 1.
	 */
	protected String toStringDateYYYYMMDD(String psColumnDate)
	{
		return "(substr("+psColumnDate+",7,4)||substr("+psColumnDate+",4,2)||substr("+psColumnDate+",1,2))";
	}
	
	
	public interface RowListener {
		void setRow(long piPosition, Cursor loCursor);
	}
	
	protected Object getObject() {
		return ioObject;
	}

	protected void setObject(Object poObject) {
		this.ioObject = poObject;
	}
	
	public String getQueryError() {
		return isQueryError;
	}

	protected void setQueryError(String psQueryError) {
		this.isQueryError = psQueryError;
	}
	
	
	
	protected boolean isExistsTable(final String psTableName) throws DALException
	{
		if (isLogSQL()) Log.v("DALGestor", "isExistsTable " + psTableName);
		String lsQuery = new StringBuilder(" select distinct name")
						.append("  from sqlite_master ")
						.append(" where upper(name) = ").append(DatabaseUtils.sqlEscapeString(psTableName.toUpperCase())).append(" ").toString();
		
		
		this.getSQLQuery(lsQuery, new RowListener() {
			public void setRow(long piPosition, Cursor loCursor) {
						// Runs only when a row matches; the comparison is case-insensitive because
						// both sides are upper-cased.
						setObject(loCursor.getString(0).equals("") ? false : true);									
			}
		});
		
		// No matching row leaves the object null, which becomes false here.
		if(this.getObject()==null) this.setObject(false);

		return (Boolean)this.getObject();
	}
	

	
	/**
	 * Strings become quoted, escaped literals, Booleans become '1' or '0', and anything else uses
	 * String.valueOf, so null renders as null.
	 */
	protected String fnValueQuery(final Object poValue) 	
	{
		if(poValue instanceof java.lang.String)	return poValue == null ? STRING_NULL : DatabaseUtils.sqlEscapeString((String)poValue);
		if(poValue instanceof java.lang.Boolean)return poValue == null ? STRING_NULL : "'" + ((Boolean)poValue ? "1" : "0") + "'"; 	
		
		else return String.valueOf(poValue);
	}
	
	/**
	 * Inverse of the string sentinel: "null" maps to null, "1" to true and any other text to
	 * false; psValue itself must not be null.
	 */
	protected Boolean fnBoolean(final String psValue) 	
	{
		return psValue.equals(STRING_NULL) ? null : psValue.equals("1") ? true : false; 	
	}	
	
	protected Double fnDouble(final double pdValue) 	
	{
		return pdValue == NUMERIC_NULL ? null : pdValue; 	
	}	
    
	protected Long fnLong(final long piValue) 	
	{
		return piValue == NUMERIC_NULL ? null : piValue; 	
	}
	
	protected Integer fnInteger(final int piValue) 	
	{
		return piValue == NUMERIC_NULL ? null : piValue; 	
	}	
	
	protected Float fnFloat(final float pdValue) 	
	{
		return pdValue == NUMERIC_NULL ? null : pdValue; 	
	}	
	
	protected String fnString(final String psValue) 	
	{
		return psValue.equals(STRING_NULL) ? null : psValue; 	
	}	
	
	
	/**
	 * Substitutes the literal 'null' for SQL NULL so fnString or fnBoolean can later turn it back
	 * into null.
	 */
	protected String isStringNull(final String psColumn) 
	{
		return "ifnull("+psColumn+", "+ '\'' + STRING_NULL +'\'' +")";
	}
	
	protected String isNumericNull(final String psColumn) 
	{
		return "ifnull("+psColumn+", "+ String.valueOf(NUMERIC_NULL) +")";
	}
	
	protected String isStringNull(final String psColumn, final String psDefaultValue) 
	{
		return "ifnull("+psColumn+", "+ '\'' + psDefaultValue +'\'' +")";
	}
	
	
	protected String isNumericNull(final String psColumn, final int piDefaultValue) 
	{
		return "ifnull("+psColumn+", "+ String.valueOf(piDefaultValue) +")";
	}
	
	
	protected String isNumericNull(final String psColumn, final long piDefaultValue) 
	{
		return "ifnull("+psColumn+", "+ String.valueOf(piDefaultValue) +")";
	}
	
	protected String isNumericNull(final String psColumn, final double pdDefaultValue) 
	{
		return "ifnull("+psColumn+", "+ String.valueOf(pdDefaultValue) +")";
	}	
	
	protected String isNumericNull(final String psColumn, final float pdDefaultValue) 
	{
		return "ifnull("+psColumn+", "+ String.valueOf(pdDefaultValue) +")";
	}
	
	
	public boolean isLogSQL() {
		return ibLogSQL;
	}

	public void setLogSQL(boolean pbLogSQL) {
		this.ibLogSQL = pbLogSQL;
	}	

	public static class DALException extends Exception
	{
		public DALException(final Exception poException) 
		{
			this(poException.getMessage(), poException.getCause());
		}

		public DALException() 
		{
			super();
		}

		public DALException(String tr) 
		{
			super(tr);
		}

		public DALException(Throwable tr)
		{
			super(tr);
		}

		public DALException(String psMsgErr, Throwable poException)
		{
			super(psMsgErr, poException);
		}
	}
}
