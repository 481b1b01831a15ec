/*
 * JAXB root for a kml element holding one Document child. The protected constructor leaves
 * CreateKml as the public way to build an empty instance.
 */
package visor.data.kml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "kml")
public class Kml
{

	@XmlElement(name = "Document")
	protected Document document;

	protected Kml()
	{
		super();
	}

	public static Kml CreateKml()
	{
		return new Kml();
	}

	public void setDocument(Document doc)
	{
		this.document = doc;
	}

	public Document getDocument()
	{
		return this.document;
	}

}
