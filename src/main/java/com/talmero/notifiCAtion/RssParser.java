/*
 * Turns an RSS document read from a stream into a list of RssItem objects. parse prepares an
 * XmlPullParser without namespace processing, steps to the root element and hands it to
 * parseItems, closing the stream even when parsing throws. parseItems visits every start tag and
 * gathers title, link, pubDate and image text, adding an item each time the first three are all
 * set.
 */
package com.talmero.notifiCAtion;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssParser {
	String logTag = this.getClass().getSimpleName();

	public List<RssItem> parse(InputStream in) throws IOException, XmlPullParserException {
		Log.v(logTag, "In parse");
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// nextTag skips the prolog and whitespace to the root start tag, which parseItems then
			// requires to be rss.
			parser.nextTag();
			return parseItems(parser);
		} finally {
			in.close();
		}
	}

	public List<RssItem> parseItems(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "rss");
		List<RssItem> items = new ArrayList<RssItem>();
		// These values survive across elements: if a channel has a title and link but no pubDate,
		// the first item's title and link overwrite them, and its pubDate completes one RssItem.
		String title=null, link=null, pubDate=null, name=null, image=null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			name = parser.getName();
			if (name.equalsIgnoreCase("title")) {
				parser.require(XmlPullParser.START_TAG, null, name);
				// An empty element such as <title/> gives END_TAG here, leaving the earlier value
				// in place.
				if (parser.next() == XmlPullParser.TEXT) {
					title = parser.getText();
					parser.nextTag();
				}
				parser.require(XmlPullParser.END_TAG, null, name);
			} else if (name.equalsIgnoreCase("link")) {
				parser.require(XmlPullParser.START_TAG, null, name);
				if (parser.next() == XmlPullParser.TEXT) {
					link = parser.getText();
					parser.nextTag();
				}
				parser.require(XmlPullParser.END_TAG, null, name);
			} else if (name.equalsIgnoreCase("pubDate")) {
				parser.require(XmlPullParser.START_TAG, null, name);
				if (parser.next() == XmlPullParser.TEXT) {
					pubDate = parser.getText();
					parser.nextTag();
				}
				parser.require(XmlPullParser.END_TAG, null, name);
			} else if (name.equalsIgnoreCase("image")) {
				parser.require(XmlPullParser.START_TAG, null, name);
				int depth = parser.getDepth();
				if (parser.next() == XmlPullParser.TEXT && !parser.isWhitespace()) {
					image = parser.getText();
				}
				// A channel image holds url, title and link elements; they are passed over up to
				// the image's own end tag.
				while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
					parser.next();
				}
				parser.require(XmlPullParser.END_TAG, null, name);
			}
			if (title != null && link != null && pubDate != null) {
				RssItem item = new RssItem(title, link, pubDate, image);
				items.add(item);
				title = null;
				link = null;
				pubDate = null;
				image=null;
			}
		}
		return items;			
	}
}
