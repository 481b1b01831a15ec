/**
 * The KML classes read from imported files, bound to the KML 2.2 namespace (KML 2.0 files are
 * turned into 2.2 first by xsl/transforma.xsl).
 */
@XmlSchema(namespace = "http://www.opengis.net/kml/2.2", elementFormDefault = XmlNsForm.QUALIFIED)
package visor.data.kml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
