package visor;

import de.micromata.opengis.kml.v_2_2_0.BalloonStyle;
import de.micromata.opengis.kml.v_2_2_0.ColorMode;
import de.micromata.opengis.kml.v_2_2_0.Document;
import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Icon;
import de.micromata.opengis.kml.v_2_2_0.IconStyle;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.Placemark;
import de.micromata.opengis.kml.v_2_2_0.Style;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import fenravio.gui.MainGUI;

import visor.elements.PositionPath;
import visor.utilities.Base64;
import visor.utilities.Utiles;

public class KMLExporter {

	/**
	 * This list is shared by all exports. It gathers temporary icon files and the KML file for the
	 * archive. It is cleared at the start and end of each export.
	 */
	private static List<File> filesToConvert = new ArrayList<File> ();

	/**
	 * Adds the necessary styles for drawing the cache.
	 * @param document KML document
	 */
	private static void addDocumentStyles(Document document){
		// mark style
		Style style = new Style();
		document.getStyleSelector().add(style);
		style.setId("cacheBalloonStyle");

		BalloonStyle balloonstyle = new BalloonStyle();
		style.setBalloonStyle(balloonstyle);
		// KML colors are hex aabbggrr, and the leading ff means opaque. These values give a white
		// balloon with black text.
		balloonstyle.setBgColor("ffffffff");
		balloonstyle.setTextColor("ff000000");

		IconStyle iconstyle = new IconStyle();
		style.setIconStyle(iconstyle);
		iconstyle.setColor("ff00ff00");
		// RANDOM mode makes viewers apply a random linear scale to the base color.
		iconstyle.setColorMode(ColorMode.RANDOM);
		iconstyle.setScale(.5d);
		Icon icon = new Icon();
		iconstyle.setIcon(icon);
		icon.setHref("/");
	}

	/**
	 * Adds the corresponding styles to the icons of positions on the route taken.
	 * @param place Placemark of the map.
	 * @param position the position of the path taken.
	 */
	private static void addPlacemarkStyles(Placemark place, PositionPath position){
		// mark style
		Style style = new Style();
		place.getStyleSelector().add(style);

		IconStyle iconstyle = new IconStyle();
		style.setIconStyle(iconstyle);

		// The fixed color is converted to BGR because KML expects blue before red.
		Color color = new Color(255, 153, 51);

		if(color != null)
			iconstyle.setColor(Integer.toHexString(Utiles.convertRGBtoBGR(color).getRGB()));

		/*
		 * Depending on the type of image is size.
		 */
		if(position.getURLIcon().toString().contains("retencion") || position.getURLIcon().toString().contains("parking"))
			iconstyle.setScale(0.5d);
		else
			iconstyle.setScale(0.7d);

		// The azimuth
		iconstyle.setHeading(position.getDegreesRumbo());

		File iconFile=null;

		try {
			URI uri = position.getURLIcon().toURI();
			if(uri!= null){
				iconFile = Utiles.createImageTmpFile(uri);
				if(iconFile != null){
					// Each icon file is added only once, so every icon goes into the archive once
					// however many placemarks use it.
					if(!filesToConvert.contains(iconFile))
						filesToConvert.add(iconFile);
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		// An icon that could not be copied is left out, and the placemark keeps the viewer's own.
		if(iconFile != null){
			Icon icon = new Icon();
			iconstyle.setIcon(icon);
			// The href is the bare file name because the icon is packed in the same archive as the
			// KML.
			icon.setHref( iconFile.getName() );
		}

	}


	/**
	 * Exports the information from the Map to Google Earth file KML.
	 * @param file target file.
	 */
	public static String exportTrack(List<PositionPath> tracklist, File file){
		String nameFileTmpB64=null;

		try {

			//Remove the extension to the name of the file and Base64 encode to avoid problems with any special character in the name.
			int index = file.getName().lastIndexOf('.');
			String namefiletmp=null;
			if(index>0)
				namefiletmp =  file.getName().substring(0, index);
			else
				namefiletmp =  file.getName();

			nameFileTmpB64= Base64.encodeToString(namefiletmp.getBytes(), false);
			// createTempFile rejects prefixes shorter than 3 characters with
			// IllegalArgumentException, which the "too short" handler reports.
			File fileTemp= File.createTempFile(nameFileTmpB64,".kml");
			filesToConvert.clear();
			filesToConvert.add(fileTemp);

			// Create kml root object
			final Kml kml = new Kml();
			final Document document = new Document();
			final Folder folder = new Folder();

			//Create document that holds them all
			kml.setFeature(document);

			//Add document to directory
			document.getFeature().add(folder);

			// The folder shows the readable name, not the encoded one.
			folder.setName(namefiletmp);

			for (PositionPath trackPosition : tracklist) {
				final Placemark placemark = new Placemark();
				folder.getFeature().add(placemark);

				addPlacemarkStyles(placemark, trackPosition);
				placemark.setDescription("<strong>"+trackPosition.getMatricula()+"<br/>"+trackPosition.getLugar()+"</strong>"+"<br/>"
						+trackPosition.getFecha()+"<br/>"+trackPosition.getVelocidadWithUnits()+"<br/>"+trackPosition.getRumboWithUnits()+"<hr/>");

				// KML coordinates go longitude first, then latitude.
				placemark.createAndSetPoint().addToCoordinates(trackPosition.getLon(), trackPosition.getLat());
			}
			// The KML file, listed first, is packed with the icons. After that, or after any
			// failure, all temporary files are deleted.
			kml.marshal(fileTemp);			

			Utiles.createKMZorZIP(filesToConvert, file.getAbsolutePath());
			return file.getAbsolutePath();	
		} 
		catch (FileNotFoundException ex) {
			Logger.getLogger(KMLExporter.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
			JOptionPane.showMessageDialog(MainGUI.getMainGUI().previewMap, "The file, "+file.getName()+", could not be saved on disk. Check you have write permissions in the target folder or that the file is not in use.",
					"Problems accessing the file", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (IllegalArgumentException ex){
			Logger.getLogger(KMLExporter.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
			JOptionPane.showMessageDialog(MainGUI.getMainGUI().previewMap, "File name is too short.",
					"Incorrect name", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (IOException ex) {
			Logger.getLogger(KMLExporter.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
			JOptionPane.showMessageDialog(MainGUI.getMainGUI().previewMap, "File names can not have none of the following characters:\n\\:/*?\"<>|",
					"Incorrect characters", JOptionPane.INFORMATION_MESSAGE);
		}
		finally {
			Utiles.deleteFiles(filesToConvert);
			filesToConvert.clear();
		}
		// Returns null after any failure has been reported in a dialog.
		return null;
	}
}
