package pe.com.torlalin.android.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Filtro que una pantalla recibe en el extra "filtro" como JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeanExtras {
}
