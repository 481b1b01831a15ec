/*
 * User categories ROOT, BUSSINES and SINGLE, carrying no extra data.
 */
package visor.enumeration;

public enum TypeUser
{
	ROOT, BUSSINES, SINGLE;
}
