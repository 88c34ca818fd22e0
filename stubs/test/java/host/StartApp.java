// Stands in for: a person opening the app on a phone and looking at it. The start command
// (mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false; the plain test run leaves it
// out) boots the device, launches MainActivity as the launcher does, opens the left menu (it lives
// in a closed drawer), draws the window as launched (output tabs) and with the menu opened, side by
// side, into target/screens/main.png, and prints what the screen shows.
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.audioeditor.LeftMenuList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import creative.photo.video.tools.audiovideocutter.R;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp extends HostTest {

    @Test
    public void start() throws IOException {
        PubServer server = new PubServer().start().pointGlobals();
        try {
            Activity main = Device.launch();
            Device.settle(5000);

            System.out.println("Screen: " + main.getClass().getName());
            ListView menu = (ListView) main.findViewById(R.id.main_left_menu);
            System.out.println("Left menu:");
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                System.out.println("  " + ((LeftMenuList) menu.getAdapter().getItem(i)).getTitle());
            }
            ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
            System.out.println("Tabs:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println("  " + pager.getAdapter().getPageTitle(i));
            }

            // The screen as launched shows the output tabs; the menu is in a drawer that starts
            // closed. The screenshot puts both side by side: as launched, and with the menu opened
            // as the menu button does (without the slide).
            View decor = main.getWindow().getDecorView();
            Bitmap launched = draw(decor, "as launched");
            DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
            drawer.openDrawer(GravityCompat.START, false);
            Device.run();
            Bitmap menuOpen = draw(decor, "menu opened");

            int gap = 24;
            Bitmap bitmap = Bitmap.createBitmap(launched.getWidth() * 2 + gap, launched.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(launched, 0, 0, null);
            canvas.drawBitmap(menuOpen, launched.getWidth() + gap, 0, null);
            File out = new File("target/screens/main.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    /** Prints the texts on screen and draws the window into a bitmap. */
    private static Bitmap draw(View decor, String state) {
        List<String> texts = new ArrayList<>();
        visibleTexts(decor, texts);
        System.out.println("Visible text (" + state + "): " + String.join(" | ", texts));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Texts of the shown TextViews, in drawing order. */
    private static void visibleTexts(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) visibleTexts(g.getChildAt(i), out);
        }
    }
}
