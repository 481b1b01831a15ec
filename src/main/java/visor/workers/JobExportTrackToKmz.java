/*
 * Writes a vehicle's route to a GPX or KMZ file on a SwingWorker background thread and reports the
 * resulting path in a dialog. Callers can build default file names with the two static helpers,
 * which read the plate and the start and end dates from the first point's TravelLayer.
 * doInBackground picks the exporter from selectedFilter. done runs on the event thread and shows
 * the returned name when it is not null.
 */
package visor.workers;

import java.awt.HeadlessException;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import fenravio.gui.MainGUI;
import fenravio.program.DirectoryManager;

import org.apache.log4j.Logger;

import visor.GPXExporter;
import visor.KMLExporter;
import visor.elements.PositionPath;
import visor.enumeration.FileTypeExport;
import visor.gui.TravelLayer;

/**
 * Exporta a KMZ o GPX el recorrido realizado por un vehículo
 * 
 */
public class JobExportTrackToKmz extends SwingWorker<String, Void>
{

    private static final Logger LOG = Logger.getLogger(JobExportTrackToKmz.class);

    private File file;
    private File file_GPX;
    private List<PositionPath> listTrack;
    private FileTypeExport selectedFilter;

    public JobExportTrackToKmz(List<PositionPath> recorrido, File outputKMZFile, File outputGPXFile, FileTypeExport selectedFilter)
    {
	this.file = outputKMZFile;
	this.file_GPX = outputGPXFile;
	this.listTrack = recorrido;
	this.selectedFilter = selectedFilter;
    }

    public static String prepareDefaultFileName(List<PositionPath> recorrido)
    {
	// Example: plate 1234ABC from 3 March 14:05 to 3 March 18:30 gives "Route 1234ABC from 03-03
	// 14_05 to 03-03 18_30" in the user's home directory, with no extension.
	SimpleDateFormat ftFecha = new SimpleDateFormat("dd-MM HH_mm");

	StringBuilder stBuilder = new StringBuilder();
	stBuilder.append("Route ");
	// Needs a non-empty list, since get(0) throws on an empty one, and the cast needs the first
	// point's layer to be a TravelLayer.
	stBuilder.append(recorrido.get(0).getMatricula());
	stBuilder.append(" from ");

	stBuilder.append(ftFecha.format(((TravelLayer) recorrido.get(0).getLayer()).getStartDate()));
	stBuilder.append(" to ");
	stBuilder.append(ftFecha.format(((TravelLayer) recorrido.get(0).getLayer()).getEndDate()));

	String filename = DirectoryManager.userHomeDir.getAbsolutePath() + File.separator + stBuilder.toString();
	return filename;
    }

    public static String prepareDefaultFileName_GPX(List<PositionPath> recorrido)
    {
	SimpleDateFormat ftFecha = new SimpleDateFormat("dd-MM HH_mm");

	StringBuilder stBuilder = new StringBuilder();
	stBuilder.append("Route ");
	stBuilder.append(recorrido.get(0).getMatricula());
	stBuilder.append(" from ");

	stBuilder.append(ftFecha.format(((TravelLayer) recorrido.get(0).getLayer()).getStartDate()));
	stBuilder.append(" to ");
	stBuilder.append(ftFecha.format(((TravelLayer) recorrido.get(0).getLayer()).getEndDate()));
	// Unlike prepareDefaultFileName, this adds the .gpx extension.
	stBuilder.append(".gpx");

	String filename = DirectoryManager.userHomeDir.getAbsolutePath() + File.separator + stBuilder.toString();
	return filename;
    }

    @Override
    protected String doInBackground() throws Exception
    {
	String nameFile;
	// UTC_GPX and GPX both write to file_GPX. Any other filter, null included, exports KML to file
	// and returns whatever the exporter returns.
	if (selectedFilter == FileTypeExport.UTC_GPX)
	{
	    GPXExporter.writePathWithUTC(file_GPX, "Track", listTrack);
	    nameFile = file.getAbsolutePath();
	}
	else if (selectedFilter == FileTypeExport.GPX)
	{
	    GPXExporter.writePath(file_GPX, "Track", listTrack);
	    nameFile = file.getAbsolutePath();
	}
	else
	{
	    nameFile = KMLExporter.exportTrack(listTrack, file);
	}
	return nameFile;
    }

    @Override
    protected void done()
    {
	try
	{
	    String result = get();
	    // A null result shows nothing. Failures from doInBackground come out of get() as
	    // ExecutionException and are only printed.
	    if (result != null)
	    {
		JOptionPane.showMessageDialog(MainGUI.getMainGUI().previewMap, "Route exported to file, " + get(), "Export to kmz",
			JOptionPane.INFORMATION_MESSAGE);
	    }

	}
	catch (HeadlessException e)
	{
	    e.printStackTrace();
	}
	catch (InterruptedException e)
	{
	    e.printStackTrace();
	}
	catch (ExecutionException e)
	{
	    e.printStackTrace();
	}
    }
}
