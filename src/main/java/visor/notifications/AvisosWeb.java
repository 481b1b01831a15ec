package visor.notifications;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element avisos_web, bound through its fields (FIELD access), so JAXB reads and writes the
 * fields directly and never calls the accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "av" })
@XmlRootElement(name = "avisos_web")
public class AvisosWeb {

    // Stays null until getAv() is first called or an av element is unmarshalled, so read it
    // through getAv() rather than directly.
    protected List<Av> av;

    /**
     * Gets the value of the av property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the av property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAv().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AvisosWeb.Av }
     * @return list con los avisos web 
     */
    public List<Av> getAv() {
        // Creating the list on demand means getAv() never returns null, even for a document with
        // no av entries.
        if (av == null) {
            av = new ArrayList<Av>();
        }
        return this.av;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}unsignedInt"/>
     *         &lt;element name="tit" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="txt" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="dom" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="tip" type="{http://www.w3.org/2001/XMLSchema}unsignedByte"/>
     *         &lt;element name="col" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "id", "tit", "txt", "dom", "tip", "col" })
    public static class Av {

        // long rather than int because the schema type is unsignedInt, whose maximum of 4294967295
        // exceeds Integer.MAX_VALUE.
        @XmlElement(required = true)
        protected long id;
        @XmlElement(required = true)
        protected String tit;
        @XmlElement(required = true)
        protected String txt;
        @XmlElement(required = true)
        protected String dom;
        // Not marked required and primitive, so an absent tip element leaves the value 0. short
        // rather than byte because the schema type is unsignedByte, whose maximum of 255 exceeds
        // Byte.MAX_VALUE.
        protected short tip;
        @XmlElement(required = true)
        protected String col;
		public long getId() {
			return id;
		}
		public void setId(long value) {
			this.id = value;
		}
		public String getTit() {
			return tit;
		}
		public void setTit(String value) {
			this.tit = value;
		}
		public String getTxt() {
			return txt;
		}
		public void setTxt(String value) {
			this.txt = value;
		}
		public String getDom() {
			return dom;
		}
		public void setDom(String value) {
			this.dom = value;
		}
		public short getTip() {
			return tip;
		}
		public void setTip(short value) {
			this.tip = value;
		}
		public String getCol() {
			return col;
		}
		public void setCol(String value) {
			this.col = value;
		}

    }
	    

}
