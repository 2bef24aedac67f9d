package pe.com.torlalin.android.bean;

import android.util.Log;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Convierte beans a JSON y de JSON a beans (Jackson). Un texto vacio, nulo o invalido da null.
 */
public class BeanMapper {

	/**
	 * Unknown JSON properties are ignored, so a bean can read JSON that has extra fields.
	 */
	private static final ObjectMapper ioMapper = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static <T> T fromJson(String psJson, Class<T> poClase) {
		// Null and empty return null without logging; only parse errors are logged.
		if (psJson == null || psJson.equals(""))
			return null;
		try {
			return ioMapper.readValue(psJson, poClase);
		} catch (Exception e) {
			Log.e("BeanMapper", "fromJson " + poClase.getName(), e);
			return null;
		}
	}

	/** @param pbIdentado true escribe el JSON con sangria */
	public static String toJson(Object poBean, boolean pbIdentado) {
		// Any failure returns null, so a caller that stores the result stores null.
		try {
			return pbIdentado ? ioMapper.writerWithDefaultPrettyPrinter().writeValueAsString(poBean)
					: ioMapper.writeValueAsString(poBean);
		} catch (Exception e) {
			Log.e("BeanMapper", "toJson", e);
			return null;
		}
	}
}
