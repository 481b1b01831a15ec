package visor.data.nominatim;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly (FIELD access), so the getters and setters below are not used
 * while reading XML. The root element is searchresults.
 */
@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "", propOrder = {"place"})
@XmlRootElement (name = "searchresults")
public class Searchresults {

    // There is no annotation, so the element name comes from the field name. Each repeated place
    // element becomes one entry, in document order.
    protected ArrayList<Place> place;

    /**
     * Gets the value of the place property.
     * 
     */
    public ArrayList<Place> getPlace() {
        // Created on first access, so getPlace never returns null and a response with no places
        // yields an empty list. The returned list is the live field, so adding to it changes this
        // object.
        if (place == null) {
            place = new ArrayList<Place>();
        }
        return this.place;
    }

    // Address parts are child elements listed in propOrder, which fixes their order when
    // marshalled. lat, lon, display_name, class and type are attributes, so they are not listed
    // there.
    @XmlAccessorType (XmlAccessType.FIELD)
    @XmlType (name = "", propOrder = {"road", "suburb", "city", "county", "state", "postcode", "country",})
    public static class Place {

        // Every address part is optional and nillable: an absent or nil element leaves the field
        // null, so callers must check each one.
        @XmlElement (nillable = true, required = false)
        protected String road;
        @XmlElement (nillable = true, required = false)
        protected String suburb;
        @XmlElement (nillable = true, required = false)
        protected String city;
        @XmlElement (nillable = true, required = false)
        protected String county;
        @XmlElement (nillable = true, required = false)
        protected String state;
        @XmlElement (nillable = true, required = false)
        protected String postcode;
        @XmlElement (nillable = true, required = false)
        protected String country;
        // Boxed Double, so a missing attribute stays null instead of reading as 0.0, which would
        // be a valid coordinate.
        @XmlAttribute
        protected Double lat;
        @XmlAttribute
        protected Double lon;
        // The XML name uses an underscore and differs from the field name, so it is mapped
        // explicitly.
        @XmlAttribute (name = "display_name")
        protected String displayName;
        // class is a reserved word in Java, so the field has another name and the XML name is
        // given explicitly.
        @XmlAttribute (name = "class")
        protected String clase;
        @XmlAttribute
        protected String type;

        /**
         * Gets the value of the road property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRoad() {
            return road;
        }

        /**
         * Sets the value of the road property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRoad(String value) {
            this.road = value;
        }

        /**
         * Gets the value of the suburb property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSuburb() {
            return suburb;
        }

        /**
         * Sets the value of the suburb property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSuburb(String value) {
            this.suburb = value;
        }

        /**
         * Gets the value of the city property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCity() {
            return city;
        }

        /**
         * Sets the value of the city property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCity(String value) {
            this.city = value;
        }

        /**
         * Gets the value of the county property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCounty() {
            return county;
        }

        /**
         * Sets the value of the county property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCounty(String value) {
            this.county = value;
        }

        /**
         * Gets the value of the state property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getState() {
            return state;
        }

        /**
         * Sets the value of the state property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setState(String value) {
            this.state = value;
        }

        /**
         * Gets the value of the postcode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPostcode() {
            return postcode;
        }

        /**
         * Sets the value of the postcode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPostcode(String value) {
            this.postcode = value;
        }

        /**
         * Gets the value of the country property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCountry() {
            return country;
        }

        /**
         * Sets the value of the country property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCountry(String value) {
            this.country = value;
        }

        /**
         * Gets the value of the lat property.
         * 
         * @return
         *     possible object is
         *     {@link Double }
         *     
         */
        public Double getLat() {
            return lat;
        }

        /**
         * Sets the value of the lat property.
         * 
         * @param value
         *     allowed object is
         *     {@link Double }
         *     
         */
        public void setLat(Double value) {
            this.lat = value;
        }

        /**
         * Gets the value of the lon property.
         * 
         * @return
         *     possible object is
         *     {@link Double }
         *     
         */
        public Double getLon() {
            return lon;
        }

        /**
         * Sets the value of the lon property.
         * 
         * @param value
         *     allowed object is
         *     {@link Double }
         *     
         */
        public void setLon(Double value) {
            this.lon = value;
        }

        /**
         * Gets the value of the displayName property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * Sets the value of the displayName property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDisplayName(String value) {
            this.displayName = value;
        }

        /**
         * Gets the value of the clase property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getClase() {
            return clase;
        }

        /**
         * Sets the value of the clase property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setClase(String value) {
            this.clase = value;
        }

        /**
         * Gets the value of the type property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getType() {
            return type;
        }

        /**
         * Sets the value of the type property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setType(String value) {
            this.type = value;
        }

    }

}
