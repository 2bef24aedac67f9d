/*
 * Reads and maintains rows of the local SQLite database for lookups, penalties, messages, fares
 * and a GPS position, using getSQLQuery, executeSQLQuery, setObject and getObject inherited from
 * DALGestor. The list readers pass an anonymous RowListener whose setRow turns each cursor row
 * into one item of a final list captured from the enclosing method. The single-value readers
 * instead push each row into the instance's stored object with setObject and read it back with
 * getObject, so that object is state shared between calls. Most list readers catch DALException,
 * record it with setQueryError and return whatever rows were gathered, often an empty list.
 */
package pe.com.melvono.sonrisasdriver.dal;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanCoordenada;
import pe.com.melvono.sonrisasdriver.bean.BeanGeneral;
import pe.com.melvono.sonrisasdriver.bean.BeanMensaje;
import pe.com.melvono.sonrisasdriver.bean.BeanSancion;
import pe.com.melvono.sonrisasdriver.bean.BeanTarifa;
import pe.com.torlalin.android.dal.DALGestor;
import pe.com.torlalin.android.widget.HeadedTextItem;

public class DalGeneral extends DALGestor {
    public DalGeneral(Context poContext) {
        super(poContext, poContext.getString(R.string.db_name));
    }

    // Duplica las comillas simples para que el valor no rompa el literal SQL
    private static String fnEscaparSql(Object poValor) {
        // A null argument becomes the text null, and each ' becomes '', so a grupo value of A'B is
        // matched as the literal A'B.
        return String.valueOf(poValor).replace("'", "''");
    }

    /**
     * Returns the GRGeneral rows whose grupo equals psTipoModo, ordered by codigo. Each item
     * displays descripcion and carries codigo in tag 0 and descripcion in tag 1. Unlike the list
     * readers below, it lets DALException reach the caller, and with no match it returns an empty
     * array.
     */
    public HeadedTextItem[] fnSelObservaciones(String psTipoModo) throws Exception {
        Log.v("DalGeneral", "fnSelObservacionesXGrupo");
        final List<HeadedTextItem> loLstHeaValor = new ArrayList<>();

        String lsWhere = " where grupo = '" + fnEscaparSql(psTipoModo) + "' ";
        getSQLQuery(" Select codigo, descripcion, nuevoMedidor, tipo  From GRGeneral "
                + lsWhere + " Order by codigo ", new RowListener() {
            public void setRow(long piPosition, Cursor loCursorBD) {
                HeadedTextItem loHeaValor = new HeadedTextItem(loCursorBD.getString(1));
                loHeaValor.setTag(0, loCursorBD.getString(0));
                loHeaValor.setTag(1, loCursorBD.getString(1));
                loLstHeaValor.add(loHeaValor);
            }
        });

        // Passing an array sized to the list lets toArray fill that array and return it.
        return loLstHeaValor.toArray(new HeadedTextItem[loLstHeaValor.size()]);
    }

