/*
 * Loads JSON from the web service for one element type and passes it to the matching parser;
 * static helpers also build video, image and share URLs. The constructors that take a type, an id
 * or a URLService fetch at once through getJsonObjectIP and doGet, which read the whole body into
 * jsonObject. Any network, status or JSON problem leaves jsonObject null instead of throwing.
 * parseElement then picks parserAll or parserOne from allElements and elementType, and returns
 * null for types with no parser. Unlike IOLService1, doGet here only logs non-2xx statuses and
 * still returns the body.
 */
package pt.iol.iolservice2.android;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

import pt.iol.iolservice2.android.parsers.JSONParserArtigo;
import pt.iol.iolservice2.android.parsers.JSONParserMultimediaVideo;
import pt.iol.iolservice2.android.parsers.XMLPaserLoadBalance;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserClassificacao;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserConvocado;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEvento;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserJogo;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserJogoDecorrer;

public class IOLService2 {
  /**
   * Used in milliseconds for both the connection timeout and the socket timeout of every request
   * in this class.
   */
  private static final int TIMEOUT = 10000;
  
  /**
   * Chooses list parsing (true) or single-item parsing (false). The id constructor sets it to
   * false and every other fetching constructor sets it to true; setAllElements can change it
   * before parseElement runs.
   */
  private boolean allElements;
  
  private Context context;
  
  private String elementType;
  
  private JSONObject jsonObject;
  
  /**
   * Stays null for the Context-only constructor and the JSONObject constructor, which make no
   * request.
   */
  private URLService url;
  
  /**
   * Fetches nothing, so jsonObject is null and parseElement returns null. Only the URL helpers are
   * useful on such an instance.
   */
  public IOLService2(Context context) {
    this.context = context;
  }
  
  public IOLService2(Context context, String elementType, List<String> ignoredFields) {
    this.context = context;
    this.allElements = true;
    this.elementType = elementType;
    this.url = new URLService(elementType);
    // A null list means no field is ignored. Otherwise each entry is applied to the URL in order,
    // before getURL is read.
    if (ignoredFields != null)
      for (int i = 0; i < ignoredFields.size(); i++)
        this.url.ignorar(ignoredFields.get(i));  
    // Blocks the calling thread until the request and the JSON parse finish or fail.
    this.jsonObject = getJsonObjectIP(this.url.getURL());
  }
  
  public IOLService2(Context context, String elementType, String id) {
    this.context = context;
    // Fetching by id means the body holds one element, so parseElement uses parserOne.
    this.allElements = false;
    this.elementType = elementType;
    this.url = new URLService(elementType, id);
    Log.i("IOLService2", "URL - " + this.url.getURL());
    this.jsonObject = getJsonObjectIP(this.url.getURL());
  }
  
  public IOLService2(Context context, URLService url) {
    this.context = context;
    this.allElements = true;
    this.elementType = url.getElementType();
    this.url = url;
    this.jsonObject = getJsonObjectIP(url.getURL());
  }
  
  /**
   * Wraps JSON the caller already has. No request is made and url stays null.
   */
  public IOLService2(Context context, JSONObject jsonObject, String elementType) {
    this.context = context;
    this.allElements = true;
    this.elementType = elementType;
    this.jsonObject = jsonObject;
  }
  
  public JSONObject getJsonObject() {
    return this.jsonObject;
  }
  
  public void setAllElements(boolean allElements) {
    this.allElements = allElements;
  }
  
  public Object parseElement() throws Exception {
    // A failed fetch and a type with no parser both come back as null, so callers cannot tell them
    // apart from the result.
    return (this.jsonObject == null) ? null : (this.allElements ? parserAll() : parserOne());
  }
  
  private Object parserAll() throws Exception {
    LOG("ELEMENTTYPE: " + this.elementType);
    // Case labels are literal ElementType values. A null elementType reaching this switch throws
    // NullPointerException. For example, "maisfutebol.Jogo" goes to JSONParserJogo.parseAll.
    switch (this.elementType) {
      case "Artigo":
        return (new JSONParserArtigo(this.jsonObject)).parseAll();
      case "Multimedia":
        return (new JSONParserMultimediaVideo(this.jsonObject)).parseAll();
      case "maisfutebol.Classificacao":
        return (new JSONParserClassificacao(this.jsonObject)).parseAll();
      case "maisfutebol.JogoDecorrer":
        return (new JSONParserJogoDecorrer(this.jsonObject)).parseAll();
      case "maisfutebol.Jogo":
        return (new JSONParserJogo(this.jsonObject)).parseAll();
      case "maisfutebol.Convocado":
        return (new JSONParserConvocado(this.jsonObject)).parseAll();
      case "maisfutebol.Evento":
        return (new JSONParserEvento(this.jsonObject)).parseAll();
    } 
    return null;
  }
  
