package visor.data.tacogest;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import javolution.util.FastTable;

/**
 * Root element tacogest_estado. With FIELD access JAXB reads and writes the fields directly. The
 * empty type name makes this type and every nested one anonymous, bound only where they appear.
 */
@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "", propOrder = {"vehiculo"})
@XmlRootElement (name = "tacogest_estado")
public class TacogestEstado {

    // A single element, not a list, so a document carries one vehicle. Unless a schema is set on
    // the unmarshaller, a missing element is not rejected and the field stays null.
    @XmlElement (required = true)
    protected Vehiculo vehiculo;
    // Boxed types, so a missing total or idioma attribute reads as null. Nothing here ties total
    // to the number of conductor entries.
    @XmlAttribute
    protected Integer total;
    @XmlAttribute
    protected String idioma;

    /**
     * Gets the value of the vehiculo property.
     * 
     * @return
     *     possible object is
     *     {@link Vehiculo }
     *     
     */
    public Vehiculo getVehiculo() {
        return vehiculo;
    }

    /**
     * Sets the value of the vehiculo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Vehiculo }
     *     
     */
    public void setVehiculo(Vehiculo value) {
        this.vehiculo = value;
    }

    /**
     * Gets the value of the total property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTotal() {
        return total;
    }

    /**
     * Sets the value of the total property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTotal(Integer value) {
        this.total = value;
    }

    /**
     * Gets the value of the idioma property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdioma() {
        return idioma;
    }

    /**
     * Sets the value of the idioma property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdioma(String value) {
        this.idioma = value;
    }

    // Vehicle block. propOrder fixes the order of its child elements when marshalled.
    @XmlAccessorType (XmlAccessType.FIELD)
    @XmlType (name = "", propOrder = {"vehiculoId", "vehiculoMatricula", "vehiculoConduccion", "vehiculoParada", "conductor"})
    public static class Vehiculo {

        // Primitive int: a missing vehiculo_id leaves 0, which cannot be told apart from an
        // explicit 0.
        @XmlElement (name = "vehiculo_id")
        protected int vehiculoId;
        @XmlElement (name = "vehiculo_matricula", required = true)
        protected String vehiculoMatricula;
        @XmlElement (name = "vehiculo_conduccion", required = true)
        protected String vehiculoConduccion;
        @XmlElement (name = "vehiculo_parada", required = true)
        protected String vehiculoParada;
        // There is no annotation, so each repeated conductor element is matched by the field name
        // and added to this table in document order.
        protected FastTable<Conductor> conductor;

        /**
         * Gets the value of the vehiculoId property.
         * 
         */
        public int getVehiculoId() {
            return vehiculoId;
        }

        /**
         * Sets the value of the vehiculoId property.
         * 
         */
        public void setVehiculoId(int value) {
            this.vehiculoId = value;
        }

        /**
         * Gets the value of the vehiculoMatricula property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVehiculoMatricula() {
            return vehiculoMatricula;
        }

        /**
         * Sets the value of the vehiculoMatricula property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVehiculoMatricula(String value) {
            this.vehiculoMatricula = value;
        }

        /**
         * Gets the value of the vehiculoConduccion property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVehiculoConduccion() {
            return vehiculoConduccion;
        }

        /**
         * Sets the value of the vehiculoConduccion property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVehiculoConduccion(String value) {
            this.vehiculoConduccion = value;
        }

        /**
         * Gets the value of the vehiculoParada property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVehiculoParada() {
            return vehiculoParada;
        }

        /**
         * Sets the value of the vehiculoParada property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVehiculoParada(String value) {
            this.vehiculoParada = value;
        }

        /**
         * Gets the value of the conductor property.
         * 
         */
        public FastTable<Conductor> getConductor() {
            // Created on first access, so the getter never returns null. The returned table is the
            // live field, and changes to it change this vehicle.
            if (conductor == null) {
                conductor = new FastTable<Conductor>();
            }
            return this.conductor;
        }

        // One driver entry. Inside this class and its nested types the simple name Error means the
        // nested Error class below, not java.lang.Error; use the full name to reach the latter.
        @XmlAccessorType (XmlAccessType.FIELD)
        @XmlType (name = "", propOrder = {"error", "conductorId", "conductorNombre", "conductorPrincipal", "estado", "pausa", "diario", "diario9Horas", "diario10Horas", "diarioConduccion", "semanal", "semanalConduccion", "semanalDeudas", "conduccionEquipo", "conductorEquipo"})
        public static class Conductor {

