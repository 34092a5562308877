package pt.iol.tvi24.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.model.MenuSeccao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;

/**
 * Shared helpers of the app: the object cache, the screen state kept between fragments, dialogs,
 * fonts from assets, screen measures and text helpers.
 */
public class Utils {

    private static final String TAG = "Utils";

    /** File of the app's own preferences (keys such as consent, cachedOnlive, HORAINICIO). */
    private static final String PREFERENCES_NAME = "TVI24Preferences";

    /** Sub-folder of the cache dir that holds the objects written by cacheObject. */
    private static final String CACHE_FOLDER = "objetos";

    /** Store package of the TVI Player app, in the same form as pt.iol.maisfutebol.android. */
    private static final String TVIPLAYER_PACKAGE = "pt.iol.tviplayer.android";

    private static final Locale PT = new Locale("pt", "PT");

    private static Utils instance;

    // Estado partilhado entre ecrãs
    private static boolean isMenu;
    private static boolean isPesquisa;
    private static boolean isUltimas;
    private static String categoria_menu;
    private static List<MenuSeccao> menuSeccao;
    private static List<String> id_destaques;
    private static List<Noticia> videos;
    private static List<String> id_aoMinuto;
    private static int destaques_position;

    // Fontes (criadas uma vez)
    private static Typeface fontRegular;
    private static Typeface fontBold;
    private static Typeface fontSlabBold;
    private static Typeface fontMontserratRegular;
    private static Typeface fontGoodHeadlinePro;
    private static Typeface iconsFont;

    /**
     * Thrown by getCacheObject when the key has nothing cached or the cached file can't be read.
     */
    public static class RepositoryException extends Exception {

        private static final long serialVersionUID = 1L;

        public RepositoryException(String message) {
            super(message);
        }

        public RepositoryException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public Utils() {
    }

    public static synchronized Utils getInstance() {
        if (instance == null)
            instance = new Utils();
        return instance;
    }

    /**
     * The shared Universal Image Loader, initialised once with the default configuration.
     */
    public ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    //----- CACHE ---------

