/*
 * Keeps one process-wide TooltipSetup that stores whatever tooltip properties were last set and
 * returns them unchanged.
 */
package net.teldalix.did.face_auth.boundaries.selfid;

import net.teldalix.did.face_auth.contracts.TooltipViewProperties;

public class FakeTooltipSetup implements TooltipSetup {

    private static FakeTooltipSetup instance;
    private TooltipViewProperties tooltipViewProperties;

    private FakeTooltipSetup(){}

    /**
     * Creates the instance on the first call and returns that same object afterwards, so
     * properties set through it are shared by every caller.
     */
    public static FakeTooltipSetup getInstance() {
        if (instance == null) {
            instance = new FakeTooltipSetup();
        }
        return instance;
    }

    @Override
    public void setTooltipViewProperties(TooltipViewProperties tooltipViewProperties) {
        this.tooltipViewProperties = tooltipViewProperties;
    }

    @Override
    public TooltipViewProperties getTooltipViewProperties() {
        return tooltipViewProperties;
    }

}
