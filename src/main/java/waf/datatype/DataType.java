/*
 * Holds three integer type codes and a check that a string is made only of digits.
 */
package waf.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataType { 
	public final static int String=1;
	public final static int Number=2;
	public final static int Datetime=3;
	
	public static boolean isNumber(String content) {
		boolean bret = true;
		
		if(content.length()==0)
			bret = false;
		try {
			String reg = "^\\d+$";
			Pattern pat=Pattern.compile(reg);
			Matcher mat=pat.matcher(content);
			// Because of the ^ and $ anchors, find succeeds only on an all-digit string, so "12a"
			// gives false.
			bret=mat.find();
		}catch(Exception e) { 
			return false;
		}
		return bret;
	}
}
