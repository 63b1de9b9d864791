package callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.ApiClient;
import app.content.UserSettings;
import logging.Logger;

/** Handles the server's reply to the update of the user's content filters. */
public final class ResultCallback implements ApiClient.ResponseHandler {

    public static final String tag = ResultCallback.class.getSimpleName();

    public final int kind;

    public ResultCallback(int kind) {

        this.kind = kind;
    }

    @Override
    public Object handle(String response, int requestId) {

        // The flag is cleared first so that every outcome ends the loading state, including no
        // reply or bad JSON.
        UserSettings.videosLoading = false;
        if (response == null) {

            Logger.warn(tag, "Request " + requestId + ": no response");
            // A missing reply still answers "OK". filtersChanged stays set, so the filters are
            // sent again.
            return "OK";
        }

        try {

            // The filters stay marked as changed (to be sent again) unless the server accepted them:
            if (!new JSONObject(response).getString("status").equalsIgnoreCase("error"))

                UserSettings.filtersChanged = false;

            else

                ApiClient.handleJsonResponse(response, tag);

        } catch (JSONException error) {

            // A reply that does not parse, or has no status, also leaves filtersChanged set.
            Logger.warn(tag, "Request " + requestId + ": JSON-Parsing Error: " + error);
        }

        return "OK";
    }
}
