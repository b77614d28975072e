/*
 * Paints a filled circle centred in the view's layout size, using a colour chosen at random from
 * thirteen resource colours, and then draws the image content. prepare runs from every
 * constructor, so each instance fixes its colour once for its whole life. onDraw reads the layout
 * params' width and height, so callers must set explicit pixel sizes.
 */
package pl.jaldatix.dotdotdot.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

import pl.jaldatix.dotdotdot.R;

public class DotView extends ImageView {
    private ArrayList colors;
    private int colorIndex;

    public DotView(Context context) {
        super(context);
        prepare();
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare();
    }

    public DotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prepare();
    }

    public void prepare() {
        if(isInEditMode()) {

        }
        // The list holds circle_color_1 to circle_color_13 in order. The random index below relies
        // on there being exactly 13 entries.
        colors = new ArrayList(13);

        colors.add(getResources().getColor(R.color.circle_color_1));
        colors.add(getResources().getColor(R.color.circle_color_2));
        colors.add(getResources().getColor(R.color.circle_color_3));
        colors.add(getResources().getColor(R.color.circle_color_4));
        colors.add(getResources().getColor(R.color.circle_color_5));
        colors.add(getResources().getColor(R.color.circle_color_6));
        colors.add(getResources().getColor(R.color.circle_color_7));
        colors.add(getResources().getColor(R.color.circle_color_8));
        colors.add(getResources().getColor(R.color.circle_color_9));
        colors.add(getResources().getColor(R.color.circle_color_10));
        colors.add(getResources().getColor(R.color.circle_color_11));
        colors.add(getResources().getColor(R.color.circle_color_12));
        colors.add(getResources().getColor(R.color.circle_color_13));
        // Math.random() is in [0, 1), so the truncated product is 0 to 12 and never 13.
        colorIndex = (int)(Math.random()*13);

    }

    @Override
    public void onDraw(Canvas canvas) {
        // The translation is applied before the save further down, so restore does not undo it,
        // and it is still in effect while super.onDraw draws the image.
        canvas.translate(getLayoutParams().width / 2, getLayoutParams().height / 2);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor((int) colors.get(colorIndex));
        circlePaint.setTextSize(getLayoutParams().width/20 * getResources().getDisplayMetrics().density);
        circlePaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.FILL);

        // The radius is width / 2.5, so a 100 px dot has a 40 px radius, leaving a 10 px margin on
        // each side.
        canvas.drawCircle(0, 0, getLayoutParams().width/2.5f, circlePaint);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        super.onDraw(canvas);
        canvas.restore();
    }
}
