package quarivia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import soldarix.computerlauncher.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Pager over image paths, one page per entry in items.
 */
public class ImagePagerAdapter extends fe
{

    Context context;
    private ArrayList<String> items;

    public ImagePagerAdapter(Context context, ArrayList<String> items)
	{
        this.context = context;
        this.items = items;
    }

    @Override
    public int a()
	{
        // One page per path, so an empty list gives no pages.
        return items.size();
    }

    @Override
    public Object a(ViewGroup container, int position)
	{
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching, because the page is added to the container explicitly below.
        View v = inflater.inflate(R.layout.viewpager_item, container, false);

		PhotoView imageView = (PhotoView) v.findViewById(R.id.iv_image);

		kt.c(context)
			.a(items.get(position))
			.a(imageView); 
        ((fj) container).addView(v);
        return v;
    }

    @Override
    public void a(ViewGroup container, int position, Object object)
	{
        ((fj) container).removeView((RelativeLayout) object);
    }

    @Override
    public boolean a(View view, Object object)
	{
        // The view returned for a page is the page object itself, so identity decides the match.
        // The layout root must be a RelativeLayout for these casts.
        return view == ((RelativeLayout) object);
    }
}