    /**
     * Writes the object to the cache folder with Java serialization, replacing what the key held.
     * The file name is a hash of the key, so any key string is safe. An object that can't be
     * written (not Serializable, disk error) is only logged and the previous copy is kept.
     */
    public void cacheObject(Context context, String key, Object object) {
        if (context == null || key == null || !(object instanceof Serializable)) {
            Log.w(TAG, "cacheObject - nothing written for key " + key);
            return;
        }
        File folder = getCacheFolder(context);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(TAG, "cacheObject - no cache folder");
            return;
        }
        File file = new File(folder, fileName(key));
        File tmp = new File(folder, file.getName() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(tmp));
            out.writeObject(object);
            out.close();
            out = null;
            // A reader sees either the old file or the complete new one.
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed");
            }
        } catch (IOException e) {
            Log.w(TAG, "cacheObject - " + key, e);
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                tmp.delete();
            }
        }
    }

    /**
     * Reads the object cached under the key.
     *
     * @throws RepositoryException when nothing is cached under the key or it can't be read
     */
    public Object getCacheObject(Context context, String key) throws RepositoryException {
        if (context == null || key == null) {
            throw new RepositoryException("No context or key");
        }
        File file = new File(getCacheFolder(context), fileName(key));
        if (!file.isFile()) {
            throw new RepositoryException("Nothing cached for " + key);
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            throw new RepositoryException("Can't read the cache of " + key, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static File getCacheFolder(Context context) {
        return new File(context.getCacheDir(), CACHE_FOLDER);
    }

    private static String fileName(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2 + 4);
            for (byte b : hash) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.append(".ser").toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is always present on Android.
            throw new IllegalStateException(e);
        }
    }

    //----- ESTADO ---------

    public static boolean isMenu() {
        return isMenu;
    }

    public static void setIsMenu(boolean isMenu) {
        Utils.isMenu = isMenu;
    }

    public static boolean isPesquisa() {
        return isPesquisa;
    }

    public static void setIsPesquisa(boolean isPesquisa) {
        Utils.isPesquisa = isPesquisa;
    }

    public static void setIsUltimas(boolean isUltimas) {
        Utils.isUltimas = isUltimas;
    }

    public static String getCategoria_menu() {
        return categoria_menu;
    }

    public static void setCategoria_menu(String categoria_menu) {
        Utils.categoria_menu = categoria_menu;
    }

    /** Null until a menu is set, which tells callers to read the stored menu. */
    public static List<MenuSeccao> getMenuSeccao() {
        return menuSeccao;
    }

    public static void setMenuSeccao(List<MenuSeccao> menuSeccao) {
        Utils.menuSeccao = menuSeccao;
    }

    public static List<String> getId_destaques() {
        return id_destaques;
    }

    public static void setId_destaques(List<String> id_destaques) {
        Utils.id_destaques = id_destaques;
    }

    public static List<Noticia> getVideos() {
        return videos;
    }

    public static void setVideos(List<Noticia> videos) {
        Utils.videos = videos;
    }

    public static void setId_aoMinuto(List<String> id_aoMinuto) {
        Utils.id_aoMinuto = id_aoMinuto;
    }

    public static int getDestaques_position() {
        return destaques_position;
    }

    public static void setDestaques_position(int destaques_position) {
        Utils.destaques_position = destaques_position;
    }

    //----- REDE E DIALOGOS ---------

    /**
     * A screen opened from a notification counts one interstitial step and sends the conversion
     * hit, as OnliveActivity does. Fire-and-forget: the outcome never affects the screen.
     */
    public static void sendNotificationConversion(String notifId) {
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        String url = "https://conversions.example/notification-producer/v1/conversion?target=android&id=" + notifId;
        Request request = new Request.Builder().url(URLService.rewrite(url)).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isOnline(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows an error dialog: a server error (a request gave nothing) or no connection. With
     * finishActivity, OK also closes the activity. Nothing is shown for an activity that is gone.
     */
    public static void showDialogError(final Activity activity, boolean serverError, final boolean finishActivity) {
        if (activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.utils_erro_titulo);
        builder.setMessage(serverError ? R.string.utils_erro_servidor : R.string.utils_erro_ligacao);
        builder.setCancelable(!finishActivity);
        builder.setPositiveButton(R.string.utils_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishActivity)
                    activity.finish();
            }
        });
        builder.show();
    }

    /**
     * The app's preferences, or null without a context.
     */
    public static SharedPreferences getMySharedPreferences(Context context) {
        if (context == null)
            return null;
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Shows and returns a spinner dialog; cancelable says whether back or a touch outside closes it.
     */
    public static ProgressDialog getMyProgressDialog(Activity activity, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.utils_a_carregar));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }

    /** An indeterminate spinner, not yet added to any layout. */
    public static ProgressBar getMyProgressBar(Context context) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    /**
     * The "Ficha técnica" dialog of the menu: the app name and its version.
     */
    public static void showNotificationDialog(Activity activity, Context context) {
        if (activity == null || activity.isFinishing())
            return;
        String versao = "";
        try {
            versao = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "showNotificationDialog - " + e);
        }
        if (versao == null)
            versao = "";
        new AlertDialog.Builder(activity)
                .setTitle(R.string.utils_ficha_tecnica)
                .setMessage(context.getString(R.string.utils_ficha_tecnica_texto, context.getString(R.string.app_name), versao))
                .setPositiveButton(R.string.utils_ok, null)
                .show();
    }

    //----- APPS ---------

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the TVI Player app when installed, otherwise its store page.
     */
    public static void openTviPlayer(Activity activity) {
        if (isPackageInstalled(TVIPLAYER_PACKAGE, activity)) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(TVIPLAYER_PACKAGE);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                activity.startActivity(intent);
                return;
            }
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TVIPLAYER_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store page in the browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + TVIPLAYER_PACKAGE)));
        }
    }

    //----- FONTES ---------

    public static Typeface getFontRegular(Context context) {
        if (fontRegular == null)
            fontRegular = createFont(context, "Font/Roboto-Regular.ttf");
        return fontRegular;
    }

    public static Typeface getFontBold(Context context) {
        if (fontBold == null)
            fontBold = createFont(context, "Font/Roboto-Medium.ttf");
        return fontBold;
    }

    public static Typeface getFontSlabBold(Context context) {
        if (fontSlabBold == null)
            fontSlabBold = createFont(context, "Font/RobotoSlab-Bold.ttf");
        return fontSlabBold;
    }

    public static Typeface getFontMontserratRegular(Context context) {
        if (fontMontserratRegular == null)
            fontMontserratRegular = createFont(context, "Font/Montserrat-Regular.ttf");
        return fontMontserratRegular;
    }

    public static Typeface getFontGoodHeadlinePro(Context context) {
        if (fontGoodHeadlinePro == null)
            fontGoodHeadlinePro = createFont(context, "Font/GoodHeadlinePro.ttf");
        return fontGoodHeadlinePro;
    }

    /** The icon font whose glyphs the icon TextViews draw. */
    public static Typeface getIconsFont(Context context) {
        if (iconsFont == null)
            iconsFont = createFont(context, "Font/icons.ttf");
        return iconsFont;
    }

    private static Typeface createFont(Context context, String path) {
        return Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
    }

    //----- ECRA ---------

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int convertDipToPx(float dip, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Drops the drawable callbacks of the view and its children and empties its view groups, so
     * the views of a closed screen can be freed. Adapter views are not emptied (they can't be).
     */
    public static void unbindDrawables(View view) {
        if (view == null)
            return;
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /**
     * The bitmap turned upright as the EXIF orientation of the file at path says. The bitmap is
     * returned as it is when the file has no orientation or can't be read. The tablet flag of the
     * caller does not change the result.
     */
    public static Bitmap getCorrectRotationBitMap(Bitmap bitmap, String path, boolean isTablet) {
        if (bitmap == null || path == null)
            return bitmap;
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.w(TAG, "getCorrectRotationBitMap - " + e);
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //----- TEXTO ---------

    /** The text without accents ("Política" gives "Politica"). */
    public static String removerAcentos(String texto) {
        if (texto == null)
            return null;
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * A URL slug: lower case, no accents, every run of other characters turned into one "-", and no
     * "-" at either end ("Eleições 2024: o dia" gives "eleicoes-2024-o-dia").
     */
    public static String normalizarString2(String texto) {
        if (texto == null)
            return "";
        String slug = removerAcentos(texto).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        return slug.replaceAll("^-+|-+$", "");
    }

    /** The first letter of the text in upper case ("05 mar" gives "05 Mar"); the rest is kept. */
    public static String firstLetterToCaps(String texto) {
        if (texto == null)
            return null;
        for (int i = 0; i < texto.length(); i++) {
            if (Character.isLetter(texto.charAt(i))) {
                return texto.substring(0, i) + texto.substring(i, i + 1).toUpperCase(PT) + texto.substring(i + 1);
            }
        }
        return texto;
    }

    /** "1 vídeo" or "N vídeos"; in upper case ("3 VÍDEOS") when maiusculas. */
    public static String getNumeroVideos(Context context, int numero, boolean maiusculas) {
        return getNumero(context, numero, R.string.utils_video, R.string.utils_videos, maiusculas);
    }

    /** "1 foto" or "N fotos"; in upper case ("3 FOTOS") when maiusculas. */
    public static String getNumeroFotos(Context context, int numero, boolean maiusculas) {
        return getNumero(context, numero, R.string.utils_foto, R.string.utils_fotos, maiusculas);
    }

    private static String getNumero(Context context, int numero, int singular, int plural, boolean maiusculas) {
        String texto = numero + " " + context.getString(numero == 1 ? singular : plural);
        return maiusculas ? texto.toUpperCase(PT) : texto;
    }

    /** The Portuguese name of the day, in upper case like the ONTEM/HOJE/AMANHÃ tabs. */
    public static String getDayOfWeek(Calendar calendar) {
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "SEGUNDA";
            case Calendar.TUESDAY:
                return "TERÇA";
            case Calendar.WEDNESDAY:
                return "QUARTA";
            case Calendar.THURSDAY:
                return "QUINTA";
            case Calendar.FRIDAY:
                return "SEXTA";
            case Calendar.SATURDAY:
                return "SÁBADO";
            default:
                return "DOMINGO";
        }
    }

    /**
     * A YouTube link's video id: its v parameter, else the text after prefix. Null when nothing
     * follows prefix.
     */
    public static String getYoutubeVideoId(String url, String prefix) {
        String[] parts = url.split(prefix);
        if (parts.length < 2) {
            return null;
        }
        String v = Uri.parse(url).getQueryParameter("v");
        return v != null ? v : parts[1];
    }

    /** numerador / divisor rounded up (9 and 8 give 2). */
    public static long divideAndRoundUp(int numerador, int divisor) {
        return (long) Math.ceil((double) numerador / divisor);
    }
}
