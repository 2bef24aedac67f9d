/*
 * Writes master data into the local SQLite database named by the db_name string resource, through
 * executeSQLQuery inherited from DALGestor. Each insert method builds a literal INSERT statement
 * from a bean's getters, and every value is quoted with fnEscaparSql or fnLiteralSql. The two
 * delete methods choose a table from the bean class they receive and empty it. Messages use two
 * tables: GRMensaje through fnMapearDatosGRMensaje and fnEliminarDatosTable, and GRMensajes
 * through fnMapearDatosGRMensajes and fnEliminarDatosTableMsg. No method both clears and refills a
 * table, so the caller decides that order.
 */
package pe.com.melvono.sonrisasdriver.dal;

import android.content.Context;
import android.util.Log;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanGeneral;
import pe.com.melvono.sonrisasdriver.bean.BeanMensaje;
import pe.com.melvono.sonrisasdriver.bean.BeanSancion;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanTarifa;
import pe.com.melvono.sonrisasdriver.bean.BeanUbicacion;
import pe.com.torlalin.android.dal.DALGestor;

public class DALDataMaestra extends DALGestor {
    
    /**
     * The database name comes from the db_name resource, which is the same name DalGeneral and
     * DalHttpRespuesta open.
     */
    public DALDataMaestra(Context poContext ) {
        super(poContext, poContext.getString( R.string.db_name ));
    }

    // Duplica las comillas simples para que el valor no rompa el literal SQL
    private static String fnEscaparSql( Object poValor ) {
        // String.valueOf turns a null into the four letters null, so a missing value is stored as
        // the text 'null'. For O'Brien the result is O''Brien, which SQL reads back as O'Brien.
        return String.valueOf( poValor ).replace( "'", "''" );
    }

    // Devuelve el valor como literal SQL entre comillas, o null si no existe
    private static String fnLiteralSql( Object poValor ) {
        // Unlike fnEscaparSql, a null yields the bare keyword null, so the column gets SQL NULL. A
        // value of 42 gives '42'.
        return poValor == null ? "null" : "'" + fnEscaparSql( poValor ) + "'";
    }

    /**
     * Matches the bean class to a table by exact Class equality, so a subclass of a listed bean
     * matches nothing. The whole table is deleted, with no WHERE clause. For null or an unlisted
     * class the builder stays empty and an empty string is passed to executeSQLQuery.
     */
    public boolean fnEliminarDatosTable(Class<?> poBean) throws DALException {
        Log.v("DALDataMaestra", "fnEliminarDatosTable");
        StringBuilder loSbSql = new StringBuilder();
        if (poBean != null && poBean.equals(BeanMensaje.class)) {
            Log.v("fnEliminarDatosTable", "GRMensaje");
			loSbSql.append(" Delete From GRMensaje ");
		} else if ( poBean!=null && poBean.equals( BeanGeneral.class )) {
			Log.v("fnEliminarDatosTable", "GRGeneral");
			loSbSql.append(" Delete From GRGeneral ");
		} else if ( poBean!=null && poBean.equals( BeanSancion.class )) {
			Log.v("fnEliminarDatosTable", "GRSancion");
			loSbSql.append(" Delete From GRSancion ");
		} else if ( poBean!=null && poBean.equals( BeanUbicacion.class )) {
			Log.v("fnEliminarDatosTable", "GRUbicacion");
			loSbSql.append(" Delete From GRUbicacion ");
		} else if ( poBean!=null && poBean.equals( BeanServicio.class )) {
			Log.v("fnEliminarDatosTable", "TRServicio");
			loSbSql.append(" Delete From TRServicio ");
		} else if ( poBean!=null && poBean.equals( BeanTarifa.class )) {
			Log.v("fnEliminarDatosTable", "GRTarifa");
			loSbSql.append(" Delete From GRTarifa ");
		}
        return executeSQLQuery( loSbSql.toString() );
    }

    /**
     * Only BeanMensaje is accepted here, and it clears GRMensajes, the plural table, while
     * fnEliminarDatosTable clears GRMensaje. Any other class leaves the SQL empty.
     */
    public boolean fnEliminarDatosTableMsg(Class<?> poBean) throws DALException {
        Log.v("DALDataMaestra", "fnEliminarDatosTable");
        StringBuilder loSbSql = new StringBuilder();
        if (poBean != null && poBean.equals(BeanMensaje.class)) {
            Log.v("fnEliminarDatosTable", "GRMensajes");
            loSbSql.append(" Delete From GRMensajes ");
        }
        return executeSQLQuery( loSbSql.toString() );
    }

