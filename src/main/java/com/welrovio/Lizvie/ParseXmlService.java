/*
 * Pulls the trimmed text of each version, name and url element out of an XML stream into a map
 * keyed by element name, and skips every other element.
 */
package com.welrovio.Lizvie;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the update file: the version, name and url elements, by their names.
 */
public class ParseXmlService {
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("version".equals(name) || "name".equals(name) || "url".equals(name)) {
					// nextText moves the parser past the element's end tag; if an element repeats,
					// the later value overwrites the earlier one.
					hashMap.put(name, parser.nextText().trim());
				}
			}
		}
		return hashMap;
	}
}
