/*
 * Feeds the guide's GuidePage list to a ViewPager. instantiateItem sizes the page's image view for
 * the screen class, sets its picture from the page number and adds the page's view to the
 * container. That same view is returned as the pager's key, which isViewFromObject compares by
 * identity and destroyItem removes. No state is saved or restored.
 */
package app.guide;

import util.DeviceUtils;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class GuidePagerAdapter extends PagerAdapter {
    /**
     * Raw list holding GuidePage objects; each access casts to GuidePage.
     */
    public ArrayList pages;
    public String tag = "Holm";
    public Context context = null;
    /**
     * Multiplier applied to the base image sizes in instantiateItem.
     */
    private int scale;
    public ImageView currentImage;

    /**
     * A null context returns before any field is set, so pages stays null; a null pages list is
     * also left unset while context and scale are still stored.
     */
    public GuidePagerAdapter(ArrayList pages, Context context, int scale) {
        if(context == null) return;
        if (pages != null)
            this.pages = pages;
        this.context = context;
        this.scale = scale;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(container == null) return;
        container.removeView(((GuidePage) pages.get(position)).getView());
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        Log.d(tag,"getItemPosition");
        // POSITION_NONE makes the ViewPager treat every item as gone on each data change, so all
        // pages are destroyed and instantiated again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(tag,"instantiateItem position : "+position);
        if(container == null) return null;
        try {
            currentImage=(ImageView)((GuidePage) pages.get(position)).getView().findViewById(app.filetransfer.res.ViewIds.guideImage);
            // Small screens use a 330 by 290 base and large screens 450 by 395, each multiplied by
            // scale; with scale 2 a small screen gets 660 by 580.
            if(!DeviceUtils.isLargeScreen(context)) {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams)currentImage.getLayoutParams();
                params.width = 330 * scale;
                params.height = 290 * scale;
                currentImage.setLayoutParams(params);
            }
            else {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams)currentImage.getLayoutParams();
                params.width = 450 * scale;
                params.height = 395 * scale;
                currentImage.setLayoutParams(params);
            }
            // Page numbers 1 to 6 pick the matching picture; any other number leaves the image
            // background as it was.
            switch (((GuidePage) pages.get(position)).getPageNumber()) {
                case 1:
                    currentImage.setBackgroundResource(app.filetransfer.res.DrawableIds.guidePage1);
                    break;
                case 2:
                    currentImage.setBackgroundResource(app.filetransfer.res.DrawableIds.guidePage2);
                    break;
                case 3:
                    currentImage.setBackgroundResource(app.filetransfer.res.DrawableIds.guidePage3);
                    break;
                case 4:
                    currentImage.setBackgroundResource(app.filetransfer.res.DrawableIds.guidePage4);
                    break;
                case 5:
                    currentImage.setBackgroundResource(app.filetransfer.res.DrawableIds.guidePage5);
                    break;
                case 6:
                    currentImage.setBackgroundResource(app.filetransfer.res.DrawableIds.guidePage6);
                    break;
                default:
                    break;
            }
            // The add sits inside the try, so a NullPointerException above skips it, but the view
            // is still returned below.
            container.addView(((GuidePage) pages.get(position)).getView());
        }
        catch(NullPointerException e) {
            Log.e("Holm", "GuideAdapter instantiateItem NullPointerException : "+e.toString());
        }
        return ((GuidePage) pages.get(position)).getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's own view, so identity with the child view identifies
        // the page.
        return view == object;
    }


    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}
