package app.content;

/** A runnable starting server message polling routine. */
public final class MessageFetchTask implements Runnable {

    public final int interval;

    public MessageFetchTask(int interval) {

        this.interval = interval;
    }

    /**
     * Polling starts at once here, because the start delay was already spent while this task
     * waited in the handler queue.
     */
    @Override
    public void run() {

        ServerMessageHandler.scheduleFetch(interval, 0);
    }
}
