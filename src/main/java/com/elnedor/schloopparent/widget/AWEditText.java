/*
 * Loads an asset font for an EditText from XML attributes. The two-argument constructor first
 * follows an awTextAppearance style to its awFontPath and applies that font, then reads awFontPath
 * set on the view itself; the layout editor preview skips font loading.
 */
package com.elnedor.schloopparent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elnedor.schloopparent.R;

/**
 * The type AW edit text.
 */
public class AWEditText extends EditText {

    /**
     * Last loaded typeface; stays null when no path is given or in edit mode, and then setTypeface
     * is skipped.
     */
    private Typeface mTypeface;

    /**
     * Instantiates a new AW edit text.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray tArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.AWEditText, 0, 0);
        // -1 is the default for a missing awTextAppearance, which the check below treats as no
        // style.
        int textAppearanceId = tArray.getResourceId(
                R.styleable.AWEditText_awTextAppearance, -1);
        tArray.recycle();

        String fontFamily = null;
        if (textAppearanceId != -1) {
            TypedArray textAppearance = context.getTheme()
                    .obtainStyledAttributes(textAppearanceId,
                            R.styleable.AWEditTextStyle);
            fontFamily = textAppearance
                    .getString(R.styleable.AWEditTextStyle_awFontPath);
            textAppearance.recycle();
        }
        if (!isInEditMode() && fontFamily != null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(),
                    fontFamily);
    }
        if (mTypeface != null) {
            setTypeface(mTypeface);
        }

        // A font given directly overrides the appearance's font when both are set.
        tArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.AWEditText, 0, 0);
        // The array is obtained again because the first one was recycled.
        fontFamily = tArray.getString(R.styleable.AWEditText_awFontPath);
        if (!isInEditMode() && fontFamily != null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(),
                    fontFamily);
        }
        // With no direct path, this reapplies the appearance's font.
        if (mTypeface != null) {
            setTypeface(mTypeface);
        }
        tArray.recycle();
    }
}
