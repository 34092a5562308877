/*
 * Sends the app's content, user and live-stream calls over one Volley RequestQueue held by a
 * process-wide singleton, and hands each reply to a parser and then to a typed listener. Public
 * addRequest overloads are chosen by listener type. Many of them take URLService.getURL() and
 * forward to a private get… method, which builds a MyObjectRequest or MyArrayRequest, parses on
 * success and, on failure, usually logs through showLogError and calls the listener with null.
 * Most requests are queued by the private addRequest(Request), which sets a shared retry policy
 * and drops the request once destroyService has nulled the queue. Logged-in user operations first
 * fetch a token, then queue their real request from inside the token callback.
 */
package pt.iol.iolservice2.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.listeners.AoMinutoListener;
import pt.iol.iolservice2.android.listeners.AppControlListener;
import pt.iol.iolservice2.android.listeners.ArtigoListener;
import pt.iol.iolservice2.android.listeners.ArtigosListener;
import pt.iol.iolservice2.android.listeners.ArtigosPopularesListener;
import pt.iol.iolservice2.android.listeners.AutorListener;
import pt.iol.iolservice2.android.listeners.DestaquesListener;
import pt.iol.iolservice2.android.listeners.DireitosListener;
import pt.iol.iolservice2.android.listeners.EuViPostListener;
import pt.iol.iolservice2.android.listeners.GaleriaListener;
import pt.iol.iolservice2.android.listeners.GaleriasListener;
import pt.iol.iolservice2.android.listeners.ImageDownloadListener;
import pt.iol.iolservice2.android.listeners.MenuSeccaoListener;
import pt.iol.iolservice2.android.listeners.MultimediaImagemListener;
import pt.iol.iolservice2.android.listeners.MultipartProgressListener;
import pt.iol.iolservice2.android.listeners.OnliveListListener;
import pt.iol.iolservice2.android.listeners.OnlivePollListener;
import pt.iol.iolservice2.android.listeners.OnliveRateListener;
import pt.iol.iolservice2.android.listeners.OpcoesListener;
import pt.iol.iolservice2.android.listeners.PersonalidadeListener;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.listeners.SondagemListener;
import pt.iol.iolservice2.android.listeners.SondagensListener;
import pt.iol.iolservice2.android.listeners.TimelineCounterListener;
import pt.iol.iolservice2.android.listeners.TimelineListener;
import pt.iol.iolservice2.android.listeners.TokenListener;
import pt.iol.iolservice2.android.listeners.UserListener;
import pt.iol.iolservice2.android.listeners.VideoContarListener;
import pt.iol.iolservice2.android.listeners.VideoListener;
import pt.iol.iolservice2.android.listeners.VideosListener;
import pt.iol.iolservice2.android.listeners.WMSTokenListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.ClassificacoesListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.CompeticoesListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.ConvocadosListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.EventosListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.JogoListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.JogosGTListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.JogosLTListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.JogosListener;
import pt.iol.iolservice2.android.listeners.tvi.CanaisEmissaoListener;
import pt.iol.iolservice2.android.listeners.tvi.CanalEmissaoListener;
import pt.iol.iolservice2.android.listeners.tvi.EmissoesListener;
import pt.iol.iolservice2.android.listeners.tvi.EpisodiosContarListener;
import pt.iol.iolservice2.android.listeners.tvi.EpisodiosListener;
import pt.iol.iolservice2.android.listeners.tvi.HoraCanalListener;
import pt.iol.iolservice2.android.listeners.tvi.ProgramasContarListener;
import pt.iol.iolservice2.android.listeners.tvi.ProgramasListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.EmissaoTVI24;
import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.iolservice2.android.model.onlive.OnlivePoll;
import pt.iol.iolservice2.android.model.onlive.OnliveRate;
import pt.iol.iolservice2.android.parsers.JSONParserAoMinuto;
import pt.iol.iolservice2.android.parsers.JSONParserAppControl;
import pt.iol.iolservice2.android.parsers.JSONParserArtigo;
import pt.iol.iolservice2.android.parsers.JSONParserArtigoPopular;
import pt.iol.iolservice2.android.parsers.JSONParserAutor;
import pt.iol.iolservice2.android.parsers.JSONParserDestaques;
import pt.iol.iolservice2.android.parsers.JSONParserGaleria;
import pt.iol.iolservice2.android.parsers.JSONParserGalerias;
import pt.iol.iolservice2.android.parsers.JSONParserMenuSeccao;
import pt.iol.iolservice2.android.parsers.JSONParserMultimediaImagem;
import pt.iol.iolservice2.android.parsers.JSONParserMultimediaVideo;
import pt.iol.iolservice2.android.parsers.JSONParserOnlive;
import pt.iol.iolservice2.android.parsers.JSONParserOpcoes;
import pt.iol.iolservice2.android.parsers.JSONParserPersonalidade;
import pt.iol.iolservice2.android.parsers.JSONParserPublicacoes;
import pt.iol.iolservice2.android.parsers.JSONParserSondagem;
import pt.iol.iolservice2.android.parsers.JSONParserTimeline;
import pt.iol.iolservice2.android.parsers.JSONParserUser;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserClassificacao;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserCompeticao;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserConvocado;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEvento;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserJogo;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserCanalEmissao;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserCanalEmissaoTVI24;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEmissao;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEpisodio;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserHoraCanal;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserOnliveRate;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserPrograma;
import pt.iol.iolservice2.android.requests.DireitosRequest;
import pt.iol.iolservice2.android.requests.EmissaoTVI24Request;
import pt.iol.iolservice2.android.requests.EuViPostRequest;
import pt.iol.iolservice2.android.requests.LiaPostRequest;
import pt.iol.iolservice2.android.requests.MyArrayRequest;
import pt.iol.iolservice2.android.requests.MyObjectRequest;
import pt.iol.iolservice2.android.requests.OnlivePollObjRequest;
import pt.iol.iolservice2.android.requests.OnlivePollRequest;
import pt.iol.iolservice2.android.requests.RefreshTokenRequest;
import pt.iol.iolservice2.android.requests.StringPostRequest;
import pt.iol.iolservice2.android.requests.UserRegisterRequest;
import pt.iol.iolservice2.android.requests.UserRequest;
import pt.iol.iolservice2.android.requests.UserSocialRequest;
import pt.iol.iolservice2.android.requests.UserUpdateRequest;
import pt.iol.iolservice2.android.requests.WMSTokenRequest;
import pt.iol.utils.UtilsService;

public class IOLService2Volley{

    /**
     * Log tag for every message in this class; destroyService also passes it to cancelAll, so only
     * requests tagged with this exact string are cancelled there.
     */
    private static final String TAG = "IOLService2Volley";
    /**
     * Shared queue for all requests. It is set once in the constructor and becomes null after
     * destroyService, after which queueing through addRequest(Request) does nothing.
     */
    private RequestQueue mRequestQueue;
    /**
     * Singleton slot. getInstance fills it lazily, and clearInstance or destroyService empties it
     * so that the next getInstance builds a fresh queue.
     */
    private static IOLService2Volley instance;

