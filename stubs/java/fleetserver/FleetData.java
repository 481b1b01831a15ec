// Stand-in for the fleet web server (not part of the program): the data it serves, read with Gson from
// stubs/fleet-data.json, and the movement that gives every vehicle its positions.
package fleetserver;

import java.util.ArrayList;
import java.util.List;

/** Contents of the data file. Field names are the JSON member names. */
public class FleetData {

	/** Version offered to the client; a newer one than the client's sets {@code nueva_version}. */
	String version;
	List<User> users = new ArrayList<>();
	List<Company> companies = new ArrayList<>();
	List<Notice> notices = new ArrayList<>();
	/** Messages from the terminals, dated relative to the server's start. */
	List<Incoming> inbox = new ArrayList<>();
	/** Places answered to the address search. */
	List<Place> places = new ArrayList<>();

	static class User {
		int id;
		String login, password;
		int root;
		/** Company ids; a root user without a list sees every company. */
		List<Integer> companies;
	}

	static class Company {
		int id;
		String name;
		List<Vehicle> vehicles = new ArrayList<>();
		List<Ibutton> ibuttons = new ArrayList<>();
		List<Favourite> favourites = new ArrayList<>();
	}

	static class Vehicle {
		int id;
		String plate, model, driver, halo;
		int terminal, type, haloType, tachograph, canbus, alerts;
		/** Cruising speed (km/h), minutes driving then minutes stopped in each cycle, cycle phase (min). */
		int speed, drive, stop, phase;
		/** Probe temperature around which the "65" sensor moves; null for no sensors. */
		Double temp;
		/** Waypoints [lat, lon], driven forth and back. */
		List<double[]> route = new ArrayList<>();
		/** Tachograph state: remaining driving and end of driving, shown as given. */
		String driving, stopAt;
		List<Driver> drivers = new ArrayList<>();

		/** Lengths of the route's legs, metres. */
		private double[] legs;

		/** Vehicle state at {@code t} (epoch seconds); {@code origin} is the first position's time. */
		synchronized Fix at(long t, long origin) {
			if (legs == null) {
				legs = new double[route.size() - 1];
				for (int i = 0; i < legs.length; i++)
					legs[i] = metres(route.get(i), route.get(i + 1));
			}
			long s = t - origin + phase * 60L;
			long cycle = (drive + stop) * 60L;
			long r = Math.floorMod(s, cycle);
			Fix f = new Fix();
			f.moving = r < drive * 60L;
			f.driveSec = Math.floorDiv(s, cycle) * drive * 60L + Math.min(r, drive * 60L);
			f.since = t - (f.moving ? r : r - drive * 60L);
			f.metres = f.driveSec * speed / 3.6;
			f.speed = f.moving ? speed + (int) Math.round(6 * Math.sin(s / 97.0)) : 0;
			double total = 0;
			for (double l : legs)
				total += l;
			double d = f.metres % (2 * total);
			boolean back = d > total;
			if (back)
				d = 2 * total - d;
			int i = 0;
			while (i < legs.length - 1 && d > legs[i]) {
				d -= legs[i];
				i++;
			}
			double[] a = route.get(i), b = route.get(i + 1);
			double k = legs[i] == 0 ? 0 : Math.min(1, d / legs[i]);
			f.lat = Math.round((a[0] + (b[0] - a[0]) * k) * 1e6) / 1e6;
			f.lon = Math.round((a[1] + (b[1] - a[1]) * k) * 1e6) / 1e6;
			f.course = back ? bearing(b, a) : bearing(a, b);
			if (temp != null)
				f.sensors = String.format(java.util.Locale.ROOT, "65=%.1f,48=%d",
						temp + 1.5 * Math.sin(s / 1200.0), 80 + Math.round(15 * Math.cos(s / 3600.0)));
			return f;
		}
	}

	/** Where a vehicle is and what it does at one moment. */
	static class Fix {
		double lat, lon, metres;
		int speed, course;
		boolean moving;
		/** Seconds driven since the origin; start of the current moving/stopped state (epoch s). */
		long driveSec, since;
		String sensors;
	}

	static class Driver {
		int id, main;
		String name, state, pause, daily, daily9, daily10, dailyDriving, weekly, weeklyDriving, team;
		int dailyExcess, weeklyExcess, teamId;
		List<String> debts = new ArrayList<>();
	}

	static class Ibutton {
		long id;
		String name;
		double lat, lon;
		int visible, minutesAgo;
	}

	static class Favourite {
		long id;
		String wp;
	}

	static class Notice {
		long id;
		String tit, txt, dom, col;
		int tip;
	}

	static class Incoming {
		int vehicle, offset, unread;
		String text;
	}

	static class Place {
		String displayName, clase, type, road, suburb, city, county, state, postcode, country;
		double lat, lon;
	}

	static double metres(double[] a, double[] b) {
		double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]);
		double dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static int bearing(double[] a, double[] b) {
		double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360) % 360;
	}
}
