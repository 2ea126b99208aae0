/*
 * Drives the play animation of a voice-message row: startPlaying stores the playing position,
 * binds that row's icon and state view, hides the state view and starts the icon's frame
 * animation. stopPlaying stops the animation and returns it to its first frame, and clear drops
 * the view references.
 */
package com.selrilia.dabao.app.main.message.chat;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.selrilia.dabao.R;

public class RecordPlayHelper {

    /**
     * Static, so every instance shares one playing position; -1 means nothing is playing.
     */
    private static int playingPosition = -1;

    private ImageView imageView;
    private View stateView;

    public RecordPlayHelper() {
        super();
    }

    public void stopPlaying() {
        playingPosition = -1;
        if (imageView != null) {
            // The icon's background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                    .getBackground();
            animationDrawable.stop();
            // Rewinds to frame 0 so the icon shows its resting image after stopping.
            animationDrawable.selectDrawable(0);
        }
    }

    public void startPlaying(int playingPosition, View view) {
        RecordPlayHelper.playingPosition = playingPosition;

        // Binding comes first so the state view and icon below belong to the row passed in, not to
        // the previous one.
        bindViews(view);

        if (stateView != null) {
            stateView.setVisibility(View.GONE);
        }

        if (imageView != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                    .getBackground();
            animationDrawable.start();
        }
    }

    public void bindViews(View view) {
        if (view != null) {
            imageView = (ImageView) view.findViewById(R.id.chat_record_iv);
            stateView = view.findViewById(R.id.chat_record_state_view);
        }
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void clear() {
        playingPosition = -1;
        imageView = null;
        stateView = null;
    }
}
