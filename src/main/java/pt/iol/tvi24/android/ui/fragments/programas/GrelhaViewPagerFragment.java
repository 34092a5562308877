/*
 * Builds a swipeable TV schedule of seven broadcast days, from yesterday to five days ahead, with
 * each day split at the channel's start time rather than at midnight. When online, it first asks
 * for that start time. A background task then works out the first day's window, and a chain of
 * requests fetches one day per reply, moving the shared calendars and the counter i forward until
 * the seventh reply. At that point the list is cached and the pages are built; offline, the cached
 * list is used instead. setIsProgramaView adds or removes an extra trailing page for a programme
 * view.
 */
package pt.iol.tvi24.android.ui.fragments.programas;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.tvi.EmissoesListener;
import pt.iol.iolservice2.android.listeners.tvi.HoraCanalListener;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Grelha;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.fragments.misc.EmptyFragment;
import pt.iol.tvi24.android.utils.Utils;

public class GrelhaViewPagerFragment extends Fragment implements GrelhaListFragment.GrelhaListener{

    /**
     * Cache key for the full seven-day list. It is written after a complete load and read back
     * when offline.
     */
    private static final String GRELHA = "GreLHA";
    
    /**
     * Default channel start time as hour-minute. It is used until the service returns one, and
     * doInBackground splits it on the dash into hour and minute.
     */
    private static final String HORAINICIO = "06-30";
    
    /**
     * Receives the programme view chosen in a day page. It may be null, in which case
     * notifyProgramaViewGrelha drops it.
     */
    private OnProgramaListener listener;

    private Utils utils;
    private boolean isTabletMode;

    /**
     * Formats each window bound as the date followed by the stored start time. Digits, dashes and
     * the underscore are not pattern letters, so they print as literal text.
     */
    protected SimpleDateFormat sdf;
    private List<Grelha> grelhas;
    private List<Fragment>fragmentos;
    private BaseMainActivity activity;
    private LinearLayout view;
    private IOLService2Volley apiClient;
    private boolean isProgramaView;
    private boolean isTabletFull;
    private SharedPreferences preferences;
    private PagerTabStrip pagerTabStrip;
    private ViewPager viewPager;
    private MyPageFragmentAdapter pageAdapter;
    /**
     * Set by getFragment to the index it last built, so after checkGrelha it holds the last day's
     * index; getPosition skips that index.
     */
    private int position;

    /**
     * Index of the next expected schedule response, 0 to 6. It is reset in onCreateView before
     * each load.
     */
    private int i = 0;

    /**
     * While true, the next page selection is not sent to trackScreen, though Firebase still gets
     * it. onResume sets it again.
     */
    private boolean ignoreFirst = true;

