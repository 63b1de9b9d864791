/*
 * View that draws one vertical line per level, from 0 through level, each in a colour chosen by
 * its index. The line thickness, gap and leading padding come from XML attributes, falling back to
 * dimension resources. The width is derived from level in onMeasure, so setLevel requests a new
 * layout.
 */
package garvaRio.SDK.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import garvaRio.GlatTube.R;

public class LevelBeamView extends View
{
    public float rowPadding;
    public float beamWidth;
    public float beamsOffset;
    public int level;
    public Paint paint;

    public LevelBeamView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // Without attributes the three dimensions stay 0, so the view measures 0 wide and the
        // stroke width is 0, which Paint draws as a hairline.
        if (attributeSet != null)
        {
            final TypedArray attributes = getContext().obtainStyledAttributes(
                    attributeSet,
                    R.styleable.LevelBeamView, 0, 0);

            try
            {
                rowPadding = attributes.getDimension(
                        R.styleable.LevelBeamView_rowPadding,
                        getResources().getDimension(R.dimen.level_beam_view_default_row_padding));

                beamWidth = attributes.getDimension(
                        R.styleable.LevelBeamView_beamWidth,
                        getResources().getDimension(R.dimen.level_beam_view_default_beam_width));

                beamsOffset = attributes.getDimension(
                        R.styleable.LevelBeamView_beamsOffset,
                        getResources().getDimension(R.dimen.level_beam_view_default_beams_offset));
            }
            finally
            {
                attributes.recycle();
            }
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        // Set after the attributes are read; drawLine uses it as the thickness of each beam.
        paint.setStrokeWidth(beamWidth);
    }

    public void setLevel(int level)
    {
        this.level = level;
        requestLayout();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width is the padding plus one beam and one gap per beam: rowPadding 8, beamWidth 4,
        // beamsOffset 6 and level 2 give 8 + 10 × 3 = 38.
        int width = Math.round(rowPadding + (beamWidth + beamsOffset) * (level + 1));
        // The height is taken from the spec whatever its mode.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Right to left, beams are walked from the highest position down.
        final boolean rightToLeft = LAYOUT_DIRECTION_RTL == getLayoutDirection();

        final int direction = rightToLeft ? -1 : +1;
        // Right to left, beamNumber runs from level down to 0 while i still counts up.
        int beamNumber = rightToLeft ? level : 0;

        for (int i = 0; i <= level; ++i, beamNumber += direction)
        {
            // Reduces to rowPadding + n × (beamWidth + beamsOffset), because the conditional term
            // is 0 at n = 0 anyway: beam 2 sits at 8 + 8 + 12 = 28, and the line is centred on x.
            float x = rowPadding + beamNumber * beamWidth + (beamNumber >= 1 ? beamNumber * beamsOffset : 0);

            int colorResId;
            // The colour follows the loop index, not the position, so right to left the level_0
            // colour lands on the rightmost beam; every index above 5 shares level_default.
            switch (i)
            {
            case 0:
                colorResId = R.color.level_0;
                break;

            case 1:
                colorResId = R.color.level_1;
                break;

            case 2:
                colorResId = R.color.level_2;
                break;

            case 3:
                colorResId = R.color.level_3;
                break;

            case 4:
                colorResId = R.color.level_4;
                break;

            case 5:
                colorResId = R.color.level_5;
                break;

            default:
                colorResId = R.color.level_default;
                break;
            }
            paint.setColor(ContextCompat.getColor(getContext(), colorResId));

            canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
        }
    }
}
