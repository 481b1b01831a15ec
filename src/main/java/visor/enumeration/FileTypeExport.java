/*
 * Export file formats: KMZ, GPX and UTC_GPX.
 */
package visor.enumeration;

public enum FileTypeExport
{
	KMZ, GPX, UTC_GPX
}
