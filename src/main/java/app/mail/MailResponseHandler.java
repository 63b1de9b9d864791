/*
 * Handles each reply to a sent e-mail request in one of two ways: a null reply is logged as
 * missing, and any other is passed to ApiClient.handleJsonResponse with this class's tag.
 */
package app.mail;

import app.content.ApiClient;
import logging.Logger;

/** Logs the server's reply to a sent e-mail. */
public final class MailResponseHandler implements ApiClient.ResponseHandler {

    public static final String tag = MailResponseHandler.class.getSimpleName();

    public final int kind;

    public MailResponseHandler(int kind) {

        this.kind = kind;
    }

    @Override
    public Object handle(String response, int requestId) {

        if (response == null)

            Logger.warn(tag, "Request " + requestId + ": no response");

        else

            ApiClient.handleJsonResponse(response, tag);

        // Returns "OK" in both cases.
        return "OK";
    }
}
