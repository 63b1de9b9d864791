/*
 * Inflates dialog_whats_new and sets raw HTML on its body view. The view is expected to render it:
 * tags are dropped, br becomes a newline, &amp; becomes &, and the bold tag becomes one StyleSpan
 * over the first three characters.
 */
package garvaRio.SDK.UI.CustomViews;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garvaRio.GlatTube.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HtmlTextViewTest {

    @Test
    public void textSetOnTheLayoutsViewIsShownAsHtml() {
        TextView body = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.dialog_whats_new, null).findViewById(R.id.body);
        body.setText("<b>New</b> in 2.0.2<br>Thanks &amp; enjoy");
        assertEquals("New in 2.0.2\nThanks & enjoy", body.getText().toString());
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, 3, StyleSpan.class).length);
    }
}