    /**
     * Only the first call after a clear uses the context argument. Later calls return the same
     * instance and ignore the context they are given, so the queue keeps whatever application
     * context the first caller supplied.
     */
    public static IOLService2Volley getInstance(Context context){
        if (instance == null)
            instance = new IOLService2Volley(context);
        return instance;
    }

    /**
     * Drops the static reference without stopping the queue. Requests already queued keep running
     * and still deliver to their listeners. Use destroyService to stop the queue as well.
     */
    public static void clearInstance(){
        instance = null;
    }

    /**
     * The application context lets the queue outlive any Activity passed in. URLService::rewrite
     * is the HurlStack URL rewriter, so every request's URL goes through it before the connection
     * is opened. The queue returned by Volley.newRequestQueue is already started.
     */
    private IOLService2Volley(Context context){
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext() , new HurlStack(URLService::rewrite));
    }

    /**
     * Limpar Referencias, Stop Request Queue e Clear Cache
     */
    public void destroyService() {
        // The cache is cleared while the queue still exists, because clearCache reads it from
        // mRequestQueue. After stop and cancelAll the field is nulled and the singleton cleared,
        // so a later getInstance builds a new service instead of returning this one with a dead
        // queue.
        clearCache();
        if (mRequestQueue != null){
            mRequestQueue.stop();
            mRequestQueue.cancelAll(TAG);
        }
        mRequestQueue = null;
        clearInstance();
    }

    /** Serviço de Cache **/

    /**
     * Clear Cache.
     */
    public void clearCache() {
        // Both checks let this run after destroyService or on a queue built without a cache.
        // Volley's Cache.clear empties stored responses, so the next GETs go to the network.
        if(mRequestQueue != null && mRequestQueue.getCache() != null)
            mRequestQueue.getCache().clear();
    }

    /** Main Add Requests **/

    public void addRequest(String section, String artigoId, ArtigoListener listener){
        // Convenience form that builds the URLService from a section and id, then uses the
        // URLService/ArtigoListener overload below.
        addRequest(new URLService(section, artigoId), listener);
    }

    /**
     * The overloads differ only in listener type, and that type picks the private fetch method and
     * parser. Passing the same URLService with a different listener sends the same URL but parses
     * the reply differently.
     */
    public void addRequest(URLService url, ArtigosListener listener){
        getArtigos(url.getURL(), listener);
    }

    public void addRequest(URLService url, ArtigosPopularesListener listener){
        getArtigosPopulares(url.getURL(), listener);
    }

    public void addRequest(URLService url, OnliveListListener listener){
        getOnliveList(url.getURL(), listener);
    }

    public void addRequest(URLService url, ArtigoListener listener){
        getArtigo(url.getURL(), listener);
    }

    public void addRequest(URLService url, AutorListener listener){
        getAutores(url.getURL(), listener);
    }

    public void addRequest(URLService url, PersonalidadeListener listener){
        getPersonalidade(url.getURL(), listener);
    }

    /**
     * Galeria and MultimediaImagem both take a section plus an id. The listener type is the only
     * thing that tells the two apart at the call site.
     */
    public void addRequest(String section, String galeriaId, GaleriaListener listener){
        getGaleria(new URLService(section, galeriaId).getURL(), listener);
    }

    public void addRequest(String section, String imagemId, MultimediaImagemListener listener){
        getMultimediaImagem(new URLService(section, imagemId).getURL(), listener);
    }

    public void addRequest(URLService url, GaleriasListener listener){
        getGalerias(url.getURL(), listener);
    }

    public void addRequest(URLService url, MenuSeccaoListener listener){
        getMenuSeccao(url.getURL(), listener);
    }

    public void addRequest(URLService url, PublicacoesListener listener){
        getPublicacao(url.getURL(), listener);
    }

    /**
     * Accepts an already built URL string for callers that do not go through URLService. The
     * string is passed unchanged to getPublicacao.
     */
    public void addRequest(String url, PublicacoesListener listener){
        getPublicacao(url, listener);
    }

    public void addRequest(URLService url, VideoListener listener){
        getVideos(url.getURL(), listener);
    }

    public void addRequest(URLService url, VideosListener listener){
        getVideos(url.getURL(), listener);
    }

    /**
     * VideosListener and VideoContarListener reach different getVideos overloads with the same
     * parser. The Contar variant also receives the parser's getContar() count.
     */
    public void addRequest(URLService url, VideoContarListener listener){
        getVideos(url.getURL(), listener);
    }

    public void addRequest(URLService url, DestaquesListener destaquesListener){
        getPagina(url.getURL(), destaquesListener);
    }

    public void addRequest(URLService url, AoMinutoListener aoMinutoListener){
        getAoMinuto(url.getURL(), aoMinutoListener);
    }

    /**
     * Builds the URL from section and id, then dispatches to the URLService/SondagemListener
     * overload, which fetches a single poll.
     */
    public void addRequest(String section, String sondagemId, SondagemListener listener){
        addRequest(new URLService(section, sondagemId), listener);
    }

    public void addRequest(URLService url, SondagensListener listener){
        getSondagens(url.getURL(), listener);
    }

    public void addRequest(URLService url, SondagemListener listener){
        getSondagem(url.getURL(), listener);
    }

    public void addRequest(URLService url, OpcoesListener listener){
        getOpcoes(url.getURL(), listener);
    }

    public void addRequest(URLService url, TimelineListener listener){
        getTimeLine(url.getURL(), listener);
    }

    /**
     * Takes a raw URL string. A null string is ignored by getTimeLineCounter without any callback.
     */
    public void addRequest(String url, TimelineCounterListener listener){
        getTimeLineCounter(url, listener);
    }

    public void addRequest(URLService url, JogosListener listener){
        getJogos(url.getURL(), listener);
    }

    public void addRequest(URLService url, pt.iol.iolservice2.android.listeners.maisfutebol.JogoListener listener){
        getJogo(url.getURL(), listener);
    }

    public void addRequest(URLService url, ClassificacoesListener listener){
        getClassificacao(url.getURL(), listener);
    }

    public void addRequest(URLService url, CompeticoesListener listener){
        getCompeticoes(url.getURL(), listener);
    }

    /**
     * gameId is not sent anywhere. It is only handed back to the listener with the result so the
     * caller can tell which game a reply belongs to.
     */
    public void addRequest(URLService url, String gameId, ConvocadosListener listener){
        getConvocado(url.getURL(), gameId, listener);
    }

    public void addRequest(URLService url, EventosListener listener){
        getEvento(url.getURL(), listener);
    }

    public void addRequest(URLService url, JogosGTListener listener){
        getJogosGT(url.getURL(), listener);
    }

    public void addRequest(URLService url, JogosLTListener listener){
        getJogosLT(url.getURL(), listener);
    }

    public void addRequest(URLService url, ProgramasListener listener){
        getProgramas(url.getURL(), listener);
    }

    public void addRequest(URLService url, ProgramasContarListener listener){
        getProgramas(url.getURL(), listener);
    }

    public void addRequest(URLService url, EpisodiosListener listener){
        getEpisodios(url.getURL(), listener);
    }

    public void addRequest(URLService url, EpisodiosContarListener listener){
        getEpisodios(url.getURL(), listener);
    }

    public void addRequest(URLService url, EmissoesListener listener){
        getEmissoes(url.getURL(), listener);
    }

    public void addRequest(URLService url, HoraCanalListener listener){
        getHoraCanal(url.getURL(), listener);
    }

    public void addRequest(URLService url, CanalEmissaoListener listener){
        getEmissaoTVI24(url.getURL(), listener);
    }

    /**
     * method is a Volley Request.Method value chosen by the caller; the HTTP verb is not fixed
     * here. The answer string goes to LiaPostRequest unchanged.
     */
    public void addRequest(int method, URLService url, String answer, OnliveRateListener listener){
        getLiaRateRequest(method, url.getURL(), answer, listener);
    }

    public void addRequest(int method, URLService url, String email, OnlivePollListener listener){
        getLiaPollRequest(method, url.getURL(), email, listener);
    }

    /**
     * Unlike the overload above, answer is appended to the URL as a query parameter and shareData
     * is passed as the request body argument.
     */
    public void addRequest(int method, URLService url, String answer, String shareData, OnlivePollListener listener){
        getLiaPollRequest(method, url.getURL(), answer, shareData, listener);
    }

    public void addRequest(URLService url, DireitosListener listener){
        getDireitos(url.getURL(), listener);
    }

    public void addRequest(URLService url, WMSTokenListener listener){
        getWMSToken(url.getURL(), listener);
    }

    /**
     * No listener. The request is fired and its reply is not handed to any caller.
     */
    public void addRequest(URLService url){
        getSmartTopEncoded(url.getURL());
    }

    /**
     * Channel identifies which app-control document URLService builds.
     */
    public void addRequest(String channel, AppControlListener listener){
        getAppControl(channel, listener);
    }

    /**
     * Central queueing step. Each request gets a new DefaultRetryPolicy before it is added. When
     * mRequestQueue is null (after destroyService) the request is dropped and neither of its
     * listeners ever runs.
     */
    private void addRequest(Request request){
        if(request != null) {
            // Volley's DefaultRetryPolicy takes the initial timeout in milliseconds, the retry
            // count and the backoff multiplier. So a request gets a 5000 ms first attempt and at
            // most one retry, two attempts in all.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        if(mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    /**
     * AddRequest mais Lidas Específico
     * @param numberItems
     * @param tag
     * @param listener
     */
    public void addRequestMaisLidas(int numberItems, String tag, ArtigosListener listener){
        // Builds a "most read" article query on the Artigo endpoint. It orders by visits, adds two
        // ctag filters (the caller's tag and the fixed "NE::excluir"), sets a lower date bound of
        // "ontem", caps the count at numberItems and passes the list of field names to considerar.
        // Each setter mutates urlService, so all must run before getURL below.
        URLService urlService = new URLService("Artigo");
        urlService.ordenarPorVisitas();
        urlService.ctag(tag);
        urlService.ctag("NE::excluir");
        urlService.dataGE("ontem");
        urlService.quantidade(numberItems);
        urlService.considerar(new String[]{"caminho", "data", "id", "texto", "titulo", "conteudo", "capa.id", "capa.oldId", "autor1.nome", "video", "galerias"});
        // The body argument is null. The reply is parsed with the same JSONParserArtigo.parseAll
        // used by getArtigos, and a failure gives the listener null.
        MyObjectRequest jsonRequest = new MyObjectRequest(urlService.getURL(), null,
                jsonArticles -> {
                    JSONParserArtigo parseArtigo = new JSONParserArtigo(jsonArticles);
                    listener.getList(parseArtigo.parseAll());
                },
                error -> {
                    showLogError(error);
                    listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    /**
     * ImageRequest
     * @param url
     * @param maxWidth
     * @param maxHeight
     * @param listener
     */
    public void addImageRequest(String url, int maxWidth, int maxHeight, ImageDownloadListener listener){
        // Volley's ImageRequest scales the decoded bitmap to fit maxWidth by maxHeight, and 0 for
        // either means no limit on that side. RGB_565 stores 2 bytes per pixel and no alpha, half
        // the memory of ARGB_8888, so transparent images lose their transparency.
        ImageRequest imgRequest = new ImageRequest(url,
                imageBitmap -> listener.getImage(imageBitmap), maxWidth, maxHeight, Bitmap.Config.RGB_565,
                (error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getImage(null);
                })
        );
        addRequest(imgRequest);
    }

    /** Implementação User **/

    /**
     * Request Token
     * @param username
     * @param password
     * @param listener
     */
    private void refreshTokenRequest(String username, String password, TokenListener listener){
        // First step of every authenticated user call. Credentials are posted to the token URL,
        // and the listener receives either the token with a null error or a null token with an
        // error.
        URLService urlService = new URLService();
        urlService.setTokenURL();
        RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest(urlService.getURL(), username, password,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the access_token field is read from the reply. A reply that is not
                        // JSON or lacks that key becomes a ParseError wrapping the JSONException,
                        // so the listener still receives a null token with a non-null error.
                        String token = jsonObject.getString("access_token");
                        listener.getToken(token, null);
                    } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.getToken(null, new ParseError(e));
                    }
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getToken(null, error);
                });
        addRequest(refreshTokenRequest);
    }

    /**
     * Two round trips. First a token is fetched from the credentials. Only once it arrives is the
     * user request queued, from inside the token callback. A token failure is mapped through
     * getUserError. A user-request failure goes through getUserErrorListener. A bad JSON user body
     * becomes UserError.OTHER.
     */
    public void addUserLoginRequest(String username, String password, UserListener listener){
        refreshTokenRequest(username, password, (token, error) -> {
            if(token == null){
                if (listener != null)
                    listener.getUser(null, getUserError(error));
                return;
            }
            // Built inside the callback because UserRequest needs the token from the first step.
            URLService urlService = new URLService();
            urlService.setUserURL();
            UserRequest loginRequest = new UserRequest(urlService.getURL(), token,
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            listener.getUser((new JSONParserUser(jsonObject)).getUser(), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.getUser(null, UserError.OTHER(new ParseError(e)));
                        }
                    },
                    getUserErrorListener(listener)
            );
            addRequest(loginRequest);
        });
    }

    /**
     * Same token-first flow as login. On success the listener gets getUser(null, null): null user
     * and null error, so the caller must read that pair as a successful logout.
     */
    public void addUserLogoutRequest(String username, String password, UserListener listener){
        refreshTokenRequest(username, password, (token, error) -> {
            if(token == null){
                if (listener != null)
                    listener.getUser(null, getUserError(error));
                return;
            }
            URLService urlService = new URLService();
            urlService.setUserLogout();
            UserRequest logoutRequest = new UserRequest(urlService.getURL(), token,
                    response -> {
                        listener.getUser(null, null);
                    },
                    getUserErrorListener(listener)
            );
            addRequest(logoutRequest);
        });
    }

    /**
     * Token first, then a UserUpdateRequest with the new fields and optional file. Success is
     * reported as getUser(null, null), like logout, so the updated user must be fetched again to
     * see the changes.
     */
    public void addUserUpdateRequest(String username, String password, Map<String, String> fields, File file, UserListener listener){
        refreshTokenRequest(username, password, (token, error) -> {
            if(token == null){
                if (listener != null)
                    listener.getUser(null, getUserError(error));
                return;
            }
            URLService urlService = new URLService();
            urlService.setUserUpdate();
            UserUpdateRequest updateRequest = new UserUpdateRequest(urlService.getURL(), token, file, fields,
                    response -> {
                        listener.getUser(null, null);
                    },
                    getUserErrorListener(listener)
            );
            addRequest(updateRequest);
        });
    }

    /**
     * No token step; registration posts the fields directly. The reply is parsed into a user the
     * same way as login.
     */
    public void addUserRegisterRequest(Map<String, String> fields, UserListener listener){
        URLService urlService = new URLService();
        urlService.setUserRegister();
        UserRegisterRequest registerRequest = new UserRegisterRequest(urlService.getURL(),
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        listener.getUser((new JSONParserUser(jsonObject)).getUser(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.getUser(null, UserError.OTHER(new ParseError(e)));
                    }
                },
                getUserErrorListener(listener)
        );
        // Fields are copied into the body after construction but before queueing, because the body
        // is only read when the request is sent. An empty map gives a request with no body fields.
        for (String key : fields.keySet()) {
            registerRequest.addBodyMessageField(key, fields.get(key));
        }
        addRequest(registerRequest);
    }

    /**
     * Unlike the token-based calls, the error here is wrapped straight in UserError.OTHER and
     * never mapped through getUserError, so a 404 or 409 reaches the listener as OTHER and not as
     * NOTREGISTERED or ISREGISTERED.
     */
    public void addUserSocialRequest(Map<String, String> fields, File file, UserListener listener){
        URLService urlService = new URLService();
        urlService.setUserSocial();
        UserSocialRequest socialRequest = new UserSocialRequest(urlService.getURL(), file, fields,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        listener.getUser((new JSONParserUser(jsonObject)).getUser(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.getUser(null, UserError.OTHER(new ParseError(e)));
                    }
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getUser(null, UserError.OTHER(error));
                }
        );
        addRequest(socialRequest);
    }

    /**
     * Token first, then a UserRequest to the delete-photo URL. Success is reported as
     * getUser(null, null), as for logout.
     */
    public void addUserDeleteFotoRequest(String username, String password, UserListener listener){
        refreshTokenRequest(username, password, (token, error) -> {
            if(token == null){
                if (listener != null)
                    listener.getUser(null, getUserError(error));
                return;
            }
            URLService urlService = new URLService();
            urlService.setUserDeleteFoto();
            UserRequest deleteFotoRequest = new UserRequest(urlService.getURL(), token,
                    response -> {
                        listener.getUser(null, null);
                    },
                    getUserErrorListener(listener)
            );
            addRequest(deleteFotoRequest);
        });
    }

    /** User - EuVi **/

    public Request<String> sendEuViItem(String url, String nome, String localidade, String email, String texto, File file, String upload, EuViPostListener listener, MultipartProgressListener progressListener) {
        // A null url returns without calling either listener. Otherwise the request is returned,
        // so that the caller can cancel it.
        if (url == null)
            return null;
        // Multipart form fields. "_project" is fixed to "euVi", texto is sent as "_title", and the
        // user's name, place and email go in as they are.
        Map<String, String> fields = new HashMap<>();
        fields.put("_project", "euVi");
        fields.put("nome", nome);
        fields.put("localidade", localidade);
        fields.put("email", email);
        fields.put("_title", texto);
        fields.put("Content-Type", "multipart/form-data");
        // "_upload" is optional and only included when a value is given.
        if(upload != null) fields.put("_upload", upload);
        EuViPostRequest request = new EuViPostRequest(url, file, fields,
                responseId -> {
                    listener.getResponseId(responseId);
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getResponseId(null);
                },
                progressListener);
        addRequest(request);
        // The same object that was queued. If the queue has been destroyed it is still returned,
        // even though it was never added.
        return request;
    }

    /** User Listeners **/

    private Response.ErrorListener getUserErrorListener(UserListener listener){
        // Shared failure path for the token-based user calls: log the error, then report it to the
        // listener as the UserError chosen by getUserError.
        Response.ErrorListener errorListener = error -> {
            showLogError(error);
            if (listener != null)
                listener.getUser(null, getUserError(error));
        };
        return errorListener;
    }


    /** App Control **/

    private void getAppControl(String channel, AppControlListener listener){
        // The listener gets onReceiveAppState with the parsed state, or onReceiveError on failure.
        // Unlike most calls here, the error path has its own callback rather than a null result.
        URLService urlService = new URLService();
        urlService.setURLAppControl(channel);
        MyObjectRequest appControlRequest = new MyObjectRequest(urlService.getURL(),
                jsonObject -> {
                    if (listener != null)
                        listener.onReceiveAppState(new JSONParserAppControl().parseObject(jsonObject));
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.onReceiveError();
                });
        addRequest(appControlRequest);
    }

    /** Métodos Privados **/

    private UserError getUserError(VolleyError error){
        // With no HTTP response there is no status code to classify. The only special case is a
        // message containing "No authentication challenges", which is treated as an unregistered
        // user; anything else becomes OTHER.
        if(error.networkResponse == null){
            String message = error.getMessage();
            if(message != null && message.contains("No authentication challenges")){
                return UserError.NOTREGISTERED();
            }
            return UserError.OTHER(error);
        }
        // Status codes map to user errors: 400 to AUTHENTICATION, 404 to NOTREGISTERED, 409 to
        // ISREGISTERED. Any other code, for example 500, falls through to OTHER with the original
        // error attached.
        if(error.networkResponse.statusCode == 400){
            return UserError.AUTHENTICATION();
        } else if(error.networkResponse.statusCode == 404){
            return UserError.NOTREGISTERED();
        } else if(error.networkResponse.statusCode == 409){
            return UserError.ISREGISTERED();
        }
        return UserError.OTHER(error);
    }

    /** Timeline **/

    private void getTimeLine(String url, TimelineListener listener){
        // A null URL returns at once with no callback, so the listener is never told anything.
        if (url == null)
            return;
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                timelineJson -> {
                    JSONParserTimeline timelineParser = new JSONParserTimeline(timelineJson);
                    if (listener != null)
                        listener.getList(timelineParser.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    private void getTimeLineCounter(String url, TimelineCounterListener listener){
        if (url == null)
            return;
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                timelineJson -> {
                    if (listener != null) {
                        try {
                            // The count is read as a string from "contSemPaginacao". If the key is
                            // missing, getString throws and the listener gets null, the same
                            // result as a network failure.
                            String number = timelineJson.getString("contSemPaginacao");
                            listener.getList(number);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.getList(null);
                        }
                    }
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    /** Artigos **/

    private void getArtigos(String url, ArtigosListener listener){
        // List fetch. A null URL gives no callback; a failure gives null; a successful reply gives
        // whatever parseAll returns.
        if (url == null)
            return;
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonArticles -> {
                    JSONParserArtigo parseArtigo = new JSONParserArtigo(jsonArticles);
                    if (listener != null)
                        listener.getList(parseArtigo.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    private void getArtigosPopulares(String url, ArtigosPopularesListener listener){
        if (url == null)
            return;
        // The endpoint replies with a JSON array, so MyArrayRequest is used and each element is
        // parsed on its own.
        MyArrayRequest jsonRequest = new MyArrayRequest(url, null,
                jsonArticles -> {
                    List<Artigo> list = new ArrayList<>();
                    // Any exception while parsing one element skips that element, so the list can
                    // be shorter than the array. An empty array yields an empty list, not null;
                    // only a failed request gives null.
                    for(int i=0;i<jsonArticles.length();i++){
                        try {
                            JSONObject jsonObject = jsonArticles.getJSONObject(i);
                            Artigo artigo = (new JSONParserArtigoPopular(jsonObject)).parseArtigoPopular(jsonObject).getDetalhes();
                            list.add(artigo);
                        }
                        catch (Exception e) {
                        }
                    }

                    if (listener != null)
                        listener.getList(list);
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    /**
     * Single-article fetch. The parser's parseOne result goes to getArtigo, and a failure gives
     * getArtigo(null).
     */
    private void getArtigo(String url, ArtigoListener listener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonArticle -> {
                    JSONParserArtigo parseArtigo = new JSONParserArtigo(jsonArticle);
                    listener.getArtigo(parseArtigo.parseOne());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getArtigo(null);
                });
        addRequest(jsonRequest);
    }

    /** Outros **/

    private void getMenuSeccao(String url, MenuSeccaoListener listener){
        // Section menu fetch. A null URL gives no callback.
        if (url == null)
            return;
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonMenus -> {
                    JSONParserMenuSeccao parseMenuSeccao = new JSONParserMenuSeccao(jsonMenus);
                    listener.getMenuSeccao(parseMenuSeccao.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getMenuSeccao(null);
                });
        addRequest(jsonRequest);
    }

    /**
     * The reply is parsed with JSONParserAutor and the list is handed to the listener; a null URL
     * gives no callback.
     */
    private void getAutores(String url, AutorListener listener){
        if (url == null)
            return;
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonArticles -> {
                    JSONParserAutor parseArtigo = new JSONParserAutor(jsonArticles);
                    listener.getList(parseArtigo.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    /**
     * Same pattern as getAutores but with JSONParserPersonalidade.
     */
    private void getPersonalidade(String url, PersonalidadeListener listener){
        if (url == null)
            return;
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonArticles -> {
                    JSONParserPersonalidade parseAutor = new JSONParserPersonalidade(jsonArticles);
                    listener.getList(parseAutor.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    /**Galerias**/

    private void getGalerias(String url, GaleriasListener listener){
        // Gallery list fetch parsed by JSONParserGalerias; a failure gives null.
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonGalerias -> {
                    JSONParserGalerias parseGalerias = new JSONParserGalerias(jsonGalerias);
                    listener.getList(parseGalerias.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    /**
     * Reached both from a URLService and from a raw string; a failure gives getList(null).
     */
    private void getPublicacao(String url, PublicacoesListener listener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonPublicacoes -> {
                    JSONParserPublicacoes parsePublicacoes = new JSONParserPublicacoes(jsonPublicacoes);
                    listener.getList(parsePublicacoes.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    /**
     * Single gallery, parsed with parseOne.
     */
    private void getGaleria(String url, GaleriaListener listener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonGaleria -> {
                    JSONParserGaleria parseGaleria = new JSONParserGaleria(jsonGaleria);
                    listener.getGaleria(parseGaleria.parseOne());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getGaleria(null);
                });
        addRequest(jsonRequest);
    }

    /**
     * Single image item, parsed with parseOne.
     */
    private void getMultimediaImagem(String url, MultimediaImagemListener listener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonImagem -> {
                    JSONParserMultimediaImagem parseImagem = new JSONParserMultimediaImagem(jsonImagem);
                    listener.getMultimediaImagem(parseImagem.parseOne());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getMultimediaImagem(null);
                });
        addRequest(jsonRequest);
    }

    /** Video - Multimedia **/

    private void getVideos(String url, VideoListener listener){
        // The three getVideos overloads share JSONParserMultimediaVideo and differ only in
        // listener type and in whether a count is delivered.
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonVideos -> {
                    JSONParserMultimediaVideo parseVideos = new JSONParserMultimediaVideo(jsonVideos);
                    listener.getList(parseVideos.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    private void getVideos(String url, VideosListener listener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonVideos -> {
                    JSONParserMultimediaVideo parseVideos = new JSONParserMultimediaVideo(jsonVideos);
                    listener.getList(parseVideos.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    /**
     * Delivers the parsed list and the parser's getContar() value together. On failure the count
     * is 0 with a null list, so a 0 count alone does not tell an empty result from a failure.
     */
    private void getVideos(String url, VideoContarListener videoContarListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonVideos) {
                        JSONParserMultimediaVideo parseVideos = new JSONParserMultimediaVideo(jsonVideos);
                        videoContarListener.getList(parseVideos.parseAll(), parseVideos.getContar());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (videoContarListener != null)
                            videoContarListener.getList(null, 0);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * An empty parsed list is turned into null, so the listener gets null both when the page has
     * no highlights and when the request fails, and never an empty list.
     */
    private void getPagina(String url, DestaquesListener destaquesListener) {
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Pagina.Destaque> destaques = new JSONParserDestaques (response).parseAll();
                        if(!destaques.isEmpty()){
                            destaquesListener.getDestaques(destaques);
                        }
                        else{
                            destaquesListener.getDestaques(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (destaquesListener != null)
                            destaquesListener.getDestaques(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Same rule as getPagina: an empty JSONParserAoMinuto result is reported as null.
     */
    private void getAoMinuto(String url, AoMinutoListener aominutoListener) {
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Pagina.Destaque> destaques = new JSONParserAoMinuto(response).parseAll();
                        if(!destaques.isEmpty()){
                            aominutoListener.getAoMinuto(destaques);
                        }
                        else{
                            aominutoListener.getAoMinuto(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (aominutoListener != null)
                            aominutoListener.getAoMinuto(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /** Sondagens **/

    private void getSondagens(String url, final SondagensListener sondagensListener){
        // Poll list fetch. A null URL gives no callback.
        if (url == null)
            return;
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonSondagens) {
                        JSONParserSondagem parseSondagens = new JSONParserSondagem(jsonSondagens);
                        if (sondagensListener != null)
                            sondagensListener.getList(parseSondagens.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (sondagensListener != null)
                            sondagensListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Single poll, parsed by the same JSONParserSondagem through parseOne.
     */
    private void getSondagem(String url, final SondagemListener sondagemListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonSondagem) {
                        JSONParserSondagem parseSondagem = new JSONParserSondagem(jsonSondagem);
                        sondagemListener.getSondagem(parseSondagem.parseOne());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (sondagemListener != null)
                            sondagemListener.getSondagem(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Options list. A null URL gives no callback.
     */
    private void getOpcoes(String url, final OpcoesListener opcoesListener){
        if (url == null)
            return;
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonOpcoes) {
                        JSONParserOpcoes parseOpcoes = new JSONParserOpcoes(jsonOpcoes);
                        opcoesListener.getList(parseOpcoes.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (opcoesListener != null)
                            opcoesListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /** Mais Futebol **/

    private void getClassificacao(String url, final ClassificacoesListener classificacaoListener){
        // Standings list parsed by JSONParserClassificacao; a failure gives null.
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonClassificacao) {
                        JSONParserClassificacao parseClassificacao = new JSONParserClassificacao(jsonClassificacao);
                        classificacaoListener.getList(parseClassificacao.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (classificacaoListener != null)
                            classificacaoListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Competitions list parsed by JSONParserCompeticao.
     */
    private void getCompeticoes(String url, final CompeticoesListener competicoesListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonCompeticoes) {
                        JSONParserCompeticao parseCompeticao = new JSONParserCompeticao(jsonCompeticoes);
                        competicoesListener.getList(parseCompeticao.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (competicoesListener != null)
                            competicoesListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * gameId is captured by both callbacks and passed back with the result or with null, so a
     * caller that requests several games at once can match each reply.
     */
    private void getConvocado(String url, final String gameId, final ConvocadosListener convocadoListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonConvocado) {
                        JSONParserConvocado parseConvocado = new JSONParserConvocado(jsonConvocado);
                        convocadoListener.getList(parseConvocado.parseAll(), gameId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (convocadoListener != null)
                            convocadoListener.getList(null, gameId);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Match events list parsed by JSONParserEvento.
     */
    private void getEvento(String url, final EventosListener eventoListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonEvento) {
                        JSONParserEvento parseEvento = new JSONParserEvento(jsonEvento);
                        eventoListener.getList(parseEvento.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (eventoListener != null)
                            eventoListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * getJogos, getJogosGT and getJogosLT all use JSONParserJogo.parseAll. Only the listener type
     * differs, so the caller picks a callback by listener and the query itself lives in the
     * URLService.
     */
    private void getJogos(String url, final JogosListener jogosListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonJogos) {
                        JSONParserJogo parseJogos = new JSONParserJogo(jsonJogos);
                        jogosListener.getList(parseJogos.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (jogosListener != null)
                            jogosListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * The listener type is fully qualified here, as in the matching addRequest overload, and
     * receives parseOne's single game.
     */
    private void getJogo(String url, final pt.iol.iolservice2.android.listeners.maisfutebol.JogoListener jogoListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonJogo) {
                        JSONParserJogo parseJogo = new JSONParserJogo(jsonJogo);
                        jogoListener.getJogo(parseJogo.parseOne());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (jogoListener != null)
                            jogoListener.getJogo(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Same parse as getJogos, delivered to a JogosGTListener.
     */
    private void getJogosGT(String url, final JogosGTListener jogosGTListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonJogos) {
                        JSONParserJogo parseJogos = new JSONParserJogo(jsonJogos);
                        jogosGTListener.getList(parseJogos.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (jogosGTListener != null)
                            jogosGTListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Same parse as getJogos, delivered to a JogosLTListener.
     */
    private void getJogosLT(String url, final JogosLTListener jogosLTListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonJogos) {
                        JSONParserJogo parseJogos = new JSONParserJogo(jsonJogos);
                        jogosLTListener.getList(parseJogos.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (jogosLTListener != null)
                            jogosLTListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /** TVI e EmissaoTVI24 **/

    private void getProgramas(String url, final ProgramasListener programaListener){
        // Programme list parsed by JSONParserPrograma.
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonProgramas) {
                        JSONParserPrograma parseProgramas = new JSONParserPrograma(jsonProgramas);
                        programaListener.getList(parseProgramas.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (programaListener != null)
                            programaListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Also delivers getContar() from the same parser. A failure gives a null list with count 0.
     */
    private void getProgramas(String url, final ProgramasContarListener programasContarListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonProgramas) {
                        JSONParserPrograma parseProgramas = new JSONParserPrograma(jsonProgramas);
                        programasContarListener.getList(parseProgramas.parseAll(), parseProgramas.getContar());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (programasContarListener != null)
                            programasContarListener.getList(null, 0);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Episode list parsed by JSONParserEpisodio.
     */
    private void getEpisodios(String url, final EpisodiosListener episodiosListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonEpisodios) {
                        JSONParserEpisodio parseEpisodios = new JSONParserEpisodio(jsonEpisodios);
                        episodiosListener.getList(parseEpisodios.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (episodiosListener != null)
                            episodiosListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * List plus getContar() count. A failure gives null and 0.
     */
    private void getEpisodios(String url, final EpisodiosContarListener episodiosContarListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonEpisodios) {
                        JSONParserEpisodio parseEpisodios = new JSONParserEpisodio(jsonEpisodios);
                        episodiosContarListener.getList(parseEpisodios.parseAll(), parseEpisodios.getContar());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (episodiosContarListener != null)
                            episodiosContarListener.getList(null, 0);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Broadcast list parsed by JSONParserEmissao.
     */
    private void getEmissoes(String url, EmissoesListener listener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                jsonEmissoes -> {
                    JSONParserEmissao parseEmissoes = new JSONParserEmissao(jsonEmissoes);
                    listener.getList(parseEmissoes.parseAll());
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }

    /**
     * Delivers the single value from getHoraCanal(), or null on failure.
     */
    private void getHoraCanal(String url, final HoraCanalListener horaCanalListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonHoraCanal) {
                        JSONParserHoraCanal parseHoraCanal = new JSONParserHoraCanal(jsonHoraCanal);
                        horaCanalListener.getHoraCanal(parseHoraCanal.getHoraCanal());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (horaCanalListener != null)
                            horaCanalListener.getHoraCanal(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Channel broadcast list parsed by JSONParserCanalEmissao; a failure gives getList(null).
     */
    private void getCanaisEmissao(String url, final CanaisEmissaoListener canaisEmissaoListener){
        MyObjectRequest jsonRequest = new MyObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonCanaisEmissao) {
                        JSONParserCanalEmissao parseCanaisEmissao = new JSONParserCanalEmissao(jsonCanaisEmissao);
                        canaisEmissaoListener.getList(parseCanaisEmissao.parseAll());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLogError(error);
                        if (canaisEmissaoListener != null)
                            canaisEmissaoListener.getList(null);
                    }
                });
        addRequest(jsonRequest);
    }

    /**
     * Uses EmissaoTVI24Request in place of MyObjectRequest. Its error path calls the listener with
     * null without going through showLogError, so these failures leave nothing in the log.
     */
    private void getEmissaoTVI24(String url, final CanalEmissaoListener canalEmissaoListener){
        EmissaoTVI24Request jsonRequest = new EmissaoTVI24Request(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EmissaoTVI24 emissao = new JSONParserCanalEmissaoTVI24(response).parseObject(response);
                        canalEmissaoListener.getItem(emissao);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (canalEmissaoListener != null)
                            canalEmissaoListener.getItem(null);
                    }
                }
        );
        addRequest(jsonRequest);
    }

    /** Onlive TVI24 **/

    private void getLiaRateRequest(int method, String url, String answer, OnliveRateListener onliveRateListener){
        // method comes from the caller and answer is handed to LiaPostRequest. The reply object is
        // parsed by JSONParserOnliveRate, and failures give getItem(null) without logging.
        LiaPostRequest liaRequest = new LiaPostRequest(method, url, answer, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        OnliveRate obj = new JSONParserOnliveRate(response).parseObject(response);
                        onliveRateListener.getItem(obj);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (onliveRateListener != null)
                            onliveRateListener.getItem(null);
                    }
                }
        );
        addRequest(liaRequest);
    }

    /**
     * Here the reply is a JSON array and only its first object is used.
     */
    private void getLiaPollRequest(int method, String url, String email, OnlivePollListener onlivePollListener){
        OnlivePollRequest liaRequest = new OnlivePollRequest(method, url, email, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject responseObj = null;
                        // A null or empty array, or a first element that is not an object, leaves
                        // responseObj null. The listener is then not called at all, whereas a
                        // failed request does call it with null.
                        if (response != null && response.length()>0) {
                            try {
                                responseObj = response.getJSONObject(0);
                            } catch (JSONException e) {
                                // Sem objeto na resposta; nada a notificar
                            }
                        }
                        OnlivePoll obj = null;
                        if (responseObj!=null) {
                            String json = responseObj.toString();
                            // Gson maps the first object onto OnlivePoll by field name, so keys
                            // with no matching field are skipped.
                            obj = new Gson().fromJson(json, OnlivePoll.class);
                            onlivePollListener.getItem(obj);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (onlivePollListener != null)
                            onlivePollListener.getItem(null);
                    }
                }
        );
        addRequest(liaRequest);
    }

    private void getLiaPollRequest(int method, String url, String answer, String shareData, OnlivePollListener onlivePollListener){
        // answer is appended as a query string, so url "x" with answer "2" is requested as
        // "x?answer=2". shareData goes in as the request's body argument. This variant expects a
        // single JSON object rather than an array.
        OnlivePollObjRequest liaRequest = new OnlivePollObjRequest(method, url + "?answer=" + answer, shareData, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        OnlivePoll obj = null;
                        // A null reply gives no callback, as with the empty array in the overload
                        // above.
                        if (response!=null) {
                            String json = response.toString();
                            obj = new Gson().fromJson(json, OnlivePoll.class);
                            onlivePollListener.getItem(obj);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (onlivePollListener != null)
                            onlivePollListener.getItem(null);
                    }
                }
        );
        addRequest(liaRequest);
    }

    /** TVI24Live rtsp **/

    private void getDireitos(String url, DireitosListener listener){
        // Added straight to mRequestQueue rather than through addRequest(Request), so the shared
        // retry policy is not applied and the request keeps whatever policy DireitosRequest has.
        DireitosRequest request = new DireitosRequest(url,
                cconteudo -> {
                    listener.getDireitos(cconteudo);
                },
                error -> {
                    showLogError(error);
                    listener.getDireitos(null);
                }
        );
        mRequestQueue.add(request);
    }

    private void getWMSToken(String url, WMSTokenListener listener) {
        // Also bypasses addRequest(Request) and its retry policy. The listener gets the request's
        // response data, or null after the error is logged.
        WMSTokenRequest request = new WMSTokenRequest(url,
                responseData -> {
                    listener.getWMSToken(responseData);
                },
                error -> {
                    showLogError(error);
                    listener.getWMSToken(null);
                }
        );
        mRequestQueue.add(request);
    }

    /** SmartTop - Transparent **/

    private void getSmartTopEncoded(String url){
        // Constructed without listeners and added straight to the queue. Nothing here reads the
        // reply or reports failure.
        WMSTokenRequest request = new WMSTokenRequest(url);
        mRequestQueue.add(request);
    }

    /** SEND NOTIFICATION **/

    public void sendNotification(URLService urlService){
        // Posts to the notification URL through addRequest(Request). No listener is involved; a
        // failure is only logged.
        StringPostRequest jsonRequest = new StringPostRequest(urlService.getURL(),
                artigos -> {
                    artigos.replaceAll("&quot;","\"");
                },
                error -> {
                    showLogError(error);
                });
        addRequest(jsonRequest);
    }

    /** Log Utils **/

    private void showLogError(VolleyError error){
        // Logging only. It classifies the error, then, if a response body exists, tries to pull
        // the server's error fields from it. Every JSON or data problem is caught inside, so a
        // listener that calls this never gets an exception from it.
        Log.w(TAG, "onErrorResponse - " + error);
        try {
            // Order matters: NoConnectionError is a subclass of NetworkError in Volley, so it must
            // be tested before the NetworkError branch or it would be logged as a plain
            // NetworkError. An error of none of these types gets no type line.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Log.w(TAG, "onErrorResponse TimeoutError || NoConnectionError ");
            } else if (error instanceof AuthFailureError) {
                Log.w(TAG, "onErrorResponse AuthFailureError ");
            } else if (error instanceof ServerError) {
                Log.w(TAG, "onErrorResponse ServerError ");
            } else if (error instanceof NetworkError) {
                Log.w(TAG, "onErrorResponse NetworkError ");
            } else if (error instanceof ParseError) {
                Log.w(TAG, "onErrorResponse ParseError ");
            }
            Log.w(TAG, "onErrorResponse localizedMessage- " + error.getLocalizedMessage());
            Log.w(TAG, "onErrorResponse message- " + error.getMessage());
            Log.w(TAG, "onErrorResponse cause  - " + error.getCause());
            // Timeouts and connection failures carry no response, so logging stops after the
            // message and cause.
            if (error.networkResponse == null) {
                Log.w(TAG, "onErrorResponse networkResponse - IS NULL");
                return;
            }
            Log.w(TAG, "onErrorResponse code   - " + error.networkResponse.statusCode);
            /**
             * Mostrar Mensagem Erro específica
             */
            String jsonString = new String(error.networkResponse.data);
            // The body is decoded with the platform default charset and read as a JSON object. A
            // body that is not JSON throws here and the outer catch ends logging quietly. "error"
            // and "error_description" come back null through getString when absent.
            JSONObject jsonObject = new JSONObject(jsonString);
            String errorData = getString(jsonObject, "error");
            String errorDescription = getString(jsonObject, "error_description");

            Log.w(TAG, "onErrorResponse data error - "+ errorData);
            Log.w(TAG, "onErrorResponse data errorDescription - "+ errorDescription);

            try {
                // Only the first entry of "validationErrors" is logged. A missing key throws
                // JSONException, which is caught here so the error lines above are still logged.
                JSONArray jsonArray = jsonObject.getJSONArray("validationErrors");
                if (jsonArray.length() != 0){
                    JSONObject jObjectValidation = jsonArray.getJSONObject(0);
                    String title = getString(jObjectValidation, "title");
                    String description = getString(jObjectValidation, "description");
                    Log.w(TAG, " ------- TITLE: " + title);
                    Log.w(TAG, " ------- DESCR: " + description);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Log no data in NetworkResponse
        }
    }

    /**
     * Missing or unreadable keys give null instead of an exception, so the log lines show "null"
     * for absent fields.
     */
    private String getString(JSONObject jsonObject, String name){
        try {
            return jsonObject.getString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Métodos Estáticos **/
    public static String getVideoUrlRTSP(String videoID) {
        // The host comes from UtilsService.chooseServerVideo() on each call, and a fixed suffix is
        // appended to the id, so "abc" ends in "/vod/abcL-500k.mp4".
        return "rtsp://"+UtilsService.chooseServerVideo()+":1935/vod/"+videoID+"L-500k.mp4";
    }

    public static String getVideoUrlHLS(String videoID) {
        // The id is placed inside a SMIL playlist path with "-L" appended, so "abc" gives a path
        // ending in "smil:abc-L/playlist.m3u8".
        return "https://vod.media.example/vod/smil:"+videoID+"-L/playlist.m3u8";
    }

    public static String getImageUrl(String path, int width){
        // A width of 0 or less leaves the path as it is. Otherwise the width becomes the last path
        // segment, so "img/42" with 300 gives "img/42/300". URLService.rewrite changes the host only
        // when the services base is set.
        if (width <= 0) return URLService.rewrite(path);
        else return URLService.rewrite(path + "/" + width);
    }

    public String getTeamUrlFromMaisFutebol(String imageID) {
        // Instance method, unlike its neighbours. It joins the image id into a fixed 75x75 PNG
        // path.
        return "https://cache.images.globalsportsmedia.com/soccer/teams/75x75/" + imageID + ".png";
    }

    /**
     * The host is chosen by section. Only the exact, case-sensitive value "maisfutebol" picks the
     * sports host; null, empty or any other section falls to the news host. TextUtils.isEmpty
     * guards the equals call against a null section. caminho is appended as given.
     */
    public static String getArtigoLinkShare(String section, String caminho) {
        String url;
        if (!TextUtils.isEmpty(section) && section.equals("maisfutebol"))
            url = "https://sports.media.example/" + caminho;
        else
            url = "https://news.media.example/" + caminho;
        return url;
    }

    /**
     * Channel and title are passed through UtilsService.normalizeString before being placed in the
     * path, while videoId is appended unchanged.
     */
    public String getVideoLinkShare(String channel, String title, String videoId) {
        return "https://tv.media.example/"+UtilsService.normalizeString(channel)+"/videos/"+UtilsService.normalizeString(title)+"/"+videoId;
    }

    /**
     * The two branches order the segments differently: the sports link puts videoId before the
     * normalized caminho, while the news link puts the normalized caminho first and videoId last.
     */
    public static String getVideoTVI24LinkShare(String section, String caminho, String videoId) {
        String url;
        if (!TextUtils.isEmpty(section) && section.equals("maisfutebol"))
            url = "https://sports.media.example/videos/"+videoId+"/" + UtilsService.normalizeString(caminho);
        else
            url = "https://news.media.example/videos/"+ UtilsService.normalizeString(caminho) +"/"+ videoId;
        return url;
    }

    /**
     * The news branch does not use caminho at all and always ends with "/1" after the id, while
     * the sports branch appends the normalized caminho after the id.
     */
    public static String getGaleriaTVI24LinkShare(String section, String caminho, String id) {
        String url;
        if (!TextUtils.isEmpty(section) && section.equals("maisfutebol"))
            url = "https://sports.media.example/fotogaleria/"+id+"/" + UtilsService.normalizeString(caminho);
        else
            url = "https://news.media.example/fotos/"+ id +"/1";
        return url;
    }

    /**
     * Appends the id to a fixed photo path with no section choice.
     */
    public static String getImagemTVI24LinkShare(String id) {
        return "https://news.media.example/foto/"+ id;
    }

    /**
     * Appends the id to a fixed live-coverage path.
     */
    public static String getAoMinutoTVI24LinkShare(String id) {
        return "https://news.media.example/aominuto/"+ id;
    }

    /**
     * Migracao Lia
     */

    private void getOnliveList(String url, OnliveListListener listener) {
        // Array fetch like getArtigosPopulares. A null URL gives no callback, and a failure gives
        // getList(null).
        if (url == null)
            return;
        MyArrayRequest jsonRequest = new MyArrayRequest(url, null,
                jsonArticles -> {
                    List<Onlive> list = new ArrayList<>();
                    // Each element is parsed separately. Elements that throw, or that
                    // JSONParserOnlive turns into null, are left out, so an array whose elements
                    // all fail gives an empty list rather than null.
                    for (int i = 0; i < jsonArticles.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArticles.getJSONObject(i);
                            Onlive onlive = (new JSONParserOnlive(jsonObject)).parseObject(jsonObject);
                            if (onlive != null)
                                list.add(onlive);
                        } catch (Exception e) {
                        }
                    }

                    if (listener != null)
                        listener.getList(list);
                },
                error -> {
                    showLogError(error);
                    if (listener != null)
                        listener.getList(null);
                });
        addRequest(jsonRequest);
    }
}
