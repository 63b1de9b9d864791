package app.content;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import core.AppContext;
import time.TimeSpan;

/** Data structure reflecting a single video entry. */
public final class Video {

    /**
     * Getters read from this object on first use and cache the result in the fields below.
     */
    public JSONObject json;

    /**
     * -1 means not read yet, so a JSON value of -1 is read again on every call.
     */
    public int id = -1;
    public int categoryId = -1;

    public String videoId = null;
    public String title = null;
    public String description = null;
    public String bannerUrl = null;

    // Related with filter configuration:
    public boolean womenOnlyValue = true;
    /**
     * The defaults of true apply only until the matching Loaded flag is set.
     */
    public boolean containsWomanValue = true;
    public boolean nonReligiousValue = true;

    public long createdAt = -1;
    public long updatedAt = -1;
    public TimeSpan duration = null;
    public String publishedAt = null;

    // Whether the corresponding filter value for this video was already read from the received JSON:
    public boolean womenOnlyLoaded = false;
    public boolean containsWomanLoaded = false;
    public boolean nonReligiousLoaded = false;

    /**
     * Constructor interpreting the JSON object of the video.
     *
     * @param json Parsed JSON object.
     */
    public Video(JSONObject json) {

        this.json = json;
    }

    /** Database ID of the video specified in the response. */
    public int getId() {

        // A failed read leaves -1, so the next call tries again.
        if (id == -1)

            try {

                id = json.getInt("id");

            } catch (JSONException error) {

                error.printStackTrace();

                // Reset the value so that it's not taken as "loaded" in the next execution:
                id = -1;
            }

        return id;
    }

    /** Database ID of the video category specified in the response. */
    public int getCategoryId() {

        if (categoryId == -1)

            try {

                categoryId = json.getInt("category_id");

            } catch (JSONException error) {

                error.printStackTrace();

                // Reset the value so that it's not taken as "loaded" in the next execution:
                categoryId = -1;
            }

        return categoryId;
    }

    /**
     * Whether the video contains women, based on the server's response.
     * Checks the "containswoman" field in the source JSON, or defaults to true if it's unavailable.
     */
    public boolean isContainsWoman() {

        // Load the value from the JSON source (using the Java cache):
        if (containsWomanLoaded)

            return containsWomanValue;

        containsWomanLoaded = true;

        // If not set in the JSON, we default it to "yes":
        String containsWomanStr = AppContext.optString(json, "containswoman");
        // A missing field counts as true; any value other than "on" counts as false.
        containsWomanValue = containsWomanStr == null || containsWomanStr.equals("on");

        return containsWomanValue;
    }

    /** Video description. */
    public String getDescription() {

        // null means not loaded, so a missing description is looked up again on each call.
        if (description == null)

            description = AppContext.optString(json, "description");

        return description;
    }

    /** Video duration as specified in the JSON source. */
    public TimeSpan getDuration() {

        if (duration == null) {

            // Parse the duration attribute using the ISO 8601 format:
            String durationVal = AppContext.optString(json, "duration");

            if (durationVal != null) {

                // (?!$) rejects a bare "P", and T(?=\d) needs a digit after T. The anchors allow
                // at most one match. Fractional values such as "PT1.5S" do not match and leave
                // duration null.
                Matcher matcher = Pattern.compile("^P(?!$)((\\d+)Y)?((\\d+)M)?((\\d+)W)?((\\d+)D)?(T(?=\\d)((\\d+)H)?((\\d+)M)?((\\d+)S)?)?$").matcher(durationVal);

                int days = 0;
                String successfulMatch;

                int years = 0;
                int months = 0;
                int weeks = 0;
                int hours = 0;
                int minutes = 0;
                int seconds = 0;

                boolean intervalLoaded = false;

                while (matcher.find()) {

                    // Groups come in pairs of a unit and its number: 1/2 Y, 3/4 M, 5/6 W, 7/8 D,
                    // 10/11 H, 12/13 M, 14/15 S; group 9 is the whole time part.
                    if (matcher.group(1) != null) {

                        successfulMatch = matcher.group(2);
                        if (successfulMatch != null)

                            years = Integer.parseInt(successfulMatch);
                    }

                    if (matcher.group(3) != null) {

                        successfulMatch = matcher.group(4);
                        if (successfulMatch != null)

                            months = Integer.parseInt(successfulMatch);
                    }

                    if (matcher.group(5) != null) {

                        successfulMatch = matcher.group(6);
                        weeks = successfulMatch != null ? Integer.parseInt(successfulMatch) : 0;
                    }

                    if (matcher.group(7) != null) {

                        successfulMatch = matcher.group(8);
                        days = successfulMatch != null ? Integer.parseInt(successfulMatch) : 0;
                    }

                    if (matcher.group(10) != null) {

                        successfulMatch = matcher.group(11);
                        hours = successfulMatch != null ? Integer.parseInt(successfulMatch) : 0;
                    }

                    if (matcher.group(12) != null) {

                        successfulMatch = matcher.group(13);
                        minutes = successfulMatch != null ? Integer.parseInt(successfulMatch) : 0;
                    }

                    if (matcher.group(14) != null) {

                        successfulMatch = matcher.group(15);
                        seconds = successfulMatch != null ? Integer.parseInt(successfulMatch) : 0;
                    }

                    intervalLoaded = true;
                }

                if (intervalLoaded)

                    // A year counts as 365 days and a month as 30:
                    duration = new TimeSpan(years*365 + months*30 + weeks*7 + days, hours, minutes, seconds);
            }
        }

        return duration;
    }

    /** Video title. */
    public String getTitle() {

        if (title == null)

            title = AppContext.optString(json, "title");

        return title;
    }

    /**
     * Alphanumeric video ID.
     * <p>Usually, the value returned here represents also a YouTube identifier.</p>
     *
     * @return ID value.
     */
    public String getVideoId() {

        if (videoId == null)

            videoId = AppContext.optString(json, "videoId");

        return videoId;
    }

    /**
     * Returns the name of this video object.
     *
     * @return Instance name.
     */
    @Override
    public String toString() {

        return new StringBuilder("Video GT/YT ID: ").append(getId()).append("/").append(getVideoId()).toString();
    }
}
