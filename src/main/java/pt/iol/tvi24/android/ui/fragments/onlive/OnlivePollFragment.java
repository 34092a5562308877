/*
 * Dialog that shows a poll attached to a live-coverage item and lets the user vote or see results.
 * The live id and a serialized poll arrive in the arguments and are read in onCreate. onCreateView
 * binds the title, and onViewCreated calls updatePoll, which picks one of these states from the
 * poll's open, voted and show-results flags: answer buttons, a thank-you note, a closed notice, or
 * result bars. A vote posts to the service, and a non-null reply replaces the stored poll and
 * re-runs updatePoll. Dismissal is forwarded to an optional external listener.
 */
package pt.iol.tvi24.android.ui.fragments.onlive;

import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.OnlivePollListener;
import pt.iol.iolservice2.android.model.onlive.OnliveAnswer;
import pt.iol.iolservice2.android.model.onlive.OnlivePoll;
import pt.iol.tvi24.android.R;

public class OnlivePollFragment extends DialogFragment {
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Bundle keys used by callers when building the arguments that onCreate reads back.
     */
    public static String ONLIVE_ID = "onlive_id";
    public static String ONLIVE_POLL = "onlive_poll";

    private TextView pollTitle;
    private TextView pollDesc;
    private LinearLayout pollAnswers;

