/*
 * Sets up the launcher's pager: an anonymous adapter builds one fragment per page and takes the
 * page count and titles from the page_titles string array.
 */
package pic.resize.picresize;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The launcher: shows the Compress, Crop and Resize screens as three pages.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final String[] titles = getResources().getStringArray(R.array.page_titles);
        ViewPager pager = findViewById(R.id.pager);
        // With this behavior only the shown page's fragment is resumed; the others stop at
        // started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new Fragment_One();
                }
                // Every position other than 0 and 1 gets Fragment_Three, so extra titles in the
                // array would add more such pages.
                return position == 1 ? new Fragment_Two() : new Fragment_Three();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
