/*
 * Login block of the login response; Gson fills it, but responseLogin reads only datos and
 * empresas.
 */
package an.model.login;

import com.google.gson.annotations.SerializedName;

public class Login {

	// obj.login.usuario_id
	@SerializedName("usuario_id")
	public int usuario_id;

	// obj.login.empresa_id
	@SerializedName("empresa_id")
	public int empresa_id;

	@SerializedName("clave")
	public String clave;

	@SerializedName("login")
	public String login;

	@SerializedName("password")
	public String password;

	/**
	 * Deserialized like the other fields, though no shown conversion uses it.
	 */
	@SerializedName("permiso_ws")
	public int permiso_ws;

}