  private Object parserOne() throws Exception {
    // Works in two steps: first the type is mapped to an index, then the index picks a parser.
    // Index 0 (Artigo) breaks out to the final return, and unknown types (-1) return null. For
    // example, "maisfutebol.Jogo" maps to 3 and then to JSONParserJogo.parseOne. JogoDecorrer has
    // no index here, so it yields null.
    int parserIndex;
    switch (this.elementType) {
      case "maisfutebol.Evento":
        parserIndex = 5;
        break;
      case "maisfutebol.Convocado":
        parserIndex = 4;
        break;
      case "maisfutebol.Jogo":
        parserIndex = 3;
        break;
      case "Artigo":
        parserIndex = 0;
        break;
      case "maisfutebol.Classificacao":
        parserIndex = 2;
        break;
      case "Multimedia":
        parserIndex = 1;
        break;
      default:
        parserIndex = -1;
        break;
    } 
    switch (parserIndex) {
      default:
        return null;
      case 5:
        return (new JSONParserEvento(this.jsonObject)).parseOne();
      case 4:
        return (new JSONParserConvocado(this.jsonObject)).parseOne();
      case 3:
        return (new JSONParserJogo(this.jsonObject)).parseOne();
      case 2:
        return (new JSONParserClassificacao(this.jsonObject)).parseOne();
      case 1:
        return (new JSONParserMultimediaVideo(this.jsonObject)).parseOne();
      case 0:
        break;
    } 
    // Reached only for index 0, which is "Artigo".
    return (new JSONParserArtigo(this.jsonObject)).parseOne();
  }
  
  public static String chooseServerVideo(Context context) {
    XMLPaserLoadBalance loadBalanceParser = new XMLPaserLoadBalance();
    try {
      // Falls back to the videolink resource when no stream comes back or when reading or parsing
      // throws.
      return (inputServerVideo(context) == null) ? context.getString(R.string.videolink) : loadBalanceParser.parse(inputServerVideo(context));
    } catch (Exception exception) {
      return context.getString(R.string.videolink);
    } 
  }
  
