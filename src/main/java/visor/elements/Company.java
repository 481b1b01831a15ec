/*
 * Immutable record of one company's numeric id and name; the constructor sets both and nothing
 * changes them afterwards.
 */
package visor.elements;

/**
 * A company (group of vehicles) the user can see.
 */
public class Company {

	private final long id;

	private final String name;

	public Company(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