	public boolean fnMapearDatosGRSancion( BeanSancion poBeanSancion ) throws DALException {
		Log.v( "DALDataMaestra", "fnMapearDatosGRLectura" );
		StringBuilder loSbSql = new StringBuilder();

		// Every value is quoted, so null fields arrive as the text 'null' rather than SQL NULL.
		// Each fragment carries its own trailing comma or the closing parenthesis, so the four
		// must be joined in column order.
		String sDescripcion = " '" + fnEscaparSql( poBeanSancion.getDescripcion() ) + "', ";
		String sEfectiva = " '" + fnEscaparSql( poBeanSancion.getEfectiva() ) + "', ";
		String sFecha = " '" + fnEscaparSql( poBeanSancion.getFecha() ) + "', ";
		String sObs = " '" + fnEscaparSql( poBeanSancion.getObservacion() ) + "') ";

		loSbSql.append(" INSERT INTO GRSancion( descripcion, efectiva, fecha, observacion ) ");
		loSbSql.append(" values ( " + sDescripcion + sEfectiva + sFecha + sObs );
		return executeSQLQuery( loSbSql.toString() );
	}

	public boolean fnMapearDatosGRTarifa( BeanTarifa poBeanTarifa ) throws DALException {
		Log.v( "DALDataMaestra", "fnMapearDatosGRTarifa" );
		StringBuilder loSbSql = new StringBuilder();

		// getTarifa fills the idtarifa column, and the closing parenthesis rides on sPrecio.
		String sTarifa = " '" + fnEscaparSql( poBeanTarifa.getTarifa() ) + "', ";
		String sPrecio = " '" + fnEscaparSql( poBeanTarifa.getPrecio() ) + "') ";

		loSbSql.append(" INSERT INTO GRTarifa( idtarifa, precio ) ");
		loSbSql.append(" values ( " + sTarifa + sPrecio );
		return executeSQLQuery( loSbSql.toString() );
	}

	public boolean fnMapearDatosGRMensaje( BeanMensaje poBeanMensaje ) throws DALException {
		Log.v( "DALDataMaestra", "fnMapearDatosGRMensaje" );
		StringBuilder loSbSql = new StringBuilder();

		// The id goes through fnLiteralSql, so a missing id becomes SQL NULL, while contenido and
		// flagvisto are always quoted text.
		String sIdMensaje = " " + fnLiteralSql( poBeanMensaje.getIdMensaje() ) + ", ";
		String sContenido = " '" + fnEscaparSql( poBeanMensaje.getContenido() ) + "', ";
		String sFlagVisto = " '" + fnEscaparSql( poBeanMensaje.getFlagVisto() ) + "') ";

		loSbSql.append(" INSERT INTO GRMensaje( idmensaje, contenido, flagvisto ) ");
		loSbSql.append(" values ( " + sIdMensaje + sContenido + sFlagVisto );
		return executeSQLQuery( loSbSql.toString() );
	}

	public boolean fnMapearDatosGRMensajes( BeanMensaje poBeanMensaje ) throws DALException {
		Log.v( "DALDataMaestra", "fnMapearDatosGRMensaje" );
		StringBuilder loSbSql = new StringBuilder();

		// Same statement as fnMapearDatosGRMensaje, but aimed at GRMensajes, the table that
		// fnSelMensajes reads back.
		String sIdMensaje = " " + fnLiteralSql( poBeanMensaje.getIdMensaje() ) + ", ";
		String sContenido = " '" + fnEscaparSql( poBeanMensaje.getContenido() ) + "', ";
		String sFlagVisto = " '" + fnEscaparSql( poBeanMensaje.getFlagVisto() ) + "') ";

		loSbSql.append(" INSERT INTO GRMensajes( idmensaje, contenido, flagvisto ) ");
		loSbSql.append(" values ( " + sIdMensaje + sContenido + sFlagVisto );
		return executeSQLQuery( loSbSql.toString() );
	}

    public boolean fnMapearDatosGRGeneral( BeanGeneral poBeanGeneral ) throws DALException {
		Log.v("DALDataMaestra", "subMapearDatosGRGeneral");
        StringBuilder loSbSql = new StringBuilder();
        
        // Values follow the column order of the INSERT below. With grupo, codigo, descripcion and
        // tipo of 2, 5, Plaza and A, the tail reads values ('2','5','Plaza','A').
        String lsValores=" values ('"+fnEscaparSql(poBeanGeneral.getGrupo())+"','"
        		                     +fnEscaparSql(poBeanGeneral.getCodigo())+"','"
        		                     +fnEscaparSql(poBeanGeneral.getDescripcion())+"','"
        		                     +fnEscaparSql(poBeanGeneral.getTipo())+"') ";
        
        loSbSql.append(" INSERT INTO GRGeneral(grupo, codigo, descripcion, tipo) ");
        loSbSql.append(lsValores);

        return executeSQLQuery( loSbSql.toString() );
    }
}
