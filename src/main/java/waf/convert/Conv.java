/*
 * Extends Converter with a main method whose body is empty.
 */
package waf.convert;

public class Conv extends Converter{
	public static void main(waf.lang.String args[]) {

		 
	}
}
