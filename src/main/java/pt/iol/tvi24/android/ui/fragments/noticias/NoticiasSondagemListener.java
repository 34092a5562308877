/*
 * Receives a list of sondagens and passes it on to a `ListNoticiasFragment`. The constructor
 * captures thirteen views and lists. When `getList()` fires, it hands them to the fragment's
 * `_lambda$getSondagem$15$ListNoticiasFragment` method together with the received list, so that
 * method can fill those views. Nothing is copied or checked; the same references stored at
 * construction are forwarded on every call.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pt.iol.iolservice2.android.listeners.SondagensListener;

public final class NoticiasSondagemListener implements SondagensListener {
    private final ListNoticiasFragment fragment;

    private final RelativeLayout relativeLayout1;

    private final RelativeLayout relativeLayout2;

    private final LinearLayout linearLayout1;

    private final TextView textView1;

    private final TextView textView2;

    private final LinearLayout linearLayout2;

    private final LinearLayout linearLayout3;

    private final View view1;

    private final View view2;

    private final List list1;

    private final List list2;

    private final View view3;

    private final View view4;

    /**
     * The arguments are stored as given. Their order must match the order the fragment method
     * expects, since `getList()` passes them positionally.
     */
    public NoticiasSondagemListener(ListNoticiasFragment fragment,
                                    RelativeLayout relativeLayout1,
                                    RelativeLayout relativeLayout2,
                                    LinearLayout linearLayout1,
                                    TextView textView1,
                                    TextView textView2,
                                    LinearLayout linearLayout2,
                                    LinearLayout linearLayout3,
                                    View view1,
                                    View view2,
                                    List list1,
                                    List list2,
                                    View view3,
                                    View view4) {
        this.fragment = fragment;
        this.relativeLayout1 = relativeLayout1;
        this.relativeLayout2 = relativeLayout2;
        this.linearLayout1 = linearLayout1;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.view1 = view1;
        this.view2 = view2;
        this.list1 = list1;
        this.list2 = list2;
        this.view3 = view3;
        this.view4 = view4;
    }

    @Override
    public final void getList(List sondagens) {
        this.fragment._lambda$getSondagem$15$ListNoticiasFragment(this.relativeLayout1, this.relativeLayout2, this.linearLayout1, this.textView1, this.textView2, this.linearLayout2, this.linearLayout3, this.view1, this.view2, this.list1, this.list2, this.view3, this.view4, sondagens);
    }
}
