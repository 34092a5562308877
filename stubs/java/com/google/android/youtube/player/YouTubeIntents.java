// Stand-in for com.google.android.youtube.player.YouTubeIntents of the YouTube Android Player API,
// which no registry serves. Only the member the app calls: a plain view intent for the video's
// watch page, with the two options as extras.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    public static final String EXTRA_FULLSCREEN = "fullscreen";
    public static final String EXTRA_FINISH_ON_END = "finish_on_end";

    private YouTubeIntents() {
    }

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
        intent.putExtra(EXTRA_FULLSCREEN, fullscreen);
        intent.putExtra(EXTRA_FINISH_ON_END, finishOnEnd);
        return intent;
    }
}
