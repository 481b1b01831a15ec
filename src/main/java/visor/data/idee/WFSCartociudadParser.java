/*
 * Streams a WFS XML response through SAX and turns each entidad element into an EntityFound.
 * startElement opens an entity and marks which child's text is wanted. characters gathers that
 * text in a buffer, and endElement passes the full text back through characters so the value is
 * stored once. endElement then adds the entity to the list when its entidad element closes. The
 * entity, tag and text fields carry this state between callbacks, so one instance handles one
 * parse at a time.
 */
package visor.data.idee;

import java.io.IOException;

import javolution.util.FastTable;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class WFSCartociudadParser extends DefaultHandler
{
	private static final Logger log = Logger.getLogger(WFSCartociudadParser.class);

	private XMLReader xmlreader;
	private EntityFound entity;
	private String tag;
	/** Text of the tagged element, gathered piece by piece until the element ends. */
	private StringBuilder text;
	private FastTable<EntityFound> lstEntities = new FastTable<EntityFound>();

	/**
	 * The reader uses this object as both content and error handler, so DefaultHandler's defaults
	 * apply: warnings and recoverable errors are ignored and fatal errors are thrown. A
	 * SAXException during setup is only logged, not rethrown.
	 */
	public WFSCartociudadParser()
	{
		super();
		try
		{
			this.xmlreader = XMLReaderFactory.createXMLReader();
			this.xmlreader.setContentHandler(this);
			this.xmlreader.setErrorHandler(this);
			// No se resuelven entidades externas
			this.xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			log.error(e.getMessage());
		}
	}

	/**
	 * Parses synchronously. Entities are appended to the list from getResult, which is never
	 * cleared, so repeated parses accumulate.
	 */
	public void WFSParser(String uri) throws IOException, SAXException
	{
		this.xmlreader.parse(uri);
	}

	public FastTable<EntityFound> getResult()
	{
		return this.lstEntities;
	}

	@Override
	public void startDocument()
	{
	}

	@Override
	public void endDocument()
	{
	}

	@Override
	public void startElement(String uri, String name, String qName,
			Attributes atts)
	{

		if (qName.equalsIgnoreCase("entidad"))
		{
			this.entity = new EntityFound();
			// The fid attribute is read here because attributes are only available when the
			// element opens.
			this.entity.setFID(Double.parseDouble(atts.getValue("fid")));
		}
		else if (qName.equalsIgnoreCase("nombre")
				|| qName.equalsIgnoreCase("tipo")
				|| qName.equalsIgnoreCase("gml:coordinates")
				|| qName.equalsIgnoreCase("identidad")
				|| qName.equalsIgnoreCase("descripcionrelacion")
				|| qName.equalsIgnoreCase("provincia")
				|| qName.equalsIgnoreCase("municipio"))
		{

			// The local name is kept, which is why characters matches coordinates and posList
			// without the gml prefix.
			this.tag = name;
			this.text = new StringBuilder();
		}
		else if (qName.equalsIgnoreCase("gml:posList"))
		{
			// Only the first posList of an entity is read; once a position is set, later ones are
			// skipped. The coordinates branch has no such guard.
			if (this.entity.getLatitud() == null
					&& this.entity.getLongitud() == null)
			{
				this.tag = name;
				this.text = new StringBuilder();
			}
		}
	}

	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException
	{
		// The tagged element's whole text goes through characters once, now that every piece is in.
		if (this.text != null)
		{
			// text is cleared before the call so that characters takes the storing path instead of
			// appending again. An empty element still passes a zero-length value, so a text field
			// gets an empty string.
			char[] whole = this.text.toString().toCharArray();
			this.text = null;
			characters(whole, 0, whole.length);
		}

		if (qName.equalsIgnoreCase("entidad"))
		{
			// A closing entidad with no open entity adds nothing.
			if (this.entity != null)
			{
				this.lstEntities.add(this.entity);
				this.entity = null;
			}
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException
	{
		// The parser may hand an element's text over in several pieces: they are gathered here,
		// and endElement passes the whole text back in.
		if (this.text != null)
		{
			this.text.append(ch, start, length);
			return;
		}

		// tag is null for text outside the wanted elements, such as whitespace between tags, and
		// that text is dropped.
		if (this.tag != null)
		{

			String value = String.valueOf(ch, start, length);
			String[] valorescoordenada = null;

			if (this.tag.equalsIgnoreCase("nombre"))
			{
				this.entity.setValueSearched(value);
			}
			else if (this.tag.equalsIgnoreCase("tipo"))
			{
				this.entity.setTipo(value);
			}
			else if (this.tag.equalsIgnoreCase("posList"))
			{
				// posList is space separated with longitude first: for "-3.70 40.41" the latitude
				// becomes 40.41 and the longitude -3.70.
				valorescoordenada = this.parseCoordinates(value, " ");
				if (valorescoordenada != null)
				{
					this.entity.setLatitud(Double
							.parseDouble(valorescoordenada[1]));
					this.entity.setLongitud(Double
							.parseDouble(valorescoordenada[0]));
				}
			}
			else if (this.tag.equalsIgnoreCase("coordinates"))
			{
				// coordinates uses a comma, as in "-3.70,40.41", with the same
				// longitude-then-latitude order.
				valorescoordenada = this.parseCoordinates(value, ",");
				if (valorescoordenada != null)
				{
					this.entity.setLatitud(Double
							.parseDouble(valorescoordenada[1]));
					this.entity.setLongitud(Double
							.parseDouble(valorescoordenada[0]));
				}
			}
			else if (this.tag.equalsIgnoreCase("identidad"))
			{
				this.entity.setIDEntidadRelacionada(Double.parseDouble(value));
			}
			else if (this.tag.equalsIgnoreCase("descripcionrelacion"))
			{
				this.entity.setDescripcion(value);
			}
			else if (this.tag.equalsIgnoreCase("provincia"))
			{
				this.entity.setProvincia(value);
			}
			else if (this.tag.equalsIgnoreCase("municipio"))
			{
				this.entity.setMunicipio(value);
			}
		}

		// Cleared once the element's whole text is stored, so text between elements is never
		// assigned.
		this.tag = null;
	}

	private String[] parseCoordinates(String values, String separator)
	{
		String[] coordenada = null;

		// Null or blank text gives null, so the callers set no position.
		if (values != null && !values.trim().isEmpty())
		{
			coordenada = values.split(separator);
		}

		return coordenada;
	}
}
