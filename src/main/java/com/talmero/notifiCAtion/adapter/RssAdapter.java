/*
 * Shows each RSS item as a row with its title and a display name for its source, derived from the
 * item's link. Rows are inflated from rss_row and reused through a view holder kept as the row's
 * tag.
 */
package com.talmero.notifiCAtion.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.RssItem;
import com.talmero.notifiCAtion.Services.TalmeroListTextView;

import java.util.List;

public class RssAdapter extends BaseAdapter {
	private final List<RssItem> feeds;
	Context context;

	/**
	 * Keeps the caller's list itself, so changes made to it later show after the list view
	 * refreshes.
	 */
	public RssAdapter(Context context, List<RssItem> feeds) {
		Log.v("RSSAdapter", "In RSSAdapter");
		this.feeds = feeds;
		this.context =context;
	}

	static class RssViewHolder {
		TalmeroListTextView titleView;
		TalmeroListTextView sourceView;
	}

	/**
	 * Returns the display name of the first fixed substring found in the trimmed URL, or null when
	 * none matches. Matching is case-sensitive and goes in the listed order, so a URL containing
	 * two of the substrings gets the earlier one; a null URL throws on trim.
	 */
	public String getSourceName(String sourceUrl) {
		String sourceName = null;
		String trimmedUrl = sourceUrl.trim();
		if (trimmedUrl.contains("subramoney.com")) {
			sourceName = "subramoney.com";
		} else if (trimmedUrl.contains("ndtv.com")) {
			sourceName = "NDTV.com";
		} else if (trimmedUrl.contains("livemint.com")) {
			sourceName = "livemint.com";
		} else if (trimmedUrl.contains("reuters")) {
			sourceName = "Reuters";
		}
		else if (trimmedUrl.contains("moneycontrol.com")) {
			sourceName = "moneycontrol.com";
		}else if (trimmedUrl.contains("tax-news.com")) {
			sourceName = "Tax-News.com";
		}else if (trimmedUrl.contains("sify")) {
			sourceName = "Sify";
		}else if (trimmedUrl.contains("SimpletaxIndia")) {
			sourceName = "Simple Tax India";
		}else if (trimmedUrl.contains("tflindia")) {
			sourceName = "The Financial Literates";
		}else if (trimmedUrl.contains("Fingyan")) {
			sourceName = "FinGyan";
		}else if (trimmedUrl.contains("ApnaPlan")) {
			sourceName = "ApnaPlan";
		}else if (trimmedUrl.contains("GoodMoneying")) {
			sourceName = "Good Moneying";
		}

		return sourceName;
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		RssViewHolder holder;
		
		// A new row gets its views looked up once; a recycled row reuses the holder stored in its
		// tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.rss_row, null);
			holder = new RssViewHolder();
			holder.titleView = (TalmeroListTextView) convertView
					.findViewById(R.id.tv_rssTitle);
			holder.sourceView = (TalmeroListTextView) convertView
					.findViewById(R.id.tv_rssSource);
			convertView.setTag(holder);
		} else {
			holder = (RssViewHolder) convertView.getTag();
		}

		holder.titleView.setText(feeds.get(index).getTitle());
		// When no substring matches, setText receives null and the source line shows empty.
		String sourceName = getSourceName(feeds.get(index).getLink());
		holder.sourceView.setText(sourceName);
		return convertView;
	}

}