  private static InputStream inputServerVideo(Context context) {
    String balanceUrl = context.getString(R.string.balancelink);
    // Asks for XML and sends no Authorization header. A transport failure returns null, but a
    // non-2xx status is only logged and its body is still returned, so an error page can reach the
    // load-balance parser, whose failure chooseServerVideo catches.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
      StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).permitAll().build());
    } 
    BasicHttpParams basicHttpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(basicHttpParams, TIMEOUT);
    HttpConnectionParams.setSoTimeout(basicHttpParams, TIMEOUT);
    HttpConnectionParams.setTcpNoDelay(basicHttpParams, true);
    HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
    HttpGet httpGet = new HttpGet(URLService.rewrite(balanceUrl));
    httpGet.setHeader("Accept", "application/xml");
    InputStream inputStream = null;
    HttpResponse httpResponse;
    HttpEntity httpEntity;
    try {
      httpResponse = httpClient.execute(httpGet);
      httpEntity = httpResponse.getEntity();
    } catch (Exception exception) {
      Log.w("IOLService2", "408 - Request Timeout");
      return null;
    } 
    if (httpResponse.getStatusLine().getStatusCode() != 201 && httpResponse
      .getStatusLine().getStatusCode() != 200) {
      Exception exception = new Exception("000 - Error");
      switch (httpResponse.getStatusLine().getStatusCode()) {
        case 401:
          exception = new Exception("401 - Auth Error");
          break;
        case 403:
          exception = new Exception("403 - Login Error");
          break;
        case 410:
          exception = new Exception("410 - Session ID Lost");
          break;
        case 500:
          exception = new Exception("500 - Web Service Error");
          break;
      } 
      Log.w("IOLService2", exception);
    } 
    if (httpEntity != null)
      try {
        inputStream = httpResponse.getEntity().getContent();
      } catch (Exception exception) {
        exception.printStackTrace();
      }  
    return inputStream;
  }
  
  /**
   * Joins the body's lines without separators and parses the result. The finally block closes the
   * stream on both the success and the failure path, and any read or JSON error returns null.
   */
  private JSONObject getJsonObjectIP(String url) {
    InputStream inputStream = doGet(url);
    if (inputStream == null)
      return null; 
    try {
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      StringBuilder stringBuilder = new StringBuilder();
      while (true) {
        String line = bufferedReader.readLine();
        if (line != null) {
          stringBuilder.append(line);
          continue;
        } 
        return new JSONObject(stringBuilder.toString());
      } 
    } catch (Exception exception) {
      return null;
    } finally {
      try {
        inputStream.close();
      } catch (Exception exception) {
      }
    }
  }
  
  /**
   * synchronized on this instance, so two calls on the same object run one after another. Calls on
   * separate instances can still run at the same time.
   */
  private synchronized InputStream doGet(String url) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
      // Lets all operations on the calling thread, including network access, for API levels above
      // 9. The policy stays on that thread after this method returns.
      StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).permitAll().build());
    } 
    BasicHttpParams basicHttpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(basicHttpParams, TIMEOUT);
    HttpConnectionParams.setSoTimeout(basicHttpParams, TIMEOUT);
    HttpConnectionParams.setTcpNoDelay(basicHttpParams, true);
    HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
    LOG("HTTP - CONNECTION");
    HttpGet httpGet = new HttpGet(URLService.rewrite(url));
    httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("YOUR_AUTH_USERNAME", "YOUR_AUTH_PASSWORD"), "UTF-8", false));
    LOG("HTTP - ADD HEADER");
    httpGet.setHeader("Accept", "application/json");
    InputStream inputStream = null;
    HttpResponse httpResponse;
    HttpEntity httpEntity;
    try {
      httpResponse = httpClient.execute(httpGet);
      httpEntity = httpResponse.getEntity();
    } catch (Exception exception) {
      Log.w("IOLService2", "408 - Request Timeout");
      return null;
    } 
    // A non-2xx status is only logged. The body is still returned, so getJsonObjectIP tries to
    // parse the error payload as JSON and returns null if that fails. Statuses without a case,
    // such as 404, log "000 - Error".
    if (httpResponse.getStatusLine().getStatusCode() != 201 && httpResponse
      .getStatusLine().getStatusCode() != 200) {
      Exception exception = new Exception("000 - Error");
      switch (httpResponse.getStatusLine().getStatusCode()) {
        case 401:
          exception = new Exception("401 - Auth Error");
          break;
        case 403:
          exception = new Exception("403 - Login Error");
          break;
        case 410:
          exception = new Exception("410 - Session ID Lost");
          break;
        case 500:
          exception = new Exception("500 - Web Service Error");
          break;
      } 
      Log.w("IOLService2", exception);
    } 
    if (httpEntity != null) {
      try {
        // A failed getContent is printed and leaves inputStream null.
        inputStream = httpResponse.getEntity().getContent();
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
      LOG("Resposta");
      return inputStream;
    } 
    LOG("null");
    return null;
  }
  
  public static String getVideoUrlRTSP(Context context, String videoId) {
    // This line makes the load-balance request, so it blocks until the request finishes or fails.
    String server = chooseServerVideo(context);
    // Joins the three RTSP resource parts around the chosen server and the id: videortsp1 + server
    // + videortsp2 + id + videortsp3.
    return context.getString(R.string.videortsp1) + server + context.getString(R.string.videortsp2) + videoId + context.getString(R.string.videortsp3);
  }
  
  public static String getVideoUrlHLS(Context context, String videoId) {
    // For example, id "abc" gives the videohlslink value followed by "abc-S/playlist.m3u8".
    return context.getString(R.string.videohlslink) + videoId + "-S/playlist.m3u8";
  }
  
  public String getImageUrlFromMaisFutebol(Context context, String imageId, int size) {
    // Uses only its arguments. For example, imageId "42" with size 300 gives the imagelink value
    // followed by "42/300".
    return context.getString(R.string.imagelink) + imageId + "/" + size;
  }
  
  public static String getTeamUrlFromMaisFutebol(Context context, String teamId) {
    // For example, teamId "7" gives the teamimagelink value followed by "7.png".
    return context.getString(R.string.teamimagelink) + teamId + ".png";
  }
  
  private void LOG(String message) {
    Log.w("IOLService2", message);
  }
  
  public static String getVideoLinkShare(String category, String title, String id) {
    StringBuilder stringBuilder = new StringBuilder("www.broadcaster.example/");
    stringBuilder.append(normalizeString(category));
    stringBuilder.append("/videos/");
    stringBuilder.append(normalizeString(title));
    stringBuilder.append("/");
    stringBuilder.append(id);
    return stringBuilder.toString();
  }
  
  // Builds a URL slug: strips accents and punctuation, lowercases, joins words with '-'.
  private static String normalizeString(String text) {
    // NFD splits accented letters into a base letter plus a mark, and the ASCII filter then drops
    // the mark, so "São Bento!" becomes "sao-bento". Leading or trailing spaces become leading or
    // trailing '-'.
    return Normalizer.normalize(text, Normalizer.Form.NFD).toLowerCase()
      .replaceAll("[^\\p{ASCII}]", "")
      .replaceAll("[^\\w\\s]", "")
      .replaceAll("\\s+", " ")
      .replace(" ", "-");
  }
}
