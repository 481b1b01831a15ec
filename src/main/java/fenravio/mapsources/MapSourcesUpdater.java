/*
 * Constructing the object only writes a debug log line, which the INFO root level set in Main
 * hides. It has no other effect.
 */
package fenravio.mapsources;

import org.apache.log4j.Logger;

/**
 * Refreshes the map sources after the settings change. The map is drawn without tiles and no
 * map source is configured, so there is nothing to refresh: it never blocks nor touches the
 * network.
 */
public class MapSourcesUpdater {

	private static final Logger log = Logger.getLogger(MapSourcesUpdater.class);

	public MapSourcesUpdater() {
		log.debug("No map sources to update");
	}
}
