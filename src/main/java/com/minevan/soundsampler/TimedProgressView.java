/*
 * Base view for a play button: it inflates R.layout.playbutton into itself, keeps handles to the
 * title, elapsed, remaining and length texts and the icon, and draws a thin rounded progress bar
 * along the bottom. updateDisplay and setLength clamp progress into 0..maxProgress, and
 * updateDisplay formats its times with formatTime. onDraw reads that progress to size the bar.
 * onMeasure sizes the view from buttonWidth and buttonHeight unless the parent fixes the size.
 */
package com.minevan.soundsampler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class TimedProgressView extends RelativeLayout {
    public Paint paint;
    public TextView titleText;
    public TextView elapsedText;
    public TextView remainingText;
    public TextView lengthText;
    public ImageView icon;
    /**
     * Kept within 0..maxProgress by updateDisplay and setLength; setMaxProgress does not reclamp
     * it.
     */
    public int progress = 0;
    public int maxProgress = 100;
    public int buttonWidth = 200;
    public int buttonHeight = 200;
    RectF bounds = null;

    private void init(AttributeSet attrs) {
        try {
            setClickable(true);

            setBackgroundColor(Color.LTGRAY);

            // Attaching to this view makes the layout's children its own, so the findViewById
            // calls below find them.
            LayoutInflater.from(getContext()).inflate(R.layout.playbutton, this, true);

            titleText = (TextView) findViewById(R.id.t1);
            elapsedText = (TextView) findViewById(R.id.elapsed1);
            remainingText = (TextView) findViewById(R.id.remaining1);
            lengthText = (TextView) findViewById(R.id.length1);
            icon = (ImageView) findViewById(R.id.icon1);


            // Title size is in sp, so it follows the user's font scale; the info texts use dp, so
            // they do not.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.buttonFontSize);
            elapsedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.buttonInfoTextSize);
            remainingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.buttonInfoTextSize);
            lengthText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.buttonInfoTextSize);


            if (attrs != null) {
                // The array is recycled only after the last read.
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimedProgressView);

                buttonWidth = typedArray.getDimensionPixelSize(R.styleable.TimedProgressView_buttonWidth, buttonWidth);
                buttonHeight = typedArray.getDimensionPixelSize(R.styleable.TimedProgressView_buttonHeight, buttonHeight);
                String text = typedArray.getString(R.styleable.TimedProgressView_buttonText);
                int textColor = typedArray.getColor(R.styleable.TimedProgressView_buttonTextColor, Color.BLACK);
                typedArray.recycle();

                // The new TextView replaces titleText but is not added as a child here, so later
                // setText and setTextColor calls reach it instead of the inflated t1 view.
                if (text != null) {
                    titleText = new TextView(getContext());
                    if (MainActivity.buttonAllCaps) text = text.toUpperCase();

                    titleText.setText(text);
                    titleText.setTextColor(textColor);
                    titleText.setTypeface(null, Typeface.BOLD);

                }
            }

            paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);

            bounds = new RectF();
        } catch (Exception e) {
        }

    }


    /**
     * Splits milliseconds into minutes and seconds; e.g. 83450 gives 1 minute, 23 seconds and 450
     * ms, shown as "1:23". Only a value under one second shows milliseconds: 450 gives "0.450",
     * while 0 gives "0:00".
     */
    public String formatTime(long mills) {
        try {


            int minutes = (int) ((mills / 1000) / 60);
            int seconds = (int) (mills / 1000) % 60;
            int millis = (int) (mills - ((minutes * 60) + seconds) * 1000);

            if (minutes == 0 && seconds == 0 && millis > 0) {
                return String.format("%d.%03d", seconds, millis);
            }

            return String.format("%d:%02d", minutes, seconds);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * elapsed and remaining are in seconds and are scaled by 1000 before formatting, while length
     * is in milliseconds.
     */
    public void updateDisplay(int prog, int remaining, int elapsed, long length) {
        try {
            // E.g. prog 150 with maxProgress 100 stores 100, and -5 stores 0.
            progress = Math.max(0, Math.min(prog, maxProgress));


            // Both counters are blanked when negative or when the length is one second or less.
            if (elapsed < 0 || length <= 1000) elapsedText.setText("");
            else elapsedText.setText(formatTime(elapsed * 1000));


            if (remaining < 0 || length <= 1000) remainingText.setText("");
            else remainingText.setText(formatTime(remaining * 1000));

            // A length of 0 or less leaves the previous text in place.
            if ((length > 0)) lengthText.setText(formatTime(length));

            invalidate();
        } catch (Exception e) {
        }



    }

    public TimedProgressView(Context context) {
        super(context);
        init(null);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Draws a bar whose height equals its corner radius, 5% of the view height, ending 5 px above
     * the bottom; e.g. a 200 by 200 view at progress 50 of 100 fills x 5 to 100 and y 185 to 195.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            int mar = 5;
            float corners = 0.05f * getHeight();

            float x = mar;
            float x2 = (getWidth()) * (progress / (float) maxProgress);
            // Zero progress collapses the rectangle to zero width, so nothing shows.
            if (progress == 0) {
                x = 0;
                x2 = 0;
            }
            float y = getHeight() - mar;
            float y2 = getHeight() - corners - mar;

            bounds.set(x, y2, x2, y);

            canvas.drawRoundRect(bounds, corners, corners, paint);
        } catch (Exception e) {
        }
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the preferred size by it, and otherwise the
     * preferred size is used; e.g. buttonWidth 200 under AT_MOST 150 measures 150.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int defaultWidth = buttonWidth;
            int defaultHeight = buttonHeight;

            int width, height;

            if (widthMode == MeasureSpec.EXACTLY) {
                width = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(defaultWidth, widthSize);
            } else {
                width = defaultWidth;
            }

            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(defaultHeight, heightSize);
            } else {
                height = defaultHeight;
            }

            setMeasuredDimension(width, height);
            // Children are then measured against the chosen size as exact specs.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        } catch (Exception e) {
        }

    }

    /**
     * requestLayout makes the new size pass through onMeasure.
     */
    public void setButtonHeight(int h) {
        buttonHeight = h;
        requestLayout();
    }

    public void setButtonWidth(int w) {
        buttonWidth = w;
        requestLayout();
    }

    public void setLength(String l) {
        progress = Math.max(0, Math.min(progress, maxProgress));
        // "0:00" is what formatTime returns for zero, so an empty duration blanks the text.
        if (l.equals("0:00")) lengthText.setText("");
        else lengthText.setText(l);
        invalidate();


    }

    public void setMaxProgress(int m) {
        maxProgress = m;
        invalidate();
    }

    public void setText(String s) {
        // Upper-casing follows MainActivity.buttonAllCaps at the moment of the call.
        if (MainActivity.buttonAllCaps) s = s.toUpperCase();
        titleText.setText(s);
        titleText.setTypeface(null, Typeface.BOLD);
    }

    public void setTextColor(int tc) {
        titleText.setTextColor(tc);
    }
}
