/*
 * Draws the letters A to Z and "#" as a vertical bar and reports the letter under the finger to an
 * OnTouchingLetterChangedListener. The touch position maps to an index in LETTERS. selectIndex
 * stores that index, reports it when it is in range and redraws. onDraw then paints the selected
 * letter white.
 */
package com.draberen.mover.choosecountry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draberen.mover.R;

public class LetterListView extends View {

    private static final String[] LETTERS = new String[] {
            "A", "B" ,"C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N" ,"O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"
    };

    /**
     * -1 means no letter is highlighted.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private boolean touching = false;
    private OnTouchingLetterChangedListener listener;
    private static final int TEXT_COLOR = Color.parseColor("#b7b8bf");

    public LetterListView(Context context) {
        super(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
        }
        int height = getHeight();
        int width = getWidth();
        // Each letter gets an equal slot and is drawn with its baseline at the slot's bottom: a
        // 540 px bar gives 20 px slots, so "A" sits at y 20 and "#" at y 540.
        int letterHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(TEXT_COLOR);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(getResources().getInteger(R.integer.letter_listview_text_size));
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.WHITE);
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            float yPos = letterHeight * i + letterHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // 还原画笔
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = selectedIndex;
        // The index is the y fraction of the height times 27, truncated: y 130 on a 540 px bar
        // gives 6.5, which is "G". Touches beyond the edges give indexes outside LETTERS, which
        // selectIndex stores but does not report.
        final int newChoose = (int)(y / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (oldChoose != newChoose) {
                    selectIndex(newChoose);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldChoose != newChoose) {
                    selectIndex(newChoose);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // Lifting the finger clears the highlight without calling the listener.
                selectIndex(-1);
                break;
        }
        // Every event is consumed, so the view receives the whole gesture.
        return true;
    }

    private void selectIndex(int index) {
        if (index >= 0 && index < LETTERS.length && listener != null) {
            listener.onTouchingLetterChanged(LETTERS[index]);
        }
        selectedIndex = index;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }
}
