package app.content;

import org.json.JSONException;
import org.json.JSONObject;

import core.AppContext;
import enums.EnumValues;
import logging.Logger;
import names.CastingNames;
import text.MessageBuilder;

/** Message received from the central server. */
public final class ServerMessage {

    /** Casting of the message (1 = broadcast, 2 = multicast, 3 = unicast), or 0 if not recognized. */
    public int casting;

    /** Casting ID of the server message, or 0 if this message should be processed regardless. */
    public int messageId;

    /** Message type (1 = app expiry date, 2 = preference value, 3 = user dialog), or 0 if not recognized. */
    public int messageType;

    /** The actual message content. */
    public String content;

    /**
     * If any of the four keys is missing, the exception comes before any field is set, so content
     * stays null and processMessage skips the message.
     */
    public ServerMessage(JSONObject jsonObject) {

        try {

            String jsonCastingField = jsonObject.getString("casting");
            int jsonMsgIdField = jsonObject.getInt("id");
            String jsonTypeField = jsonObject.getString("type");
            String jsonContentField = jsonObject.getString("content");

            int selectedCasting = 0;
            // Names are compared ignoring case; a name matching none of the three leaves 0.
            for (int casting : EnumValues.ordinals(3))

                if (jsonCastingField.equalsIgnoreCase(CastingNames.key(casting))) {

                    selectedCasting = casting;
                    break;
                }

            casting = selectedCasting;
            messageId = jsonMsgIdField;

            int selectedType = 0;
            // An unknown type name leaves messageType at 0, which processMessage handles by doing
            // nothing after the duplicate check.
            for (int type : EnumValues.ordinals(3))

                if (jsonTypeField.equalsIgnoreCase(MessageBuilder.typeName(type))) {

                    selectedType = type;
                    break;
                }

            messageType = selectedType;
            content = AppContext.transcode(jsonContentField, null);

        } catch (JSONException error) {

            Logger.warn("l", "ServerMessage: JSON-Parsing Error: " + error.toString());
            error.printStackTrace();
        }
    }
}
