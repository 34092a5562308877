/*
 * Supplies one fragment per Dossier to a FragmentStatePagerAdapter, choosing the fragment type
 * from the dossier and its timeline item. It keeps a SparseArray of the fragments currently alive,
 * keyed by position, so callers can reach them. getItem only builds new fragments. instantiateItem
 * also records fragments the superclass restores, and destroyItem drops the entry before the
 * superclass tears the fragment down.
 */
package pt.iol.tvi24.android.ui.adapters.viewpageradapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import pt.iol.iolservice2.android.model.Dossier;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.tvi24.android.ui.fragments.dossiers.helpers.DossiersViewTypeSelector;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoComOpiniaoFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoComVideoFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoSimplesFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.CapaFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.GaleriaSimplesFragment;

public class DossiersAdapter extends FragmentStatePagerAdapter {

    private List<Dossier> dossierList;
    private Context context;
    private String title;
    private String capa;
    /**
     * Holds only live fragments: entries are added on creation or restore and removed on destroy.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();


    public DossiersAdapter(final Context context, final List<Dossier> dossierList,
                           final FragmentManager fragmentManager, final String title, final String capa) {
        super(fragmentManager);
        this.context = context;
        this.dossierList = dossierList;
        this.title = title;
        this.capa = capa;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the pager shows no pages.
        if (dossierList != null) {
            return dossierList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {

        // The checks run in order and the first match wins. A cover dossier uses the adapter's
        // title and cover instead of its timeline. The video-with-personality check precedes the
        // plain video check, so a timeline matching both gets the true flag. Anything unmatched
        // becomes an opinion article.
        final Dossier dossier = dossierList.get(position);
        final TimeLine timeLine = dossier.getTimelineItem();

        Fragment fragment = null;

        if (dossier.isCapa()) {
            fragment = CapaFragment.newInstance(title, capa);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        if (DossiersViewTypeSelector.isGaleria(timeLine)) {
            fragment = GaleriaSimplesFragment.newInstance(timeLine);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        if (DossiersViewTypeSelector.isOnlyMultimediaVideo(timeLine)) {
            fragment = ArtigoComVideoFragment.newInstance(false, timeLine);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        if (DossiersViewTypeSelector.isArtigoComVideoOuVideoEPersonalidade(timeLine)) {
            fragment = ArtigoComVideoFragment.newInstance(true, timeLine);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        if (DossiersViewTypeSelector.isArtigoComVideoOuVideo(timeLine)) {
            fragment = ArtigoComVideoFragment.newInstance(false, timeLine);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        if (DossiersViewTypeSelector.isArtigoSimples(timeLine)) {
            fragment = ArtigoSimplesFragment.newInstance(timeLine);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        fragment = ArtigoComOpiniaoFragment.newInstance(timeLine);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state without calling getItem,
        // so registering here keeps the array in step with what is actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null if no fragment is currently instantiated for this position.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /**
     * Returns the live array itself, so callers see later additions and removals.
     */
    public SparseArray<Fragment> getArrayFragment() {
        return registeredFragments;
    }

}