    private String onliveId;
    private OnlivePoll onlivePoll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onliveId = getArguments().getString(ONLIVE_ID);
            onlivePoll = (OnlivePoll)getArguments().getSerializable(ONLIVE_POLL);
        }

        // Theme 0 leaves the theme to the DialogFragment default while dropping the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        view = inflater.inflate(R.layout.onlive_poll, container, false);

        // Child views are looked up only when a poll exists; otherwise the fields stay null, and
        // updatePoll returns early anyway.
        if (onlivePoll != null) {
            pollTitle = (TextView)view.findViewById(R.id.pollTitle);
            pollAnswers = (LinearLayout)view.findViewById(R.id.pollAnswers);
            pollDesc = (TextView)view.findViewById(R.id.pollDesc);

            if (pollTitle != null) {
                if (onlivePoll.getTitle() != null) {
                    pollTitle.setText(onlivePoll.getTitle());
                }
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updatePoll();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is shown embedded rather than as a dialog, so window
        // setup is skipped then.
        if (getDialog() == null) {
            return;
        }
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Full width and content height, with the screen kept on while the poll is visible.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * States: open and voted shows results if allowed, else thanks; open and not voted shows
     * answer buttons; closed shows results if allowed, else an ended notice that also thanks
     * voters.
     */
    private void updatePoll() {
        if (onlivePoll == null) {
            return;
        }
        if (onlivePoll.isOpen()) {
            if (onlivePoll.isUserVoted()) {
                if (onlivePoll.isShowResults()) {
                    updatePollWithResults();
                }
                else {
                    if (pollDesc != null) {
                        pollDesc.setVisibility(View.VISIBLE);
                        pollDesc.setText("Obrigado pelo seu voto!");
                    }
                }
            }
            else {
                if (getContext() != null &&
                        pollAnswers != null && onlivePoll.getAnswers() != null && !onlivePoll.getAnswers().isEmpty()) {
                    // Existing rows are cleared so that re-running after a vote reply does not
                    // stack duplicate answers.
                    pollAnswers.removeAllViewsInLayout();

                    for (int i = 0; i < onlivePoll.getAnswers().size(); i++) {
                        final OnliveAnswer answer = onlivePoll.getAnswers().get(i);

                        View itemScore = LayoutInflater.from(getContext()).inflate(R.layout.onlive_answer, null);
                        if (itemScore != null) {
                            final TextView pollOption = (TextView)itemScore.findViewById(R.id.pollAnswerOption);
                            if (pollOption != null) {
                                // Answers lacking an id or text are skipped entirely; no row is
                                // added for them.
                                if (answer.getId() != null && answer.getText() != null) {
                                    pollOption.setText(answer.getText());
                                    // The answer id travels on the view's tag and is read back in
                                    // the click handler.
                                    pollOption.setTag(answer.getId());

                                    pollOption.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // The thank-you state and hidden answers are applied
                                            // at once, before the request below is built or
                                            // answered.
                                            if (pollDesc != null) {
                                                pollDesc.setVisibility(View.VISIBLE);
                                                pollDesc.setText("Obrigado pelo seu voto!");
                                            }
                                            if (pollAnswers != null) {
                                                pollAnswers.setVisibility(View.GONE);
                                            }

                                            String answerId = (String)view.getTag();

                                            // The device's secure Android id is sent with the vote
                                            // as the voter identifier.
                                            String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                                                    Settings.Secure.ANDROID_ID);
                                            // The request is sent only when the live id and a
                                            // non-empty device id are present.
                                            if (pollOption != null && onliveId != null && android_id != null && !android_id.isEmpty()) {
                                                String url = "https://services.newsapp.example/onlive-front/v2/onLive/" + onliveId + "/poll/" + onlivePoll.getId();

                                                URLService urlService = new URLService();
                                                urlService.setURL(url);

                                                // 1 = POST
                                                IOLService2Volley.getInstance(getContext()).addRequest(Request.Method.POST, urlService, answerId, android_id, new OnlivePollListener() {
                                                    @Override
                                                    public void getItem(OnlivePoll result) {
                                                        // A null reply leaves the current poll and the
                                                        // thank-you view as they are.
                                                        if (result != null) {
                                                            onlivePoll = result;

                                                            updatePoll();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });

                                    pollAnswers.addView(itemScore);
                                }
                            }
                        }
                    }

                    // The container is shown even if every answer was skipped.
                    pollAnswers.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            if (onlivePoll.isShowResults()) {
                updatePollWithResults();
            }
            else {
                if (pollDesc != null) {
                    pollDesc.setVisibility(View.VISIBLE);
                    if (onlivePoll.isUserVoted())
                        pollDesc.setText("A votação terminou. Obrigado pelo seu voto!");
                    else
                        pollDesc.setText("A votação terminou.");
                }
            }
        }
    }


    /**
     * Renders one row per valid answer with its percentage and a bar whose width is proportional
     * to the value, then adds the disclaimer text that results reflect only those who voted.
     */
    private void updatePollWithResults() {
        if (getContext() != null &&
                pollAnswers != null && onlivePoll.getAnswers() != null && !onlivePoll.getAnswers().isEmpty()) {
            pollAnswers.removeAllViewsInLayout();

            for (int i = 0; i < onlivePoll.getAnswers().size(); i++) {
                final OnliveAnswer option = onlivePoll.getAnswers().get(i);

                View InfoScore = LayoutInflater.from(getContext()).inflate(R.layout.onlive_result, null);
                if (InfoScore != null) {
                    final TextView pollOption = (TextView)InfoScore.findViewById(R.id.pollAnswerOption);
                    final TextView pollValue = (TextView)InfoScore.findViewById(R.id.pollAnswerValue);
                    final View pollAnswerBarMax = InfoScore.findViewById(R.id.pollAnswerBarMax);
                    final View pollAnswerBar = InfoScore.findViewById(R.id.pollAnswerBar);

                    if (pollOption != null) {
                        if (option.getId() != null && option.getText() != null) {
                            pollOption.setText(option.getText());

                            // Two-decimal rounding with a comma separator: 33.335 becomes
                            // "33,34%", and 50.0 becomes "50,0%", because the double's string form
                            // keeps one trailing zero.
                            pollValue.setText((round(option.getValue(), 2) + "%").replace(".", ","));

                            // Bar width depends on the measured width of the full-length bar,
                            // which is only known after layout, so it is set in a layout callback.
                            final ViewTreeObserver vto = pollAnswerBarMax.getViewTreeObserver();
                            // If the observer is no longer alive, no callback is added and the bar
                            // keeps its layout width.
                            if (vto.isAlive()) {
                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pollAnswerBar.getLayoutParams();
                                        // Scales by the percentage, e.g. a 600 px track and a
                                        // value of 25 give 150 px.
                                        layoutParams.width = (int) (pollAnswerBarMax.getMeasuredWidth() * (option.getValue() / 100.0));
                                        pollAnswerBar.setLayoutParams(layoutParams);

                                        // The listener removes itself so it runs only once,
                                        // through the view's current observer: the row was
                                        // attached after vto was taken, which left vto dead.
                                        pollAnswerBarMax.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                            }

                            pollAnswers.addView(InfoScore);
                        }
                    }
                }
            }

            if (pollDesc != null) {
                pollDesc.setVisibility(View.VISIBLE);
                pollDesc.setText("Os resultados do(s) presente(s) inquérito(s) representam apenas a opinião das pessoas que exprimiram a sua preferência, não permitindo a generalização de resultados.");
            }

            pollAnswers.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Arredondar um double para um determinado número de casas decimais
     */
    public static double round(double value, int places) {

        // Negative precision is rejected, because setScale would otherwise move rounding to the
        // left of the decimal point.
        if (places < 0) {
            throw new IllegalArgumentException();
        }

        // valueOf uses the double's shortest decimal string, so 0.125 rounds HALF_UP to 0.13
        // instead of being affected by binary error.
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);

        return bd.doubleValue();
    }


    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener _onDismissListener) {
        onDismissListener = _onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismiss handling runs first, then the external listener is notified with
        // the same dialog.
        super.onDismiss(dialog);

        if (this.onDismissListener != null) {
            this.onDismissListener.onDismiss(dialog);
        }
    }
}
