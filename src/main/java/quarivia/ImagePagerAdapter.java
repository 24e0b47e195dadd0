/*
 * Pages through images whose sources are strings in a list, one zoomable PhotoView page per entry,
 * with Glide loading each string. The pager creates pages through instantiateItem and removes them
 * through destroyItem. Each page's root view is returned as its key object, and isViewFromObject
 * matches it against the page's view.
 */
package quarivia;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import soldarix.computerlauncher.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter
{

    Context context;
    private ArrayList<String> items;

    public ImagePagerAdapter(Context context, ArrayList<String> items)
	{
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
	{
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
	{
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the page is added to the pager explicitly just below.
        View v = inflater.inflate(R.layout.viewpager_item, container, false);

		PhotoView imageView = (PhotoView) v.findViewById(R.id.iv_image);

		// The string is passed to Glide as is, so each entry must be a source Glide can load.
		Glide.with(context)
			.load(items.get(position))
			.into(imageView); 
        ((ViewPager) container).addView(v);
        // The inflated root is returned as the page's key object, and the two methods below rely
        // on it.
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
	{
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
	{
        // Both this cast and the one in destroyItem require the root of viewpager_item to be a
        // RelativeLayout.
        return view == ((RelativeLayout) object);
    }
}
