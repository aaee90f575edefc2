/*
 * Stand-in for the Amber ad SDK (the maker's ad service, not rebuilt): names a native ad's views
 * in its layout. The stand-in never fills, so the ids are not kept.
 */
package com.amberweather.sdk.amberadsdk.natived.helper;

public class AmberViewBinder {

    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public AmberViewBinder build() {
            return new AmberViewBinder();
        }
    }
}
