/*
 * Maps a ResultCollection XML root through JAXB field access. Each Entidad child element becomes
 * an Entidad object in a list, and the numberOfFeatures attribute is kept as a BigInteger. Each
 * Entidad holds its nombre, tipo, pos, provincia and municipio child elements as text, in that
 * declared order, plus a numeric fid attribute.
 */
package visor.data.idee;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "entidad" })
@XmlRootElement(name = "ResultCollection")
public class ResultCollection
{

	@XmlElement(name = "Entidad")
	protected List<Entidad> entidad;

	@XmlAttribute
	protected BigInteger numberOfFeatures;

	// The list is created on first access, so callers never get null and can add to it directly.
	// The list returned is the field itself, so any change to it changes this object.
	public List<Entidad> getEntidad()
	{
		if (entidad == null)
			entidad = new ArrayList<Entidad>();

		return this.entidad;
	}

	public BigInteger getNumberOfFeatures()
	{
		return numberOfFeatures;
	}

	public void setNumberOfFeatures(BigInteger value)
	{
		this.numberOfFeatures = value;
	}

	@XmlAccessorType(value = XmlAccessType.FIELD)
	@XmlType(name = "", propOrder =
	{ "nombre", "tipo", "pos", "provincia", "municipio" })
	public static class Entidad
	{

		@XmlElement(required = true)
		protected String nombre;

		@XmlElement(required = true)
		protected String tipo;

		// pos is kept as the raw position text; nothing here splits it into coordinates.
		@XmlElement(required = true)
		protected String pos;

		@XmlElement(required = true)
		protected String provincia;

		@XmlElement(required = true)
		protected String municipio;

		@XmlAttribute
		protected BigInteger fid;

		public String getNombre()
		{
			return nombre;
		}

		public void setNombre(String value)
		{
			this.nombre = value;
		}

		public String getTipo()
		{
			return tipo;
		}

		public void setTipo(String value)
		{
			this.tipo = value;
		}

		public String getPos()
		{
			return pos;
		}

		public void setPos(String value)
		{
			this.pos = value;
		}

		public String getProvincia()
		{
			return provincia;
		}

		public void setProvincia(String value)
		{
			this.provincia = value;
		}

		public String getMunicipio()
		{
			return municipio;
		}

		public void setMunicipio(String value)
		{
			this.municipio = value;
		}

		public BigInteger getFid()
		{
			return fid;
		}

		public void setFid(BigInteger value)
		{
			this.fid = value;
		}

	}

}
