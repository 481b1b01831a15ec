/*
 * Marker annotation with no elements, declared in the utilities package.
 */
package fenravio.utilities;

public @interface author {
}
