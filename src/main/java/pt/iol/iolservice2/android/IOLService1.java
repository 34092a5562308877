/*
 * Fetches a "most read" article list from a fixed analytics URL with a blocking,
 * Basic-authenticated HTTP GET and turns the JSON body into a list of Artigo. Either constructor
 * fills ip: one by requesting the URL built from a quantity, the other by taking a stream from the
 * caller. parseMaisLidas then reads ip to the end, closes it and passes the joined text to
 * JSONParserMaisLidas. doGet throws unchecked exceptions on transport failure and on any status
 * other than 200 or 201, and it returns null when the response has no body.
 */
package pt.iol.iolservice2.android;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.parsers.JSONParserMaisLidas;

public class IOLService1 {
  /**
   * Used in milliseconds for both the connection timeout and the socket read timeout, so a stalled
   * request fails after about 10 seconds at each stage.
   */
  private static final int TIMEOUT = 10000;
  
  private Context context;
  
  /**
   * parseMaisLidas reads this stream once and closes it. A second parse, or reading the stream
   * from getInputStream first, leaves the parser a closed or partly read stream.
   */
  private InputStream ip;
  
  private String getUrlMaisLidas(int quantity) {
    // quantity goes straight into _quantidade. For example, 10 gives
    // "..._quantidade=10&_ignorar=palavrasChave".
    return "https://services.news.example/proxy/services2/analytics.Visit?_local=maisfutebolDaily&_ordenar=-visitas&_quantidade=" + quantity + "&_ignorar=palavrasChave";
  }
  
  public IOLService1(Context context, int quantity) throws Exception {
    this.context = context;
    // Blocking network call inside the constructor, on the caller's thread. A failed request
    // throws from doGet. ip is null if the response had no entity, and parseMaisLidas then
    // throws from the InputStreamReader constructor.
    this.ip = doGet(getUrlMaisLidas(quantity));
  }
  
  /**
   * Makes no network call; the given stream is parsed as the response body.
   */
  public IOLService1(Context context, InputStream inputStream) throws Exception {
    this.context = context;
    this.ip = inputStream;
  }
  
  public List<Artigo> parseMaisLidas() throws Exception {
    // Decodes as UTF-8. Line terminators are dropped, and the stream is closed once read.
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.ip, "UTF-8"));
    StringBuilder stringBuilder = new StringBuilder();
    while (true) {
      String line = bufferedReader.readLine();
      if (line != null) {
        stringBuilder.append(line);
        continue;
      } 
      bufferedReader.close();
      return (new JSONParserMaisLidas(new JSONObject(stringBuilder.toString()))).parseAll();
    } 
  }
  
  /**
   * Returns the same stream object that parseMaisLidas consumes, not a fresh one.
   */
  public InputStream getInputStream() {
    return this.ip;
  }
  
  /**
   * Lets all operations on the calling thread, including network access, for API levels above 9.
   * The policy stays on that thread after this method returns.
   */
  public InputStream doGet(String url) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
      StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).permitAll().build());
    } 
    BasicHttpParams basicHttpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(basicHttpParams, TIMEOUT);
    HttpConnectionParams.setSoTimeout(basicHttpParams, TIMEOUT);
    HttpConnectionParams.setTcpNoDelay(basicHttpParams, true);
    // A new client is built on every call, with the timeouts and TCP_NODELAY set just above.
    HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
    LOG("HTTP - CONNECTION");
    HttpGet httpGet = new HttpGet(URLService.rewrite(url));
    // Sends the Basic Authorization header with the first request (the false argument marks it as
    // a server header, not a proxy header), so no challenge round-trip is needed.
    httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("YOUR_AUTH_USERNAME", "YOUR_AUTH_PASSWORD"), "UTF-8", false));
    LOG("HTTP - ADD HEADER");
    httpGet.setHeader("Accept", "application/json");
    InputStream inputStream = null;
    HttpResponse httpResponse;
    HttpEntity httpEntity;
    try {
      // Any execute failure, not only a timeout, is logged as 408 and rethrown unchecked.
      httpResponse = httpClient.execute(httpGet);
      httpEntity = httpResponse.getEntity();
    } catch (Exception exception) {
      Log.w("IOLService2", "408 - Request Timeout");
      throw new RuntimeException("408 - Request Timeout", exception);
    } 
    // A status other than 200 or 201 is logged and thrown unchecked.
    if (httpResponse.getStatusLine().getStatusCode() != 201 && httpResponse
      .getStatusLine().getStatusCode() != 200) {
      Exception exception = new Exception("000 - Error");
      // Statuses without a case here, such as 404, keep the "000 - Error" message.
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
      throw new RuntimeException(exception);
    } 
    if (httpEntity != null) {
      try {
        // If reading the content fails, the stack trace is printed and inputStream stays null, so
        // the caller receives null.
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
  
  private void LOG(String message) {
    Log.w("IOLService2", message);
  }
}