            // Error carries text plus an activo attribute.
            @XmlElement (required = true)
            protected Error error;
            // Primitive int and byte fields read as 0 when their element is missing.
            @XmlElement (name = "conductor_id")
            protected int conductorId;
            @XmlElement (name = "conductor_nombre", required = true)
            protected String conductorNombre;
            // A byte holds only -128 to 127, so larger values in the XML cannot be stored here.
            @XmlElement (name = "conductor_principal")
            protected byte conductorPrincipal;
            // Status, pause and the daily and weekly values are kept as the raw element text. No
            // parsing or unit conversion happens here.
            @XmlElement (required = true)
            protected String estado;
            @XmlElement (required = true)
            protected String pausa;
            @XmlElement (required = true)
            protected String diario;
            // The XML names use an underscore and a lowercase word, so they are mapped explicitly
            // rather than taken from the field names.
            @XmlElement (name = "diario_9horas", required = true)
            protected String diario9Horas;
            @XmlElement (name = "diario_10horas", required = true)
            protected String diario10Horas;
            // The element text is the value, and it comes with an exceso attribute.
            @XmlElement (name = "diario_conduccion", required = true)
            protected DiarioConduccion diarioConduccion;
            @XmlElement (required = true)
            protected String semanal;
            @XmlElement (name = "semanal_conduccion", required = true)
            protected SemanalConduccion semanalConduccion;
            @XmlElement (name = "semanal_deudas", required = true)
            protected SemanalDeudas semanalDeudas;
            @XmlElement (name = "conduccion_equipo", required = true)
            protected String conduccionEquipo;
            @XmlElement (name = "conductor_equipo", required = true)
            protected ConductorEquipo conductorEquipo;

            /**
             * Gets the value of the error property.
             * 
             */
            public Error getError() {
                return error;
            }

            /**
             * Sets the value of the error property.
             * 
             * @param value
             *     allowed object is
             *     {@link Error }
             *     
             */
            public void setError(Error value) {
                this.error = value;
            }

            /**
             * Gets the value of the conductorId property.
             * 
             */
            public int getConductorId() {
                return conductorId;
            }

            /**
             * Sets the value of the conductorId property.
             * 
             */
            public void setConductorId(int value) {
                this.conductorId = value;
            }

            /**
             * Gets the value of the conductorNombre property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getConductorNombre() {
                return conductorNombre;
            }

            /**
             * Sets the value of the conductorNombre property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setConductorNombre(String value) {
                this.conductorNombre = value;
            }

            /**
             * Gets the value of the conductorPrincipal property.
             * 
             */
            public byte getConductorPrincipal() {
                return conductorPrincipal;
            }

            /**
             * Sets the value of the conductorPrincipal property.
             * 
             */
            public void setConductorPrincipal(byte value) {
                this.conductorPrincipal = value;
            }

            /**
             * Gets the value of the estado property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getEstado() {
                return estado;
            }

            /**
             * Sets the value of the estado property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setEstado(String value) {
                this.estado = value;
            }

            /**
             * Gets the value of the pausa property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPausa() {
                return pausa;
            }

            /**
             * Sets the value of the pausa property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPausa(String value) {
                this.pausa = value;
            }

            /**
             * Gets the value of the diario property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDiario() {
                return diario;
            }

            /**
             * Sets the value of the diario property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDiario(String value) {
                this.diario = value;
            }

            /**
             * Gets the value of the diario9Horas property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDiario9Horas() {
                return diario9Horas;
            }

            /**
             * Sets the value of the diario9Horas property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDiario9Horas(String value) {
                this.diario9Horas = value;
            }

            /**
             * Gets the value of the diario10Horas property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDiario10Horas() {
                return diario10Horas;
            }

            /**
             * Sets the value of the diario10Horas property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDiario10Horas(String value) {
                this.diario10Horas = value;
            }

            /**
             * Gets the value of the diarioConduccion property.
             * 
             * @return
             *     possible object is
             *     {@link DiarioConduccion }
             *     
             */
            public DiarioConduccion getDiarioConduccion() {
                return diarioConduccion;
            }

            /**
             * Sets the value of the diarioConduccion property.
             * 
             * @param value
             *     allowed object is
             *     {@link DiarioConduccion }
             *     
             */
            public void setDiarioConduccion(DiarioConduccion value) {
                this.diarioConduccion = value;
            }

            /**
             * Gets the value of the semanal property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSemanal() {
                return semanal;
            }

            /**
             * Sets the value of the semanal property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSemanal(String value) {
                this.semanal = value;
            }

            /**
             * Gets the value of the semanalConduccion property.
             * 
             * @return
             *     possible object is
             *     {@link SemanalConduccion }
             *     
             */
            public SemanalConduccion getSemanalConduccion() {
                return semanalConduccion;
            }

            /**
             * Sets the value of the semanalConduccion property.
             * 
             * @param value
             *     allowed object is
             *     {@link SemanalConduccion }
             *     
             */
            public void setSemanalConduccion(SemanalConduccion value) {
                this.semanalConduccion = value;
            }

            /**
             * Gets the value of the semanalDeudas property.
             * 
             * @return
             *     possible object is
             *     {@link SemanalDeudas }
             *     
             */
            public SemanalDeudas getSemanalDeudas() {
                return semanalDeudas;
            }

