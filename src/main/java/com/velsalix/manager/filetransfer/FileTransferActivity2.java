/*
 * Shows the same two file lists as fragments in a ViewPager2 with a TabLayout, page 0 for the PC
 * and page 1 for the mobile device. Back presses go to the fragment of the visible page first and
 * reach the default handling only when that fragment does not consume them.
 */
package com.velsalix.manager.filetransfer;

import app.filebrowser.FileListFragment;
import app.filebrowser.FileListFragmentPC;
import app.filebrowser.TabPagerAdapter;
import app.filetransfer.res.DrawableIds;
import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.ViewIds;

import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class FileTransferActivity2 extends AppCompatActivity
{
    private ViewPager2 viewPager;
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    private FileListFragmentPC pcFragment;
    private FileListFragment mobileFragment;

    /**
     * Indexed by page position, so its order must match the addFragment calls in onCreate.
     */
    private final int[] tabIcons = {
            DrawableIds.tab_pc,
            DrawableIds.tab_mobile
    };

    private void configureTab(TabLayout.Tab tab, int position)
    {
        tab.setText(this.pagerAdapter.getTitle(position));
        tab.setIcon(this.tabIcons[position]);
    }

    /**
     * Tab 0 asks the PC fragment's handleBack and tab 1 the mobile fragment's consumeBackPressed;
     * a false result, or a null fragment, falls back to the default back handling.
     */
    public void onBackPressed()
    {
        int currentTab = this.viewPager.getCurrentItem();
        boolean handled = false;

        if(currentTab == 0 && this.pcFragment != null)
        {
            handled = this.pcFragment.handleBack();
        }
        else if(currentTab == 1 && this.mobileFragment != null)
        {
            handled = this.mobileFragment.consumeBackPressed();
        }

        if(!handled)
        {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_file_transfer);
        // A permit-all policy turns off StrictMode's thread checks on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.tabLayout = (TabLayout)findViewById(ViewIds.tab_layout);
        this.viewPager = (ViewPager2)findViewById(ViewIds.view_pager);

        this.pagerAdapter = new TabPagerAdapter(this);

        this.pcFragment = new FileListFragmentPC();
        this.mobileFragment = new FileListFragment();

        // This order fixes position 0 as PC and 1 as MOBILE, which onBackPressed and tabIcons rely
        // on.
        this.pagerAdapter.addFragment(this.pcFragment, "PC");
        this.pagerAdapter.addFragment(this.mobileFragment, "MOBILE");

        this.viewPager.setAdapter(this.pagerAdapter);

        // attach needs the adapter already set on the pager; the mediator then calls configureTab
        // once per page to set its title and icon.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(this.tabLayout, this.viewPager,
                (tab, position) -> configureTab(tab, position));
        tabLayoutMediator.attach();
    }
}
