/*
 * DialogFragment that builds an AlertDialog around an inflated layout with left, middle and right
 * buttons and reports back to its host. onAttach requires the host to implement ResultListener.
 * onCreateDialog inflates the layout, wires all three buttons to onClick and calls onDialogShown.
 * onClick stores which button was pressed and dismisses, and onDestroy then passes that choice to
 * onButtonClicked. Configuration survives recreation because the fragment serializes itself and
 * the message into the saved state.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

import androidx.core.content.res.ResourcesCompat;

import garvaRio.GlatTube.R;

/**
 * A simple triple choice dialog with the possibilities to customize the dialog's window behaviour
 * and the way it looks as well as its contents.
 */
public class TripleChoiceDialog extends DialogFragment implements View.OnClickListener, Serializable {
    public enum ButtonChoice { Undefined, LeftButton, MidButton, RightButton	}

    public interface ResultListener {
        void onDialogShown(TripleChoiceDialog dialog);
        void onButtonClicked(ButtonChoice button);
    }

    /**
     * Set by onCreateDialog when it rebuilds from saved state; the title, message and button texts
     * are applied to the views only while this is true.
     */
    public boolean restoredFromConfig = false;
    /* State and layout */
    public int animationStyle = -1;
    public int layoutId = R.layout.triple_choice_dialog;
    /**
     * Background resource for the inflated content; it is applied only when above zero.
     */
    public int backgroundRes = -1;
    /**
     * Title and message use null to remove their view and an empty value to fall back to a default
     * string; for the button texts null removes the button and empty keeps the layout's own label.
     */
    public String titleText = "";
    public transient CharSequence messageText = "";
    public String leftButtonText = "";
    public String midButtonText = "";
    public String rightButtonText = "";
    public transient View contentView = null;

    public transient ResultListener listener = null;
    /**
     * Stays Undefined until a button is clicked, so a dismissal by any other means reports
     * Undefined.
     */
    public ButtonChoice result = ButtonChoice.Undefined;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied here because the dialog window exists only after onCreateDialog has run.
        if (animationStyle > 0)
            getDialog().getWindow().getAttributes().windowAnimations = animationStyle;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ResultListener fails at attach time with a message
            // naming its class.
            listener = (ResultListener)context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(
                    new StringBuilder("'")
                            .append(context.getClass().getSimpleName())
                            .append("' class must implement the '")
                            .append(ResultListener.class.getSimpleName()).append("' interface")
                            .toString());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            Resources rs = getResources();
            Drawable dr = ResourcesCompat.getDrawable(rs, R.drawable.dialog_rounded_white_bckg, null);
            window.setBackgroundDrawable(dr);
        }
        // Returning null keeps the AlertDialog's own view built in onCreateDialog; this method
        // only sets the rounded window background.
        return null;
    }

    @Override
    public final void onDestroy() {
        // isRemoving is true for a real removal such as dismiss and false when the fragment is
        // only destroyed for recreation, so recreation does not report a result.
        if (isRemoving() && listener != null)
            listener.onButtonClicked(result);
        super.onDestroy();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedState) {
        if (savedState != null) {
            // The saved Config is a deserialized copy of this fragment; only its non-transient
            // fields are copied over, since the transient ones come back as defaults.
            TripleChoiceDialog instance = (TripleChoiceDialog)savedState.getSerializable("Config");
            int animation = instance.animationStyle;
            int layoutId = instance.layoutId;
            int backgroundRes = instance.backgroundRes;
            String title = instance.titleText;
            // The message is transient, so it is read from its own bundle entry rather than from
            // the copy.
            CharSequence messageText = savedState.getCharSequence("Message");
            String leftButtonText = instance.leftButtonText;
            String midButtonText = instance.midButtonText;
            String rightButtonText = instance.rightButtonText;
            restoredFromConfig = true;
            animationStyle = animation;
            this.layoutId = layoutId;
            this.backgroundRes = backgroundRes;
            titleText = title;
            this.messageText = messageText;
            this.leftButtonText = leftButtonText;
            this.midButtonText = midButtonText;
            this.rightButtonText = rightButtonText;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout must contain ButtonsLayout holding LeftButton, MidButton and RightButton, or
        // the lookups below throw NullPointerException.
        contentView = getActivity().getLayoutInflater().inflate(layoutId, null);
        if (backgroundRes > 0)
            contentView.setBackgroundResource(backgroundRes);
        ViewGroup buttonsPanel = contentView.findViewById(R.id.ButtonsLayout);
        buttonsPanel.findViewById(R.id.LeftButton).setOnClickListener(this);
        buttonsPanel.findViewById(R.id.MidButton).setOnClickListener(this);
        buttonsPanel.findViewById(R.id.RightButton).setOnClickListener(this);
        if (restoredFromConfig) {
            ViewGroup rootLayout = (ViewGroup)contentView;
            // A null title removes the title view, and an empty title is replaced by
            // review_dialog_title before it is shown.
            if (titleText == null)
                rootLayout.removeView(contentView.findViewById(R.id.title));
            else {
                if (titleText.equals("")) {
                    titleText = getString(R.string.review_dialog_title);
                }
                ((TextView)contentView.findViewById(R.id.title)).setText(titleText);
            }
            if (messageText == null)
                rootLayout.removeView(contentView.findViewById(R.id.text));
            else {
                if (messageText.equals("")) {
                    messageText = getString(R.string.triple_choice_dialog_text);
                }
                ((TextView)contentView.findViewById(R.id.text)).setText(messageText);
            }
            ViewGroup buttonLayout = contentView.findViewById(R.id.ButtonsLayout);
            // For the buttons an empty text leaves the layout's label untouched; for example, a
            // null leftButtonText removes LeftButton, so only two buttons remain.
            if (leftButtonText == null)
                buttonLayout.removeView(buttonLayout.findViewById(R.id.LeftButton));
            else if (!leftButtonText.equals(""))
                ((Button)buttonLayout.findViewById(R.id.LeftButton)).setText(leftButtonText);
            if (midButtonText == null)
                buttonLayout.removeView(buttonLayout.findViewById(R.id.MidButton));
            else if (!midButtonText.equals(""))
                ((Button)buttonLayout.findViewById(R.id.MidButton)).setText(midButtonText);
            if (rightButtonText == null)
                buttonLayout.removeView(buttonLayout.findViewById(R.id.RightButton));
            else if (!rightButtonText.equals(""))
                ((Button)buttonLayout.findViewById(R.id.RightButton)).setText(rightButtonText);
        }
        builder.setView(contentView);
        // onDialogShown runs before builder.create, so the host is given the fragment before its
        // dialog exists.
        if (listener != null)
            listener.onDialogShown(this);
        return builder.create();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole fragment, which is why it must stay Serializable; the views, the host and
        // the (possibly styled) message are transient, and the message goes into the bundle as is.
        outState.putSerializable("Config", this);
        outState.putCharSequence("Message", messageText);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Maps the clicked id to a choice, and any id matching none of the three gives Undefined;
        // the host hears of it only in onDestroy after dismiss.
        result = id == R.id.LeftButton ? ButtonChoice.LeftButton :
                (id == R.id.MidButton ? ButtonChoice.MidButton :
                (id == R.id.RightButton ? ButtonChoice.RightButton : ButtonChoice.Undefined));
        dismiss();
    }
}
