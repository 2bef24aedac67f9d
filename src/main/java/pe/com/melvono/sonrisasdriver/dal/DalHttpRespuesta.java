/*
 * Loads every row of the CFRespuesta table into a flat list of strings, opening the db_name
 * database directly through SQLiteDatabase rather than through DALGestor.
 */
package pe.com.melvono.sonrisasdriver.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pe.com.melvono.sonrisasdriver.R;

public class DalHttpRespuesta {
    private Context ioContext;

    public DalHttpRespuesta(Context poContexto){
        this.ioContext = poContexto;
    }

    public List<String> fnRespuesta()
    {
        List<String> loLisRetorno = new ArrayList<String>();

        SQLiteDatabase myDB =
                ioContext.openOrCreateDatabase(ioContext.getString( R.string.db_name ),
                        Context.MODE_PRIVATE, null);

        String[] laColumnas = {"IdRespuesta","Respuesta" };
        String[] laValores = null;

        String lsTablas = "CFRespuesta";
        String lsWhere = null;
        String lsGroup = null;
        String lsHaving = null;
        String lsOrden = null;
        String lsLimit = null;

        // Every argument except the table and the columns is null, so all rows come back with no
        // filter or ordering.
        Cursor loCursor = myDB.query( lsTablas,
                laColumnas, lsWhere, laValores, lsGroup, lsHaving, lsOrden,
                lsLimit);

        if( (loCursor!=null) && (loCursor.moveToFirst()) )
        {

            // Each row adds two entries, the id and then the text, so rows (1, Yes) and (2, No)
            // give [1, Yes, 2, No]. Callers must read the list in pairs.
            for(;;){
                loLisRetorno.add( String.valueOf( loCursor.getInt( 0 ) ) );
                loLisRetorno.add( loCursor.getString( 1 ) );
                if(!loCursor.moveToNext())
                    break;
            }
        }

        loCursor.deactivate();
        // Both the cursor and the database are closed before returning, so nothing stays open
        // after the call.
        loCursor.close();
        myDB.close();

        return loLisRetorno;
    }
}
