package com.oblerio.whereismycar.players;

import android.content.Context;
import android.media.MediaPlayer;

import com.oblerio.whereismycar.R;

public class SoundPlayer {

    /**
     * Releases each player once its sound has played.
     */
    private static final MediaPlayer.OnCompletionListener RELEASE_WHEN_PLAYED = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
        }
    };

    /**
     * Each call builds a new player for R.raw.park, released when the sound has played. If create
     * returns null, the resulting exception is caught and only printed, so no sound plays.
     */
    public void playSound(Context context){

        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.park);

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(context, R.raw.park);
            }

            mediaPlayer.setOnCompletionListener(RELEASE_WHEN_PLAYED);
            mediaPlayer.start();

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as above, but for any raw resource id passed in.
     */
    public void playSound(Context context,int resource){

        MediaPlayer mediaPlayer = MediaPlayer.create(context, resource);

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(context, resource);
            }

            mediaPlayer.setOnCompletionListener(RELEASE_WHEN_PLAYED);
            mediaPlayer.start();

        } catch(Exception e){
            e.printStackTrace();
        }
    }


}
