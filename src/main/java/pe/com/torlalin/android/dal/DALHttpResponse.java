/*
 * Stores and reads back numbered response messages in one SQLite table whose table and column
 * names are fixed at construction, defaulting to CFRespuesta(IdRespuesta, Respuesta). Writes go
 * through executeSQLQuery and reads through the row-listener form of getSQLQuery from DALGestor,
 * so the database is opened and closed on each call.
 */
package pe.com.torlalin.android.dal;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pe.com.torlalin.android.item.MultiRowTextView;

public class DALHttpResponse extends DALGestor {

	public static final String DEFAULT_TABLE = "CFRespuesta";
	
	public static final String DEFAULT_COL_ID = "IdRespuesta";
	
	public static final String DEFAULT_COL_DES = "Respuesta";	
	
	private String isTableName	= DEFAULT_TABLE;
	
	private String isColIDName	= DEFAULT_COL_ID;
	
	private String isColDesName	= DEFAULT_COL_DES;
	
	/**
	 * The database name is read from a string resource, so piResourceDBName must be a string
	 * resource id.
	 */
	public DALHttpResponse(Context poContext, int piResourceDBName) 
	{
		super(poContext, poContext.getString(piResourceDBName));
		this.setTableName(DEFAULT_TABLE);
		this.setColIDName(DEFAULT_COL_ID);
		this.setColDesName(DEFAULT_COL_DES);		
	}
	
	public DALHttpResponse(Context poContext, int piResourceDBName, String psTableName, String psColIDName, String psColDesName) 
	{
		super(poContext, poContext.getString(piResourceDBName));
		this.setTableName(psTableName);
		this.setColIDName(psColIDName);
		this.setColDesName(psColDesName);		
	}
	
	/**
	 * Returns ids and texts interleaved in one flat list: rows (1, "A") and (2, "B") give ["1",
	 * "A", "2", "B"], so the size is twice the row count.
	 */
	public List<String> fnResponse() throws Exception 
	{
		Log.v("DALHttpResponse", "fnResponse");
		final List<String> loLisRetorno = new ArrayList<String>();		
		
		String lsQuery  = new StringBuilder()
					.append(" SELECT ")	.append(getColIDName())
					.append(", ")		.append(getColDesName())
											.toString();
		
		lsQuery  		+= new StringBuilder()
					.append(" FROM ")	.append(getTableName())
											.toString();		
		
		this.getSQLQuery(lsQuery, new RowListener() {
			
			public void setRow(long piPosition, Cursor loCursor)
			{	
					loLisRetorno.add(String.valueOf(loCursor.getInt(0)));
					loLisRetorno.add(loCursor.getString(1));
			}			
		});
		
		return loLisRetorno;
	}
	
	/**
	 * Deletes every row, with no WHERE clause; returns true or throws.
	 */
	public boolean fnDelResponse() throws Exception 
	{
		Log.v("DALHttpResponse", "fnDelResponse");
		boolean lbRetorno = false;
		
		String lsQuery = "";
		
		lsQuery  = new StringBuilder().append(" DELETE FROM ").append(getTableName()).toString();
		
		lbRetorno = executeSQLQuery(lsQuery);
		
		return lbRetorno;
	}
	
	public boolean fnInsResponse(int piIdResponse, String psResponse) throws Exception 
	{
		Log.v("DALHttpResponse", "fnInsResponse");
		boolean lbRetorno = false;
		
		String lsQuery = "";
		
		// Las comillas simples se duplican para el literal SQL
		String lsResponse = psResponse == null ? null : psResponse.replace("'", "''");
		
		// With a null psResponse the builder appends the text null between the quotes, so the row
		// stores that four-letter string rather than SQL NULL.
		lsQuery  = new StringBuilder()
		.append(" Insert into ").append(getTableName()).append("(").append(getColIDName()).append(",")
		.append(getColDesName()).append(") values(")
		.append(piIdResponse).append(", '")
		.append(lsResponse).append("')").toString();
		
		
		lbRetorno = executeSQLQuery(lsQuery);
		
		return lbRetorno;
	}
	
	/**
	 * count(*) always returns exactly one row, so the listener sets the object before the cast;
	 * true means at least one row exists.
	 */
	public boolean fnSelExiResponse() throws Exception 
	{
		Log.v("DALHttpResponse", "fnSelExiResponse");
		String lsQuery = "";
		
		lsQuery  = new StringBuilder().append(" FROM ").append(getTableName()).toString();
		
		this.getSQLQuery(" SELECT count(*) " + lsQuery, new RowListener() {
											@Override
											public void setRow(long piPosition, Cursor loCursor) {
												setObject(loCursor.getInt(0) > 0);
												
											}
		});
		
		return (Boolean)this.getObject();
	}	
	
	
	/**
	 * Builds one display item per row; the zero-based row position, not the stored id column, is
	 * used in the label "ERROR n:" and is passed as the last two constructor arguments.
	 */
	public List<MultiRowTextView> fnSelResponseItem() throws Exception 
	{
		Log.v("DALHttpResponse", "fnSelResponseItem");
		final List<MultiRowTextView> loLstItem=new ArrayList<MultiRowTextView>();
		
		String lsQuery  = new StringBuilder()
		.append(" SELECT ")	.append(getColIDName())
		.append(", ")		.append(getColDesName())
								.toString();
		
		lsQuery  		+= new StringBuilder()
		.append(" FROM ")	.append(getTableName())
								.toString();		
		
		this.getSQLQuery(lsQuery, new RowListener() {
			
			public void setRow(long piPosition, Cursor loCursor)
			{	
				List<String> loLstString = new ArrayList<String>();
				loLstString.add(isStringNull(loCursor.getString(1)));
				loLstItem.add(new MultiRowTextView("ERROR " + piPosition + ":" , loLstString, piPosition, String.valueOf(piPosition)));
			}			
		});
		
		return loLstItem;
	}
	
	/**
	 * Checks the default table name even when the constructor was given a different one; the
	 * overload below takes an explicit name.
	 */
	public boolean fnSelExiTableResponse() throws Exception 
	{
		return this.isExistsTable(DEFAULT_TABLE);
	}
	
	
	
	public boolean fnSelExiTableResponse(final String psTableName) throws Exception 
	{
		return this.isExistsTable(psTableName);
	}

	/**
	 * Private, so the table name can be changed only through the constructors, unlike the column
	 * names, which have public setters.
	 */
	private String getTableName() {
		return isTableName;
	}

	private void setTableName(String psTableName) {
		this.isTableName = psTableName;
	}

	public String getColIDName() {
		return isColIDName;
	}

	public void setColIDName(String psColIDName) {
		this.isColIDName = psColIDName;
	}

	public String getColDesName() {
		return isColDesName;
	}

	public void setColDesName(String psColDesName) {
		this.isColDesName = psColDesName;
	}
}
