package visor.data.kml;

import de.micromata.opengis.kml.v_2_2_0.LineString;
import de.micromata.opengis.kml.v_2_2_0.MultiGeometry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Mixes this package's Point with the KML library's MultiGeometry and LineString. Each field is
 * set only when its element is present in the file.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
public class Placemark
{

	@XmlElement(name = "name")
	protected String name;

	@XmlElement(name = "description")
	protected String description;

	@XmlElement(name = "color")
	protected String color;

	@XmlElement(name = "Point")
	protected Point point;

	@XmlElement(name = "MultiGeometry")
	protected MultiGeometry multiGeometry;

	@XmlElement(name = "LineString")
	protected LineString lineString;

	public void setName(String value)
	{
		this.name = value;
	}

	/**
	 * @return El nombre del punto de interés.
	 */
	public String getName()
	{

		// Si el nombre del punto de interés es nulo o vacío devolvemos un
		// nombre por defecto
		if (this.name == null || this.name.length() == 0)
		{
			return "No name";
		}

		return this.name;
	}

	public String getColor()
	{

		// Si el color es nulo o vacío devolvemos el color por defecto
		if (this.color == null || this.color.length() == 0)
		{
			// Callers never get a null or empty color; they get this fixed default instead.
			return "0x0000FF";
		}

		return this.color;
	}

	/**
	 * @param descripcion
	 *            La descripción a asignar al punto de interés.
	 */
	public void setDescription(String descripcion)
	{

		this.description = descripcion;

	}

	/**
	 * @return La descripcion del punto de interés.
	 */
	public String getDescription()
	{

		return this.description;

	}

	/**
	 * @param punto
	 *            El punto de interés a asignar.
	 */
	public void setPoint(Point punto)
	{

		this.point = punto;
	}

	/**
	 * @return El punto de interés asociado.
	 */
	public Point getPoint()
	{

		return this.point;
	}

	/**
	 * @return Multi Geometry
	 */
	public MultiGeometry getMultiGeometry()
	{
		// Null unless the KML placemark has a MultiGeometry element. The same applies to
		// getLineString and getPoint.
		return this.multiGeometry;
	}

	/**
	 * @return LineString
	 */
	public LineString getLineString()
	{
		return this.lineString;
	}
}
