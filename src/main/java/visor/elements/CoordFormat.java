package visor.elements;

import java.math.BigDecimal;
import java.util.Locale;

import fenravio.program.model.Settings;

public class CoordFormat {

    /**
     * Accepts a comma as decimal separator, so "47,5" becomes 47.5. Any other text that Double
     * cannot parse throws NumberFormatException.
     */
    private static double convertToDouble(String value) {
        // Si el separador es una coma, cambiamos a ponerlo como separador
        // de decimales (formato anglosajon)
        if (value.contains(",")) {
            value = value.replaceAll(",", ".");
        }
        return Double.parseDouble(value);
    }

    /**
     * Funcion que formatea un par de coordenadas en formato gradoDecimal
     * separadas por un espacio al formato de coordenadas configurado. Los
     * formatos son:
     * 
     * <ul>
     * <li>decDegree = 47.45677 7.66534</li>
     * <li>degreeDecMin = N 47º 27.41' E 7º 39.92'</li>
     * <li>cualquier otro = N 47º 27' 24.37" E 7º 39' 55.22"</li>
     * </ul>
     * 
     * @param coords
     * @return Devuelve las coordenadas formateadas correctamente
     */
    public static String getCoord(String coords) {

        String newCoords = "", topSign;
        String bottomSign, coordFormat;
        String topNumber, bottomNumber;
        double bottomSeconds, topSeconds;
        double topMinutes, topDegrees;
        double bottomMinutes, bottomDegrees;

        coordFormat = Settings.getInstance ().coordFormat;

        // Input must be latitude, then a space, then longitude. Without a space indexOf returns -1
        // and substring throws.
        topNumber = coords.substring(0, coords.indexOf(" ")).trim();
        bottomNumber = coords.substring(coords.indexOf(" ")).trim();

        // Si el separador es una coma, cambiamos a ponerlo como separador
        // de decimales (formato anglosajon)
        if (topNumber.contains(",")) {
            topNumber = topNumber.replaceAll(",", ".");

        }
        if (bottomNumber.contains(",")) {
            bottomNumber = bottomNumber.replaceAll(",", ".");
        }

        // Any format other than decDegree and degreeDecMin gives degrees, minutes and seconds.
        if (coordFormat.equals("decDegree")) {
            newCoords = String.format("%s %s", topNumber, bottomNumber);
        } else {

            // En esta seccion valoramos si las coordenadas string con las que
            // trabajamos contienen algun signo, lo quitamos y lo convertimos
            // en la letra del hemisferio para poder tratar el resto de la
            // coordenada
            if (topNumber.contains("-")) {
                // Only the first character is dropped, so the minus sign must lead the number.
                topNumber = topNumber.substring(1);
                topSign = "S";
            } else {
                topSign = "N";
            }
            if (bottomNumber.contains("-")) {
                bottomNumber = bottomNumber.substring(1);
                bottomSign = "W";
            } else {
                bottomSign = "E";
            }

            // En esta seccion lo que se hace es obtener los valores de las
            // coordenadas
            topDegrees = convertToDouble(topNumber.substring(0, topNumber.indexOf(".")));
            // For 47.45677 the degrees are 47 and the minutes are 0.45677 * 60 = 27.41. Both
            // degree splits need a '.' in the number, or substring throws.
            topMinutes = (convertToDouble(topNumber) - topDegrees) * 60;
            bottomDegrees = convertToDouble(bottomNumber.substring(0, bottomNumber.indexOf(".")));
            bottomMinutes = (convertToDouble(bottomNumber) - bottomDegrees) * 60;

            // degreeDecMin usa minutos decimales; en otro caso hay que
            // calcular las coordenadas en grados/min/seg
            if (coordFormat.equals("degreeDecMin")) {
                // Locale.US keeps '.' as the decimal separator in the output whatever the default
                // locale is.
                newCoords = String.format(Locale.US, "%s %dº %.2f' %s %dº %.2f'", topSign, (int) topDegrees,
                        topMinutes, bottomSign, (int) bottomDegrees, bottomMinutes);
            } else {
                // Minutes are cut to whole minutes and the rest moves into seconds: 27, then
                // (0.45677 - 27/60) * 3600 = 24.37.
                topMinutes = (int) topMinutes;
                bottomMinutes = (int) bottomMinutes;
                topSeconds = (convertToDouble(topNumber) - topDegrees - (topMinutes / 60)) * 3600;
                bottomSeconds = (convertToDouble(bottomNumber) - bottomDegrees - (bottomMinutes / 60)) * 3600;
                newCoords = String.format(Locale.US, "%s %dº %d' %.2f\" %s %dº %d' %.2f\"", topSign,
                        (int) topDegrees, (int) topMinutes, topSeconds, bottomSign, (int) bottomDegrees,
                        (int) bottomMinutes, bottomSeconds);
            }

        }

        return newCoords;

    }

    /**
     * Obtiene las coordenadas formateadas segun el formato configurado
     * 
     * @param lat
     * @param lon
     * @return
     */
    public static String getCoords(double lat, double lon) {
        // toPlainString does not depend on locale and writes no exponent, so the numbers reach
        // getCoord with '.' separators and a minus sign only in front.
        return getCoord(String.format("%s %s", BigDecimal.valueOf(lat).toPlainString(), BigDecimal.valueOf(lon).toPlainString()));
    }

    /**
     * Obtiene las coordenadas en formato largo
     * 
     * @return
     */
    public String getLatLon() {
        return "";
    }

}
