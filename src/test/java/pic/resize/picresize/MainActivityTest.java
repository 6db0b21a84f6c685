package pic.resize.picresize;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startShowsThreePagesAndTheCompressScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Compress", pager.getAdapter().getPageTitle(0));
        assertEquals("Crop", pager.getAdapter().getPageTitle(1));
        assertEquals("Resize", pager.getAdapter().getPageTitle(2));
        assertEquals("Select Image", ((Button) activity.findViewById(R.id.choseimgbtn)).getText().toString());
        assertEquals("Start", ((Button) activity.findViewById(R.id.startbtn)).getText().toString());
        assertEquals("Save", ((Button) activity.findViewById(R.id.savebtn)).getText().toString());
    }
}