    /**
     * The listener is kept in a field, not in the fragment's arguments.
     */
    public static GrelhaViewPagerFragment newInstance(OnProgramaListener listener){
        GrelhaViewPagerFragment f = new GrelhaViewPagerFragment();
        f.setProgramaListener(listener);
        return f;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (LinearLayout)inflater.inflate(R.layout.grelhaviewpager, container, false);

        activity = (BaseMainActivity)getActivity();
        preferences = Utils.getMySharedPreferences(activity);
        apiClient = activity.getAPIClient();
        // sdf is built now from any saved start time and rebuilt in getHoraInicio once the service
        // replies.
        sdf = new SimpleDateFormat("yyyy-MM-dd_"+preferences.getString("HORAINICIO", HORAINICIO), new Locale("PT"));
        // The first three days have fixed labels and are filled by replies 0 to 2. Replies 3 to 6
        // append new entries, so a full load ends with seven.
        grelhas = new ArrayList<>(6);
        grelhas.add(new Grelha("ONTEM"));
        grelhas.add(new Grelha("HOJE"));
        grelhas.add(new Grelha("AMANHÃ"));

        utils = new Utils();
        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;

        fragmentos = new ArrayList<>(6);

        viewPager = view.findViewById(R.id.myviewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The trailing programme-view page has no schedule day behind it, so it is not
                // tracked.
                if(position >= grelhas.size()) return;
                String dia = grelhas.get(position).getDiaSemana();
                if(!ignoreFirst){
                    TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.GUIATV + " - " + dia);
                }else{
                    ignoreFirst = false;
                }

                TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.GUIATV + " - " + dia, FirebaseAnalyticsEvent.ContentType.INFO.getLabel()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pageAdapter = new MyPageFragmentAdapter(getChildFragmentManager());
        // Phone layout only: the section title, tab strip and player banner are set up here, and
        // tablet layouts skip them.
        if(!activity.isTabletMode){//nao eh tablet
        	TextView label = (TextView)view.findViewById(R.id.section_title);
        	label.setText(R.string.menu_guiatv);
        	label.setTypeface(Utils.getFontRegular(activity));
        	label.setTextColor(getResources().getColor(R.color.branco));

            pagerTabStrip = (PagerTabStrip)view.findViewById(R.id.pager_tab_strip);
            pagerTabStrip.setDrawFullUnderline(false);
            pagerTabStrip.setTabIndicatorColorResource(R.color.cinza_fundo);
            //colocar o onclick na publicidade tviplayer
            RelativeLayout pubTviplayer = (RelativeLayout) view.findViewById(R.id.pubTviplayer);
            pubTviplayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openTviPlayer(activity);
                }
            });
            TextView pubTviplayerText = (TextView) view.findViewById(R.id.pubTviplayerText);
            pubTviplayerText.setTypeface(Utils.getFontRegular(activity));
        }


        // Restarts the reply counter so the chain of requests fills the days from the first one.
        i = 0;
        getGrelhaFromService();

        return view;
    }

    private void getGrelhaFromService(){
        // The days are asked for once the channel's start time has come (or failed to), so the
        // whole week is split by the same start time.
        if(Utils.isOnline(activity)){
            // Runs only after the start time request replies; it computes the first window and
            // starts the request chain.
            AsyncTask<Void, Void, Void> carregar = new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    Calendar hoje = Calendar.getInstance();
                    Calendar amanha = Calendar.getInstance();
                    String[] HORA = preferences.getString("HORAINICIO",HORAINICIO).split("-");

                    // antes da hora de inicio da emissao, o dia de emissao ainda e o anterior
                    if(hoje.get(Calendar.HOUR_OF_DAY)<Integer.parseInt(HORA[0])||
                            (hoje.get(Calendar.HOUR_OF_DAY)==Integer.parseInt(HORA[0])&&
                                    hoje.get(Calendar.MINUTE)<=Integer.parseInt(HORA[1])-1)){
                        // Example with start 06-30: at 06:29 the hour equals 6 and minute 29 is at
                        // most 29, so both calendars move back a day; at 06:30 they stay.
                        hoje.set(Calendar.DAY_OF_YEAR, hoje.get(Calendar.DAY_OF_YEAR)-1);
                        amanha.set(Calendar.DAY_OF_YEAR, amanha.get(Calendar.DAY_OF_YEAR)-1);
                    }
                    // hoje moves back one more day, giving the window from yesterday's start time
                    // up to today's, which fills the ONTEM page.
                    hoje.set(Calendar.DAY_OF_YEAR, hoje.get(Calendar.DAY_OF_YEAR)-1);
                    hoje.set(Calendar.HOUR_OF_DAY, Integer.parseInt(HORA[0]));
                    hoje.set(Calendar.MINUTE, Integer.parseInt(HORA[1]));
                    amanha.set(Calendar.HOUR_OF_DAY, Integer.parseInt(HORA[0]));
                    amanha.set(Calendar.MINUTE, Integer.parseInt(HORA[1]));
                    getGrelha(hoje, amanha);
                    return null;
                }

            };
            getHoraInicio(carregar);
        }else{
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Offline, the whole list from the last complete load replaces the three
                        // empty days.
                        grelhas = (List<Grelha>) utils.getCacheObject(activity, GRELHA);
                        checkGrelha();
                    } catch (Utils.RepositoryException e) {
                        // With no cached list, only the error dialog is shown and no pages are
                        // built.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Utils.showDialogError(activity, false, false);
                            }
                        });
                    }

                    return null;
                }

            }.execute();
        }
    }

    //Listener que obtem os dados com a hora a que o canal comeca a emitir
    private void getHoraInicio(final AsyncTask<Void, Void, Void> carregar){

        URLService url = new URLService("tv.Emissao");
        url.setURLToGetEnum("Canal/TVI24");
        // Saves the returned start time for later loads and rebuilds sdf with it, then starts the
        // load. A null reply keeps the previous value.
        apiClient.addRequest(url, new HoraCanalListener() {
            @Override
            public void getHoraCanal(String hora) {
                if(hora != null){
                    if(preferences != null){
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("HORAINICIO", hora);
                        editor.commit();
                        sdf = new SimpleDateFormat("yyyy-MM-dd_"+preferences.getString("HORAINICIO","05-30"), new Locale("PT"));
                    }
                }
                // The load runs even when no start time comes back, so the last saved or default
                // start time is used.
                carregar.execute();
            }
        });
    }

    private void getGrelha(final Calendar hoje, final Calendar amanha){

        // Each reply stores one day. Until the seventh reply, it then moves both calendars a day
        // forward and queues the next window; the same two Calendar objects are shared by the
        // whole chain.
        apiClient.addRequest(createURLS(hoje, amanha), new EmissoesListener() {
            @Override
            public void getList(List<Emissao> lista) {
                // Replies 0 to 2 fill ONTEM, HOJE and AMANHÃ. Later replies create a day named
                // from hoje, which still holds this reply's window start at this point.
                if(i < 3){
                    grelhas.get(i).setProgramas(lista);
                }else{
                    Grelha grelha = new Grelha();
                    grelha.setDiaSemana(Utils.getDayOfWeek(hoje));
                    grelha.setProgramas(lista);
                    grelhas.add(grelha);
                }
                // Reply 6 is the seventh day, so the list is cached for offline use and the pages
                // are built.
                if(i==6){
                    utils.cacheObject(activity, GRELHA, grelhas);
                    checkGrelha();
                }else{
                    hoje.set(Calendar.DAY_OF_YEAR, hoje.get(Calendar.DAY_OF_YEAR)+1);
                    amanha.set(Calendar.DAY_OF_YEAR, amanha.get(Calendar.DAY_OF_YEAR)+1);
                    getGrelha(hoje, amanha);
                    // i is advanced after the next request is queued; the next reply reads it.
                    i++;
                }
            }
        });
    }


    /**
     * Asks for every tvi24 emission in order, starting at or after hoje's bound and before
     * amanha's. Consecutive windows therefore share a bound without overlapping.
     */
    private URLService createURLS(Calendar hoje, Calendar amanha){
        URLService url = new URLService("tv.Emissao");
        url.campo("canal", "tvi24");
        url.ordenar(true);
        url.quantidadeTodos();
        url.dataGE(sdf.format(new Date(hoje.getTimeInMillis())));
        url.dataLT(sdf.format(new Date(amanha.getTimeInMillis())));
        return url;
    }

    private void checkGrelha(){

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // One page per day, in list order; fragmentos is appended to, not cleared.
                for(int i = 0; i < grelhas.size(); i++){
                    fragmentos.add(getFragment(i));
                }
                viewPager.setAdapter(pageAdapter);
                // Page 1 is HOJE.
                viewPager.setCurrentItem(1);//por defeito dia de hoje

                if(!activity.isTabletMode){
                    // Phone only: the tab strip's title views get the app font without extra font
                    // padding.
                    for(int i=0; i<pagerTabStrip.getChildCount(); ++i) {
                        View nextChild = pagerTabStrip.getChildAt(i);
                        if(nextChild instanceof TextView){
                            TextView textViewToConvert = (TextView) nextChild;
                            textViewToConvert.setTypeface(Utils.getFontRegular(activity));
                            textViewToConvert.setIncludeFontPadding(false);
                        }
                    }
                }
            }
        });

    }

    /**
     * Keeps one trailing EmptyFragment while a programme view is shown. Only a change of flag adds
     * or removes it, so repeated calls with the same value leave the list as it is.
     */
    public void setIsProgramaView(boolean flag){
        if(!isProgramaView && flag){
            fragmentos.add(new EmptyFragment());
        }else if(isProgramaView && !flag){
            fragmentos.remove(fragmentos.size()-1);
        }
        isProgramaView = flag;

        // pageAdapter is null before onCreateView. Notifying rebuilds every page, because
        // getItemPosition returns POSITION_NONE.
        if(pageAdapter!=null)pageAdapter.notifyDataSetChanged();
    }

    /**
     * Serves fragmentos as the pages and grelhas as their titles; the page count follows
     * fragmentos.
     */
    public class MyPageFragmentAdapter extends FragmentStatePagerAdapter {
        public MyPageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentos.get(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return grelhas.get(position).getDiaSemana().toUpperCase();
        }

        @Override
        public int getCount() {
            return fragmentos.size();
        }

        @Override
        public float getPageWidth(int position) {
        	// On tablets a day page takes 0.45 of the width, so two days fit with a sliver of a
        	// third. The trailing programme page takes 0.55, so together with one day page it
        	// fills the width.
        	if(isTabletMode){
        		if(position == fragmentos.size()-1 && isProgramaView)
                    return(0.55f);
        		else
        			return(0.45f);
        	}else
        		return(1f);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as gone on notifyDataSetChanged, so the pager recreates all of
            // them after the list changes.
            return POSITION_NONE;
        }
    }

    /**
     * Called back by a day list to refresh every other day list's adapter. The loop stops before
     * the last entry and skips the index in position. EmptyFragment pages fail the cast, and the
     * caught ClassCastException passes over them.
     */
    @Override
    public void getPosition() {

        for(int i = 0; i < fragmentos.size()-1; i++){
            if(i!=position){
                try{
                    ((GrelhaListFragment)fragmentos.get(i)).notifyListAdapter();
                }catch(ClassCastException e){

                }
            }
        }
    }

    @Override
    public void getProgramaView(ProgramaViewFragment programaViewFragment) {
        notifyProgramaViewGrelha(programaViewFragment);
    }

    /**
     * Days with programmes get a GrelhaListFragment carrying the day under "GRELHA"; days without
     * get an EmptyFragment. Each call also records pos in position.
     */
    private Fragment getFragment(int pos){
        GrelhaListFragment f = null;
        position = pos;
        Grelha g = grelhas.get(pos);
        Bundle args = null;
        if(g.containsProgramas()){
            f = GrelhaListFragment.newInstance(this);
            args = new Bundle();
            args.putSerializable("GRELHA", g);
            f.setArguments(args);
        }else{
            return new EmptyFragment();
        }
        return f;
    }

    private void setProgramaListener(OnProgramaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracks the guide screen and sets ignoreFirst, so the first page selection afterwards
        // does not send a second trackScreen for the day.
        if(isAdded()){
            TVI24App.get(getContext()).getAnalyticsManager().trackScreen(Screen.GUIATV);
            //resetar o ignoreFirst
            this.ignoreFirst = true;
        }
    }

    /**
     * Passa o ProgramaViewFragment escolhido ao listener, se existir
     */
    private void notifyProgramaViewGrelha(ProgramaViewFragment fragment) {
        if(listener != null){
            listener.getProgramaViewGrelha(fragment);
        }
    }

    /**
     * Implemented by the host to receive the programme view chosen in the guide.
     */
    public interface OnProgramaListener{
        void getProgramaViewGrelha(ProgramaViewFragment programa);
    }
}
