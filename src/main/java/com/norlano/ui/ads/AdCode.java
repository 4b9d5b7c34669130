package com.norlano.ui.ads;

import java.util.ArrayList;

/** One ad slot: where it is shown (a screen or a placement), its two network ids and its type. */
public class AdCode {
    public final Enum mPlacement;
    public final String mPlacementId;
    public final String mUnitId;
    public final AdsHelperInterface.AdType mAdType;

    public AdCode(Enum placement, String placementId, String unitId, AdsHelperInterface.AdType adType) {
        mPlacement = placement;
        mPlacementId = placementId;
        mUnitId = unitId;
        mAdType = adType;
    }

    /** The codes of the given placements, in their order; a null placement is skipped. */
    public static AdCode[] getAdCodesSubarrayFromArray(AdCode[] adCodes, Enum[] placements) {
        ArrayList<AdCode> found = new ArrayList<>();
        for (Enum placement : placements) {
            for (AdCode adCode : adCodes) {
                if (placement != null && adCode.mPlacement == placement) found.add(adCode);
            }
        }
        return found.toArray(new AdCode[0]);
    }
}
