/*
 * Server peer callbacks, adding a feature selector that defaults to the shared
 * DefaultFeaturesSelector instance.
 */
package com.lorrirel.netty_smm.server;

import com.lorrirel.netty_smm.protocol.DefaultFeaturesSelector;
import com.lorrirel.netty_smm.protocol.FeaturesSelector;
import com.lorrirel.netty_smm.protocol.SmmDelegate;

public interface SmmServerDelegate extends SmmDelegate {

    default FeaturesSelector getFeaturesSelector() {
        return DefaultFeaturesSelector.INSTANCE;
    }
}
