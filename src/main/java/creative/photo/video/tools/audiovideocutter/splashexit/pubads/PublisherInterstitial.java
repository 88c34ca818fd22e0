/*
 * Shows one interstitial ad picked from a shared list, loading its texts and two images before it
 * can be shown. A loader built with a Context clears all static ad state. loadPubAd then shuffles
 * pubAdsList and hands the first entry to loadDetails, which sets the texts and starts two Glide
 * bitmap loads. Each completion calls setLoaded, which fires onPubAdLoad once the texts and both
 * bitmaps are present; any failure goes through adLoadFailed, which clears the state and reports
 * the error. showPubAds starts this class as an Activity whose onCreate reads those static fields,
 * and closing it clears them and calls onPubAdClosed. setPubAdListener must be called and
 * pubAdsList filled before loadPubAd.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.pubads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import creative.photo.video.tools.audiovideocutter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * This class is both the ad Activity and a loader created with a Context. The chosen ad and the
 * listener live in static fields, so the loader instance and the Activity instance Android creates
 * see the same data.
 */
public class PublisherInterstitial extends AppCompatActivity {

    /**
     * Public and static, so the list is filled outside this class; loadPubAd reorders it in place.
     */
    public static ArrayList<PubAdsList> pubAdsList = new ArrayList<>();
    private static Bitmap adsBannerBitmap;
    private static Bitmap adsIconBitmap;
    private static String adsAppName = "";
    private static String adsDescription = "";
    private static String adsAppUrl = "";
    /**
     * Set by showPubAds and cleared only by clear(); while true, loadPubAd refuses to load.
     */
    private static boolean isShow = false;
    /**
     * Guards setLoaded so that onPubAdLoad fires only once per load.
     */
    private static boolean isAdLoad = false;
    private static PublisherInterstitial publisherInterstitial;
    /**
     * True when the first layout was picked; it decides whether a download count is added to the
     * app name.
     */
    private boolean adType = false;
    private Context context;
    /**
     * Static so that the listener set on the loader is also seen by the Activity instance, whose
     * onDestroy calls it.
     */
    private static OnPubAdListener objOnPubAdListener;
    private ImageView ivAdsIcon;
    private ImageView ivAdsBanner;
    private ImageView ivAdsClose;
    private ImageView ivAdsInfo;
    private TextView txtAdsAppName;
    private TextView txtAdsDescription;
    private TextView txtAdsPolicy;
    /**
     * True while the policy text is shown after a tap on the info icon; the timer hides the text
     * only while this is still true.
     */
    private boolean isPolicy;
    private static CountDownTimer countDownTimer;

    /**
     * Used when Android creates the Activity; context stays null here, so showPubAds and the image
     * loads do nothing on that instance.
     */
    public PublisherInterstitial() {
    }

