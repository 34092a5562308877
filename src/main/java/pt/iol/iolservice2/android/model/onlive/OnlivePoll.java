package pt.iol.iolservice2.android.model.onlive;

import java.io.Serializable;
import java.util.List;

/**
 * A live poll. Gson fills it by field name, so the field names are the JSON keys.
 */
public class OnlivePoll implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private boolean open;
	private boolean userVoted;
	private boolean showResults;
	private List<OnliveAnswer> answers;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public boolean isOpen() {
		return open;
	}
	public boolean isUserVoted() {
		return userVoted;
	}
	public boolean isShowResults() {
		return showResults;
	}
	public List<OnliveAnswer> getAnswers() {
		return answers;
	}
}
