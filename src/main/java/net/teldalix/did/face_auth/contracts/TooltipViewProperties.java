/*
 * Immutable tooltip settings made through the nested Builder, which will not build an instance
 * until both the visibility flag and the accept-button colour are supplied.
 */
package net.teldalix.did.face_auth.contracts;

import android.graphics.Color;

public class TooltipViewProperties {
    // Required
    private final Color acceptButtonTooltipColor;
    /**
     * Boxed so the builder can tell "not set" apart from false. Because build rejects null, the
     * unboxing in isShowTooltipView cannot throw.
     */
    private final Boolean showTooltipView;

    private TooltipViewProperties(Builder builder) {
        this.acceptButtonTooltipColor = builder.acceptButtonTooltipColor;
        this.showTooltipView = builder.showTooltipView;
    }

    public Color getAcceptButtonTooltipColor() {
        return acceptButtonTooltipColor;
    }

    public boolean isShowTooltipView() {
        return showTooltipView;
    }

    public static class Builder {
        private Color acceptButtonTooltipColor = null;
        private Boolean showTooltipView = null;

        /**
         * Checks the visibility flag first, then the colour. Either one missing throws
         * IllegalArgumentException with no message, so the caller cannot tell which value was
         * absent.
         */
        public TooltipViewProperties build() throws IllegalArgumentException {
            if (showTooltipView == null) {
                throw new IllegalArgumentException();
            }
            if (acceptButtonTooltipColor == null) {
                throw new IllegalArgumentException();
            }
            return new TooltipViewProperties(this);
        }
        public Builder setAcceptButtonTooltipColor(Color acceptButtonTooltipColor) {
            this.acceptButtonTooltipColor = acceptButtonTooltipColor;
            return this;
        }
        public Builder setShowTooltipView(boolean showTooltipView) {
            this.showTooltipView = showTooltipView;
            return this;
        }
    }
}
