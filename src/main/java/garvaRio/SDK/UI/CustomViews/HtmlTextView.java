/*
 * TextView that parses its own text as HTML whenever the text changes and replaces it with the
 * styled Spanned result. The updating flag stops recursion: setText inside updateText fires
 * onTextChanged again, and that nested call skips parsing.
 */
package garvaRio.SDK.UI.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class HtmlTextView extends TextView
{
    public HtmlTextView(Context context, AttributeSet attr)
    {
        super(context, attr);
        // Converts text supplied by the XML attributes once, at construction.
        updateText();
    }

    public boolean updating = false;

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!updating)
        {
            updateText();
        }
    }

    @SuppressWarnings("deprecation")
    public final void updateText()
    {
        updating = true;

        // API 24 and up takes a mode flag; older versions use the deprecated one-argument
        // overload.
        Spanned html = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(getText().toString(), Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(getText().toString());

        setText(html);
        updating = false;
    }
}
