package pt.iol.tvi24.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.List;

import pt.iol.iolservice2.android.ElementType;
import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.model.Opcoes;

/**
 * The polls: their query, their layout and results mode, and the votes of this device.
 */
public class SondagemHelper {

    /** Preference key prefix of a vote; the key ends in the poll id and holds the option id. */
    private static final String VOTO = "sondagem_voto_";

    private final Context context;

    /**
     * The Utils instance of the caller is not needed: votes are kept in Utils.getMySharedPreferences.
     */
    public SondagemHelper(Context context, Utils utils) {
        this.context = context.getApplicationContext();
    }

    /** The query of the latest polls (a services2 list of Sondagem). */
    public static URLService getUrl() {
        URLService url = new URLService();
        url.ultimasSondagens();
        return url;
    }

    /** A poll with exactly two options is drawn as yes/no (two buttons). */
    public static boolean isYesNo(List<Opcoes> opcoes) {
        return opcoes != null && opcoes.size() == 2;
    }

    /** An option's number of votes; a missing count is 0. */
    public static int votos(Opcoes opcao) {
        return opcao.getNumeroVotos() != null ? Integer.parseInt(opcao.getNumeroVotos()) : 0;
    }

    /**
     * The results mode of mostrarResultados: 1 for "SEMPRE" (always shown), 2 for "DATA FIM"
     * (shown until the poll ends), 0 for anything else (never shown).
     */
    public static int verResultados(String mostrarResultados) {
        if ("SEMPRE".equals(mostrarResultados))
            return 1;
        if ("DATA FIM".equals(mostrarResultados))
            return 2;
        return 0;
    }

    /** The id of the option this device voted for in the poll, or null when it has not voted. */
    public String isAlreadyVoted(String sondagemId) {
        SharedPreferences preferences = Utils.getMySharedPreferences(context);
        if (preferences == null || sondagemId == null)
            return null;
        return preferences.getString(VOTO + sondagemId, null);
    }

    /**
     * Records the vote on this device at once, so the poll shows as voted, and POSTs it to the
     * poll: services2 Sondagem/&lt;id&gt; with the option as "answer", the form the library's
     * live-poll vote uses. It goes through the library's queue as a body-less POST whose answer
     * is not reported, like the push acknowledgement.
     */
    public void createAsync(String sondagemId, String opcaoId) {
        SharedPreferences preferences = Utils.getMySharedPreferences(context);
        if (preferences != null)
            preferences.edit().putString(VOTO + sondagemId, opcaoId).apply();

        URLService url = new URLService(ElementType.SONDAGEM, Uri.encode(sondagemId));
        url.setURL(url.getURL() + "?answer=" + Uri.encode(opcaoId));
        IOLService2Volley.getInstance(context).sendNotification(url);
    }
}
