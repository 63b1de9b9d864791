package handlers;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import logging.Logger;

/**
 * Logs a failed Google sign-in task (kind 4: the sign-in intent request).
 */
public final class TaskFailureListener implements OnFailureListener {
        final int kind;
        public TaskFailureListener(int kind) {
            this.kind = kind;
        }
        @Override
        public final void onFailure(@NonNull Exception e) {
            // This only logs. Nothing is retried or shown to the user.
            Logger.error("q", "Google Sign-In Error: " + e.toString());
        }
    }
