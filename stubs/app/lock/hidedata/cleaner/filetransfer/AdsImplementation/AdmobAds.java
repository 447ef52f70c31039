// Stand-in for the AdMob ad wrapper: ad services are not rebuilt here. No ad is ever loaded, so
// every caller takes its no-ad path.
package app.lock.hidedata.cleaner.filetransfer.AdsImplementation;

import android.app.Activity;
import android.content.Context;

public class AdmobAds {

    private static final AdmobAds instance = new AdmobAds();

    public interface AdmobInterstitialClosedListener {
        void onAdDismissed();
    }

    public static AdmobAds getInstance() {
        return instance;
    }

    public void admobAdsInit(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void showAdmobInterstitialAd(Activity activity) {
    }

    public void setAdmobInterstitialClosedListener(AdmobInterstitialClosedListener listener) {
    }
}
