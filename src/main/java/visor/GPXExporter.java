/*
 * Writes positions as a GPX file holding a single track and segment, one trkpt per position with
 * latitude, longitude and, when the position has a date, a time element. The two public entry
 * points differ only in the date format they pass to the shared writer: local time without a zone,
 * or UTC with a Z suffix. A new formatter is built per call because SimpleDateFormat is not
 * thread-safe.
 */
package visor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import visor.elements.PositionPath;

/**
 * Writes a route as a GPX 1.1 file: one track with one point per position.
 */
public class GPXExporter {

	/**
	 * Point times in the program's local time, with no zone.
	 */
	public static void writePath(File gpxFile, String trackName, List<PositionPath> positions) throws IOException {
		// With no zone set, SimpleDateFormat uses the JVM's default time zone.
		write(gpxFile, trackName, positions, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));
	}

	/**
	 * Point times converted to UTC.
	 */
	public static void writePathWithUTC(File gpxFile, String trackName, List<PositionPath> positions) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		write(gpxFile, trackName, positions, format);
	}

	private static void write(File gpxFile, String trackName, List<PositionPath> positions, SimpleDateFormat format) throws IOException {
		// The PrintWriter creates or truncates the file, writes UTF-8 to match the XML
		// declaration, and is closed by try-with-resources even when the check below throws.
		try (PrintWriter out = new PrintWriter(gpxFile, StandardCharsets.UTF_8.name())) {
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println("<gpx version=\"1.1\" creator=\"visor\" xmlns=\"http://www.topografix.com/GPX/1/1\">");
			out.println(" <trk>");
			out.println("  <name>" + trackName + "</name>");
			out.println("  <trkseg>");
			for (PositionPath position : positions) {
				out.print("   <trkpt lat=\"" + position.getLat() + "\" lon=\"" + position.getLon() + "\">");
				// A stop carries a date range; its start is the point's time.
				Date date = position.getPositionDate(false);
				// A position without a date still becomes a point, just without a time element.
				if (date != null) {
					out.print("<time>" + format.format(date) + "</time>");
				}
				out.println("</trkpt>");
			}
			out.println("  </trkseg>");
			out.println(" </trk>");
			out.println("</gpx>");
			// PrintWriter swallows write errors, so checkError is the only way a full disk or
			// similar failure turns into an IOException.
			if (out.checkError()) {
				throw new IOException("Could not write " + gpxFile);
			}
		}
	}
}
