/*
 * Keeps the signed-in user for the app: a static cache backed by a serialized file in private
 * storage, plus a square profile picture saved beside it as a PNG. Login, logout, update, register
 * and photo removal are forwarded to IOLService2Volley requests and finish through listener
 * callbacks. A successful plain login passes the user to setUser, which merges it with the cached
 * one and persists it. A UserService must be constructed first, directly or through
 * getActiveService, because that sets the shared service; updateUser and deleteFoto also read the
 * cached user, so one must already be loaded.
 */
package pt.iol.iolservice2.android;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.listeners.UserListener;
import pt.iol.iolservice2.android.model.User;

public class UserService {

    /**
     * Request queue shared by all static methods, set by every constructor call.
     */
    private static IOLService2Volley service;
    private static UserService userService;
    /**
     * In-memory copy of the signed-in user, null until setUser or a method that assigns getUser's
     * result fills it.
     */
    private static User user;
    private static final String FILENAME = "USERFILE";
    private static final String IMAGENAME = "userIOLprofilePicture.png";

    /**
     * Each construction replaces both the shared service and the active instance.
     */
    public UserService(Context context) {
        service = IOLService2Volley.getInstance(context);
        userService = this;
    }

    public static UserService getActiveService(Context context){
        if(userService == null)
            userService = new UserService(context);

        return userService;
    }

    //========== LOGIN ===========

    public static void loginUser(String username, String password, Context context, AfterLoginListener afterLoginListener){
        // Plain credential login; the listener passed here persists the returned user through
        // setUser.
        loginUser(username, password, User.TipoLogin.IOL, context, afterLoginListener, (u, e) -> setUser(u, context));
    }


    public static void loginUser(String username, String password, User.TipoLogin tipoLogin, Context context, AfterLoginListener afterLoginListener, UserListener userListener){

        // Wraps userListener so the returned user gets the password and login type before
        // userListener sees it. afterLoginListener, when given, runs after userListener with the
        // error on failure or null on success.
        UserListener userListener1 = (u, e) -> {
            if(u == null){
                // A 500 status gets a generic retry message in place of the server's description.
                if(e.getStatuscode() == 500){
                    e.setDescription("Ocorreu um erro ao iniciar a sessão. Tente novamente.");
                }
                userListener.getUser(null, e);
                if (afterLoginListener != null){
                    afterLoginListener.afterLogin(e);
                }
            } else {
                // Downloads the remote photo only when the user has not changed it locally. The
                // download is asynchronous, and saveImage(Bitmap) skips writing if no user is
                // cached by then.
                if(u.fotoUrlExists() && !u.isAlterouFoto())
                    saveImage(u.getFotoUrl(), context);

                u.setPassword(password);
                u.setTipoLogin(tipoLogin);

                userListener.getUser(u,null);
                if (afterLoginListener != null){
                    afterLoginListener.afterLogin(null);
                }
            }
        };

        // Non-IOL logins ignore username and password and resend the stored user's name and email;
        // a null tipoLogin takes the IOL path. A stored user is required here, since getUser
        // returns null without one.
        if(tipoLogin != null && !tipoLogin.equals(User.TipoLogin.IOL)) {
            String nome;
            String mail;

            user = getUser(context);

            nome = user.getNome();
            mail = user.getEmail();

            Map<String, String> loginMap = new HashMap<>();

            loginMap.put("nome", nome);
            loginMap.put("email", mail);

            loginUserSocial(loginMap, null, userListener1);

        } else {
            service.addUserLoginRequest(username, password, userListener1);
        }
    }


    public static void loginUserSocial(Map<String, String> loginMap, File imageFile, UserListener userListener){
        service.addUserSocialRequest(loginMap, imageFile, userListener);
    }

    //============ LOGOUT ================

    public static void logoutUser(Context context, UserListener userListener){

        // Credentials come from the stored user, so logging out requires one.
        user = getUser(context);

        String username = user.getEmail();
        String password = user.getPassword();

        service.addUserLogoutRequest(username, password, (u, e) -> {
            // The local user and picture are removed on any response, success or error, before
            // userListener runs.
            deleteUser(context);
            userListener.getUser(u,e);
        });
    }

    //========== UPDATE =============

    public static void updateUser(Map<String, String> userMap, File userImage, UserListener userListener){

        String username = user.getEmail();
        String password = user.getPassword();

        // Social accounts are updated by resending the social login, with email forced and nome
        // taken from the cached user when absent; userMap is modified in place.
        if(user.getTipoLogin().equals(User.TipoLogin.IOL)){
            service.addUserUpdateRequest(username, password, userMap, userImage, userListener);
        } else {
            userMap.put("email", user.getEmail());
            if(userMap.get("nome") == null)
                userMap.put("nome", user.getNome());
            loginUserSocial(userMap, userImage, userListener);
        }
    }

