package pe.com.torlalin.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pe.com.torlalin.android.R;
import pe.com.torlalin.android.item.MultiRowTextView;

/**
 * Shows each MultiRowTextView as a title plus one TextView per subtitle, with configurable padding
 * around the whole row.
 */
public class MultiRowTextViewAdapter extends BaseAdapter
{
	/**
	 * Padding order is {left, top, right, bottom}, in pixels as passed to setPadding; the array
	 * must hold at least four non-null entries.
	 */
	private Integer[] Margins = new Integer[]{1,1,1,1};
	
	private Context ioContext;
	
	
	private List<MultiRowTextView> ioLstRow;
	
    /**
     * Constructor
     * @param poContext (Context) Contexto actual de la aplicación
     * @param poLstRow (List of MultiRowTextView) Contenido a mostrar
     */
	public MultiRowTextViewAdapter(Context poContext, List<MultiRowTextView> poLstRow)
	{
		this.ioContext 		= poContext;
		this.ioLstRow 		= poLstRow;
	}
	
    /**
     * Constructor
     * @param poContext (Context) Contexto actual de la aplicación
     * @param poLstRow (List of MultiRowTextView) Contenido a mostrar
     * @param poMargins (Integer[]) Márgenes {Left,Top,Right,Bottom}
     */
	public MultiRowTextViewAdapter(Context poContext, List<MultiRowTextView> poLstRow, Integer[] poMargins)
	{
		this.ioContext 		= poContext;
		this.ioLstRow 		= poLstRow;
		this.setMargins(poMargins);
	}

    /*
     * Retorna la cantidad de elementos a mostrar
     * @see android.widget.Adapter#getCount()
     */
	public int getCount() 
	{
		return ioLstRow.size();
	}

    /*
     * Retorna el item en la posición piPosition
     * @see android.widget.Adapter#getItem(int)
     */
	public Object getItem(int piPosition) 
	{
		return ioLstRow.get(piPosition);
	}

    /*
     * Retorna el id referencial del item
     * @see android.widget.Adapter#getItemId(int)
     */
	public long getItemId(int piPosition) 
	{
		// The position doubles as the id, so ids are only stable while the list is unchanged.
		return piPosition;
	}

    /**
     * Retorna la vista en la posición piPosition
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
	public View getView(int piPosition, final View poConvertView, ViewGroup parent) 
	{
		LayoutInflater 	loInflater = (LayoutInflater) ioContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View 			loRow 	   = poConvertView;
		MultiRowTextView 	loView 	   = ioLstRow.get(piPosition);
		
		if (loRow == null) 
		{
			// Inflates only when no view is recycled; a recycled row keeps its old children, hence
			// the clearing below.
			loRow = loInflater.inflate(R.layout.multirowtextview, null);
		}
		
		LinearLayout loLayout02 = (LinearLayout)loRow.findViewById(R.id.multirowtextview_LinLayout02);
		TextView loTitulo = (TextView)loRow.findViewById(R.id.multirowtextview_titulo);
		TextView loSubtitulo;
		
		loTitulo.setText(loView.getTitulo());
		
		
		// Recycled rows still hold the previous item's subtitles; without this clear, subtitles
		// would pile up across scrolls.
		loLayout02.removeAllViews();

		for (int i = 0; i<loView.getListSubtitulo().size();i++)
		{
			String lsSubtitulo = loView.getListSubtitulo().get(i);
			
			loSubtitulo = new TextView(ioContext);
			loSubtitulo.setText(lsSubtitulo);
			
			loLayout02.addView(loSubtitulo);
			
			// Size and color are set after addView; they still apply because TextView setters
			// refresh the view.
			loSubtitulo.setTextSize(13);
			loSubtitulo.setTextColor(Color.parseColor("#4B4B49"));
		}
		
		
		loRow.setPadding(getMargins()[0], getMargins()[1], getMargins()[2], getMargins()[3]);
		
		// The tag carries the item's own id, not the position, so click handlers can read it from
		// the view.
		loRow.setTag(loView.getId());
		
		return loRow;
	}

	protected List<MultiRowTextView> getLstRow() {
		return ioLstRow;
	}

	protected void setLstRow(List<MultiRowTextView> poLstRow) {
		this.ioLstRow = poLstRow;
	}

	protected Context getContext() {
		return ioContext;
	}

	public Integer[] getMargins() {
		return Margins;
	}

	/**
	 * Replaces the array without copying, so later edits to the caller's array affect rows
	 * rendered afterwards.
	 */
	public void setMargins(Integer[] margins) {
		Margins = margins;
	}
}
