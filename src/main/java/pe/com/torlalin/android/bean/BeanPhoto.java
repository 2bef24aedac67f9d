/*
 * Holds photo metadata (a long date id and a short order) that Jackson maps from JSON, ignoring
 * unknown properties, plus process-wide photo settings. A static listener and URL, shared by every
 * instance, are set together through the static initializer; the listener writes a photo to an
 * output stream and gives its name.
 */
package pe.com.torlalin.android.bean;

import android.content.Context;
import android.util.Log;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import pe.com.torlalin.android.util.NexDataOutputStream;

/**
 * Clase para crear objetos de fotografía
 * @see BeanMapper
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanPhoto extends BeanMapper
{
	public static NexPhotoListener NEXPHOTOLISTENER	= null;
	
	public static String URL	= null;
	
	@JsonProperty
	private long idDate;
	
	@JsonProperty
	private short order;

	public static interface NexPhotoListener
	{
		void subWriteHttp(final NexDataOutputStream poDataOutputStream, final BeanPhoto poPhoto) throws Exception;
		String fnPhotoName(BeanPhoto poPhoto) throws Exception;
	}

	public static void initializePhotoListener(NexPhotoListener poPhotoListener, final String psURL) 
	{
		NEXPHOTOLISTENER = poPhotoListener;
		
		URL = psURL;
	}

	/**
	 * Only logs a verbose reminder; it sets neither the listener nor the URL.
	 */
	public void initializePhotoListener(final Context poContext)
	{
		Log.v("PROG", "Implementar método initializePhotoListener");
	}

	public long getIdDate() {
		return idDate;
	}

	public void setIdDate(final long idDate) {
		this.idDate = idDate;
	}

	public short getOrder() {
		return order;
	}

	public void setOrder(short order) {
		this.order = order;
	}
	
}
