/*
 * Pairs an inflated page view with its page number, and GuidePagerAdapter reads both to pick the
 * page image and to add or remove that view.
 */
package app.guide;

import android.content.Context;
import android.view.View;

public class GuidePage extends View {
    private View view;
    private int pageNumber;

    public GuidePage(Context context, View view,int pageNumber) {
        super(context);
        this.view = view;
        this.pageNumber = pageNumber;
    }

    public View getView(){
        return this.view;
    }

    public int getPageNumber() {
        return  pageNumber;
    }
}
