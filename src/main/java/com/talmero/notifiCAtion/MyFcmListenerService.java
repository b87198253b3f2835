/*
 * Receives Firebase pushes, turns their JSON payloads into stored chat messages or contact
 * updates, and alerts the user. onMessageReceived parses the "msg" field and passes it to
 * handleIncomingData. That method either calls receiveMessage directly or, on the first type-2
 * message counted in preferences, pulls the server backlog through fetchOfflineMessages and feeds
 * each item to receiveMessage. receiveMessage upserts contacts or stores a deduplicated message,
 * then refreshes open screens or raises a notification via getNotificationTitle and
 * showNotification. The static senderRegId is assigned before each receiveMessage call, and
 * showNotification looks up that sender, so it must be set first.
 */
package com.talmero.notifiCAtion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talmero.notifiCAtion.Services.FileDownloader;
import com.talmero.notifiCAtion.Services.Logger;
import com.talmero.notifiCAtion.Services.ServiceConstants;
import com.talmero.notifiCAtion.UI.DisplayUsers;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.MessageColumns;
import com.talmero.notifiCAtion.database.PersonalDetails;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Row id returned by the latest insertMessage call in receiveMessage.
     */
    long lastRowId;
    /**
     * Sender of the message being processed. It is static, so all instances share it. It is
     * assigned in handleIncomingData and for each item in fetchOfflineMessages, and
     * showNotification reads it instead of the regIdFrom its caller holds.
     */
    static String senderRegId;

    /**
     * Counts the stored messages from this sender. receiveMessage inserts the new message before
     * calling here, so the count includes it: 1 stored gives the header text unchanged, 3 stored
     * gives "3 New Messages".
     */
    private String getNotificationTitle(Context context, String headerMessage, String senderRegId) {
        int messageCount = new MessageColumns(context).countByRegId(senderRegId);
        String title = headerMessage;

        if (messageCount > 1) {
            title = messageCount + " New Messages";
        }

        return title;
    }

    Context appContext;

    /**
     * Looks up the sender held in senderRegId and posts a notification that opens their chat; if
     * no contact matches, it shows a toast instead. The fixed notification id 0 means each
     * notification replaces the previous one, whatever sender it came from.
     */
    private void showNotification(Context context, String header_message) {
        // Start Notification Generation Part
        long when = System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String msg_title = context.getString(R.string.app_name);

        GcmUserDao userDb = new GcmUserDao(context);
        PersonalDetails pd = new PersonalDetails(context);

        // The cursor is closed after both branches below, so any early return added inside them
        // would leak it.
        Cursor cursor = userDb.queryByRegId(senderRegId);

        Logger.log("MyFcmListenerService", "reg id from: " + senderRegId);
        Logger.log("MyFcmListenerService", "Message: " + header_message);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            Logger.log("MyFcmListenerService", "Cursor count is " + cursor.getCount() + " AND Reg id is " + senderRegId);
            // The user's own registration id, so the opened chat knows both ends of the
            // conversation.
            String toRegId = pd.getRegistrationId();
            String senderMobile = cursor.getString(cursor.getColumnIndex(GcmUserDao.MOBILE));
            String senderName = cursor.getString(cursor.getColumnIndex(GcmUserDao.DISPLAY_NAME));

            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtra(GcmUserDao.MOBILE, senderMobile);
            chatIntent.putExtra(GcmUserDao.DISPLAY_NAME, senderName);
            chatIntent.putExtra(ChatActivity.OWN_REG_ID, toRegId);
            chatIntent.putExtra(ChatActivity.SENDER_REG_ID, senderRegId);
            // If a ChatActivity is already in the task, the activities above it are cleared and
            // the existing one receives this intent instead of a second copy being stacked.
            chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The intents differ only in extras, so without FLAG_UPDATE_CURRENT the first
            // sender's PendingIntent would be reused for every later sender.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // If android version is less than 5.0 (Lolipop) build
            // notification like this
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Notification notif = new Notification(R.drawable.notification_icon_notif, header_message, when);
                notif.flags |= Notification.FLAG_AUTO_CANCEL;
                notif.contentIntent = contentIntent;
                notif.defaults |= Notification.DEFAULT_SOUND;
                notif.defaults |= Notification.DEFAULT_VIBRATE;

                mNotificationManager.notify(/* notification id */0, notif);
            } else {

                // If android version is greater than 5.0 (Lolipop)
                // build notification like this.
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_icon_notif);

                // The title is always the app name; the message text, or the "N New Messages"
                // title passed in as header_message, goes in the content text.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)

                        // Set Icon
                        .setSmallIcon(R.drawable.notification_notif)
                        // Set Large Icon
                        .setLargeIcon(icon)
                        // Set Title
                        .setContentTitle(msg_title)
                        // Set Text
                        .setContentText(header_message)
                        // Set Colour
                        .setColor(context.getResources().getColor(R.color.header_color))
                        // Set Intent to perform when notification is clicked
                        .setContentIntent(contentIntent)
                        // Set WHEN parameter of notification
                        .setWhen(when)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                builder.build().flags |= Notification.FLAG_AUTO_CANCEL;

                // Notify user of new message.
                mNotificationManager.notify(/* notification id */0, builder.build());

            }
        }
        else{
            // No stored contact matches the sender id.
            Logger.log("MyFcmListenerService", "I will throw a toast!");
            // Pushes are handled on a worker thread, which has no looper; the toast is shown from
            // the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "From desktop\nMessage: " + header_message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        cursor.close();

    }

    /**
     * Parses the payload, records its sender in senderRegId and routes it by msg_type. Each type-2
     * push raises MSG_COUNT in the CONNECTIVITY_CHECK preferences. When the new count is 1 (0
     * stored before), the server backlog is fetched and this push itself is not passed to
     * receiveMessage; from count 2 on, each push is stored directly. Other types always go to
     * receiveMessage. Null data does nothing, and malformed JSON or a missing reg_id_from or
     * msg_type is caught, dropping the push.
     */
    protected void handleIncomingData(Context context, String data, String msgId, String msgtime, String orderStatus) {
        JSONObject incomingMessage = new JSONObject();

        try {
            if (data != null) {
                incomingMessage = new JSONObject(data);
                senderRegId = incomingMessage.getString("reg_id_from");

                int messageType = incomingMessage.getInt("msg_type");
                Log.v("", "li_messageType : " + messageType);
                connectivityPrefs = context.getSharedPreferences("CONNECTIVITY_CHECK", Context.MODE_PRIVATE);
                connectivityEditor = connectivityPrefs.edit();
                switch (messageType) {
                    case 2:
                        connectivityPrefs.getString("CONNECTIVITY", "ON");
                        int textMessageCount = connectivityPrefs.getInt("MSG_COUNT", 0);
                        textMessageCount = textMessageCount + 1;
                        connectivityEditor.putInt("MSG_COUNT", textMessageCount);
                        // commit writes synchronously, so the new count is persisted before the
                        // fetch below starts.
                        connectivityEditor.commit();

                        if (textMessageCount == 1) {
                            Log.v("", "offline msg : " + textMessageCount);
                            // The fetch makes a blocking network call on this thread.
                            fetchOfflineMessages("OFFLINE_MESSAGES", context);
                        }
                        else {
                            Log.v("", "normal msg : " + textMessageCount);
                            receiveMessage(incomingMessage, senderRegId, context, msgId, msgtime, orderStatus, "");
                        }
                        break;
                    default:
                        receiveMessage(incomingMessage, senderRegId, context, msgId, msgtime, orderStatus, "");
                        break;
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing data keys become the text "null" through String.valueOf. A missing "msg" therefore
     * fails to parse and the push is dropped, while a missing msg_id is passed on as the string
     * "null".
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        appContext = this.getApplicationContext();
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        Log.v("", "message in fcm : from = " + from + " data : " + data);

        String message = String.valueOf(data.get("msg"));
        String msg_id = String.valueOf(data.get("msg_id"));
        String serverMsgTime = String.valueOf(data.get("server_msg_time"));
        Log.v("", "message in fcm : msg = " + message);

        try {
            JSONObject json = new JSONObject(message);
            Log.v("", "message in fcm : message array = " + json);

            // is_silent, headers and header_message are read here only for logging, but a push
            // lacking any of them throws and never reaches handleIncomingData.
            String is_silent = json.getString("is_silent");
            String headers = json.getString("headers");
            Log.v("", "message in fcm : is_silent = " + is_silent + " headers = " + headers);
            JSONObject headersArray = new JSONObject(headers);
            String header_message = headersArray.getString("header_message");
            Log.v("", "message in fcm : header_message = " + header_message);

            String orderStatus = "";

            // The raw msg text is passed rather than the parsed object, so handleIncomingData
            // parses it again. Pushes always carry an empty order status; only fetched messages
            // supply one.
            handleIncomingData(getApplicationContext(), message, msg_id, serverMsgTime, orderStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reassigned on every handleIncomingData call; they hold the type-2 message counter.
     */
    SharedPreferences connectivityPrefs;
    SharedPreferences.Editor connectivityEditor;

    /**
     * Asks the messenger server for messages after a starting id and processes the reply
     * synchronously on the calling thread. The starting id is the highest stored message id, else
     * the saved max_msg_id preference, else "0". MESSAGE_HISTORY_YES forces "0" and
     * MESSAGE_HISTORY_NO forces "-1". For example, with no stored messages and a saved "57", the
     * request sends 57.
     */
    public void fetchOfflineMessages(final String server_msg_condition, final Context context) {
        Log.v("", "In getAllOflineMsgs " + server_msg_condition);
        String max_msgId;
        boolean historyDeclined = false;
        MessageColumns messageColumns = new MessageColumns(context);
        PersonalDetails personalDetails = new PersonalDetails(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("MAX_MSG_ID", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String mobNumber = personalDetails.getMobileNumber().getString("mob_num");
        max_msgId = messageColumns.getMaxMsgId();
        if (max_msgId == null) {
            max_msgId = sharedPreferences.getString("max_msg_id", "0");
        }
        if (server_msg_condition.equals("MESSAGE_HISTORY_YES")) {
            max_msgId = "0";
        }
        if (server_msg_condition.equals("MESSAGE_HISTORY_NO")) {
            historyDeclined = true;
            max_msgId = "-1";
        }
        Log.v("", "max_msgId : " + max_msgId);

        OkHttpClient client = new OkHttpClient();

        // app_id and call_type are fixed; only the mobile number, starting id and condition vary.
        FormBody requestBody = new FormBody.Builder()
                .add("app_id", String.valueOf(20001))
                .add("mob_num", mobNumber)
                .add("max_msg_id", max_msgId)
                .add("call_type", "GCUM")
                .add("server_msg_condition", server_msg_condition)
                .build();

        Request request;
        JSONObject result = null;
        if (server_msg_condition.equals("LONG_POLLING") && max_msgId == null) {
        } else {
            request = new Request.Builder()
                    .url(ServiceConstants.fbaseUrl(ServiceConstants.MESSENGER_SERVER, "update_reg_id.php"))
                    .post(requestBody)
                    .build();
            try {
                // A network error, exception or empty body leaves result null, so the processing
                // block below does nothing.
                String resp = client.newCall(request).execute().body().string();
                if(!TextUtils.isEmpty(resp))
                result = new JSONObject(resp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Both success and conn_success must be present and equal 1; any other reply is
            // ignored.
            if (result != null && result.has("success") && result.getInt("success") == 1 &&
                    result.has("conn_success") && result.getInt("conn_success") == 1) {
                if (!historyDeclined) {
                    JSONArray jsonArray = result.getJSONArray("messageDetails");
                    // A missing msg, msg_id, server_msg_time or order_status key throws and ends
                    // the loop, but items already handled stay stored.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject msg_details = jsonArray.getJSONObject(j);
                        Log.v("", "msg_details : " + msg_details.toString());
                        String received_msg = msg_details.getString("msg");
                        String received_msg_id = msg_details.getString("msg_id");
                        String server_msg_time = msg_details.getString("server_msg_time");
                        String orderStatus = msg_details.getString("order_status");
                        Logger.log("", "Message: " + received_msg + " AND ID " + received_msg_id + " Message Time " + server_msg_time);

                        JSONObject incomingMessage = new JSONObject();
                        if (received_msg != null) {
                            try {
                                incomingMessage = new JSONObject(received_msg);
                                senderRegId = incomingMessage.getString("reg_id_from");
                                Logger.log("", "regIdFrom : " + senderRegId);
                                // senderRegId is updated before each call, so a notification
                                // raised for this item looks up this item's sender.
                                receiveMessage(incomingMessage, senderRegId, context, received_msg_id, server_msg_time, orderStatus, server_msg_condition);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.v("", "Message after removing reg id: " + received_msg);
                        // The broadcast goes out for every item, including one whose body failed
                        // to parse above.
                        BroadcastHelper.sendBroadcastMessage(context, received_msg);
                    }
                } else {
                    // History declined: no messages are stored, and the server's max_msg_id (empty
                    // when absent) is saved. A later fetch with no stored messages then starts
                    // from it.
                    String latestMsgId = "";
                    if (result.has("max_msg_id")) {
                        latestMsgId = result.getString("max_msg_id");
                    }
                    editor.putString("max_msg_id", latestMsgId);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one message. Type 1 changes the contact table. Any other type is stored as an
     * incoming chat message unless a message with the same server msg_id already exists, and then
     * the UI is told. With MESSAGE_HISTORY_YES the message is stored silently, with no refresh or
     * alert.
     */
    public void receiveMessage(JSONObject incomingMessage, String regIdFrom, Context context, String msg_id, String time_stamp, String orderStatus, String server_msg_condition) throws JSONException {
        Log.v("", "receiveMsg calledFor : " + server_msg_condition);

        // is_silent is read before the type check, so a payload without it throws even for a
        // type-1 contact update.
        boolean is_silent = incomingMessage.getBoolean("is_silent");
        String headerMessage;
        String attachment = "";
        if (incomingMessage.getInt("msg_type") == 1) {
            int brod_cust_id = incomingMessage.getInt("cust_id");
            String operation = incomingMessage.getString("operation");
            GcmUserDao userDB = new GcmUserDao(context);
            // For operation "I", each customer parsed from app_cust_details is updated if its
            // cust_id exists, else inserted. Any other operation only sets status "I" on
            // brod_cust_id.
            if (operation.equals("I")) {
                JSONArray custArray = incomingMessage.getJSONArray("app_cust_details");
                ContentValues[] contentValues = RegisterActivity.parseCustomerDetails(custArray);
                for (int i = 0; i < contentValues.length; i++) {
                    int custId = contentValues[i].getAsInteger("cust_id");
                    if (userDB.exists(custId)) {
                        String selection = GcmUserDao.CUST_ID + " = " + custId;
                        userDB.update(contentValues[i], selection);
                    } else {
                        userDB.insert(contentValues[i]);
                    }
                }
            } else {
                String status = "I";
                userDB.updateStatus(brod_cust_id, status);
            }

        } else {

            JSONObject header = incomingMessage.getJSONObject("headers");
            headerMessage = header.getString("header_message");

            // For silent messages, the downloader's first result becomes the attachment and its
            // header message replaces the one from the payload.
            if (is_silent) {
                FileDownloader downloader = new FileDownloader(context, incomingMessage);
                try {
                    downloader.downloadFiles();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                attachment = downloader.getResults()[0];
                headerMessage = downloader.getHeaderMessage();
            }


            // Date and time are the device's local clock at receipt; the server's time is stored
            // separately in server_msg_time. The hour is not padded, so 09:05 becomes "9:05" and
            // 14:30 becomes "14:30".
            String date = new SimpleDateFormat("dd/MM/yyyy")
                    .format(new Date());
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);


            String mins = String.valueOf(cal.get(Calendar.MINUTE));
            String new_mins = "";
            // Minutes 0 to 9 get a leading zero, so minute 5 becomes "05".
            if (minute >= 0 && minute <= 9) {
                new_mins = "0" + minute;
            } else
                new_mins = mins;

            String time = hour + ":" + new_mins;

            ContentValues msgData = new ContentValues();
            msgData.put(MessageColumns.DIRECTION, "I");
            msgData.put(MessageColumns.SENDER_REG_ID, regIdFrom);
            msgData.put(MessageColumns.HEADER_MESSAGE, headerMessage);
            msgData.put(MessageColumns.ATTACHMENT, attachment);
            msgData.put(MessageColumns.DATE, date);
            msgData.put(MessageColumns.TIME, time);
            msgData.put("server_msg_id", msg_id);
            msgData.put("server_msg_time", time_stamp);
            msgData.put("order_status", orderStatus);

            MessageColumns db = new MessageColumns(context);
            // Deduplicates by server msg_id, so a message that arrives both by push and by backlog
            // fetch is stored once.
            boolean isMsgExist = db.messageExists(msg_id);
            Log.v("", "isMsgExist : " + isMsgExist);
            if (!isMsgExist) {
                // History restore: the message is inserted, then deleteMessages is called for the
                // sender; no screen is refreshed and no notification is shown.
                if (server_msg_condition.equals("MESSAGE_HISTORY_YES")) {
                    Log.v("", "MESSAGE_HISTORY " + server_msg_condition);
                    lastRowId = db.insertMessage(msgData);
                    db.deleteMessages(regIdFrom);
                } else {
                    Log.v("", "MESSAGE_HISTORY " + server_msg_condition);
                    lastRowId = db.insertMessage(msgData);
                    PersonalDetails pd = new PersonalDetails(context);
                    String regFlag = pd.getRegistrationFlag();
                    // A missing registration flag counts as "N"; only "Y" leads to any refresh or
                    // alert.
                    if (regFlag == null) {
                        regFlag = "N";
                    }
                    if (regFlag.equals("Y")) {
                        // The user-list refresh is independent of the chat branch below and can
                        // happen alongside any of its outcomes.
                        if (DisplayUsers.isForeground) {
                            Log.v("", "DisplayUsers.activityRunning");

                            Intent doRefresh = new Intent("please.refresh.users.list");
                            context.sendBroadcast(doRefresh);

                        }
                        // An open chat takes precedence, then the AdnoteLanding flag, then a
                        // notification. The flag is reset to false, so it suppresses the
                        // notification for one message only.
                        if (ChatActivity.activityRunning) {
                            Log.v("", "ChatActivity.activityRunning");
                            Intent intent = new Intent("com.talmero.refresh_list");
                            context.sendBroadcast(intent);
                        } else if (AdnoteLanding.messageReceived) {
                            Log.v("", "AdnoteLanding.fromFCM");
                            AdnoteLanding.messageReceived = false;
                        } else {

                            Log.v("", "generateNotification");
                            String title = getNotificationTitle(context, headerMessage, regIdFrom);
                            showNotification(context, title);
                        }
                    }
                }
            }
        }
    }
}
