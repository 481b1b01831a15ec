/*
 * Carries one message exchanged with a vehicle: ids, send date, recipient, text, delivery status
 * and its confirmation date, an unread flag and a recipient identifier. The sender is kept as
 * three strings (model, plate, driver) that getSender joins according to the label settings of the
 * Settings singleton.
 */
package visor.elements;

import java.util.Date;

import fenravio.program.model.Settings;

import visor.enumeration.TypeStatusMessage;

public class MessageWrapper {

    /**
     * Identificador
     */
    private long ID;
    /**
     * ID del vehiculo que envio/recibio el mensaje
     */
    private long vehicle_id;
    /**
     * Fecha de envio
     */
    private Date date;
    /**
     * Remitente
     */
    private String sender1 = ""; // Contiene el Modelo del Vehiculo
    private String sender2 = ""; // Contiene la Matricula del Vehiculo
    private String sender3 = ""; // Contiene el Conductor del Vehiculo
    /**
     * Destinatario del mensaje
     */
    private String receiver;
    /**
     * Mensaje que recibe el vehículo
     */
    private String message;
    /**
     * Estado del mensaje que recibe el vehículo
     */
    private TypeStatusMessage status;
    /**
     * Fecha de confirmación del estado de entrega del mensaje
     */
    private Date dateStatus;
    /**
     * Identificador del destinatario al que se envió el mensaje
     */
    private String who = "";

    private boolean unread = false;

    public void setMessageID(long value) {
        ID = value;
    }

    public long getMessageID() {
        return ID;
    }

    public void setVehicleId(long value) {
        vehicle_id = value;
    }

    public long getVehicleId() {
        return vehicle_id;
    }

    public void setUnread(boolean value) {
        unread = value;
    }

    public boolean isUnread() {
        return unread;
    }

    public void SetWho(String value) {
        who = value;
    }

    public String getWho() {
        return who;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setSender1(String sender) {
        this.sender1 = sender;
    }

    public void setSender2(String sender) {
        this.sender2 = sender;
    }

    public void setSender3(String sender) {
        this.sender3 = sender;
    }

    public String getSender() {
        StringBuffer buff = new StringBuffer();
        // When vehicle labels are on, each part appears only if its own flag is on; otherwise all
        // three appear. For example, model "Van", plate "1234" and driver "D1" give "Van 1234
        // (D1)", and with the plate flag off "Van (D1)".
        Settings s = Settings.getInstance();
        if (s.showLabels.getShowVehicles()) {
            if (s.showLabels.getShowModelo()) {
                buff.append(sender1);
            }
            if (s.showLabels.getShowMatricula()) {
                buff.append(" ");
                buff.append(sender2);
            }
            // sender3 must not be null since it is trimmed; the driver part is added only when it
            // is not blank.
            if (s.showLabels.getShowConductor() && (!sender3.trim().isEmpty())) {
                buff.append(" (");
                buff.append(sender3);
                buff.append(")");
            }
        } else {
            buff.append(sender1);
            buff.append(" ");
            buff.append(sender2);
            buff.append(" ");
            if (!sender3.trim().isEmpty()) {
                buff.append("(");
                buff.append(sender3);
                buff.append(")");
            }
        }
        // Trimming drops the leading space left when the model is hidden; an empty result becomes
        // a row of dashes.
        String result = buff.toString().trim();
        if (result.isEmpty()) {
            return "-------------";
        } else {
            return result;
        }
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setStatus(TypeStatusMessage value) {
        this.status = value;
    }

    public TypeStatusMessage getStatus() {
        return status;
    }

    public void setDateStatus(Date value) {
        this.dateStatus = value;
    }

    public Date getDateStatus() {
        return dateStatus;
    }
}
