/*
 * Reads an XML document whose root element is redirect and returns that element's text, closing
 * the stream even when parsing fails.
 */
package pt.iol.iolservice2.android.parsers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLPaserLoadBalance
{

	private static final String ns = null;

	public String parse(InputStream in) throws XmlPullParserException, IOException
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves past any prolog to the root start tag, so readRedirect can require it.
			parser.nextTag();
			return readRedirect(parser);
		}
		finally
		{
			in.close();
		}
	}

	private String readRedirect(XmlPullParser parser) throws IOException, XmlPullParserException
	{

		parser.require(XmlPullParser.START_TAG, ns, "redirect");
		String url = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, "redirect");
		return url;
	}

	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		String result = "";
		// An empty element gives an empty string, and the parser then already sits on the end tag,
		// so the require that follows still holds.
		if (parser.next() == XmlPullParser.TEXT)
		{
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

}
