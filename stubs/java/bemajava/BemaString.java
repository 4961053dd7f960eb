/*
 * Stand-in for the printer vendor's JNI wrapper (bemajava), which no registry serves: a text
 * out-parameter that the stand-in Bematech fills. A real install uses the vendor's jar.
 */
package bemajava;

public class BemaString {
	public String buffer = "";

	public String getBuffer() {
		return buffer;
	}
}
