/*
 * Helpers for reading KML. One checks that the runtime's JAXB is recent enough and shows an error
 * dialog when it is not. The other loads a KML file into a Kml object. It parses the file to a DOM
 * first so it can read the root namespace. KML 2.2 documents are then unmarshalled directly, and
 * 2.0 documents go through an XSL transform into the same classes.
 */
package visor.data.kml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.util.JAXBResult;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import fenravio.program.ProgramInfo;
import fenravio.utilities.Utilities;

import org.apache.log4j.Logger;

import visor.utilities.Utiles;

public class KmlUtils
{

	private static final Logger log = Logger.getLogger(KmlUtils.class);

	/**
	 * The check's result is returned unchanged. The modal dialog appears only on failure and
	 * blocks until it is dismissed.
	 */
	public static boolean checkJAXBVersion()
	{
		boolean res = Utilities.checkJAXBVersion();
		if (!res)
		{
			JOptionPane
					.showMessageDialog(
							null,
							ProgramInfo.getTitle()
									+ " has detected that your used Java Runtime Environment is too old.\n Please update the Java Runtime Environment to at least \nversion 1.6.0_14 and restart "
									+ ProgramInfo.getTitle() + ".",
							"Outdated Java Runtime Environment and JAXB version",
							JOptionPane.ERROR_MESSAGE);
		}
		return res;
	}

	/**
	 * Loads the specified KML file
	 * 
	 * @param f
	 *            KML file
	 * @return Kml object
	 * @throws JAXBException
	 */
	public static Kml loadKmlFile(File f) throws JAXBException
	{
		JAXBContext context = JAXBContext.newInstance(Kml.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		InputStream is = null;
		InputStream xsl = null;

		try
		{
			is = new FileInputStream(f);
			javax.xml.parsers.DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Namespace awareness is required; without it, getNamespaceURI on the root would
			// return null and every file would be rejected.
			factory.setNamespaceAware(true);
			// No se resuelven entidades externas ni DTDs externos
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			javax.xml.parsers.DocumentBuilder loader = factory
					.newDocumentBuilder();
			org.w3c.dom.Document document = loader.parse(is);
			String namespace = document.getDocumentElement().getNamespaceURI();
			if ("http://www.opengis.net/kml/2.2".equals(namespace))
			{
				return (Kml) unmarshaller.unmarshal(document);
			}
			else if ("http://earth.google.com/kml/2.0".equals(namespace))
			{
				Source xmlSource = new DOMSource(document);
				xsl = Utiles.loadResourceAsStream("xsl/transforma.xsl");
				Source xsltSource = new StreamSource(xsl);
				// The transform writes straight into a JAXBResult, so its output is unmarshalled
				// without building another document.
				JAXBResult result = new JAXBResult(unmarshaller);
				TransformerFactory transFact = TransformerFactory.newInstance();
				Transformer trans = transFact.newTransformer(xsltSource);
				trans.transform(xmlSource, result);
				return (Kml) result.getResult();
			}
			else
			{
				// Any other namespace, including none, is rejected with the namespace it found.
				throw new JAXBException("Expected KML 2.2 namespace but found \n\"" + namespace + "\"");
			}
		}
		catch (JAXBException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			// Other failures, such as I/O, parser or transform errors, are wrapped so callers deal
			// with a single exception type.
			log.error(e.getCause());
			throw new JAXBException(e);
		}
		finally
		{
			// Both streams are closed on every path, including early returns; xsl is only opened
			// in the 2.0 branch.
			Utilities.closeStream(is);
			Utilities.closeStream(xsl);
		}

	}

}
