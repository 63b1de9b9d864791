package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import app.content.UserSettings;
import app.dialog.LoginResponseHandler;
import app.dialogs.EmailLoginDialog;
import app.listeners.RegisterActivityBase;
import app.logging.Logger;
import app.ui.DialogBuilder;

import ui.textinput.d_2;

import j2.s_2;

import p2.n_2;
import p2.p_2;

import garvaRio.GlatTube.R;

import tube.glat.Activities.MainActivity;

import v5.g0_2;
import v5.o;

import y3.i_2;

import java.io.IOException;

/**
 * The kind value picks the behaviour of a() and c(), and each method casts the target to the type
 * it needs, so a mismatched pair fails with ClassCastException.
 */
public final class ViewWrapper implements y3.a_2, d_2, r7.a_2.a_3.a_4, y3.d_2, r2.b_2.a_2, LoginResponseHandler.ResultCallback, SearchView.l_2 {
    private final Object target;
    private final int kind;

    public ViewWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void b(i_2 task) {
        g0_2.a((Intent) this.target);
    }

    @Override
    public final Object d(i_2 task) {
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
    public final void a() {
        // Kind 10 closes the register screen, and every other kind dismisses the email login
        // dialog.
        switch (this.kind) {
            case 10:
                int initialState = RegisterActivityBase.INITIAL_STATE;
                RegisterActivityBase this_ = (RegisterActivityBase) this.target;
                this_.getClass();
                boolean loggedIn = UserSettings.isLoggedIn();
                // The screen stays open when the user is not logged in.
                if(loggedIn) {
                    this_.finishAfterTransition();
                }
                return;
            default:
                int defaultFlags = EmailLoginDialog.DEFAULT_FLAGS;
                EmailLoginDialog this_1 = (EmailLoginDialog) this.target;
                this_1.dismiss();
                return;
        }
    }

    @Override
    public final Object c() {
        switch (this.kind) {
            case 1:
                Object result = ((q2.d_2) this.target).b();
                return result;
            case 2:
                n_2 this_1 = (n_2) this.target;
                this_1.i.c();
                return null;
            case 3:
                q2.c source = (q2.c) this.target;
                Object value = source.a();
                return value;
            default:
                p_2 this_2 = (p_2) this.target;
                // With no elements, nothing is called.
                for (s_2 context : this_2.b.h()) {
                    this_2.c.b(context, 1);
                }
                return null;
        }
    }

    @Override
    public final void onLinkStateChanged(Integer linkState) {
        MainActivity this_ = (MainActivity) this.target;
        k7.c<Configuration> events = MainActivity.configurationEvents;
        this_.getClass();
        // Any state other than 1 counts as offline, and a null state fails when it is unboxed.
        if(linkState.intValue() != 1) {
            if(!this_.isFinishing()) {
                // For example, "<retry text> 20 <seconds text>", joined by single spaces.
                String message = this_.getString(R.string.sys_will_auto_retry_every) + " " + 20 + " " + this_.getString(R.string.seconds);
                AlertDialog.Builder dialog = new DialogBuilder();
                dialog.f(R.string.net_not_available);
                dialog.a.f = message;
                DialogInterface.OnClickListener listener = null;
                dialog.d(R.string.close, listener);
                dialog.g();
                return;
            }
        } else {
            Logger.log(MainActivity.TAG, "onLinkStateReport: BUT, data-server is available --> Online");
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
