package visor.data.idee;

/**
 *
 * Clase donde se almacenarán las entidades encontradas en búsquedas.
 *
 */
public class EntityFound {

	/**
	 * Holds one search result; WFSCartociudadParser creates one per entidad element. String and
	 * boxed fields stay null, and the double fields stay 0, until their element is read.
	 */
	private String value;
	/**
	 * Parsed as a double from the text of the fid attribute.
	 */
	private double fid;
	private String tipo;
	/**
	 * Boxed so that null can mean no position yet. The parser reads a posList only while both
	 * latitude and longitude are still null.
	 */
	private Double lat;
	private Double lon;
	private double idEntidad;
	private String descripcionRelacion;
	private String municipio;
	private String provincia;
	private String codigoPostal;

	/**
	 * @param value
	 *            El código postal a setear.
	 */
	private void setPostalCode(String value) {

		this.codigoPostal = value;
	}

	/**
	 * @return El código postal.
	 */
	private String getPostalCode() {

		return this.codigoPostal;
	}

	/**
	 * @param value
	 *            El valor a buscar a asignar.
	 */
	public void setValueSearched(String value) {

		this.value = value;
	}

	/**
	 * @return El valor que se estaba buscando.
	 */
	public String getValueSearched() {

		return this.value;
	}

	/**
	 * @param fid
	 *            El FID a asignar.
	 */
	public void setFID(double fid) {

		this.fid = fid;
	}

	/**
	 * @return El FID
	 */
	public double getFID() {

		return this.fid;
	}

	/**
	 * @param tipo
	 *            El tipo a asignar. (Puede ser Polígono, Portal,...)
	 */
	public void setTipo(String tipo) {

		this.tipo = tipo;
	}

	/**
	 * @return El tipo.
	 */
	public String getTipo() {

		return this.tipo;
	}

	/**
	 * @param lat
	 *            Latitud a asignar.
	 */
	public void setLatitud(double lat) {

		this.lat = new Double(lat);
	}

	/**
	 * @return Latitud.
	 */
	public Double getLatitud() {

		return this.lat;
	}

	/**
	 * @param lon
	 *            Longitud a asignar.
	 */
	public void setLongitud(double lon) {

		this.lon = new Double(lon);
	}

	/**
	 * @return Longitud.
	 */
	public Double getLongitud() {

		return this.lon;
	}

	/**
	 * @param idEntidad
	 *            El id de entidad a asignar.
	 */
	public void setIDEntidadRelacionada(double idEntidad) {

		this.idEntidad = idEntidad;
	}

	/**
	 * @return El id de la entidad relacionada.
	 */
	public double getIDEntidadRelacionada() {

		return this.idEntidad;
	}

	/**
	 * @param descripcion
	 *            La descripción a asignar sobre el resultado encontrado.
	 */
	public void setDescripcion(String descripcion) {

		this.descripcionRelacion = descripcion;
	}

	/**
	 * @return La descripción.
	 */
	public String getDescripcion() {

		return this.descripcionRelacion;
	}

	/**
	 * @param municipio
	 *            El municipio a asignar.
	 */
	public void setMunicipio(String municipio) {

		this.municipio = municipio;
	}

	/**
	 * @return El municipio
	 */
	public String getMunicipio() {

		return this.municipio;
	}

	/**
	 * @param provincia
	 *            Elprovincia a asignar.
	 */
	public void setProvincia(String provincia) {

		this.provincia = provincia;
	}

	/**
	 * @return La provincia
	 */
	public String getProvincia() {

		return this.provincia;
	}

}
