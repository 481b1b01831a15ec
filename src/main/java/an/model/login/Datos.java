/*
 * Login flags block; responseLogin appends both ints right after its leading 1.
 */
package an.model.login;

import com.google.gson.annotations.SerializedName;

public class Datos {

	// datos.nueva_version
	@SerializedName("nueva_version")
	public int nueva_version;

	@SerializedName("es_root")
	public int es_root;

}
