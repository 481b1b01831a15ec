/*
 * JAXB binding for a KML Document element: its Folder and Placemark children are read straight
 * into the two lists through field access, and the getters create empty lists lazily so callers
 * never deal with null when an element is absent.
 */
package visor.data.kml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The KML Document: its folders and the placemarks placed straight in it.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
public class Document
{

	@XmlElement(name = "Folder")
	protected List<Folder> folders;

	@XmlElement(name = "Placemark")
	protected List<Placemark> placesmarks;

	/**
	 * @return the folders; the list is live and never null
	 */
	public List<Folder> getFolders()
	{
		// JAXB leaves the field null when the document has no Folder element; the list created
		// here is kept, so items added through it stay in the document.
		if (this.folders == null)
		{
			this.folders = new ArrayList<Folder>();
		}
		return this.folders;
	}

	/**
	 * @return the placemarks outside any folder; the list is live and never null
	 */
	public List<Placemark> getPlacesMarks()
	{
		if (this.placesmarks == null)
		{
			this.placesmarks = new ArrayList<Placemark>();
		}
		return this.placesmarks;
	}
}
