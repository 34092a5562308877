/*
 * Runs a submission form where the user attaches photos or videos, fills in name, place, email and
 * description, accepts the terms, and sends everything on to a posting screen. The chosen files
 * and the typed text live in the hosting EuViActivity: onPause writes the fields into it, and
 * onResume reads them back and redraws the thumbnails and the total size. Tapping a thumbnail slot
 * either previews the file it holds or opens a source dialog. That dialog starts one of four
 * lazily built pickers, whose results come back through onActivityResult, then the picker's
 * submit, then onImagesChosen or onVideosChosen, which append to the activity list. The camera
 * output path is saved and restored with the instance state so a capture still resolves after the
 * fragment is recreated.
 */
package pt.iol.tvi24.android.ui.fragments.euvi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import io.reactivex.disposables.CompositeDisposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.ui.activities.euvi.EuViActivity;
import pt.iol.tvi24.android.ui.activities.euvi.WebViewPDFActivity;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.Connectivity;
import pt.iol.tvi24.android.utils.Utils;

import timber.log.Timber;

/**
 * Implements both picker callback interfaces, so every picker created here reports its chosen
 * files or errors back to this fragment.
 */
public class EuViSubmitFormFragment extends Fragment implements ImagePickerCallback, VideoPickerCallback {

    /**
     * Four thumbnail slots, each paired with an icon view that is made visible only when the slot
     * holds a video.
     */
    private ImageView imageThumb1;
    private TextView imageThumb1VideoIcon;
    private ImageView imageThumb2;
    private TextView imageThumb2VideoIcon;
    private ImageView imageThumb3;
    private TextView imageThumb3VideoIcon;
    private ImageView imageThumb4;
    private TextView imageThumb4VideoIcon;

    /**
     * Set from resource booleans in setupTabletMode on every onCreateView; they decide the
     * orientation the host activity is locked to.
     */
    public boolean isTabletMode;
    public boolean isTabletFull;

    private EditText nameEditText;
    private EditText placeEditText;
    private EditText descriptionEditText;
    private EditText emailEditText;
    private CheckBox termsAndConditionsCheckBox;
    private TextView megabytesTextView;

    //Tags
    private static final String TAG_HAVE_IMAGE = "1";
    /**
     * Tag values stored on the thumbnail ImageViews: "1" marks a slot filled by
     * loadChosenFileThumbnail, "0" an empty slot, and goToPreviewOrShowPicker compares the tag
     * against "1" to choose preview or picker.
     */
    private static final String TAG_DONT_HAVE_IMAGE = "0";

