package com.elnedor.schloopparent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.elnedor.schloopparent.R;

/**
 * The type AW app compat radio button.
 */
public class AWAppCompatRadioButton extends AppCompatRadioButton {

    private Typeface mTypeface;

    /**
     * Instantiates a new AW app compat radio button.
     *
     * @param context the context
     */
    public AWAppCompatRadioButton(Context context) {
        super(context);
    }

    /**
     * Instantiates a new AW app compat radio button.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AWAppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray tArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AWTextView, 0, 0);
        int textAppearanceId = tArray.getResourceId(
                R.styleable.AWTextView_awTextAppearance, -1);
        tArray.recycle();

        String fontFamily = null;
        if (textAppearanceId != -1) {
            TypedArray textAppearance = context.getTheme()
                    .obtainStyledAttributes(textAppearanceId,
                            R.styleable.AWTextViewStyle);
            fontFamily = textAppearance
                    .getString(R.styleable.AWTextViewStyle_awFontPath);
            textAppearance.recycle();
        }
        // Layout previews skip asset loading. The font name is a path under assets, and a missing
        // file makes createFromAsset throw during inflation.
        if (!isInEditMode() && fontFamily != null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(),
                    fontFamily);
        }
        if (mTypeface != null) {
            setTypeface(mTypeface);
        }

        // Read after the text appearance, so a font given directly replaces the
        // appearance's font when both are set.
        tArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.AWTextView, 0, 0);
        fontFamily = tArray.getString(R.styleable.AWTextView_awFontPath);
        if (!isInEditMode() && fontFamily != null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(),
                    fontFamily);
        }
        if (mTypeface != null) {
            setTypeface(mTypeface);
        }
        tArray.recycle();
    }
}
