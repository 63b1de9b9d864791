package app.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import ui.textinput.d_2;
import j2.s_2;
import p2.n_2;
import p2.p_2;
import v5.g0_2;
import v5.o;
import y3.i_2;
import java.io.IOException;

/**
 * Moved out of the build: the members of CallbackDispatcher that served other libraries' internals
 * (Firebase messaging's registration reply and wake lock, datatransport's critical sections). Nothing in the app calls them and they need those libraries' private classes,
 * so they are kept here as the first commit had them; the class in src/main/java keeps the app's roles.
 */
public final class CallbackDispatcher implements y3.a_2, d_2, y3.d_2, r2.b_2.a_2 {
    /**
     * Each method casts target to the type it expects, so an instance answers only in the roles
     * that match its target's type. Any other target fails with ClassCastException.
     */
    private final Object target;
    /**
     * Only c() reads kind. Values 1 to 3 pick their case, and every other value takes the default
     * branch.
     */
    private final int kind;

    @Override
    public final void b(i_2 task) {
        // This role needs the target to be an Intent.
        g0_2.a((Intent) this.target);
    }

    @Override
    public final Object d(i_2 task) {
        // The cast comes before the try, so a ClassCastException here is thrown directly rather
        // than passing through rethrow.
        o this_ = (o) this.target;
        try {
            // getClass() throws NullPointerException here when the target is null.
            this_.getClass();
            Bundle response = (Bundle) task.h(IOException.class);
            if (response == null) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            // A registration_id value wins over an unregistered value; only when both are absent
            // is the error key checked.
            String registrationId = response.getString("registration_id");
            if(registrationId != null) {
                return registrationId;
            }
            registrationId = response.getString("unregistered");
            if(registrationId != null) {
                return registrationId;
            }
            String error = response.getString("error");
            // The error "RST" is reported as INSTANCE_ID_RESET, and any other error text becomes
            // the exception message as it is.
            if("RST".equals(error)) {
                throw new IOException("INSTANCE_ID_RESET");
            } else if(error != null) {
                throw new IOException(error);
            } else {
                // The Throwable records the stack trace of an answer that has neither an id nor an
                // error.
                Log.w("FirebaseMessaging", "Unexpected response: " + response, new Throwable());
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        } catch(Throwable e) {
            // The exception leaves unchanged and unwrapped, including a checked IOException.
            throw rethrow(e);
        }
    }

    @Override
    public final Object c() {
        // Cases 2 and the default return null, because their work is done only for its effect.
        switch (this.kind) {
            case 1:
                return ((q2.d_2) this.target).b();
            case 2:
                n_2 this_1 = (n_2) this.target;
                this_1.i.c();
                return null;
            case 3:
                // Case 3 returns the source's value unchanged, with no cast applied to the result.
                q2.c source = (q2.c) this.target;
                return source.a();
            default:
                p_2 this_2 = (p_2) this.target;
                // With no elements, nothing is called.
                for (s_2 context : this_2.b.h()) {
                    this_2.c.b(context, 1);
                }
                return null;
        }
    }

    /**
     * Because of erasure the cast is never checked, so the original throwable propagates, and the
     * return type only lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
