package visor.elements;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Plain holder for one CAN bus reading. Setters store values as given, with no range or unit
 * checks. Nothing keeps the consumption rates consistent with the totals.
 */
public class Canbus {

    private Date date;
    private short speed;
    /**
     * A short with no range check; nothing limits it to 0 to 100.
     */
    private short fullPercenttank;
    private int rpm;
    private long engineHours;
    private short temp;
    /**
     * Whole liters as a long. usedLitersWithAccuracy holds the same total as a float with fractions, and each
     * is set separately.
     */
    private long usedLiters;
    private float traveledKilometers;
    private float usedLitersWithAccuracy;
    private float litersForHour;
    private float kilometersForLiter;

    /**
     * All numeric fields start at 0 and date at null until set.
     */
    public Canbus() {
        super();
    }

    /**
     * Establece la fecha y hora
     * 
     * @param value
     */
    public void setDate(Date value) {
        this.date = value;
    }

    /**
     * Obtiene la fecha y hora
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * Convierte la fecha y hora a un formato dado por pattern y lo devuelve
     * como una cadena
     * 
     * @param pattern
     */
    public String getFormattedDate(String pattern) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. An
        // invalid pattern throws IllegalArgumentException, and date must be set before calling.
        SimpleDateFormat formatoFecha = new SimpleDateFormat(pattern);
        return formatoFecha.format(date);
    }

    /**
     * Establece la velocidad en kilometros por hora
     * 
     * @param value
     */
    public void setSpeed(short value) {
        this.speed = value;
    }

    /**
     * Obtiene la velocidad en kilometro por hora (km/h)
     */
    public short getSpeed() {
        return this.speed;
    }

    /**
     * Establece el porcentaje de combustible del tanque
     * 
     * @param value
     */
    public void setPercentTank(short value) {
        this.fullPercenttank = value;
    }

    /**
     * Obtiene el porcentaje de combustible del tanque
     */
    public short getPercentTank() {
        return this.fullPercenttank;
    }

    /**
     * Establece el valor de Revoluciones Por Minuto (RPM) del motor
     * 
     * @param value
     */
    public void setRPM(int value) {
        this.rpm = value;
    }

    /**
     * Obtiene el valor de Revoluciones Por Minuto (RPM) del motor
     */
    public int getRPM() {
        return this.rpm;
    }

    /**
     * Establece el valor de horas trabajadas por el motor
     */
    public void setEngineHours(long value) {
        this.engineHours = value;
    }

    /**
     * Obtiene el valor de horas trabajadas por el motor
     */
    public long getEngineHours() {
        return this.engineHours;
    }

    /**
     * Establece el valor de la temperatura del motor
     */
    public void setTemperature(short value) {
        this.temp = value;
    }

    /**
     * Obtiene el valor de la temperatura del motor
     */
    public short getTemperature() {
        return this.temp;
    }

    /**
     * Establece el total de litros consumidos
     * 
     * @param value
     */
    public void setUsedLiters(long value) {
        this.usedLiters = value;
    }

    /**
     * Obtiene el total de litros consumidos
     */
    public long getUsedLiters() {
        return this.usedLiters;
    }

    /**
     * Establece el valor total de kilómetros recorridos por el vehículo
     * 
     * @param value
     */
    public void setTraveledKilometers(float value) {
        this.traveledKilometers = value;
    }

    /**
     * Obtiene el total de kilómetros recorridos por el vehículo
     */
    public float getTraveledKilometers() {
        return this.traveledKilometers;
    }

    /**
     * Establece el total de litros consumidos con más exactitud que
     * setUsedLiters
     * 
     * @param value
     */
    public void setUsedLitersWithAccuracy(float value) {
        this.usedLitersWithAccuracy = value;
    }

    /**
     * Obtiene el total de litros consumidos con más exactitud que
     * getUsedLiters
     */
    public float getUsedLitersWithAccuracy() {
        return this.usedLitersWithAccuracy;
    }

    /**
     * Establece el consumo total de litros de combustible por hora
     * 
     * @param value
     */
    public void setLitersForHour(float value) {
        this.litersForHour = value;
    }

    /**
     * Obtiene el consumo total de litros de combustible por hora
     */
    public float getLitersForHour() {
        return this.litersForHour;
    }

    /**
     * Establece el consumo total de kilómetros por litro
     * 
     * @param value
     */
    public void setKilometersForLiter(float value) {
        this.kilometersForLiter = value;
    }

    /**
     * Obtiene el consumo total de kilómetros por litro
     */
    public float getKilometersForLiter() {
        return this.kilometersForLiter;
    }

}
