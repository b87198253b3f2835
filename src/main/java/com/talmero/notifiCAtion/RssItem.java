/*
 * An immutable value holding one feed item's title, link, publication date and image, set once by
 * the constructor. Only the title and the link have getters.
 */
package com.talmero.notifiCAtion;

import java.io.Serializable;

/**
 * One news item of the feed. Serializable, because the list travels back from RssService in a
 * Bundle.
 */
public class RssItem implements Serializable {

	private final String title;
	private final String link;
	private final String pubDate;
	private final String image;

	public RssItem(String title, String link, String pubDate, String image) {
		this.title = title;
		this.link = link;
		this.pubDate = pubDate;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