    /**
     * Resets the static ad state, so creating a new loader discards any ad loaded or shown before.
     */
    public PublisherInterstitial(Context mContext) {
        context = mContext;
        publisherInterstitial = this;
        clear();
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    public Boolean CheckNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * isShow is set after the Activity is started and blocks further loads until clear() runs.
     */
    public void showPubAds() {
        if (context != null) {
            Intent intent = new Intent(context, PublisherInterstitial.class);
            context.startActivity(intent);
            isShow = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An even draw from 0 to 99 picks layout 1, an odd one layout 2; for example 42 gives
        // layout 1 and 17 gives layout 2.
        if (new Random().nextInt(100) % 2 == 0) {
            setContentView(R.layout.publisher_interstitial1);
            adType = true;
        } else {
            setContentView(R.layout.publisher_interstitial2);
            adType = false;
            ((TextView) findViewById(R.id.txtAdsCount)).setText("(" + (new Random().nextInt(500001) + 500000) + "" + ")");
            if (new Random().nextInt(100) % 2 == 0) {
                ((ImageView) findViewById(R.id.ivAdsStar)).setImageResource(R.drawable.ads_star_4);
            } else {
                ((ImageView) findViewById(R.id.ivAdsStar)).setImageResource(R.drawable.ads_star_5);
            }
        }
        ivAdsIcon = (ImageView) findViewById(R.id.ivAdsIcon);
        ivAdsBanner = (ImageView) findViewById(R.id.ivAdsBanner);
        ivAdsClose = (ImageView) findViewById(R.id.ivAdsClose);
        ivAdsInfo = (ImageView) findViewById(R.id.ivAdsInfo);
        txtAdsPolicy = (TextView) findViewById(R.id.txtAdsPolicy);
        txtAdsAppName = (TextView) findViewById(R.id.txtAdsAppName);
        txtAdsDescription = (TextView) findViewById(R.id.txtAdsDescription);
        if (adType) {
            // The draw is 0 to 99 followed by "0K", so for example 7 shows "Name (70K)".
            txtAdsAppName.setText(adsAppName + " (" + new Random().nextInt(100) + "0K)");
        } else {
            txtAdsAppName.setText(adsAppName);
        }
        txtAdsDescription.setText(adsDescription);
        // These bitmaps come from the static fields filled during loading; if the screen opens
        // without a finished load they are null and the views stay empty.
        ivAdsBanner.setImageBitmap(adsBannerBitmap);
        ivAdsIcon.setImageBitmap(adsIconBitmap);
        // Hides the policy text again two seconds after it was shown
        countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (isPolicy) {
                    isPolicy = false;
                    txtAdsPolicy.setVisibility(View.GONE);
                }
            }
        };
        ivAdsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the text is visible hides it and cancels the timer; otherwise the
                // text is shown and the two-second timer starts.
                if (txtAdsPolicy.getVisibility() == View.VISIBLE) {
                    isPolicy = false;
                    txtAdsPolicy.setVisibility(View.GONE);
                    countDownTimer.cancel();
                } else {
                    txtAdsPolicy.setVisibility(View.VISIBLE);
                    isPolicy = true;
                    countDownTimer.start();
                }
            }
        });
        txtAdsPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy page through an ACTION_VIEW intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy-info.example/")));
            }
        });
        ivAdsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is cleared before finish(); onDestroy clears it again and then notifies
                // the listener.
                clear();
                finish();
            }
        });
        findViewById(R.id.txtAdsInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // adsAppUrl is the "application_link" value of the chosen ad; if no app
                    // handles it, a toast is shown instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adsAppUrl)));
                } catch (ActivityNotFoundException e1) {
                    Toast.makeText(PublisherInterstitial.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        clear();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is told only after the static state has been reset.
        clear();
        if (objOnPubAdListener != null) {
            objOnPubAdListener.onPubAdClosed();
        }
    }

    public void setPubAdListener(OnPubAdListener pubAdListener) {
        this.objOnPubAdListener = pubAdListener;
    }


    /**
     * A class with empty default bodies rather than an interface, so callers override only the
     * callbacks they need; the default onPubAdClosed clears the static ad state.
     */
    public static class OnPubAdListener {
        public void onPubAdLoad() {

        }

        public void onPubAdFailedToLoad(String adErrorCode) {

        }

        public void onPubAdClosed() {
            clear();
        }
    }

    /**
     * Three checks run in order: network, listener set, and no ad showing. If any of them fails,
     * the method only logs and resets isAdLoad, with no callback. An empty list reports "No Ads
     * Found" through onPubAdFailedToLoad.
     */
    public void loadPubAd() {
        if (CheckNet(context)) {
            if (objOnPubAdListener != null) {
                if (!isShow) {
                    if (PublisherInterstitial.pubAdsList != null && PublisherInterstitial.pubAdsList.size() > 0) {
                        // Shuffling makes the first element a random pick, and it changes the
                        // order of the shared list.
                        Collections.shuffle(PublisherInterstitial.pubAdsList);
                        try {
                            if (PublisherInterstitial.pubAdsList.get(0) != null) {
                                loadDetails(PublisherInterstitial.pubAdsList.get(0));
                            } else {
                                adLoadFailed("No Ads Found");
                            }
                        } catch (Exception e) {
                            adLoadFailed("" + e.getMessage());
                        }
                    } else {
                        if (PublisherInterstitial.pubAdsList == null) {
                            adLoadFailed("No Ads Found");
                        } else if (PublisherInterstitial.pubAdsList.size() <= 0) {
                            adLoadFailed("No Ads Found");
                        }
                    }
                } else {
                    isAdLoad = false;
                    Log.v("PubAdInterstitial", "Can't load while showing ad.");
                }
            } else {
                isAdLoad = false;
                Log.v("PubAdInterstitial", "First you have to set PubAdListener.");
            }
        } else {
            isAdLoad = false;
            Log.v("PubAdInterstitial", "Check your internet connection.");
        }
    }

    /**
     * setLoaded runs here and again from each bitmap callback, so whichever of the three finishes
     * last is the one that reports the load.
     */
    private void loadDetails(PubAdsList publisherAdsList) {
        try {
            saveBanner(publisherAdsList.getAdsBanner());
            saveIcon(publisherAdsList.getAdsAppImage());
            adsAppName = publisherAdsList.getAdsAppName();
            // The leading space keeps the description non-empty even when "desc" is empty, so the
            // check in setLoaded passes for it; for example "" becomes " ".
            adsDescription = " " + publisherAdsList.getAdsDescription();
            adsAppUrl = publisherAdsList.getAdsAppUrl();
            setLoaded();
        } catch (Exception e) {
            adLoadFailed("" + e.getMessage());
        }
    }

    // Reports the ad as loaded once the texts and both bitmaps are available
    private void setLoaded() {
        // Once a load has been reported, later callbacks do nothing until clear() resets the flag.
        if (!isAdLoad) {
            Log.e("error", this + " " + adsAppName + " " + adsDescription + " " + adsAppUrl + " " + adsBannerBitmap + " " + adsIconBitmap);
            if (!adsAppName.equalsIgnoreCase("")
                    && !adsDescription.equalsIgnoreCase("")
                    && !adsAppUrl.equalsIgnoreCase("")
                    && (adsBannerBitmap != null)
                    && (adsIconBitmap != null)
                    ) {
                isAdLoad = true;
                if (objOnPubAdListener != null) {
                    objOnPubAdListener.onPubAdLoad();
                }
            } else {
                isAdLoad = false;
            }
        }
    }

    /**
     * Does nothing when context is null. A failed download goes to adLoadFailed, which also drops
     * the icon and texts.
     */
    private void saveBanner(String adBannerUrl) {
        if (context != null) {
            Glide.with(context).load(adBannerUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                    adsBannerBitmap = bitmap;
                    setLoaded();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    adLoadFailed("Can't load ad try again");
                }
            });
        }
    }

    /**
     * Mirrors saveBanner for the icon, with its own failure message.
     */
    private void saveIcon(String adIconUrl) {
        if (context != null) {
            Glide.with(context).load(adIconUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                    adsIconBitmap = bitmap;
                    setLoaded();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    adLoadFailed("Can't load ad1 try again");
                }
            });
        }
    }

    /**
     * Clearing comes first, so the listener sees no loaded ad when it is told of the failure.
     */
    private void adLoadFailed(String errorMessage) {
        clear();
        if (objOnPubAdListener != null) {
            objOnPubAdListener.onPubAdFailedToLoad(errorMessage);
        }
    }

    /**
     * Reads a static flag, so every instance gives the same answer.
     */
    public boolean isAdLoaded() {
        return isAdLoad;
    }

    /**
     * Also resets isShow so that loads are allowed again; the listener and pubAdsList are left
     * untouched.
     */
    private static void clear() {
        adsAppName = "";
        adsDescription = "";
        adsAppUrl = "";
        adsBannerBitmap = null;
        adsIconBitmap = null;
        isShow = false;
        isAdLoad = false;
    }
}
