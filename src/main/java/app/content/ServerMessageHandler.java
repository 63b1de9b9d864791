/*
 * Polls the central server on a timer and applies the messages it is handed. scheduleFetch either
 * defers itself through MessageFetchTask or replaces the running PeriodicTimer, whose every tick
 * sends a signed request carrying device data and the last processed message ID of each casting.
 * processMessage drops repeats by comparing a message's ID with the counter for its casting,
 * records the new ID in memory and in message preferences, then applies the content by type:
 * expiry date, preference write or user dialog. The three counters are loaded once at class
 * initialization and are what each poll reports.
 */
package app.content;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import java.lang.ref.Reference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialogs.UserMessageDialog;
import app.timer.PeriodicTimer;
import core.AppContext;
import logging.LogWriter;
import logging.Logger;
import names.CastingNames;
import prefs.AppPrefs;
import tube.glat.Activities.ForegroundActivity;

/** Periodic message fetching from the central server. */
public final class ServerMessageHandler {

    /**
     * Holds the one active timer; scheduleFetch stops it before creating a new one, so repeated
     * calls do not leave several timers polling.
     */
    public static PeriodicTimer pollTask;

    /**
     * Highest processed message ID per casting, -1 until one is stored, so any positive ID is
     * accepted the first time.
     */
    public static int lastBcastMsgId;
    public static int lastMcastMsgId;
    public static int lastUcastMsgId;

    static {

        // Runs once on class initialization, before any tick can report the counters.
        SharedPreferences sharedPrefs = AppPrefs.messagePrefs();
        lastBcastMsgId = sharedPrefs.getInt("last_bcast_msg_id", -1);
        lastMcastMsgId = sharedPrefs.getInt("last_mcast_msg_id", -1);
        lastUcastMsgId = sharedPrefs.getInt("last_ucast_msg_id", -1);
    }

    /** Identifier of the installation source. */
    public static String installerId = null;

    /**
     * Processes the incoming message from the central server.
     *
     * @param msg Object encapsulating the server message.
     */
    public static void processMessage(ServerMessage msg) {

        // A message that failed to parse has no content:
        if (msg.content == null)

            return;

        int casting = msg.casting;
        // An ID of 0 skips the repeat check, so such a message is applied on every arrival and
        // never moves a counter.
        boolean customMsg = msg.messageId != 0;

        Logger.info("n", "processMessage: Casting/ID = " + CastingNames.label(casting) + "/" + msg.messageId);

        // A user dialog that no activity can show is not marked as processed, so that it comes again:
        ForegroundActivity activity;
        synchronized (ForegroundActivity.lock) {

            // The reference may exist but be cleared, in which case get() yields null and the
            // activity counts as absent.
            Reference<ForegroundActivity> activityRef = ForegroundActivity.currentActivity;
            activity = activityRef == null ? null : activityRef.get();
        }

        // Decline the message if it was already processed before:
        if (customMsg && !(msg.messageType == 3 && activity == null)) {

            SharedPreferences sharedPrefs;

            // Example: with lastBcastMsgId 5, a broadcast with ID 4 or 5 returns here; ID 7 goes
            // on and sets the counter to 7, which the next poll reports. A casting of 0 matches no
            // branch and is applied without any check.
            if (casting == 1) {

                if (msg.messageId <= lastBcastMsgId)

                    return;

                lastBcastMsgId = msg.messageId;
                sharedPrefs = AppPrefs.messagePrefs();
                sharedPrefs.edit().putInt("last_bcast_msg_id", msg.messageId).apply();
            }
            else if (casting == 2) {

                if (msg.messageId <= lastMcastMsgId)

                    return;

                lastMcastMsgId = msg.messageId;
                sharedPrefs = AppPrefs.messagePrefs();
                sharedPrefs.edit().putInt("last_mcast_msg_id", msg.messageId).apply();
            }
            else if (casting == 3) {

                if (msg.messageId <= lastUcastMsgId)

                    return;

                lastUcastMsgId = msg.messageId;
                sharedPrefs = AppPrefs.messagePrefs();
                sharedPrefs.edit().putInt("last_ucast_msg_id", msg.messageId).apply();
            }
        }

        try {

            // The ID is already recorded at this point, so content that fails to parse as a JSON
            // object is still counted as processed.
            JSONObject contentObj = new JSONObject(msg.content);
            int type = msg.messageType;

            // App expiry date:
            if (type == 1) {

                // Without this key the stored expiry date is left as it was.
                if (contentObj.has("app_expiry_date")) {

                    String appExpiryDate = contentObj.getString("app_expiry_date");
                    SharedPreferences sharedPrefs = AppPrefs.appData();
                    sharedPrefs.edit()
                            .putString("CurrentVersionExpiryDate", appExpiryDate)
                            .apply();
                }
            }

            // Config values:
            else if (type == 2) {

                // All four fields are required; a missing one throws before anything is written.
                String prefsFile = contentObj.getString("prefs_file");
                String key = contentObj.getString("key");
                String value = contentObj.getString("value");
                String valueType = contentObj.getString("value_type");

                SharedPreferences sharedPrefs = AppPrefs.named(prefsFile);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // The type is picked by its first letter, e.g. value_type "int" with value "30"
                // calls putInt(key, 30). Any other letter commits an empty edit. A number that
                // fails to parse throws an exception this method does not catch.
                if (valueType.startsWith("b"))

                    editor.putBoolean(key, Boolean.parseBoolean(value));

                else if (valueType.startsWith("i"))

                    editor.putInt(key, Integer.parseInt(value));

                else if (valueType.startsWith("l"))

                    editor.putLong(key, Long.parseLong(value));

                else if (valueType.startsWith("f"))

                    editor.putFloat(key, Float.parseFloat(value));

                else if (valueType.startsWith("s"))

                    editor.putString(key, value.equalsIgnoreCase("<null>") ? null : value);

                editor.apply();
            }

            // User dialog:
            else if (type == 3) {

                if (activity == null)

                    Logger.warn("n", "processMessage: main activity is inactive");
                else {

                    String title = contentObj.getString("title");
                    String text = contentObj.getString("body");
                    String buttonText = contentObj.getString("button_text");
                    // Only this field is optional; null is passed when it is absent.
                    String buttonAction = contentObj.has("button_action") ? contentObj.getString("button_action") : null;

                    UserMessageDialog dlg = new UserMessageDialog(activity, title, text, buttonText, buttonAction, null);
                    dlg.show();
                }
            }

        } catch (JSONException error) {

            Logger.warn("n", "processMessage: JSON-Parsing Error: " + error.toString());
            error.printStackTrace();
        }
    }

