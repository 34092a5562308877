package pt.iol.tvi24.android.ui.activities.noticias;

/**
 * The pager BaseNoticiasListFragment builds an intent for, with MAXNOTICIAS and ARTIGO_i. It takes
 * the same extras as NoticiasViewPagerDoisActivity and behaves the same way.
 */
public class NoticiasViewPagerActivity extends NoticiasViewPagerDoisActivity {
}