    /**
     * On DALException the stored object is set to false and the error text is kept. Any sanctions
     * added before the failure are still returned.
     */
    public ArrayList<BeanSancion> fnSelSanciones() {
        Log.v("DalGeneral", "fnSelSanciones");
        StringBuilder loSbSql = new StringBuilder();
        loSbSql.append("select descripcion, efectiva, fecha, observacion");
        loSbSql.append(" from GRSancion ");
        final ArrayList<BeanSancion> loListaBeanSanciones = new ArrayList<BeanSancion>();
        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                public void setRow(long piPosition, Cursor loCursor) {
                    BeanSancion loBeanSancion = new BeanSancion();

                    loBeanSancion.setDescripcion(loCursor.getString(0));
                    loBeanSancion.setEfectiva(loCursor.getString(1));
                    loBeanSancion.setFecha(loCursor.getString(2));
                    loBeanSancion.setObservacion(loCursor.getString(3));

                    loListaBeanSanciones.add(loBeanSancion);
                }
            });
        } catch (DALException poError) {
            setObject(false);
            setQueryError("" + poError);
        }
        return loListaBeanSanciones;
    }

    public ArrayList<BeanMensaje> fnSelMensajes() {
        Log.v("DalGeneral", "fnSelMensajes");
        StringBuilder loSbSql = new StringBuilder();
        loSbSql.append("select idmensaje, contenido, flagvisto");
        // Reads GRMensajes, not GRMensaje, so it pairs with fnMapearDatosGRMensajes and
        // fnEliminarDatosTableMsg.
        loSbSql.append(" from GRMensajes ");
        final ArrayList<BeanMensaje> loListaBeanMensajes = new ArrayList<BeanMensaje>();
        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                public void setRow(long piPosition, Cursor loCursor) {
                    BeanMensaje loBeanMensaje = new BeanMensaje();

                    // idmensaje is read as a string here, whereas fnSelMensajeBean reads it with
                    // getInt.
                    loBeanMensaje.setIdMensaje(loCursor.getString(0));
                    loBeanMensaje.setContenido(loCursor.getString(1));
                    loBeanMensaje.setFlagVisto(loCursor.getString(2));

                    loListaBeanMensajes.add(loBeanMensaje);
                }
            });
        } catch (DALException poError) {
            setObject(false);
            setQueryError("" + poError);
        }
        return loListaBeanMensajes;
    }
    //Traer la lista de puntos guardados en la tabla GRGeneral
    public List<String> fnSelPuntos() {
          Log.v("DalGeneral", "fnSelMensajes");
        StringBuilder loSbSql = new StringBuilder();
        loSbSql.append("select descripcion ");
        // grupo is compared with an unquoted 2 here, while fnSelObservaciones quotes its group.
        // Only the descripcion text of each matching row is kept.
        loSbSql.append(" from GRGeneral where grupo=2 ");
        final List<String> loListaBeanPunto = new ArrayList<String>();
        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                public void setRow(long piPosition, Cursor loCursor) {
                    loListaBeanPunto.add(loCursor.getString(0));
                }
            });
        } catch (DALException poError) {
            setObject(false);
            setQueryError("" + poError);
        }
        return loListaBeanPunto;
    }

    // TRAER LISTA DE PUNTOS
    public ArrayList<BeanGeneral> fnSelPuntosBean() {
        Log.v("DalGeneral", "fnSelBeanPuntos");
        StringBuilder loSbSql = new StringBuilder();
        loSbSql.append("select codigo, descripcion");
        // Same grupo=2 rows as fnSelPuntos, but codigo is kept beside descripcion in a
        // BeanGeneral. Grupo and tipo stay unset.
        loSbSql.append(" from GRGeneral where grupo=2 ");
        final ArrayList<BeanGeneral> loListaBeanPuntos = new ArrayList<BeanGeneral>();
        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                public void setRow(long piPosition, Cursor loCursor) {
                    BeanGeneral loBeanPuntos = new BeanGeneral();
                    loBeanPuntos.setCodigo(loCursor.getString(0));
                    loBeanPuntos.setDescripcion(loCursor.getString(1));

                    loListaBeanPuntos.add(loBeanPuntos);
                }
            });
        } catch (DALException poError) {
            setObject(false);
            setQueryError("" + poError);
        }
        return loListaBeanPuntos;
    }

    // TRAER LISTA DE TARIFAS
    public ArrayList<BeanTarifa> fnSelTarifasBean() {
        Log.v("DalGeneral", "fnSelBeanPuntos");
        StringBuilder loSbSql = new StringBuilder();
        loSbSql.append("select idtarifa, precio");
        loSbSql.append(" from GRTarifa ");
        final ArrayList<BeanTarifa> loListaBeanTarifas = new ArrayList<BeanTarifa>();
        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                public void setRow(long piPosition, Cursor loCursor) {
                    BeanTarifa loBeanTarifas = new BeanTarifa();
                    // idtarifa goes back into the tarifa property, mirroring
                    // fnMapearDatosGRTarifa.
                    loBeanTarifas.setTarifa(loCursor.getString(0));
                    loBeanTarifas.setPrecio(loCursor.getString(1));

                    loListaBeanTarifas.add(loBeanTarifas);
                }
            });
        } catch (DALException poError) {
            setObject(false);
            setQueryError("" + poError);
        }
        return loListaBeanTarifas;
    }

    /**
     * Each row overwrites the stored object, so with several rows the last one read wins. With no
     * rows null is returned, since getSQLQuery clears the object first.
     */
    public BeanMensaje fnSelMensajeBean() throws Exception {
      Log.v("DalGeneral", "fnSelMensajeBean");
        StringBuilder loSbSql = new StringBuilder();

        loSbSql.append(" Select contenido, flagvisto, idmensaje ");
        loSbSql.append(" From GRMensaje ");

        getSQLQuery(loSbSql.toString(), new RowListener() {
            public void setRow(long piPosition, Cursor loCursor) {
                BeanMensaje loBeanMensaje = new BeanMensaje();

                loBeanMensaje.setContenido(loCursor.getString(0));
                loBeanMensaje.setFlagVisto(loCursor.getString(1));
                // getInt turns the stored id into an integer before it becomes a string again. A
                // stored 007 reads back as 7, and an Android cursor gives 0 for a NULL column.
                loBeanMensaje.setIdMensaje(String.valueOf(loCursor.getInt(2)));

                setObject(loBeanMensaje);
            }
        });
        // The cast expects setRow to have stored a BeanMensaje. The query reads GRMensaje, the
        // singular table written by fnMapearDatosGRMensaje.
        return (BeanMensaje) getObject();
    }

    /**
     * Empties TRRegistro completely, since no WHERE clause is applied.
     */
    public boolean fnDeleteTransaccionales() throws DALException {
        StringBuilder loSbSql = new StringBuilder();
        loSbSql.append("Delete From TRRegistro");

        return executeSQLQuery( loSbSql.toString() );
    }

    /**
     * count(*) always yields exactly one row, so on success the stored object holds the row count.
     * Any exception, not only DALException, is caught and turns the result into -1.
     */
    public int fnSelCountPosicionGPS() {
        Log.v("DalGeneral", "fnSelPosicionesGPS");
        StringBuilder loSbSql = new StringBuilder();

        loSbSql.append(" SELECT count(*) ");
        loSbSql.append(" from GRUbicacion ");

        try {
            getSQLQuery(loSbSql.toString(), new RowListener() {
                public void setRow(long piPosition, Cursor loCursor) {
                    setObject(loCursor.getInt(0));
                }
            });
        } catch (Exception poError) {
            setObject(-1);
            setQueryError("" + poError);
        }
        // The Integer cast is unboxed to int, giving for example 0 on an empty table or -1 after a
        // failed query.
        return (Integer) getObject();
    }

    /**
     * Adds a new row on every call. Every value, numbers included, is stored as quoted text, so a
     * latitud of -12.05 becomes '-12.05'.
     */
    public boolean fnInsPosicionGPS(String fechahora, String latitud, String longitud, String velocidad) throws DALException {
        Log.v( "DalGeneral", "fnInsGPS" );
        StringBuilder loSbSql = new StringBuilder();

        String sFechaHora = " '" + fnEscaparSql(fechahora) + "', ";
        String sLatitud = " '" + fnEscaparSql(latitud) + "', ";
        String sLongitud = " '" + fnEscaparSql(longitud) + "', ";
        String sVelocidad = " '" + fnEscaparSql(velocidad) + "' ) ";

        loSbSql.append(" Insert into GRUbicacion( fechaHora, latitud, longitud, velocidad ) ");
        loSbSql.append(" values ( " + sFechaHora + sLatitud + sLongitud + sVelocidad );

        boolean rpta = executeSQLQuery( loSbSql.toString() );
        return rpta;
    }

    /**
     * Actualiza la posicion GPS registrada en la tabla GRUbicacion
     */
    public boolean fnUpdPosicionGPS(String fechahora, String latitud, String longitud, String velocidad) throws DALException {
        // The UPDATE has no WHERE clause, so it rewrites every row of GRUbicacion. With an empty
        // table nothing changes, and the first position has to come from fnInsPosicionGPS.
        String sql="Update GRUbicacion set fechaHora='"+fnEscaparSql(fechahora)+"', latitud='"+fnEscaparSql(latitud)+"'" +
                ", longitud='"+fnEscaparSql(longitud)+"', velocidad='"+fnEscaparSql(velocidad)+"'";
        boolean rpta = executeSQLQuery( sql );
        return rpta;
    }

    /**
     * With several rows the last one read wins. With no rows null is returned, since getSQLQuery
     * clears the object first.
     */
    public BeanCoordenada fnSelCoordenadaBean() throws Exception {
        Log.v("DalGeneral", "fnSelBeanCoordenada");

        StringBuilder loSbSql = new StringBuilder();

        loSbSql.append(" Select fechaHora, latitud, longitud, velocidad ");
        loSbSql.append(" From GRUbicacion ");

        getSQLQuery(loSbSql.toString(), new RowListener() {
            public void setRow(long piPosition, Cursor loCursor) {
                BeanCoordenada loBeanCoordenada = new BeanCoordenada();

                // fechaHora is copied into the fecha property of the coordinate bean.
                loBeanCoordenada.setFecha(loCursor.getString(0));
                loBeanCoordenada.setLatitud(loCursor.getString(1));
                loBeanCoordenada.setLongitud(loCursor.getString(2));
                loBeanCoordenada.setVelocidad(loCursor.getString(3));

                setObject(loBeanCoordenada);
            }
        });

        return (BeanCoordenada) getObject();
    }
}