    //========= REGISTER ========

    public static void registerUser(Map<String, String> userMap, AfterRegisterListener afterRegisterListener){
        // Only the error, or null on success, is passed on; the returned user is not cached, so
        // registering does not log the user in.
        service.addUserRegisterRequest(userMap, (u, e) -> {
            if(afterRegisterListener != null)
                afterRegisterListener.afterRegister(e);
        });
    }


//=====================================   DELETE FOTO  ====================================================================


    public static void deleteFoto(UserListener userListener){

        String username = user.getEmail();
        String password = user.getPassword();

        service.addUserDeleteFotoRequest(username, password, userListener);
    }

    //====================================================================================================================================================






    public static void setUser(User u, Context context){
        // A null user is ignored, leaving the cache and the file unchanged.
        if(u == null)
            return;

        // Merges with the previous user: the local photo path and alterouFoto are carried over,
        // and so are the login type and password when the new user lacks them.
        if(user != null){
            if(user.fotoFileExists()){
                u.setFotoFileUrl(user.getFotoFileUrl());
            }
            if(u.getTipoLogin() == null)
                u.setTipoLogin(user.getTipoLogin());
            u.setAlterouFoto(user.isAlterouFoto());
            if(u.getPassword() == null)
                u.setPassword(user.getPassword());
        }
        // Writes the file before caching; a write failure is only printed, and the cache is still
        // updated.
        setFileUser(u, context);
        user = u;
    }


    public static User getUser(Context context){
        // A user read from the file is not cached, so while user is null each call deserializes
        // the file again. The result is null when the file is missing or unreadable.
        if(user == null)
            return getUserFromFile(context);
        else
            return user;
    }

    
    public static void deleteUser(Context context){
        // Removes the serialized user and the PNG, so the next getUser returns null.
        context.deleteFile(FILENAME);
        deleteImage(context);
        user = null;
    }

    public static void deleteImage(Context context){
        if (user != null)
            user.setFotoFileUrl(null);

        File file = new File(context.getFilesDir(), IMAGENAME);
        if(file.exists()) {
            file.delete();
        }
    }

    



    //================= FILE USER ====================

    private static void setFileUser(User u, Context context){
        FileOutputStream fos;
        ObjectOutputStream oos;
        try {
            // MODE_PRIVATE overwrites any earlier file, so only the latest user is kept.
            fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(u);
            oos.close();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static User getUserFromFile(Context context){
        FileInputStream fis = null;
        ObjectInputStream ois;
        User u = null;
        try {
            fis = context.openFileInput(FILENAME);
            ois = new ObjectInputStream(fis);
            // Any read or deserialization failure is printed and yields null.
            u = (User) ois.readObject();
            ois.close();
            fis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return u;
    }


    public static void saveImage(String url, Context context){

        service.addImageRequest(url, 0,0, bitmap -> {
            saveImage(bitmap, context);
        });
    }

    public static void saveImage(String url, Context context, AfterLoginListener afterLoginListener){

        service.addImageRequest(url, 0,0, bitmap -> {
            // Crops a centered square from the shorter side. An 800x600 image starts at x = 400 -
            // 300 = 100 and keeps 600x600; a 600x800 portrait starts at y = 100.
            if(bitmap.getWidth() >= bitmap.getHeight()){
                bitmap = Bitmap.createBitmap(
                        bitmap,
                        bitmap.getWidth()/2 - bitmap.getHeight()/2,
                        0,
                        bitmap.getHeight(),
                        bitmap.getHeight()
                );
            } else {

                bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        bitmap.getHeight()/2 - bitmap.getWidth()/2,
                        bitmap.getWidth(),
                        bitmap.getWidth()
                );
            }

            saveImage(bitmap, context);
            // afterLogin(null) fires only after the cropped image has been handed to saveImage.
            if(afterLoginListener != null)
                afterLoginListener.afterLogin(null);
        });
    }

    public static void saveImage(Bitmap bitmap, Context context) {
        // Without a cached user there is nowhere to record the path, so nothing is written.
        if(bitmap == null || user == null)
            return;

        File file = new File(context.getFilesDir(), IMAGENAME);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // Only the cached user gets the path; USERFILE picks it up on the next setFileUser
            // call.
            user.setFotoFileUrl(file.getAbsolutePath());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives null on success and the error otherwise.
     */
    public interface AfterLoginListener {
        void afterLogin(UserError userError);
    }

    public interface AfterRegisterListener {
        void afterRegister(UserError userError);
    }

}
