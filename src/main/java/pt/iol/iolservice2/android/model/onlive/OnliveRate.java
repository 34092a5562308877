/*
 * Serializable bean holding rating data for one id: a count of users, a double average rating, and
 * the current user's own int rating with a flag saying whether they voted. The setters store
 * values as given, without checking ranges or keeping the fields consistent with each other.
 */
package pt.iol.iolservice2.android.model.onlive;

import java.io.Serializable;

public class OnliveRate implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private int usersCount;
	private int userRating;
	private double rating;
	private boolean userVoted;
	
	public String getId() {
		return id;
	}
	public int getUsersCount() {
		return usersCount;
	}
	public double getRating() {
		return rating;
	}
	public int getUserRating() {
		return userRating;
	}
	public boolean isUserVoted() {
		return userVoted;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setUsersCount(int usersCount) {
		this.usersCount = usersCount;
	}
	/**
	 * The parameter is named rating but it is written to userRating; the double rating field is
	 * left unchanged.
	 */
	public void setUserRating(int rating) {
		this.userRating = rating;
	}
	public void setRating(double rating) {
		this.rating = rating;
	}
	public void setUserVoted(boolean userVoted) {
		this.userVoted = userVoted;
	}

}
