/*
 * One company entry, which responseLogin writes as id and name between separators.
 */
package an.model.login;

import com.google.gson.annotations.SerializedName;

public class Empresa {

	@SerializedName("empresa_id")
	public int empresa_id;

	@SerializedName("nombre")
	public String nombre;

}
