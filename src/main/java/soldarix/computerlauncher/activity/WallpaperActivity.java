/*
 * Lets the user pick one of six bundled wallpapers. Tapping a frame hides every marker, shows that
 * frame's marker, and decodes the matching drawable straight into the static
 * MainActivity.wallpaper. Done finishes with RESULT_OK. Back finishes without setting a result,
 * which the caller sees as RESULT_CANCELED, yet MainActivity.wallpaper still holds the last tapped
 * image.
 */
package soldarix.computerlauncher.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import soldarix.computerlauncher.R;

public class WallpaperActivity extends Activity implements View.OnClickListener {
    ImageView backButton, doneButton;
    FrameLayout wallFrame1, wallFrame2, wallFrame3, wallFrame4,wallFrame5,wallFrame6;
    /**
     * Indexed like the frames: markerN belongs to wallFrameN.
     */
    ImageView marker1, marker2, marker3, marker4, marker5, marker6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_dialog);
        initViews();
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated wallpaper_dialog
     * layout. All fourteen views share this activity as their click listener.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        doneButton = (ImageView) findViewById(R.id.iv_done);
        wallFrame1 = (FrameLayout) findViewById(R.id.wall1);
        wallFrame2 = (FrameLayout) findViewById(R.id.wall2);
        wallFrame3 = (FrameLayout) findViewById(R.id.wall3);
        wallFrame4 = (FrameLayout) findViewById(R.id.wall4);
        wallFrame5 = (FrameLayout) findViewById(R.id.wall5);
        wallFrame6 = (FrameLayout) findViewById(R.id.wall6);
        marker1 = (ImageView) findViewById(R.id.marker1);
        marker2 = (ImageView) findViewById(R.id.marker2);
        marker3 = (ImageView) findViewById(R.id.marker3);
        marker4 = (ImageView) findViewById(R.id.marker4);
        marker5 = (ImageView) findViewById(R.id.marker5);
        marker6 = (ImageView) findViewById(R.id.marker6);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        wallFrame1.setOnClickListener(this);
        wallFrame2.setOnClickListener(this);
        wallFrame3.setOnClickListener(this);
        wallFrame4.setOnClickListener(this);
        wallFrame5.setOnClickListener(this);
        wallFrame6.setOnClickListener(this);
        // Marker clicks reach onClick but match no case, so they fall to default and do nothing.
        marker1.setOnClickListener(this);
        marker2.setOnClickListener(this);
        marker3.setOnClickListener(this);
        marker4.setOnClickListener(this);
        marker5.setOnClickListener(this);
        marker6.setOnClickListener(this);
    }

    /**
     * Clears all six, so only the marker made visible right after stays shown.
     */
    private void hideMarkers() {
        marker1.setVisibility(View.GONE);
        marker2.setVisibility(View.GONE);
        marker3.setVisibility(View.GONE);
        marker4.setVisibility(View.GONE);
        marker5.setVisibility(View.GONE);
        marker6.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_done:
                // Only done sets a result; the wallpaper was already stored on the last frame tap.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.wall1:
                hideMarkers();
                marker1.setVisibility(View.VISIBLE);
                // Each tap decodes a new full bitmap from resources and replaces the one in the
                // static field, so tapping the same frame twice decodes it twice.
                MainActivity.wallpaper = BitmapFactory.decodeResource(getResources(), R.drawable.wall1);
                break;
            case R.id.wall2:
                hideMarkers();
                marker2.setVisibility(View.VISIBLE);
                MainActivity.wallpaper = BitmapFactory.decodeResource(getResources(), R.drawable.wall2);
                break;
            case R.id.wall3:
                hideMarkers();
                marker3.setVisibility(View.VISIBLE);
                MainActivity.wallpaper = BitmapFactory.decodeResource(getResources(), R.drawable.wall3);
                break;
            case R.id.wall4:
                hideMarkers();
                marker4.setVisibility(View.VISIBLE);
                MainActivity.wallpaper = BitmapFactory.decodeResource(getResources(), R.drawable.wall4);
                break;
            case R.id.wall5:
                hideMarkers();
                marker5.setVisibility(View.VISIBLE);
                MainActivity.wallpaper = BitmapFactory.decodeResource(getResources(), R.drawable.wall5);
                break;
            case R.id.wall6:
                hideMarkers();
                marker6.setVisibility(View.VISIBLE);
                MainActivity.wallpaper = BitmapFactory.decodeResource(getResources(), R.drawable.wall6);
                break;
            default:
                break;
        }
    }
}
