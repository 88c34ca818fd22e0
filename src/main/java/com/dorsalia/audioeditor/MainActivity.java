/*
 * Builds the launcher screen: a drawer whose rows open ListActivity in a mode or the video
 * gallery, a ViewPager of seven output-list fragments, and a play indicator that opens the player.
 * Static fields expose this activity, the indicator views and the ad loaders to other classes.
 * onResume matches the indicator to the player service, and onRestart rebuilds the tabs after a
 * job. The house ads list arrives asynchronously in OnPubAdsListReceived, which then loads the
 * interstitial that showAdmobInterstitial may show.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.audioeditor.gallery.Ig_GalleryActivityNew;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.audioplayer.util.UtilFunctions;
import com.dorsalia.ffmpeg.MyResources;
import com.dorsalia.showad.AdFlags;
import com.dorsalia.showad.AdSettings_local;
import com.dorsalia.swipetab.ConvertFormateFragment;
import com.dorsalia.swipetab.Merged;
import com.dorsalia.swipetab.Mixing;
import com.dorsalia.swipetab.Recording;
import com.dorsalia.swipetab.TagEditor;
import com.dorsalia.swipetab.Trim;
import com.dorsalia.swipetab.VideoToMp3;
import com.facebook.ads.NativeAdsManager;

import creative.photo.video.tools.audiovideocutter.R;
import creative.photo.video.tools.audiovideocutter.splashexit.Activity.ExitActivity;
import creative.photo.video.tools.audiovideocutter.splashexit.pubads.PubAdsList;
import creative.photo.video.tools.audiovideocutter.splashexit.pubads.PubAdsListJSONParser;
import creative.photo.video.tools.audiovideocutter.splashexit.pubads.PublisherInterstitial;

import java.util.ArrayList;

/**
 * The launcher: the left menu of editing tools, the output lists in tabs, and the play indicator
 * that opens the player. It also loads the native list ads and the house interstitial.
 */
public class MainActivity extends AppCompatActivity implements PubAdsListJSONParser.PubAdsListListener {

    /**
     * This activity while it exists, null after it is destroyed.
     */
    @Nullable
    public static Context context;
    /**
     * Play icon, shown while nothing plays.
     */
    public static ImageView pl;
    /**
     * Shown while a song plays; its background is R.drawable.animation_list.
     */
    public static ImageView gf;
    /**
     * The frame animation behind gf, started and stopped together with the indicator in onResume.
     */
    public static AnimationDrawable rocketAnimation;
    /**
     * Native ads for the output lists. Loading starts only when there is no purchase.
     */
    @Nullable
    public static NativeAdsManager listNativeAdsManager;
    /**
     * The loader of the house interstitial, set once the ads list has arrived.
     */
    @Nullable
    private static PublisherInterstitial publisherInterstitial;

    /**
     * Endpoint of the house ads list, appended to Globals.strURL by PubAdsListJSONParser.
     */
    public static final String PUB_ADS_LIST = "app_link/creative_tools_ads";
    public static final String NATIVE_PLACEMENT_ID = "audio_editor_list_native";
    /**
     * Number of native ads requested in one load.
     */
    public static final int NATIVE_ADS_COUNT = 5;
    /**
     * Request code for ExitActivity, matched in onActivityResult.
     */
    static final int EXIT_REQUEST = 101;

    private DrawerLayout drawerLayout;
    private ListView leftMenu;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Published first so static callers such as showAdmobInterstitial can reach this activity
        // while setup runs.
        context = this;

        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        leftMenu = (ListView) findViewById(R.id.main_left_menu);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        pl = (ImageView) findViewById(R.id.main_play);
        gf = (ImageView) findViewById(R.id.main_playing);
        // gf's background must be an AnimationDrawable, or this cast throws.
        rocketAnimation = (AnimationDrawable) gf.getBackground();

