package app.dialogs;

import app.content.ApiClient;

/**
 * Response handler that passes the server response to the owning report dialog.
 */
public final class CallbackAdapter implements ApiClient.ResponseHandler {

  public final int kind;
  public final VideoReportDialog owner;

  public CallbackAdapter(VideoReportDialog owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Object handle(String response, int code) {
    // Both kinds do the same thing; the response code is ignored.
    switch (kind) {
      case 0:
        return owner.processServerResponse(response);
      default:
        return owner.processServerResponse(response);
    }
  }
}
