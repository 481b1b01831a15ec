/*
 * Login outcomes INCORRECT, OK and FAIL, with codes 0, 1 and 2.
 */
package visor.enumeration;

public enum TypeStatusLogin {
	INCORRECT (0), OK (1), FAIL (2);
	private int status;

	private TypeStatusLogin(int value)
	{
		status = value;
	}
}
