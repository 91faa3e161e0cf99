package com.dortevo.smartyoutubetv2.common.exoplayer.versions.selector;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

/**
 * A track selector that a new engine starts with the parameters the previous one ended with
 * (e.g. the chosen subtitle language).
 */
public class RestoreTrackSelector extends DefaultTrackSelector {
    private static Parameters sLastParameters;

    public RestoreTrackSelector(ExoTrackSelection.Factory trackSelectionFactory) {
        super(trackSelectionFactory);
        if (sLastParameters != null) {
            super.setParameters(sLastParameters);
        }
    }

    @Override
    public void setParameters(Parameters parameters) {
        sLastParameters = parameters;
        super.setParameters(parameters);
    }
}
