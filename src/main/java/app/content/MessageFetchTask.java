package app.content;

/** A runnable starting server message polling routine. */
public final class MessageFetchTask implements Runnable {

    public final int casting;

    public MessageFetchTask(int casting) {

        this.casting = casting;
    }

    @Override
    public void run() {

        ServerMessageHandler.scheduleFetch(casting, 0);
    }
}
