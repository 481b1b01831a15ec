package visor.data.kml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(value = XmlAccessType.FIELD)
public class Point
{

	/**
	 * Raw KML text, for example "-3.70,40.41,0" as longitude,latitude[,altitude]. Callers must
	 * parse it.
	 */
	@XmlElement(name = "coordinates")
	protected String coordinates;

	/**
	 * @param coordenadas
	 *            Las coordenadas de la posicion del punto
	 */
	public void setCoordinates(String coordenadas)
	{

		this.coordinates = coordenadas;
	}

	/**
	 * @return Las coordenadas de la posición del punto
	 */
	public String getCoordinates()
	{

		return this.coordinates;
	}
}
