/*
 * Draws a filled circle centred on the view's layout size, with optional centred text in a custom
 * font, and then lets the TextView draw its own content on top. Only the two-argument constructor
 * reads the circle colour, text colour and text from styled attributes. Every constructor loads
 * the typeface through prepare. onDraw takes its sizes from the layout params, so they must hold
 * explicit pixel width and height.
 */
package pl.jaldatix.dotdotdot.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

import pl.jaldatix.dotdotdot.R;

public class DotButton extends TextView {
    private ArrayList colors;
    private int backgroundColor;
    private int buttonTextColor;
    private Typeface tf;
    private String buttonText = "";


    public DotButton(Context context) {
        super(context);
        prepare(context);
    }

    public DotButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DotButton,
                0, 0);
        // Attributes are read by raw index into the DotButton styleable, defaulting to opaque red
        // for the circle and opaque black for the text.
        backgroundColor = attributes.getColor(1, 0xFFFF0000);
        buttonTextColor = attributes.getColor(2, 0xFF000000);
        buttonText = attributes.getString(3);
        attributes.recycle();
        // getString gives null when the attribute is unset, so the TextView's own text is used and
        // onDraw always has a string. The other constructors leave buttonText empty and the
        // colours at 0, so they draw no label.
        if(buttonText == null) {
            buttonText = getText().toString();
        }

        prepare(context);
    }

    public DotButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prepare(context);

    }

    public void prepare(Context context) {
        tf = Typeface.createFromAsset(context.getAssets(),"fonts/amaticb.ttf");
        if(isInEditMode()) {

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Moves the origin to the center of the layout width and height, so the circle and text
        // are drawn around (0,0). Sizes come from the layout params, so they must hold explicit
        // pixel sizes. The translation is undone before the TextView draws.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(getLayoutParams().width / 2, getLayoutParams().height / 2);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setColor(backgroundColor);
        circlePaint.setStyle(Paint.Style.FILL);

        // The radius is width / 2.5, so a 200 px wide view gets an 80 px radius inside its 100 px
        // half-width.
        canvas.drawCircle(0, 0, getLayoutParams().width/2.5f, circlePaint);
        if(buttonText.equals("") || buttonText.equals(null)) {

        } else {
            Paint mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            // The text size is one fifth of the width, for example 40 px for a 200 px view.
            mTextPaint.setTextSize(getLayoutParams().width / 5);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setDither(true);
            mTextPaint.setTypeface(tf);

            mTextPaint.setColor(buttonTextColor);
            int x = 0;
            int y = 0;

            String[] textArray = buttonText.split("\n");
            // For several lines, the first baseline sits at the centre. Since ascent is negative,
            // each step moves y down by descent minus ascent, one line height, so the block grows
            // downward from the centre.
            if(textArray.length > 1) {
                for(String txtArr : textArray) {
                    canvas.drawText(txtArr, x, y, mTextPaint);
                    y -= (mTextPaint.ascent() - mTextPaint.descent());
                }
            } else {
                // For a single line, the baseline is moved down by half the sum of ascent and
                // descent to centre the glyphs. For example, ascent -30 and descent 10 give y =
                // 10.
                y -= (mTextPaint.ascent() + mTextPaint.descent())/2;
                canvas.drawText(buttonText, 0, y, mTextPaint);
            }
        }
        canvas.restore();

        // This runs after restore, so the TextView's own text is drawn in untranslated
        // coordinates.
        super.onDraw(canvas);
    }
}
