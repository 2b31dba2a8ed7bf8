/*
 * Contract for a holder that accepts tooltip view properties and hands them back later.
 */
package net.teldalix.did.face_auth.boundaries.selfid;

import net.teldalix.did.face_auth.contracts.TooltipViewProperties;

public interface TooltipSetup {
    void setTooltipViewProperties(TooltipViewProperties tooltipViewProperties);
    TooltipViewProperties getTooltipViewProperties();
}