        // Native list ads are fetched before the fragments look for them.
        if (!AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(this, AdFlags.purchaseFlag, "InApp"))) {
            // Reached only when the stored purchase flag reads false. With a purchase,
            // listNativeAdsManager stays null.
            listNativeAdsManager = new NativeAdsManager(this, NATIVE_PLACEMENT_ID, NATIVE_ADS_COUNT);
            listNativeAdsManager.loadAds();
        }

        // Fills the shared menu list in the order that menuMode's positions assume.
        setLeftMenu();

        viewPager.setAdapter(new OutputPagerAdapter(getSupportFragmentManager()));

        findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        // Both indicator images share this handler, so a tap opens the player whether it shows
        // play or playing.
        View.OnClickListener openPlayer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no playing list yet, the player starts on the app's outputs, as the output
                // lists do.
                if (PlayerConstants.SONGS_LIST.size() == 0) {
                    PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(MainActivity.this);
                }
                // A second check is needed because the fallback list can itself be empty, and then
                // a toast replaces the player launch.
                if (PlayerConstants.SONGS_LIST.size() == 0) {
                    Toast.makeText(MainActivity.this, getString(R.string.main_no_songs), Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(MainActivity.this, AudioPlayerActivity.class));
            }
        };
        pl.setOnClickListener(openPlayer);
        gf.setOnClickListener(openPlayer);

        // The result arrives in OnPubAdsListReceived.
        new PubAdsListJSONParser().SelectAdsAllApps(this, PUB_ADS_LIST);
    }

    private void setLeftMenu() {
        // The list is static, so it is cleared first. Otherwise a second creation of this activity
        // would show every row twice.
        MyResources.listLeftmenu.clear();
        MyResources.listLeftmenu.add(new LeftMenuList(android.R.drawable.ic_menu_crop, getString(R.string.main_menu_trim)));
        MyResources.listLeftmenu.add(new LeftMenuList(android.R.drawable.ic_menu_add, getString(R.string.main_menu_merge)));
        MyResources.listLeftmenu.add(new LeftMenuList(android.R.drawable.ic_menu_manage, getString(R.string.main_menu_mix)));
        MyResources.listLeftmenu.add(new LeftMenuList(android.R.drawable.ic_menu_rotate, getString(R.string.main_menu_convert)));
        MyResources.listLeftmenu.add(new LeftMenuList(android.R.drawable.ic_menu_edit, getString(R.string.main_menu_tags)));
        MyResources.listLeftmenu.add(new LeftMenuList(android.R.drawable.ic_menu_slideshow, getString(R.string.main_menu_video)));
        MyResources.listLeftmenu.add(new LeftMenuList(android.R.drawable.ic_menu_agenda, getString(R.string.main_menu_paste)));

        final LayoutInflater inflater = getLayoutInflater();
        leftMenu.setAdapter(new ArrayAdapter<LeftMenuList>(this, R.layout.main_left_menu_item, MyResources.listLeftmenu) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // A recycled row is reused as it is. Only its icon and title are replaced.
                View row = convertView;
                if (row == null) {
                    row = inflater.inflate(R.layout.main_left_menu_item, parent, false);
                }
                LeftMenuList item = getItem(position);
                ((ImageView) row.findViewById(R.id.main_menu_icon)).setImageResource(item.getIcon());
                ((TextView) row.findViewById(R.id.main_menu_title)).setText(item.getTitle());
                return row;
            }
        });
        leftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Rows are mapped by position, so the menu order and menuMode must change
                // together.
                String mode = menuMode(position);
                if (mode == null) {
                    startActivity(new Intent(MainActivity.this, Ig_GalleryActivityNew.class));
                } else {
                    Intent intent = new Intent(MainActivity.this, ListActivity.class);
                    intent.putExtra("mode", mode);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The ListActivity mode of a left-menu row, in the order of MyResources.listLeftmenu. Video to
     * audio (row 5) has none: it opens the video gallery.
     */
    @Nullable
    public static String menuMode(int position) {
        // For example, row 2 gives "mix". Row 5 and any position past the menu give null, and the
        // caller opens the video gallery for null.
        switch (position) {
            case 0:
                return "trim";
            case 1:
                return "merge";
            case 2:
                return "mix";
            case 3:
                return "convert";
            case 4:
                return "tags";
            case 6:
                return "paste";
            default:
                return null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a job or another screen: the tabs read their folders again.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaimed on every resume, because a newer instance may have taken the static while this
        // one was hidden.
        context = this;
        // The indicator follows the player: the animation while a song plays, the play icon
        // otherwise.
        if (UtilFunctions.isServiceRunning(SongService.class.getName(), this) && !PlayerConstants.SONG_PAUSED) {
            pl.setVisibility(View.GONE);
            gf.setVisibility(View.VISIBLE);
            rocketAnimation.start();
        } else {
            gf.setVisibility(View.GONE);
            rocketAnimation.stop();
            pl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnPubAdsListReceived(@Nullable ArrayList<PubAdsList> appMaster) {
        // A null answer keeps any list stored earlier instead of wiping it.
        if (appMaster != null) {
            PublisherInterstitial.pubAdsList = appMaster;
        }
        // The interstitial is only built and loaded when there is at least one house ad to show.
        if (PublisherInterstitial.pubAdsList != null && PublisherInterstitial.pubAdsList.size() > 0) {
            publisherInterstitial = new PublisherInterstitial(this);
            publisherInterstitial.setPubAdListener(new PublisherInterstitial.OnPubAdListener());
            publisherInterstitial.loadPubAd();
        }
    }

    /**
     * Shows the house interstitial when one has loaded and there is no purchase.
     */
    public static void showAdmobInterstitial() {
        // Shows nothing unless all of these hold: this activity is alive, a loader exists, its ad
        // has loaded, and there is no purchase.
        if (context != null && publisherInterstitial != null && publisherInterstitial.isAdLoaded()
                && !AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(context, AdFlags.purchaseFlag, "InApp"))) {
            publisherInterstitial.showPubAds();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only a second Back asks whether to leave.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            startActivityForResult(new Intent(this, ExitActivity.class), EXIT_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ExitActivity answers RESULT_OK for Yes; No comes back as RESULT_CANCELED.
        if (requestCode == EXIT_REQUEST && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if no newer instance has replaced it, so a late onDestroy of an
        // old instance does not null the live one.
        if (context == this) {
            context = null;
        }
    }

    /**
     * The seven output lists, one tab each.
     */
    class OutputPagerAdapter extends FragmentPagerAdapter {

        OutputPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions match getPageTitle. Position 6, and any value past it, gives Recording.
            switch (position) {
                case 0:
                    return new Trim();
                case 1:
                    return new Merged();
                case 2:
                    return new Mixing();
                case 3:
                    return new ConvertFormateFragment();
                case 4:
                    return new TagEditor();
                case 5:
                    return new VideoToMp3();
                default:
                    return new Recording();
            }
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem and getPageTitle.
            return 7;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as changed makes notifyDataSetChanged in onRestart rebuild each
            // tab instead of keeping its old view.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.main_tab_trim);
                case 1:
                    return getString(R.string.main_tab_merged);
                case 2:
                    return getString(R.string.main_tab_mixed);
                case 3:
                    return getString(R.string.main_tab_converted);
                case 4:
                    return getString(R.string.main_tab_tags);
                case 5:
                    return getString(R.string.main_tab_video);
                default:
                    return getString(R.string.main_tab_recordings);
            }
        }
    }
}
