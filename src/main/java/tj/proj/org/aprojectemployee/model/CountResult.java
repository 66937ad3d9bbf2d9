/*
 * Wraps one total count, read through getCount and 0 until filled.
 */
package tj.proj.org.aprojectemployee.model;

public class CountResult {
	//总记录数
	private int Count;
	public int getCount() {
		return Count;
	}
}
