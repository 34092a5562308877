/*
 * Hosts the media submission form and keeps its state, so the form fragment can read and write it
 * through the public getters and setters. That state is the list of chosen files and four text
 * fields. The file list arrives as an intent extra on first creation. The list and the text fields
 * are saved to and restored from the instance state, so a recreation keeps what the user entered.
 * Back pops fragments while the back stack has any, and needs a double press to exit at the root.
 * Every press also feeds the interstitial counter, whose event is handled while the activity is
 * started.
 */
package pt.iol.tvi24.android.ui.activities.euvi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.euvi.EuViSubmitFormFragment;

public class EuViActivity extends FragmentActivity {

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMAGE = "image";
    public static final int MAX_FILES = 4;

    private boolean backPressedToExitOnce = false;
    private Toast toast = null;
    /**
     * The same key is used for the launch extra and for the saved-state entry.
     */
    private static final String EXTRA_CHOSEN_FILES = "extra_paths";
    private static final String STATE_NOME = "state_nome";
    private static final String STATE_LOCALIDADE = "state_localidade";
    private static final String STATE_EMAIL = "state_email";
    private static final String STATE_DESCRICAO = "state_descricao";

    /**
     * Replaced in onCreate by the list from the intent or the saved state.
     */
    private List<ChosenFile> chosenFiles = new ArrayList<>();

    // User Info
    private String nome;
    private String localidade;
    private String email;
    private String descricao;

    /**
     * The list is copied into an ArrayList because the intent API accepts only that type; the
     * wildcard lets callers pass lists of ChosenFile subtypes.
     */
    public static Intent getLaunchIntentForSubmissionForm(Context ctx, List<? extends ChosenFile> chFiles) {
        Intent intent = getLaunchIntent(ctx);
        intent.putParcelableArrayListExtra(EXTRA_CHOSEN_FILES, new ArrayList<>(chFiles));
        return intent;
    }

    private static Intent getLaunchIntent(Context ctx) {
        return new Intent(ctx, EuViActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_euvi);

        // The form fragment is added only on first creation; on recreation the fragment manager
        // restores it, so only the fields are reloaded here.
        if (savedInstanceState == null) {
            chosenFiles = getIntent().getParcelableArrayListExtra(EXTRA_CHOSEN_FILES);
            advanceForForm();
        } else {
            chosenFiles = savedInstanceState.getParcelableArrayList(EXTRA_CHOSEN_FILES);
            nome = savedInstanceState.getString(STATE_NOME);
            localidade = savedInstanceState.getString(STATE_LOCALIDADE);
            email = savedInstanceState.getString(STATE_EMAIL);
            descricao = savedInstanceState.getString(STATE_DESCRICAO);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_CHOSEN_FILES,
                chosenFiles == null ? null : new ArrayList<>(chosenFiles));
        outState.putString(STATE_NOME, nome);
        outState.putString(STATE_LOCALIDADE, localidade);
        outState.putString(STATE_EMAIL, email);
        outState.putString(STATE_DESCRICAO, descricao);
    }

    @Override
    public void onBackPressed() {
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        // While form steps are on the back stack, Back pops one step; the exit confirmation
        // applies only at the root.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (backPressedToExitOnce) {
                super.onBackPressed();
                finish();
            } else {
                backPressedToExitOnce = true;
                showToast("Carregue outra vez para sair do 'Eu Vi'.");
                // Resets after 2000 ms, so the next single press at the root warns again.
                new Handler().postDelayed(() -> backPressedToExitOnce = false, 2000);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Cancels any visible toast so it does not linger once the activity leaves the foreground.
        killToast();
        super.onPause();
    }

    private void advanceForForm() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace keeps a single form fragment in the container.
        transaction.replace(R.id.fragment_container_eu_vi, EuViSubmitFormFragment.newInstance());
        transaction.commit();
    }

    private void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else if (toast.getView() == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    private void killToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public List<ChosenFile> getList() {
        return chosenFiles;
    }

    /**
     * Stores the caller's list itself, so later add and clear calls change that same list; it must
     * therefore support those operations.
     */
    public void setList(List<ChosenFile> l) {
        this.chosenFiles = l;
    }

    /**
     * Duplicates are detected by query URI, so picking the same item twice leaves one entry.
     */
    public void addToList(ChosenFile file) {
        if (!containsChosenFile(file)) {
            chosenFiles.add(file);
        }
    }

    public void deleteList() {
        chosenFiles.clear();
    }

    /**
     * Removes every entry whose original path matches, which can be more than one. Matching is by
     * original path, while containsChosenFile matches by query URI. Removal goes through the
     * iterator so the list is not changed behind the loop.
     */
    public void deleteFromList(ChosenFile file) {
        Iterator<ChosenFile> it = chosenFiles.iterator();
        while (it.hasNext()) {
            ChosenFile f = it.next();
            if (f.getOriginalPath().equals(file.getOriginalPath())) {
                it.remove();
            }
        }
    }

    /**
     * Linear scan; returns on the first match of query URI.
     */
    public boolean containsChosenFile(ChosenFile chosenFile) {
        for (final ChosenFile file : chosenFiles) {
            if (chosenFile.getQueryUri().equals(file.getQueryUri())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reflects the current list, after any additions and deletions.
     */
    public int getListSize() {
        return this.chosenFiles.size();
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLocalidade() {
        return localidade;
    }

    public void setLocalidade(String localidade) {
        this.localidade = localidade;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented o) {
        // Publicity decides whether an interstitial is shown; the handler only supplies this
        // activity.
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the Back-press event reaches this activity only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
