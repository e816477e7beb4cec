/*
 * Keeps the row of page-indicator dots in step with the guide pager. When a page is selected, the
 * dot at that position gets the selected drawable and every other dot gets the plain one, and
 * scroll events are ignored.
 */
package app.guide;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

    public ArrayList pages;
    public String tag = "GuidePageChangeListner";
    public ImageView[] dots = null;

    public GuidePageChangeListener(ImageView[] dots, ArrayList pages) {
        this.dots = dots;
        this.pages = pages;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // position must be a valid index into dots or the array access throws; with three dots and
        // position 1, dot 1 ends selected and dots 0 and 2 plain.
        for(int i=0; i<dots.length; i++){
            dots[position].setBackgroundResource(app.filetransfer.res.DrawableIds.page_dot_selected);
            if(position != i){
                dots[i].setBackgroundResource(app.filetransfer.res.DrawableIds.page_dot);
            }
        }
    }
}
