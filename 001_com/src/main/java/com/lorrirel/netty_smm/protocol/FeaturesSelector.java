/*
 * Decides which features both peers use, given the protocol version and each side's feature set.
 */
package com.lorrirel.netty_smm.protocol;

import com.lorrirel.netty_smm.capabilities.Features;
import com.lorrirel.netty_smm.capabilities.SelectedFeatures;

public interface FeaturesSelector {

    SelectedFeatures computeSelectedFeatures(int smmVersion, Features ownFeatures, Features otherFeatures);

}
