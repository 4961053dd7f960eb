/*
 * Stand-in for the printer vendor's JNI wrapper (bemajava), which no registry serves: a number
 * out-parameter that the stand-in Bematech fills. A real install uses the vendor's jar.
 */
package bemajava;

public class BemaInteger {
	public int number;

	public int getNumber() {
		return number;
	}
}
