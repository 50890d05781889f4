package com.oblerio.whereismycar.players;

import android.content.Context;
import android.media.MediaPlayer;

import com.oblerio.whereismycar.R;

public class SoundPlayer {


    /**
     * Each call builds a new player for R.raw.park. If create returns null, the resulting
     * exception is caught and only printed, so no sound plays.
     */
    public void playSound(Context context){

        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.park);

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(context, R.raw.park);
            }

            mediaPlayer.start();

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as above, but for any raw resource id passed in.
     */
    public void playSound(Context context,int mResource){

        MediaPlayer mediaPlayer = MediaPlayer.create(context, mResource);

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(context, mResource);
            }

            mediaPlayer.start();

        } catch(Exception e){
            e.printStackTrace();
        }
    }


}
