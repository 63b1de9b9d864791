package network;

import app.content.ApiClient;
import app.timer.PeriodicTimer;
import logging.LogWriter;

/** Watches the device's network link. */
public final class LinkMonitor {

    /** Reports the link state (1 = connected, 0 = not) to its listener every 20 seconds, from the start. */
    public static class Reporter extends PeriodicTimer {

        public interface LinkStateListener {

            void onLinkStateChanged(Integer linkState);
        }

        public final LinkStateListener listener;

        public Reporter(LogWriter logger, LinkStateListener listener) {

            // The period is 20 000 ms. true asks for the first report at the start.
            super(20 * 1000, true, logger);
            this.listener = listener;
        }

        @Override
        public void onTick() {

            // The state is reported on every tick, even when unchanged, so listeners see repeats.
            listener.onLinkStateChanged(ApiClient.isNetworkConnected(null) ? 1 : 0);
        }
    }
}
