/*
 * Gson root of the login response; a null datos makes responseLogin return just 0.
 */
package an.model.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseLogin {

	@SerializedName("datos")
	public Datos datos;

	@SerializedName("login")
	public Login login;

	@SerializedName("empresas")
	public List<Empresa> empresas;

}
