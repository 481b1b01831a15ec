/*
 * Two parallel tables for picking a time zone: zones holds the labels to display, and zonesValues
 * holds the zone ID string for the label at the same index. Offsets run from UTC -12 to +12, and
 * each hour is a pair: a bare offset entry followed by a named-region entry. Entries are matched
 * only by position, so an index chosen in one table reads the other.
 */
package visor.utilities;

import java.util.ArrayList;
import java.util.Arrays;

public class TimeZones {

	/**
	 * Each pair is a GMT offset ID followed by a region ID; at -12 and -2 both entries of the pair
	 * are the bare offset. Adding or removing an entry here without the same change in zones
	 * shifts every later pairing.
	 */
	public static ArrayList<String> zonesValues = new ArrayList<String>(Arrays.asList(new String[] {
			"GMT-12",
			"GMT-12",
			"GMT-11",
			"Pacific/Midway",
			"GMT-10",
			"US/Hawaii",
			"GMT-9",
			"US/Alaska",
			"GMT-8",
			"Canada/Pacific",
			"GMT-7",
			"Canada/Mountain",
			"GMT-6",
			"Canada/Central",
			"GMT-5",
			"America/Bogota",
			"GMT-4",
			"Canada/Atlantic",
			"GMT-3",
			"America/Montevideo",
			"GMT-2",
			"GMT-2",
			"GMT-1",
			"Atlantic/Azores",
			"GMT",
			"Europe/London",
			"GMT+1",
			"Europe/Madrid",
			"GMT+2",
			"Europe/Athens",
			"GMT+3",
			"Asia/Kuwait",
			"GMT+4",
			"Asia/Dubai",
			"GMT+5",
			"Asia/Samarkand",
			"GMT+6",
			"Asia/Dhaka",
			"GMT+7",
			"Asia/Jakarta",
			"GMT+8",
			"Asia/Singapore",
			"GMT+9",
			"Asia/Tokyo",
			"GMT+10",
			"Australia/Sydney",
			"GMT+11",
			"Asia/Magadan",
			"GMT+12",
			"Pacific/Auckland"
			}));

	/**
	 * Display labels, 50 of them like zonesValues; a bare "(UTC ±hh:00)" label pairs with the GMT
	 * ID, and a label naming places pairs with the region ID.
	 */
	public static String[] zones = {
			"(UTC -12:00)",
			"(UTC -12:00) International Date Line West",
			"(UTC -11:00)",
			"(UTC -11:00) Midway Island, Samoa",
			"(UTC -10:00)",
			"(UTC -10:00) Hawaii",
			"(UTC -09:00)",
			"(UTC -09:00) Alaska",
			"(UTC -08:00)",
			"(UTC -08:00) Pacific Time (US & Canada)",
			"(UTC -07:00)",
			"(UTC -07:00) Mountain Time (US & Canada)",
			"(UTC -06:00)",
			"(UTC -06:00) Central Time (US & Canada)",
			"(UTC -05:00)",
			"(UTC -05:00) Bogota, Lima, Quito, Rio Branco",
			"(UTC -04:00)",
			"(UTC -04:00) Atlantic Time (Canada)",
			"(UTC -03:00)",
			"(UTC -03:00) Montevideo",
			"(UTC -02:00)",
			"(UTC -02:00) Mid-Atlantic",
			"(UTC -01:00)",
			"(UTC -01:00) Azores",
			"(UTC  00:00)",
			"(UTC  00:00) Dublin, Edinburgh, Lisbon, London",
			"(UTC +01:00)",
			"(UTC +01:00) Brussels, Copenhagen, Madrid, Paris",
			"(UTC +02:00)",
			"(UTC +02:00) Athens, Bucharest",
			"(UTC +03:00)",
			"(UTC +03:00) Kuwait, Riyadh",
			"(UTC +04:00)",
			"(UTC +04:00) Abu Dhabi, Muscat",
			"(UTC +05:00)",
			"(UTC +05:00) Samarkand",
			"(UTC +06:00)",
			"(UTC +06:00) Astana, Dhaka",
			"(UTC +07:00)",
			"(UTC +07:00) Bangkok, Hanoi, Jakarta",
			"(UTC +08:00)",
			"(UTC +08:00) Kuala Lumpur, Singapore, Hong Kong",
			"(UTC +09:00)",
			"(UTC +09:00) Osaka, Sapporo, Tokyo, Seoul" ,
			"(UTC +10:00)",
			"(UTC +10:00) Canberra, Melbourne, Sydney",
			"(UTC +11:00)",
			"(UTC +11:00) Magadan, Solomon Is., New Caledonia",
			"(UTC +12:00)",
			"(UTC +12:00) Auckland, Wellington"};
}