    /**
     * Starts a timer polling the central server in a regular manner.
     *
     * @param delay Polling interval in seconds.
     * @param startDelay Optional time delay in seconds before the polling starts (can be zero).
     */
    public static void scheduleFetch(final int delay, int startDelay) {

        // Posts a MessageFetchTask that calls back with a start delay of 0 after startDelay
        // seconds. The no-argument Handler binds to the calling thread's Looper, so this path
        // needs a thread that has one.
        if (startDelay > 0) {

            new Handler().postDelayed(new MessageFetchTask(delay), startDelay * 1000L);
            return;
        }

        if (pollTask != null)

            pollTask.stop();

        LogWriter logHandler;
        // The default sink is read under Logger's class lock.
        synchronized (Logger.class) {

            logHandler = Logger.defaultLogSink;
        }

        // The interval is converted to milliseconds, e.g. 60 becomes 60000.
        pollTask = new PeriodicTimer(delay * 1000, true, logHandler) {

            @Override
            public void onTick() {

                HashMap<String, String> params = new HashMap<>();
                // Credentials are read on every tick, so a login or logout takes effect on the
                // next poll.
                params.put("uid", String.valueOf(UserSettings.UserInfo.getUserId()));
                params.put("pwd", UserSettings.UserInfo.getEncryptedPassword());

                // installer_id appears only when set. With SDK 33 and counters -1, 4, -1 the
                // history part reads {"last_bcast_msg_id": -1, "last_mcast_msg_id": 4,
                // "last_ucast_msg_id": -1}.
                String json = "{\"device_info\": "
                        + "{\"os_type\": \"Android\", \"os_ver\": " + Build.VERSION.SDK_INT + "}, "
                        + "\"app_ver_code\": " + 202 + ", "
                        + (installerId != null ? "\"installer_id\": \"" + installerId + "\", " : "")
                        + "\"msg_history\": "
                        + "{\"last_bcast_msg_id\": " + lastBcastMsgId
                        + ", \"last_mcast_msg_id\": " + lastMcastMsgId
                        + ", \"last_ucast_msg_id\": " + lastUcastMsgId + "}}";
                params.put("data", AppContext.transcode(json, null));
                // The signature is computed over uid, pwd and data as they stand here, so any
                // parameter added after this line would not be covered by it.
                params.put("signature", ApiClient.signer.sign(params));

                ApiClient.sendRequest(6, ApiClient.feedbackUrl, params, null);
            }
        };

        pollTask.start();
    }
}
