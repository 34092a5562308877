package pt.iol.tvi24.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import pt.iol.tvi24.android.utils.Utils;

/**
 * TextView drawn with the app's icon font, so its text is one or more icon glyphs.
 */
public class TextViewIcon extends TextView {

    public TextViewIcon(Context context) {
        super(context);
        init(context);
    }

    public TextViewIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The layout editor has no app assets to load the font from.
        if (!isInEditMode()) {
            setTypeface(Utils.getIconsFont(context));
        }
    }
}
