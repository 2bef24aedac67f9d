package pe.com.torlalin.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import pe.com.torlalin.android.item.BeanSpinner;

/**
 * Adaptador para cargar datos de un parametrizable en 
 * el spinner, ademas de determinar la posisción por
 * un ID
 */
public class BeanSpinnerAdapter extends ArrayAdapter<BeanSpinner>
{
	public BeanSpinnerAdapter(Context context, int textViewResourceId) 
	{
		super(context, textViewResourceId);
	}
	 
	public BeanSpinnerAdapter(Context context, int textViewResourceId, BeanSpinner[] objects) 
	{
		super(context, textViewResourceId, objects);
	}
	 
	public BeanSpinnerAdapter(Context context, int textViewResourceId, List<BeanSpinner> objects) 
	{
		super(context, textViewResourceId, objects);
	}
	 
	public BeanSpinnerAdapter(Context context, int resource, int textViewResourceId, BeanSpinner[] objects) 
	{
		super(context, resource, textViewResourceId, objects);
	}
	 
	public BeanSpinnerAdapter(Context context, int resource, int textViewResourceId, List<BeanSpinner> objects) 
	{
		super(context, resource, textViewResourceId, objects);
	}	
	 
	public BeanSpinnerAdapter(Context context, int resource, int textViewResourceId) 
	{
		super(context, resource, textViewResourceId);
	}
	 
	/**
	 * Método que devuelve la posición en base a un parametro de tipo long
	 * @param piSpinnerId Id del item del spinner
	 * @return posición del item, o -1 si no existe
	 */
	public int getPosition(long piSpinnerId)
    {
		int liRetorno=-1;
		BeanSpinner loSpinner;
        // Linear scan that stops at the first match, so if ids repeat, the lowest position wins;
        // an empty adapter returns -1.
        for (int i = 0; i < this.getCount(); i++)
        {
        	loSpinner = this.getItem(i);
            // Compares with ==, so this relies on getId() giving a numeric value comparable to the
            // long argument.
            if (loSpinner.getId()==piSpinnerId)
            {
            	liRetorno = i;
                break;
            }
        }

        return liRetorno;
    }
}
