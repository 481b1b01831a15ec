/*
 * Two-value outcome, ACEPTAR or CANCELAR, for accept-or-cancel results.
 */
package visor.enumeration;

public enum Resultado
{
	ACEPTAR, CANCELAR
}
