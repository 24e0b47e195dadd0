package soldarix.computerlauncher.activity;

import quarivia.ImagePagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.R;
import soldarix.computerlauncher.util.FileDialogs;
import soldarix.computerlauncher.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImageViewerActivity extends Activity {

    ViewPager viewPager;
    PagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity);
        String imagePath = getIntent().getStringExtra("image_path");
        // Page order follows the order listFiles returns, which the platform does not sort.
        File[] files = new File(imagePath).getParentFile().listFiles();
        final ArrayList<String> imagePaths = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            if (FileUtils.isImageFile(files[i]))
                imagePaths.add(files[i].getAbsolutePath());
        }
        // The start page stays 0 when no entry exactly equals the passed path, for example when
        // the path is spelled differently from getAbsolutePath.
        int position = 0;
        for (int i = 0; i < imagePaths.size(); i++) {
            if (imagePaths.get(i).equals(imagePath)) {
                position = i;
            }
        }
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.pagerAdapter = new ImagePagerAdapter(this, imagePaths);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(position);
        // One page is kept alive on each side of the current page.
        this.viewPager.setOffscreenPageLimit(1);
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri pictureUri = Uri.fromFile(new File(imagePaths.get(viewPager.getCurrentItem())));
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
            }
        });
        findViewById(R.id.iv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FileItem fileItem = new FileItem(imagePaths.get(viewPager.getCurrentItem()));
                // The path-only FileItem constructor leaves size and date unset, so they are read
                // from the file here before the dialog shows them.
                fileItem.setSize(fileItem.getFile().length());
                fileItem.setModifiedDate(new Date(fileItem.getFile().lastModified()));
                FileDialogs.showProperties(fileItem, ImageViewerActivity.this);
            }
        });
    }
}
