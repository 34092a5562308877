package pt.iol.tvi24.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search field of the drawer menu (rowlayout_menu3). The menu adapter sets its input type,
 * click and editor-action handling, so the view adds nothing to EditText.
 */
public class ZanyEditText extends EditText {

    public ZanyEditText(Context context) {
        super(context);
    }

    public ZanyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZanyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