    /**
     * Cleared in onDestroy before the superclass call.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public EuViSubmitFormFragment() {
    }

    public static EuViSubmitFormFragment newInstance() {
        return new EuViSubmitFormFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before any picker getter, because the camera pickers are constructed with
        // pickerOutputPath and need the path saved before recreation to locate the captured file.
        onRestoreInstanceState(savedInstanceState);
        // Runs before inflation; the orientation request is made only when isAdded() is true.
        setupTabletMode();
        View rootView = inflater.inflate(R.layout.euvi_fragment_form, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        FragmentActivity activity = getActivity();

        imageThumb1VideoIcon = (TextView) rootView.findViewById(R.id.euvi_img_1_camera);
        imageThumb1 = (ImageView) rootView.findViewById(R.id.euvi_img_1);
        imageThumb2VideoIcon = (TextView) rootView.findViewById(R.id.euvi_img_2_camera);
        imageThumb2 = (ImageView) rootView.findViewById(R.id.euvi_img_2);
        imageThumb3VideoIcon = (TextView) rootView.findViewById(R.id.euvi_img_3_camera);
        imageThumb3 = (ImageView) rootView.findViewById(R.id.euvi_img_3);
        imageThumb4VideoIcon = (TextView) rootView.findViewById(R.id.euvi_img_4_camera);
        imageThumb4 = (ImageView) rootView.findViewById(R.id.euvi_img_4);
        nameEditText = (EditText) rootView.findViewById(R.id.euvi_fNome);
        placeEditText = (EditText) rootView.findViewById(R.id.euvi_fLocalidade);
        descriptionEditText = (EditText) rootView.findViewById(R.id.euvi_fDescricao);
        emailEditText = (EditText) rootView.findViewById(R.id.euvi_fEmail);
        termsAndConditionsCheckBox = (CheckBox) rootView.findViewById(R.id.euvi_fChkli);
        megabytesTextView = (TextView) rootView.findViewById(R.id.euvi_form_tTxtSize);

        // Regular font for the input fields and size label; slab bold for the checkbox and the
        // field captions below.
        nameEditText.setTypeface(Utils.getFontRegular(activity));
        placeEditText.setTypeface(Utils.getFontRegular(activity));
        emailEditText.setTypeface(Utils.getFontRegular(activity));
        descriptionEditText.setTypeface(Utils.getFontRegular(activity));
        termsAndConditionsCheckBox.setTypeface(Utils.getFontSlabBold(activity));
        megabytesTextView.setTypeface(Utils.getFontRegular(activity));

        ((TextView) rootView.findViewById(R.id.euvi_fTxtnome)).setTypeface(Utils.getFontSlabBold(activity));
        ((TextView) rootView.findViewById(R.id.euvi_fTxtlocal)).setTypeface(Utils.getFontSlabBold(activity));
        ((TextView) rootView.findViewById(R.id.euvi_fTxtemail)).setTypeface(Utils.getFontSlabBold(activity));
        ((TextView) rootView.findViewById(R.id.euvi_fTxtdesc)).setTypeface(Utils.getFontSlabBold(activity));
        ((TextView) rootView.findViewById(R.id.euvi_fTxtEnviar)).setTypeface(Utils.getFontRegular(activity));

        TextViewIcon close = (TextViewIcon) rootView.findViewById(R.id.euvi_formClose);
        close.setClickable(true);
        // The close control finishes the whole host activity rather than popping this fragment,
        // guarded against a detached fragment or a null activity.
        close.setOnClickListener(v -> {
            if (isAdded()) {
                Activity mActivity = getActivity();
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });

        // Every slot starts tagged empty; onResume then calls loadThumbnails, which retags the
        // slots that have a file.
        imageThumb1.setTag(TAG_DONT_HAVE_IMAGE);
        // The index passed is the position in the activity's file list, so slot n previews list
        // entry n.
        imageThumb1.setOnClickListener(v -> goToPreviewOrShowPicker(v, 0));
        imageThumb2.setTag(TAG_DONT_HAVE_IMAGE);
        imageThumb2.setOnClickListener(v -> goToPreviewOrShowPicker(v, 1));
        imageThumb3.setTag(TAG_DONT_HAVE_IMAGE);
        imageThumb3.setOnClickListener(v -> goToPreviewOrShowPicker(v, 2));
        imageThumb4.setTag(TAG_DONT_HAVE_IMAGE);
        imageThumb4.setOnClickListener(v -> goToPreviewOrShowPicker(v, 3));

        TextView termsAndConditionsTextView = rootView.findViewById(R.id.termos_e_condicoes_button);
        termsAndConditionsTextView.setOnClickListener(v -> launchTermsAndConditionsActivity());

        LinearLayout sendFormButton = rootView.findViewById(R.id.euvi_llformenviar);
        // Send flow: when the form is incomplete a toast is shown; otherwise any network class
        // other than "WIFI" (mobile data or anything else reported) shows a confirmation dialog
        // with the upload size, and only Wi-Fi goes straight to the sending screen.
        sendFormButton.setOnClickListener(v -> {
            if (isAdded()) {
                // haveAllDataFilled returns a boxed Boolean, so it is compared with Boolean.TRUE
                // instead of being unboxed.
                if (Boolean.TRUE.equals(haveAllDataFilled())) {
                    if (!"WIFI".equals(Connectivity.getNetworkClass(getContext()))) {
                        createSubmitDialog().show();
                    } else {
                        goToSendingScreen();
                    }
                } else {
                    Toast.makeText(getContext(), "Preencha todos os campos e aceite os termos e condições", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sums the size of every file in the activity list in megabytes for the confirmation text. For
     * example, one file of 5,242,880 bytes becomes 5.0 and the message reads "5.00 MegaBytes".
     */
    private Dialog createSubmitDialog() {
        List<ChosenFile> list = ((EuViActivity) getActivity()).getList();
        double mgs = 0;
        for (ChosenFile chosenFile : list) {
            // The size is cast to float before dividing, so the division is floating point and
            // sub-megabyte files still count, e.g. 524,288 bytes adds 0.5.
            mgs += (float) chosenFile.getSize() / 1024 / 1024;
        }
        String megaBytesString = new DecimalFormat("0.00").format(mgs);
        final String formateSize = megaBytesString + " MegaBytes";
        final Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView; the custom layout supplies
        // its own message and buttons.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.euvi_dialog_envio);
        TextView message = (TextView) dialog.findViewById(R.id.de_message);
        message.setText(String.format("Vai enviar %s por dados móveis e poderá incorrer em gastos adicionais por parte do seu operador. Tem a certeza que quer continuar?", formateSize));
        Button okBtn = (Button) dialog.findViewById(R.id.OK_btn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.CANCEL_btn);
        cancelBtn.setOnClickListener(view -> dialog.dismiss());
        // OK dismisses the dialog first and then replaces this fragment with the sending screen;
        // Cancel only dismisses, leaving the form as it was.
        okBtn.setOnClickListener(view -> {
            dialog.dismiss();
            goToSendingScreen();
        });
        return dialog;

    }

