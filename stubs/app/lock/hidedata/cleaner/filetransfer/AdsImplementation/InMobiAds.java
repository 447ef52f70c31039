// Stand-in for the InMobi ad wrapper: ad services are not rebuilt here. No ad is ever loaded, so
// every caller takes its no-ad path.
package app.lock.hidedata.cleaner.filetransfer.AdsImplementation;

import android.content.Context;

public class InMobiAds {

    private static final InMobiAds instance = new InMobiAds();

    public interface InMobiInterstitialClosedListener {
        void onAdDismissed();
    }

    public static InMobiAds getInstance() {
        return instance;
    }

    public void adsInit(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void showInMobiInterstitialAds() {
    }

    public void setInMobiInterstitialClosedListener(InMobiInterstitialClosedListener listener) {
    }
}
