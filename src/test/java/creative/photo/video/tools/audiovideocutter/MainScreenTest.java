/*
 * One Robolectric test of the launcher screen. It opens the left drawer through the menu button,
 * drawing frames until the drawer is open, and reads the titles of the menu rows and the pager
 * pages. It then taps the Trim row and checks that ListActivity comes to the top in trim mode with
 * the trim heading.
 */
package creative.photo.video.tools.audiovideocutter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;
import host.HostTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher screen: its left menu and output tabs, and the menu opening the trim picker. */
public class MainScreenTest extends HostTest {

    @Test
    public void launcherShowsMenuAndTabsAndTrimOpensThePickerInTrimMode() {
        Activity main = Device.launch();
        assertTrue(main instanceof MainActivity);

        // The menu button opens the drawer with the seven tools, each row showing its title.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
        main.findViewById(R.id.main_menu_button).performClick();
        // The drawer slides as the screen redraws: draw frames while the device runs.
        Canvas frame = new Canvas(Bitmap.createBitmap(main.getWindow().getDecorView().getWidth(), main.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888));
        Device.runUntil(() -> {
            main.getWindow().getDecorView().draw(frame);
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 3000);
        // The wait gives up after three seconds without failing, so this assert is the real check
        // that the drawer opened.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView menu = (ListView) main.findViewById(R.id.main_left_menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            titles.add(((TextView) row.findViewById(R.id.main_menu_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Trim", "Merge", "Mix", "Convert", "Tag editor", "Video to audio", "Paste"), titles);

        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) tabs.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("Trimmed", "Merged", "Mixed", "Converted", "Tags edited", "Video to audio", "Recordings"), tabs);

        int trim = titles.indexOf("Trim");
        // getChildAt takes a position relative to the first visible row, so the adapter index is
        // shifted by getFirstVisiblePosition. For example, index 0 with row 0 visible gives child
        // 0.
        menu.performItemClick(menu.getChildAt(trim - menu.getFirstVisiblePosition()), trim, menu.getAdapter().getItemId(trim));
        Device.run();

        Activity top = Device.top();
        assertTrue("top is " + top, top instanceof ListActivity);
        // The picker gets the tool it was opened for as the "mode" string extra.
        assertEquals("trim", top.getIntent().getStringExtra("mode"));
        assertEquals(top.getString(R.string.la_heading_trim), ((TextView) top.findViewById(R.id.la_heading)).getText().toString());
    }
}
