package com.norlano.lw.clockdown.lite.gle.ads;

import com.norlano.ads.AdsHelper;
import com.norlano.ui.ads.AdCode;
import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperInterface;

/**
 * AdsManager class: Used for managing application ads setup
 */

public class AdsManager extends AdsHelper {

	// Developer informations for advertisements
	public static final AdCode[] adCodes = {
			new AdCode(AdPlacement.BANNER_MAIN,
					"PLACEMENT_ID_BANNER_MAIN", "UNIT_ID_BANNER_MAIN",
					AdsHelperInterface.AdType.BANNER_ADAPTIVE),
			new AdCode(	AdPlacement.INTERSTITIAL_MAIN,
					"PLACEMENT_ID_INTERSTITIAL_MAIN", "UNIT_ID_INTERSTITIAL_MAIN",
					AdsHelperInterface.AdType.INTERSTITIAL),
			new AdCode(AdPlacement.BANNER_SETTINGS,
					"PLACEMENT_ID_BANNER_SETTINGS", "UNIT_ID_BANNER_SETTINGS",
					AdsHelperInterface.AdType.BANNER_ADAPTIVE)
	};

	/**
	 * Each value here is expected to match the placement of one entry in adCodes.
	 */
	public enum AdPlacement {
		// id placements
		BANNER_MAIN, INTERSTITIAL_MAIN, BANNER_SETTINGS
	}

	/**
	 * Returns an AdsManager instance for the given ad screen
	 * @param adsActionsInterface The AdsActionsInterface to be used
	 * (mainly during ad instantiation)
	 * @param adScreen The screen for which the ads are to be displayed
	 */

	public AdsManager(AdsActionsInterface adsActionsInterface, AdsHelperInterface.AdScreen adScreen) {
		super(adsActionsInterface, false);

		AdPlacement placement1 = null, placement2 = null;

		// Only the WELCOME screen gets two placements, the main banner and the interstitial; every
		// other screen gets just the settings banner.
		if (adScreen == AdsHelperInterface.AdScreen.WELCOME) {
			placement1 = AdPlacement.BANNER_MAIN;
			placement2 = AdPlacement.INTERSTITIAL_MAIN;
		} else {
			placement1 = AdPlacement.BANNER_SETTINGS;
		}
		// Any screen other than WELCOME leaves placement2 null, so the requested array always has
		// two entries and may hold a null placement.
		setAdCodes(AdCode.getAdCodesSubarrayFromArray(adCodes,
				new AdPlacement[]{placement1, placement2}));
	}
}
