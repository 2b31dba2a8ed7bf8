/*
 * Do-nothing TooltipSetup: setting properties has no effect and getting them returns null.
 * Subclasses override whichever method they need.
 */
package net.teldalix.did.face_auth.boundaries.selfid;

import net.teldalix.did.face_auth.contracts.TooltipViewProperties;

public class TooltipSetupAdapter implements TooltipSetup {

    private TooltipSetup tooltipSetup;

    protected TooltipSetupAdapter() {}

    @Override
    public void setTooltipViewProperties(TooltipViewProperties tooltipViewProperties) {
    }

    @Override
    public TooltipViewProperties getTooltipViewProperties() {
        return null;
    }

}
