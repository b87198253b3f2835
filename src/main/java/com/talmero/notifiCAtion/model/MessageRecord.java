/*
 * Holds the fields of one message and copies them to and from a Bundle. The constructor and
 * toBundle use the same keys, with MessageColumns.ID for the id and literal strings for the rest,
 * so toBundle returns the values the record was built from. unread_txt is read and written only
 * when show_unread is true.
 */
package com.talmero.notifiCAtion.model;

import android.os.Bundle;

import com.talmero.notifiCAtion.database.MessageColumns;

public class MessageRecord {

	String tag = getClass().getSimpleName();
	
	/**
	 * The constructor, the only one, overwrites these defaults from the bundle, so a missing key
	 * leaves null rather than "".
	 */
	String date, 
	incomingTime, 
	outgoingTime, 
	incoming, 
	outgoing, 
	filePath,
	fileType = "", 
	unreadText;
	
	String serverTime = "";
	
	boolean 
	showDate = false, 
	showUnread;
	
	long id = 0, 
	serverId = 0;
	
	String orderStatus = "";
	
	
	
	public MessageRecord(Bundle bundle) {
		// getLong gives 0 and getBoolean gives false for a missing key.
		id = bundle.getLong(MessageColumns.ID);
		date = bundle.getString("DATE");
		incoming = bundle.getString("incoming");
		outgoing = bundle.getString("outgoing");
		incomingTime = bundle.getString("incomingTime");
		outgoingTime = bundle.getString("outgoingTime");
		showDate = bundle.getBoolean("show_date");
		showUnread = bundle.getBoolean("show_unread");
		filePath = bundle.getString("file_path");
		fileType = bundle.getString("file_type");
		serverId = bundle.getLong("server_msg_id");
		serverTime = bundle.getString("server_msg_time");
		orderStatus = bundle.getString("order_status");
				
		// When showUnread is false, unreadText stays null and toBundle omits the key.
		if (showUnread) {
			unreadText = bundle.getString("unread_txt");
		}
		
		
	}


	public Bundle toBundle() {
		Bundle bundle = new Bundle();		
		
		bundle.putLong(MessageColumns.ID, this.id);
		bundle.putString("DATE", this.date);
		bundle.putString("incoming", this.incoming);
		bundle.putString("outgoing", this.outgoing);
		bundle.putString("incomingTime", this.incomingTime);
		bundle.putString("outgoingTime", this.outgoingTime);
		bundle.putBoolean("show_date", showDate);
		bundle.putBoolean("show_unread", showUnread);
		bundle.putString("file_path", filePath);		
		bundle.putString("file_type", fileType);
		bundle.putLong("server_msg_id", serverId);
		bundle.putString("server_msg_time", serverTime);
		bundle.putString("order_status", orderStatus);
		
		
		if (showUnread) {
			bundle.putString("unread_txt", unreadText);
		}
		return bundle;
	}


	/**
	 * A changed path or order status is carried into the next toBundle result.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	public long getId() {
		return this.id;
	}


	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}


	public String getFilePath() {
		return filePath;
	}


	public String getIncoming() {
		return incoming;
	}


	public long getServerId() {
		return serverId;
	}


	public String getServerTime() {
		return serverTime;
	}


	public String getIncomingTime() {
		return incomingTime;
	}


	public String getOrderStatus() {
		return orderStatus;
	}
	
}
