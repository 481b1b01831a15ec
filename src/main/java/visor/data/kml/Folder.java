package visor.data.kml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(value = XmlAccessType.FIELD)
public class Folder
{

	@XmlElement(name = "Placemark")
	protected List<Placemark> placesmarks;

	public void setPlacesMarks(List<Placemark> placesmarks)
	{
		this.placesmarks = placesmarks;
	}

	public List<Placemark> getPlacesMarks()
	{
		// Si no tenemos ningún punto de interés (PlacesMark) asociado creamos
		// una nueva lista vacía.
		if (this.placesmarks == null)
		{
			// The returned list is live, so adding to it adds placemarks to this folder.
			this.placesmarks = new ArrayList<Placemark>();
		}

		return this.placesmarks;
	}
}