    /**
     * The tag is "1" only on slots that loadChosenFileThumbnail filled from the list, so the
     * position indexes an entry that existed at the last refresh.
     */
    private void goToPreviewOrShowPicker(View view, int position) {
        if (view.getTag().equals(TAG_HAVE_IMAGE)) {
            goToPreview(((EuViActivity) getActivity()).getList().get(position));
        } else {
            showPickerDialog();
        }
    }

    /**
     * Tablet mode is on for either the seven-inch or the full tablet resource flag; isTabletFull
     * alone records the larger case.
     */
    private void setupTabletMode() {
        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
        //tablets are locked to landscape, phones to portrait
        if (isTabletMode) {
            if (isAdded()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (isAdded()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    /**
     * Opens the terms PDF in WebViewPDFActivity through an embedded viewer URL with the PDF
     * address URL-encoded as a query value. If encoding throws, the extra passed is the empty
     * string.
     */
    private void launchTermsAndConditionsActivity() {
        if (isAdded()) {
            String gdocs = "";
            try {
                gdocs = "https://docs.google.com/viewer?url="
                        + URLEncoder.encode("https://www.publisher.example/resolvedocs/565486e70cf2759fc2573f24.pdf", "UTF-8") + "&embedded=true";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final Intent intent = new Intent(getContext(), WebViewPDFActivity.class);
            intent.putExtra("webViewURL", gdocs);

            // Each visit to the terms increments the interstitial counter, and Publicity decides
            // from it whether an ad is due. When an ad is due and loaded, the activity launch is
            // deferred to onAdClosed; in every other branch the activity starts immediately.
            Publicity.incrementCounterInterstitials();
            boolean isToShowInterstitialActivity = Publicity.checkIfIsToShowInterstitialActivity(getContext());
            if (isToShowInterstitialActivity) {
                InterstitialAd interstitial = Publicity.getInterstitial();
                if (interstitial != null) {
                    if (interstitial.isLoaded()) {
                        interstitial.setAdListener(new AdListener() {

                            @Override
                            public void onAdOpened() {
                                // Asks the analytics manager to ignore its next event while the ad
                                // is open, only if a context is still available.
                                if (getContext() != null) {
                                    TVI24App app = TVI24App.get(getContext());
                                    app.getAnalyticsManager().ignoreNextEvent();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                // The terms activity starts only after the ad closes, and only if
                                // the fragment is still attached by then.
                                super.onAdClosed();
                                if (isAdded()) {
                                    startActivity(intent);
                                }
                            }
                        });
                        interstitial.show();
                        // After showing, the counter is reset and a fresh interstitial is
                        // requested with the "hp" arguments so one is ready for next time.
                        Publicity.resetCounterInterstitials();
                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                    } else {
                        // An ad was due but not loaded: a new request is made only if the previous
                        // interstitial has completed, then the terms open without an ad.
                        boolean interstititialCompleted = Publicity.getInterstititialCompleted();
                        if (interstititialCompleted) {
                            Publicity.getIntertitalAds(getContext(), "hp", "hp");
                        }
                        startActivity(intent);

                    }
                } else {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * True only when all four text fields are non-empty and the terms box is checked. Whitespace
     * counts as content, so a name of " " passes.
     */
    private Boolean haveAllDataFilled() {

        return ((nameEditText.getText() != null && !nameEditText.getText().toString().isEmpty())
                && (placeEditText.getText() != null && !placeEditText.getText().toString().isEmpty())
                && (emailEditText.getText() != null && !emailEditText.getText().toString().isEmpty())
                && (descriptionEditText.getText() != null && !descriptionEditText.getText().toString().isEmpty())
                && (termsAndConditionsCheckBox != null && termsAndConditionsCheckBox.isChecked()));
    }

    /**
     * Copies the typed values into the host activity so they survive while the preview or sending
     * fragment replaces this one; onResume writes them back into the fields.
     */
    @Override
    public void onPause() {
        super.onPause();
        EuViActivity euViActivity = (EuViActivity) getActivity();
        euViActivity.setNome(nameEditText.getText().toString());
        euViActivity.setLocalidade(placeEditText.getText().toString());
        euViActivity.setEmail(emailEditText.getText().toString());
        euViActivity.setDescricao(descriptionEditText.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateThumbnailsAndFileSizeUI();
        updateUserInfoUI();
        TVI24App.get(getContext()).getAnalyticsManager().trackScreen(Screen.EUVISUBMIT);
        TVI24App.get(getContext()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.EUVISUBMIT.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
    }

    /**
     * Both the thumbnails and the total size are recomputed from the same activity list, so they
     * stay in step after each picker result or resume.
     */
    private void updateThumbnailsAndFileSizeUI() {

        EuViActivity euViActivity = (EuViActivity) getActivity();
        List<ChosenFile> list = euViActivity.getList();
        loadThumbnails(list);
        calculateTotalFileSizeAndPopulate(list);
    }

    private void updateUserInfoUI() {
        EuViActivity euViActivity = (EuViActivity) getActivity();
        nameEditText.setText(euViActivity.getNome());
        placeEditText.setText(euViActivity.getLocalidade());
        emailEditText.setText(euViActivity.getEmail());
        descriptionEditText.setText(euViActivity.getDescricao());
    }

    /**
     * Uses double division, so 1,572,864 bytes gives 1.5 and the label shows "(1.50 Mb)"; an empty
     * list shows "(0.00 Mb)".
     */
    private void calculateTotalFileSizeAndPopulate(List<ChosenFile> list) {
        double mgs = 0;
        for (ChosenFile chosenFile : list) {
            mgs += chosenFile.getSize() / 1024.0 / 1024.0;
        }
        String megaBytesString = new DecimalFormat("0.00").format(mgs);
        megabytesTextView.setText(String.format("(%s Mb)", megaBytesString));
    }

    /**
     * Replaces this fragment with the posting fragment, passing the current field values, and adds
     * the transaction to the back stack so Back returns to the form. The chosen files are not
     * passed here.
     */
    public void goToSendingScreen() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_eu_vi, EuViPostFormFragment.newInstance(nameEditText.getText().toString(), placeEditText.getText().toString(),
                        emailEditText.getText().toString(), descriptionEditText.getText().toString()))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows the given file in the preview fragment on the same container, also on the back stack.
     */
    public void goToPreview(ChosenFile chosenFile) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_eu_vi, EuViMediaPreviewFragment.newInstance(chosenFile))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Fills slots in list order for at most the first four files. Slots past the list size are
     * left untouched, so their tag and bitmap keep whatever they held before.
     */
    private void loadThumbnails(List<ChosenFile> chosenFileList) {
        if (!chosenFileList.isEmpty()) {
            loadChosenFileThumbnail(chosenFileList.get(0), imageThumb1, imageThumb1VideoIcon);
        }
        if (chosenFileList.size() >= 2) {
            loadChosenFileThumbnail(chosenFileList.get(1), imageThumb2, imageThumb2VideoIcon);
        }
        if (chosenFileList.size() >= 3) {
            loadChosenFileThumbnail(chosenFileList.get(2), imageThumb3, imageThumb3VideoIcon);
        }
        if (chosenFileList.size() >= 4) {
            loadChosenFileThumbnail(chosenFileList.get(3), imageThumb4, imageThumb4VideoIcon);
        }
    }

    /**
     * Chooses by the file's type string: "image" uses the image's small thumbnail, "video" the
     * video's small preview and shows the video icon. The casts assume those type strings come
     * only with ChosenImage and ChosenVideo. Any other type tags the slot empty and hides the
     * icon, but leaves the current bitmap and visibility as they were.
     */
    private static void loadChosenFileThumbnail(ChosenFile chosenFile, ImageView imageView, TextView videoIconTextView) {
        if (chosenFile.getType().equals("image")) {
            ChosenImage chosenImage = (ChosenImage) chosenFile;
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(BitmapFactory.decodeFile(chosenImage.getThumbnailSmallPath()));
            imageView.setTag(TAG_HAVE_IMAGE);
            videoIconTextView.setVisibility(View.INVISIBLE);
        } else if (chosenFile.getType().equals("video")) {
            ChosenVideo chosenVideo = (ChosenVideo) chosenFile;
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(BitmapFactory.decodeFile(chosenVideo.getPreviewThumbnailSmall()));
            imageView.setTag(TAG_HAVE_IMAGE);
            videoIconTextView.setVisibility(View.VISIBLE);
        } else {
            imageView.setTag(TAG_DONT_HAVE_IMAGE);
            videoIconTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the disposables before the superclass runs its own teardown.
     */
    @Override
    public void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        super.onDestroy();
    }


    // Pickers
    private ImagePicker imagePicker;
    /**
     * The four pickers are created on first use by the getters below and reused afterward.
     */
    private CameraImagePicker cameraImagePicker;
    private VideoPicker videoPicker;
    private CameraVideoPicker cameraVideoPicker;
    /**
     * Path returned by the camera pickers when a capture starts. It is saved under KEY_OUTPUT_PATH
     * so a camera picker rebuilt after recreation can read the captured file.
     */
    private String pickerOutputPath;
    private static final String KEY_OUTPUT_PATH = "picker_path";

    /**
     * Built with pickerOutputPath as it is at first use; a later change to the field does not
     * reach an existing instance.
     */
    public CameraImagePicker getCameraImagePicker() {
        if (cameraImagePicker == null) {
            cameraImagePicker = new CameraImagePicker(this, pickerOutputPath);
            cameraImagePicker.setImagePickerCallback(this);
            cameraImagePicker.setCacheLocation(CacheLocation.EXTERNAL_CACHE_DIR);
        }
        return cameraImagePicker;
    }

    public CameraVideoPicker getCameraVideoPicker() {
        if (cameraVideoPicker == null) {
            cameraVideoPicker = new CameraVideoPicker(this, pickerOutputPath);
            cameraVideoPicker.setVideoPickerCallback(this);
            cameraVideoPicker.setCacheLocation(CacheLocation.EXTERNAL_CACHE_DIR);
        }
        return cameraVideoPicker;
    }

    /**
     * Gallery pickers need no output path, only the callback and the cache location.
     */
    public ImagePicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(this);
            imagePicker.setImagePickerCallback(this);
            imagePicker.setCacheLocation(CacheLocation.EXTERNAL_CACHE_DIR);
        }
        return imagePicker;
    }

    public VideoPicker getVideoPicker() {
        if (videoPicker == null) {
            videoPicker = new VideoPicker(this);
            videoPicker.setVideoPickerCallback(this);
            videoPicker.setCacheLocation(CacheLocation.EXTERNAL_CACHE_DIR);
        }
        return videoPicker;
    }


    /**
     * Appends every chosen image to the activity's list and then refreshes the slots and size.
     * Results are dropped if the fragment is detached or the host is not an EuViActivity.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        if (isAdded()) {
            Activity activity = getActivity();
            if (activity instanceof EuViActivity) {
                for (int i = 0; i < list.size(); i++) {
                    ((EuViActivity) activity).addToList(list.get(i));
                }
                updateThumbnailsAndFileSizeUI();
            }
        }
    }

    /**
     * Same flow as for images: each video is appended to the shared list, then the UI is
     * refreshed.
     */
    @Override
    public void onVideosChosen(List<ChosenVideo> list) {
        if (isAdded()) {
            Activity activity = getActivity();
            if (activity instanceof EuViActivity) {
                for (int i = 0; i < list.size(); i++) {
                    ((EuViActivity) activity).addToList(list.get(i));
                }
                updateThumbnailsAndFileSizeUI();
            }
        }
    }

    @Override
    public void onError(String s) {
        Timber.e(s);
        Toast.makeText(getContext(), "Ocorreu um erro ao importar foto/video", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only RESULT_OK is handled, so a cancelled capture or pick adds nothing. The request code
     * selects the picker, and the getter rebuilds it if the fragment was recreated in the
     * meantime.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                getCameraImagePicker().submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                getImagePicker().submit(data);
            } else if (requestCode == Picker.PICK_VIDEO_CAMERA) {
                getCameraVideoPicker().submit(data);
            } else if (requestCode == Picker.PICK_VIDEO_DEVICE) {
                getVideoPicker().submit(data);
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_OUTPUT_PATH, pickerOutputPath);
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_OUTPUT_PATH)) {
            pickerOutputPath = savedInstanceState.getString(KEY_OUTPUT_PATH);
        }
    }

    /**
     * Two-level choice: the first dialog picks the source (index 0 camera, 1 gallery), the second
     * picks the kind (index 0 photo, 1 video). Only the camera branches store the returned output
     * path, because only they write to a file whose path must be remembered.
     */
    private void showPickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Escolher a partir da:")
                .setItems(new String[]{"Câmara", "Galeria"}, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            // captar do dispositivo
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Captar:")
                                    .setItems(new String[]{"Fotografia", "Vídeo"}, (dialog1, which1) -> {
                                        switch (which1) {
                                            case 0:
                                                pickerOutputPath = getCameraImagePicker().pickImage();
                                                break;
                                            case 1:
                                                pickerOutputPath = getCameraVideoPicker().pickVideo();
                                                break;
                                        }
                                    }).show();
                            break;
                        case 1:
                            // ir buscar à galeria
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Escolher:")
                                    .setItems(new String[]{"Fotografia", "Vídeo"}, (dialog12, which12) -> {
                                        switch (which12) {
                                            case 0:
                                                getImagePicker().pickImage();
                                                break;
                                            case 1:
                                                getVideoPicker().pickVideo();
                                                break;
                                        }
                                    }).show();
                            break;
                    }
                })
                .show();
    }
}
