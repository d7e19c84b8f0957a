/*
 * Two calls for showing and hiding a banner ad. GameActivity shows it once in create when one is
 * supplied.
 */
package com.brimetec.randomcard;

public interface AdsController {
    void showBannerAd();
    void hideBannerAd();
}
