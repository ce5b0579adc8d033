/*
 * Single-method contract mapping any object to an int rank.
 */
package unnamed;

public interface Scorer
{

	int rank(Object obj);
}
