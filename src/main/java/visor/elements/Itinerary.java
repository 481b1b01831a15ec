/*
 * Holds one itinerary as a plain mutable bean: an id, date, name, status code, the Vehiculo it was
 * sent to and a FastTable of Track positions, with natural ordering by name.
 */
package visor.elements;

import java.util.Date;

import javolution.util.FastTable;

public class Itinerary implements Comparable<Itinerary> {
    /**
     * Identificador del itinerario
     */
    private long id;
    /**
     * Fecha del itinerario
     */
    private Date date;
    /**
     * Nombre del itinerario
     */
    private String name;
    /**
     * Vehiculo al que se envió el itinerario
     */
    private Vehiculo destinatario;
    /**
     * Estado del itinerario
     */
    private int status;

    /**
     * Lista con todas las posiciones que forman el itinerario
     */
    private FastTable<Track> posiciones;

    public void setItineraryId(long value) {
        id = value;
    }

    public long getItineraryId() {
        return id;
    }

    /**
     * Keeps the passed table itself rather than a copy, so later changes the caller makes to it
     * show through getListPositions.
     */
    public void setListPositions(FastTable<Track> values) {
        posiciones = values;
    }

    public FastTable<Track> getListPositions() {
        return posiciones;
    }

    public void setName(String value) {
        name = value;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        date = value;
    }

    public Vehiculo getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(Vehiculo value) {
        destinatario = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        status = value;
    }

    @Override
    public int compareTo(Itinerary o) {
        // Orders by name ignoring case, so "avion" sorts before "Bus" and names differing only in
        // case compare as 0; a null name on either side throws NullPointerException.
        return getName().compareToIgnoreCase(o.getName());
    }
}
