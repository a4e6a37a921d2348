/*
 * Plays one video whose row map arrives in the "hashmap" intent extra, and lets the user share its
 * link or toggle it as a favorite in the Transform store in the same way as the list rows. The
 * checkbox starts from the row's checked value, and each toggle writes the store and re-reads it
 * into savedList. A banner ad loads with the screen, and the interstitial is shown as soon as it
 * finishes loading.
 */
package com.dorlavo.bestofdubsmash;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.List;

public class PlayScreen extends MenuActivity implements View.OnClickListener {

    private static final String shareURL = "https://www.facebook.com/video.php?v=";
    VideoView videoView;
    MediaController mediaController;
    private HashMap<String,String> map;
    CheckBox favorite;
    private String ID;
    /**
     * Whether the row arrived checked; Boolean.parseBoolean gives false for null and for any value
     * other than "true" in any case.
     */
    private boolean saved;
    ImageView share;
    protected FrameLayout l_favorite;
    private List<HashMap<String,String>> savedList;

    private AdView adView;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_screen);

        loadBannerAd();
        loadInterstitialAd();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayShowTitleEnabled(false);
        }

        initViews();

        savedList = new Transform(PlayScreen.this).toObject();
        map = (HashMap<String,String>) getIntent().getSerializableExtra("hashmap");
        ID = map.get("id");
        saved = Boolean.parseBoolean(map.get("checked"));

        // Set before the listener is attached, so restoring the state does not rewrite the store.
        if (saved) {
            favorite.setChecked(true);
        }

        favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Called when the checked state of the favorite box changes.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking appends this map to the stored list; unchecking removes the first entry
                // with ID and writes the rest, then both re-read the file.
                if (isChecked) {
                    map.put("checked", "true");
                    new Transform(PlayScreen.this,map).toJSON();
                    savedList = new Transform(PlayScreen.this).toObject();
                }
                else
                {
                    Transform.removeId(savedList, ID);
                    map.put("checked", "false");
                    new Transform(PlayScreen.this, savedList).toJSON();
                    savedList = new Transform(PlayScreen.this).toObject();
                }

            }
        });
        mediaController = new MediaController(this);

        // Streams from the row's source URL and starts at once; the controller is anchored to the
        // view only after the player reports it is prepared.
        Uri video = Uri.parse(map.get("source"));

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaController.setAnchorView(videoView);
            }
        });
        videoView.start();
    }

    private void initViews() {
        share = (ImageView) findViewById(R.id.share);
        favorite = (CheckBox) findViewById(R.id.favorite);
        videoView = (VideoView) findViewById(R.id.videoView2);
        l_favorite = (FrameLayout) findViewById(R.id.l_favorite);

        share.setOnClickListener(this);
        l_favorite.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.share: {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,  getResources().getString(R.string.share_subject));
            // The shared text is shareURL followed by the video's id, as in the list rows.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareURL+ ID);
            startActivity(Intent.createChooser(sharingIntent,  getResources().getString(R.string.share_title)));
            break;
            }
        case R.id.l_favorite: {
            // Tapping the frame flips the checkbox, which runs the listener set in onCreate.
            favorite.setChecked(!favorite.isChecked());
            break;
            }
    }
    }
    public void loadBannerAd()
    {
        adView = (AdView)findViewById(R.id.adViewOnMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    public void loadInterstitialAd()
    {
        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Shown as soon as loading ends, so the interstitial appears over the player
                // shortly after the screen opens.
                displayInterstitial();
            }
            public void onAdClosed() {

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

}