            /**
             * Sets the value of the semanalDeudas property.
             * 
             * @param value
             *     allowed object is
             *     {@link SemanalDeudas }
             *     
             */
            public void setSemanalDeudas(SemanalDeudas value) {
                this.semanalDeudas = value;
            }

            /**
             * Gets the value of the conduccionEquipo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getConduccionEquipo() {
                return conduccionEquipo;
            }

            /**
             * Sets the value of the conduccionEquipo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setConduccionEquipo(String value) {
                this.conduccionEquipo = value;
            }

            /**
             * Gets the value of the conductorEquipo property.
             * 
             * @return
             *     possible object is
             *     {@link ConductorEquipo }
             *     
             */
            public ConductorEquipo getConductorEquipo() {
                return conductorEquipo;
            }

            /**
             * Sets the value of the conductorEquipo property.
             * 
             * @param value
             *     allowed object is
             *     {@link ConductorEquipo }
             *     
             */
            public void setConductorEquipo(ConductorEquipo value) {
                this.conductorEquipo = value;
            }

            // A class with an @XmlValue property may hold only attributes besides it, so any field
            // added here must be an @XmlAttribute. The same rule applies to the other
            // value-plus-attribute types below.
            @XmlAccessorType (XmlAccessType.FIELD)
            @XmlType (name = "", propOrder = {"value"})
            public static class ConductorEquipo {

                @XmlValue
                protected String value;
                // Boxed, so an element without an id attribute reads as null rather than 0.
                @XmlAttribute
                protected Integer id;

                /**
                 * Gets the value of the value property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Sets the value of the value property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Gets the value of the id property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link Integer }
                 *     
                 */
                public Integer getId() {
                    return id;
                }

                /**
                 * Sets the value of the id property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link Integer }
                 *     
                 */
                public void setId(Integer value) {
                    this.id = value;
                }

            }

            // Element text goes into value and exceso is an attribute; both stay null when absent.
            @XmlAccessorType (XmlAccessType.FIELD)
            @XmlType (name = "", propOrder = {"value"})
            public static class DiarioConduccion {

                @XmlValue
                protected String value;
                @XmlAttribute
                protected String exceso;

                /**
                 * Gets the value of the value property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Sets the value of the value property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Gets the value of the exceso property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getExceso() {
                    return exceso;
                }

                /**
                 * Sets the value of the exceso property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setExceso(String value) {
                    this.exceso = value;
                }

            }

            @XmlAccessorType (XmlAccessType.FIELD)
            @XmlType (name = "", propOrder = {"value"})
            public static class Error {

                @XmlValue
                protected String value;
                // Boxed Byte: null when the attribute is missing, and values are limited to -128
                // to 127.
                @XmlAttribute
                protected Byte activo;

                /**
                 * Gets the value of the value property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Sets the value of the value property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Gets the value of the activo property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link Byte }
                 *     
                 */
                public Byte getActivo() {
                    return activo;
                }

                /**
                 * Sets the value of the activo property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link Byte }
                 *     
                 */
                public void setActivo(Byte value) {
                    this.activo = value;
                }

            }

            // Same binding as DiarioConduccion: text in value, exceso as an attribute.
            @XmlAccessorType (XmlAccessType.FIELD)
            @XmlType (name = "", propOrder = {"value"})
            public static class SemanalConduccion {

                @XmlValue
                protected String value;
                @XmlAttribute
                protected String exceso;

                /**
                 * Gets the value of the value property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Sets the value of the value property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Gets the value of the exceso property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getExceso() {
                    return exceso;
                }

                /**
                 * Sets the value of the exceso property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setExceso(String value) {
                    this.exceso = value;
                }

            }

            // Weekly debts: a list of repeated deuda text elements plus a total attribute.
            @XmlAccessorType (XmlAccessType.FIELD)
            @XmlType (name = "", propOrder = {"deuda"})
            public static class SemanalDeudas {

                // There is no setter; callers fill or clear the list through getDeuda.
                protected ArrayList<String> deuda;
                // Byte range is -128 to 127. Nothing keeps total equal to the size of the deuda
                // list; both are read as given.
                @XmlAttribute
                protected Byte total;

                /**
                 * Gets the value of the deuda property.
                 * 
                 */
                public ArrayList<String> getDeuda() {
                    // Lazy creation, so getDeuda never returns null, and an element with no deuda
                    // children yields an empty list.
                    if (deuda == null) {
                        deuda = new ArrayList<String>();
                    }
                    return this.deuda;
                }

                /**
                 * Gets the value of the total property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link Byte }
                 *     
                 */
                public Byte getTotal() {
                    return total;
                }

                /**
                 * Sets the value of the total property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link Byte }
                 *     
                 */
                public void setTotal(Byte value) {
                    this.total = value;
                }

            }

        }

    }

}
