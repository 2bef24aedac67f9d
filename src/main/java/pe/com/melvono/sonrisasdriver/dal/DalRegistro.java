/*
 * Reads and writes the app's local database tables TRRegistro, TRServicio, GRLiquidacion and
 * GRReparto through the inherited DALGestor helpers. Each method builds an SQL string, passing
 * text values through fnEscaparSql, then hands it to executeSQLQuery for writes or to getSQLQuery
 * with a RowListener for reads. List reads collect one bean per row. Single-value reads leave
 * their answer in the inherited object slot with setObject and read it back with getObject plus a
 * cast. Read failures are not thrown: the error text goes to setQueryError and the method returns
 * an empty list, false, -1 or null. TRRegistro rows are inserted with enviado '0' and switched to
 * '1' by the update methods.
 */
package pe.com.melvono.sonrisasdriver.dal;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanPagoServ;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.torlalin.android.dal.DALGestor;

public class DalRegistro extends DALGestor {

    public DalRegistro(Context poContext) {
        // The database name comes from the db_name string resource, so instances built from the
        // same resources open the same database.
        super(poContext, poContext.getString(R.string.db_name));
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String fnEscaparSql(Object poValor) {
        // Example: O'Brien becomes O''Brien, which inside the surrounding quotes reads back as
        // O'Brien. String.valueOf turns a null value into the text null, so a missing bean field
        // is stored as that word.
        return String.valueOf(poValor).replace("'", "''");
    }

    /**
     * Runs the caller-built statement unchanged; no escaping is done here, so any quoting inside
     * sqlInsert is up to the caller.
     */
    public boolean fnInsRegistroSuministros(String sqlInsert) throws DALException {
        Log.v("DalRegistro", "fnInsRegistro");
        boolean rpta = false;
        rpta = executeSQLQuery(sqlInsert);
        return rpta;
    }

    public boolean fnInsRegistro( BeanServicio poBeanRegistro,String codUsuario) throws DALException {
        Log.v("DalRegistro", "fnInsRegistro");
        // Each fragment carries its own quotes and trailing comma, so the fragments must be joined
        // in the same order as the column list.
        String sIdServicio = " '" + fnEscaparSql(poBeanRegistro.getIdServicio()) + "', ";
        String sFechaHoraConfirma = " '" + fnEscaparSql(poBeanRegistro.getFechaHoraConfirma()) + "', ";

        boolean rpta = false;
        // New registros start with enviado '0', the value fnSelExistePendientesEnvio and
        // fnSelCountPendientesEnvio count as pending until an update sets '1'.
        rpta = executeSQLQuery(" Insert into TRRegistro(idreparto, fecha, enviado "
                + " )  values ( "
                + sIdServicio + sFechaHoraConfirma + " '0' " + " ) ");
        return rpta;
    }

    public boolean fnInsRegistroServicio(BeanServicio poBeanRegistro) throws DALException {
        Log.v("DalRegistro", "fnInsRegistro");
        String sIdServicio = " '" + fnEscaparSql(poBeanRegistro.getIdServicio()) + "', ";
        String sNombreCliente = " '" + fnEscaparSql(poBeanRegistro.getNombreCliente())+ "', ";
        String sDireccionRecojo = " '" + fnEscaparSql(poBeanRegistro.getDireccionRecojo())+ "', ";
        // The hora de servicio value goes into the fechaHorallego column, which fnSelServicios
        // reads back with setFechaHorallego.
        String sHoraServicio = " '" + fnEscaparSql(poBeanRegistro.getHoraServicio())+ "', ";
        String sFechaHoraFinaliza = " '" + fnEscaparSql(poBeanRegistro.getFechaHoraFinaliza())+ "', ";
        // The last fragment closes the values list with ' ) ' instead of a comma, so it must stay
        // last in the concatenation.
        String sFechaHoraSube = " '" + fnEscaparSql(poBeanRegistro.getFechaHoraSube()) +"' ) ";
        boolean rpta = false;
        rpta = executeSQLQuery(" Insert into TRServicio(idservicio, nombreCliente, direccionRecojo, fechaHorallego, fechaHoraFinaliza,  fechaHoraSube "
                + " )  values ( "
                + sIdServicio +sNombreCliente+sDireccionRecojo+sHoraServicio+sFechaHoraFinaliza+sFechaHoraSube);
        return rpta;
    }

    public boolean fnInsRegistroPago(BeanPagoServ poBeanPago) throws DALException {
        Log.v("DalRegistro", "fnInsRegistro");
        String sIdServicio = " '" + fnEscaparSql(poBeanPago.getIdServicio()) + "', ";
        String sCliente = " '" + fnEscaparSql(poBeanPago.getClienteServicio()) + "', ";
        String sDireccion = " '" + fnEscaparSql(poBeanPago.getDireccionServicio()) + "', ";
        String sTiempo = " '" + fnEscaparSql(poBeanPago.getTiempoServicio()) + "', ";
        String sFechaSube = " '" + fnEscaparSql(poBeanPago.getFechaSubePasajero()) + "', ";
        String sMontoServicio = " '" + fnEscaparSql(poBeanPago.getMontoServicio()) + "', ";
        String sMontoLiquidar = " '" + fnEscaparSql(poBeanPago.getMontoLiquidar()) + "', ";
        String sMontoFacturar = " '" + fnEscaparSql(poBeanPago.getMontoFacturar()) + "', ";
        // The tipoServicio written here is the value fnSelLiquidacion(String) filters on, so it
        // decides which filtered list the row appears in.
        String sTipoServicio = " '" + fnEscaparSql(poBeanPago.getTipoServicio()) + "' ) ";
        boolean rpta = false;
        rpta = executeSQLQuery(" Insert into GRLiquidacion(idservicio,cliente,direccion,tiempoServicio,fechaSube,montoServicio,montoLiquidar,montoFacturar,tipoServicio) "
                + " values ( "
                + sIdServicio+sCliente+sDireccion+ sTiempo+sFechaSube+sMontoServicio
                +sMontoLiquidar+sMontoFacturar+sTipoServicio);
        return rpta;
    }

    public boolean fnUpdRegistroEnviado(String suministro,String idreparto) throws DALException {
        // Sets enviado to '1' only for rows matching both suministro and idreparto.
        String sql = "Update TRRegistro  set enviado='1' where suministro='" + fnEscaparSql(suministro)+"' and idreparto='"+fnEscaparSql(idreparto)+"'";
        return executeSQLQuery(sql);
    }

    public boolean fnUpdRepartoAtendido(String suministro,String idreparto,String codPostal) throws DALException {
        // Sets procesado to '1' in GRReparto only for rows matching suministro, idreparto and
        // codigopostal together.
        String sql = "Update GRReparto  set procesado='1' where suministro='" + fnEscaparSql(suministro)+"' and idreparto="+idreparto+" and codigopostal='"+fnEscaparSql(codPostal)+"'";
        return executeSQLQuery(sql);
    }

    public ArrayList<BeanServicio> fnSelServicios() {
        Log.v("DalRegistro", "fnSelPendientes");
        StringBuilder loSbSql = new StringBuilder();
        // The column order here fixes the cursor indexes 0 to 5 used in setRow below, so adding or
        // moving a column means updating both places.
        loSbSql.append("select idservicio, nombreCliente, direccionRecojo, fechaHorallego, fechaHoraFinaliza, fechaHoraSube ");
        loSbSql.append(" from TRServicio ");
        final ArrayList<BeanServicio> loListaBeanServicios = new ArrayList<BeanServicio>();
        try {
            // getSQLQuery calls setRow once per result row with that row's cursor. The list
            // therefore fills in the order the query returns rows, and stays empty when TRServicio
            // has none.
            getSQLQuery(loSbSql.toString(), new RowListener() {
                @Override
                public void setRow(long piPosition, Cursor poCursor) {
                    Log.w("set bean", "1");
                    BeanServicio bean = new BeanServicio();
                    bean.setIdServicio(poCursor.getString(0));
                    bean.setNombreCliente(poCursor.getString(1));
                    bean.setDireccionRecojo(poCursor.getString(2));
                    bean.setFechaHorallego(poCursor.getString(3));
                    bean.setFechaHoraFinaliza(poCursor.getString(4));
                    bean.setFechaHoraSube(poCursor.getString(5));
                    Log.w("set bean", "1-" + bean.getIdServicio());
                    loListaBeanServicios.add(bean);
                }
            });
        } catch (DALException e) {
            // On a query error the list is still returned with any rows added before the failure.
            // The error text goes to setQueryError.
            setObject(false);
            setQueryError("" + e);
        }
        return loListaBeanServicios;
    }

    public ArrayList<BeanPagoServ> fnSelLiquidacion() {
        Log.v("DalRegistro", "fnSelPendientes");
        StringBuilder loSbSql = new StringBuilder();
        // Nine columns map to cursor indexes 0 to 8 in setRow, and the setter order must follow
        // them.
        loSbSql.append("select idservicio,cliente,direccion,tiempoServicio,fechaSube,montoServicio,montoLiquidar,montoFacturar,tipoServicio ");
        loSbSql.append(" from GRLiquidacion ");
        final ArrayList<BeanPagoServ> loListaBeanLiquidacion = new ArrayList<BeanPagoServ>();
        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                @Override
                public void setRow(long piPosition, Cursor poCursor) {
                    BeanPagoServ bean = new BeanPagoServ();
                    bean.setIdServicio(poCursor.getString(0));
                    bean.setClienteServicio(poCursor.getString(1));
                    bean.setDireccionServicio(poCursor.getString(2));
                    bean.setTiempoServicio(poCursor.getString(3));
                    bean.setFechaSubePasajero(poCursor.getString(4));
                    bean.setMontoServicio(poCursor.getString(5));
                    bean.setMontoLiquidar(poCursor.getString(6));
                    bean.setMontoFacturar(poCursor.getString(7));
                    bean.setTipoServicio(poCursor.getString(8));
                    loListaBeanLiquidacion.add(bean);
                }
            });
        } catch (DALException e) {
            // Errors are stored with setQueryError rather than thrown, so an empty list can mean
            // either no rows or a failed query.
            setObject(false);
            setQueryError("" + e);
        }
        return loListaBeanLiquidacion;
    }

    public ArrayList<BeanPagoServ>  fnSelLiquidacion(String tipo) {
        Log.v("DalRegistro", "fnSelPendientes");
        StringBuilder loSbSql = new StringBuilder();
        loSbSql.append("select idservicio,cliente,direccion,tiempoServicio,fechaSube,montoServicio,montoLiquidar,montoFacturar,tipoServicio ");
        // Only rows whose tipoServicio equals tipo are returned. For example, an empty tipo
        // matches only rows stored with an empty tipoServicio.
        loSbSql.append(" from GRLiquidacion  where tipoServicio='"+fnEscaparSql(tipo)+"' ");
        final ArrayList<BeanPagoServ> loListaBeanLiquidacion = new ArrayList<BeanPagoServ>();
        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                @Override
                public void setRow(long piPosition, Cursor poCursor) {
                    BeanPagoServ bean = new BeanPagoServ();
                    bean.setIdServicio(poCursor.getString(0));
                    bean.setClienteServicio(poCursor.getString(1));
                    bean.setDireccionServicio(poCursor.getString(2));
                    bean.setTiempoServicio(poCursor.getString(3));
                    bean.setFechaSubePasajero(poCursor.getString(4));
                    bean.setMontoServicio(poCursor.getString(5));
                    bean.setMontoLiquidar(poCursor.getString(6));
                    bean.setMontoFacturar(poCursor.getString(7));
                    bean.setTipoServicio(poCursor.getString(8));
                    loListaBeanLiquidacion.add(bean);
                }
            });
        } catch (DALException e) {
            setObject(false);
            setQueryError("" + e);
        }
        return loListaBeanLiquidacion;
    }

    public BeanServicio fnSelDataFotoRegistro(String suministro,String idreparto) {
        Log.v("DalRegistro", "fnSelFotosPendientes");
        StringBuilder loSbSql = new StringBuilder();
        loSbSql.append("select suministro, idreparto, fecha ");
        loSbSql.append(" from TRRegistro ");
        loSbSql.append(" where suministro = '" + fnEscaparSql(suministro) + "' ");
        loSbSql.append(" and idreparto = " + idreparto);
        try {
            // The result goes into the inherited object slot because the anonymous listener cannot
            // assign a local variable of this method.
            getSQLQuery(loSbSql.toString(), new RowListener() {
                @Override
                public void setRow(long piPosition, Cursor poCursor) {
                    BeanServicio bean = new BeanServicio();
                    // Only column 0, the suministro, is kept, and it is stored through
                    // setIdEstadoServicio.
                    bean.setIdEstadoServicio(poCursor.getString(0));
                    setObject(bean);
                }
            });
        } catch (DALException e) {
            // On error the slot is set to null, so the method returns null.
            setObject(null);
            setQueryError("" + e);
        }
        return (BeanServicio) getObject();
    }

    public boolean fnSelExistePendientesEnvio(String codUsuario) {
        Log.v("DalRegistro", "fnSelExiRepartosPendientes");
        StringBuilder loSbSql = new StringBuilder();
        // count(*) with no grouping yields one row, so setRow runs once. It stores true when at
        // least one unsent registro exists for codUsuario.
        loSbSql.append(" SELECT count(*) ");
        loSbSql.append(" from TRRegistro ");
        loSbSql.append(" where codusuario = '" + fnEscaparSql(codUsuario) + "' ");
        loSbSql.append(" and enviado = '0'");

        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                @Override
                public void setRow(long piPosition, Cursor poCursor) {
                    setObject(poCursor.getInt(0) > 0);
                }
            });
        } catch (Exception e) {
            // Any exception, not only DALException, yields false, the same answer as having
            // nothing pending.
            setObject(false);
            setQueryError("" + e);
        }
        // The cast expects the Boolean that setRow or the catch block has just stored.
        return (Boolean) getObject();
    }

    public int fnSelCountPendientesEnvio(String codigoUsuario) {
        Log.v("DalRegistro", "fnSelPendientesEnvioCantidad");
        StringBuilder loSbSql = new StringBuilder();
        loSbSql.append(" SELECT count(*) ");
        loSbSql.append(" from TRRegistro ");
        loSbSql.append(" where codusuario  = '" + fnEscaparSql(codigoUsuario)+"' ");
        loSbSql.append(" and enviado = '0' ");

        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                @Override
                public void setRow(long piPosition, Cursor poCursor) {
                    // The count is stored as an Integer to match the cast on return; for example,
                    // three unsent rows give 3.
                    setObject(poCursor.getInt(0));
                }
            });
        } catch (Exception e) {
            // -1 marks a failed query, kept apart from 0, which means nothing pending.
            setObject(-1);
            setQueryError("" + e);
        }
        return (Integer) getObject();
    }

    public boolean fnUpdFlgEnviadoPendiente(String codUsuario) throws DALException {
        // Marks every registro of the user as sent in one statement, whatever its idreparto.
        String sql = "Update TRRegistro set enviado='1' where codusuario='" + fnEscaparSql(codUsuario) +"' ";
        return executeSQLQuery(sql);
    }


    public boolean fnDeleteServicios() throws DALException {
        StringBuilder loSbSqlCab = new StringBuilder();
        // There is no where clause, so every TRServicio row is deleted.
        loSbSqlCab.append("delete from TRServicio ");
        boolean lbEstado = false;
        lbEstado = executeSQLQuery(loSbSqlCab.toString());
        return lbEstado;
    }

    public boolean fnDeleteLiquidacion() throws DALException {
        StringBuilder loSbSqlCab = new StringBuilder();
        // There is no where clause, so every GRLiquidacion row is deleted, whatever its
        // tipoServicio.
        loSbSqlCab.append("delete from GRLiquidacion ");
        boolean lbEstado = false;
        lbEstado = executeSQLQuery(loSbSqlCab.toString());
        return lbEstado;
    }
}
