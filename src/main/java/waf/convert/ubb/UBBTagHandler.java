/*
 * Contract that parses a tag parameter and composes tag output, each with an html flag.
 */
package waf.convert.ubb;

public interface UBBTagHandler {
	public String[] parseTag(String para,boolean html);
	public String compose(String url,String args[],String text,boolean html);
}
