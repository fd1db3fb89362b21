/*
 * Immutable set of four skin-application flags, filled in through the nested Builder and copied
 * into final fields. ResType reads them: deepCopyFlag when rebuilding layered drawables,
 * rippleFlag for backgrounds, and dontApplyText to skip recoloring text. The stateless flag
 * travels with the option into StyleGuide.build. The static presets cover common combinations.
 */
package com.welsatra.camera.open.common.skin;

public class Option {
    /**
     * Builder fields start false, so DEFAULT has all four flags off.
     */
    public static Option DEFAULT = new Builder().build();
    public static Option DEEPCOPY = new Builder().deepCopy(true).build();
    public static Option RIPPLE = new Builder().ripple(true).build();
    public static Option RIPPLE_DEEPCOPY = new Builder().deepCopy(true).ripple(true).build();
    /**
     * STATELESS also requests a deep copy; STATELESS_NO_COPY is the same without it.
     */
    public static Option STATELESS = new Builder().stateless(true).deepCopy(true).build();
    public static Option STATELESS_NO_COPY = new Builder().stateless(true).build();

    public final boolean deepCopyFlag;
    public final boolean rippleFlag;
    public final boolean stateless;
    public final boolean dontApplyText;

    public Option(Builder builder) {
        this.deepCopyFlag = builder.deepCopyFlag;
        this.rippleFlag = builder.rippleFlag;
        this.stateless = builder.stateless;
        this.dontApplyText = builder.dontApplyText;
    }

    public static class Builder {
        private boolean deepCopyFlag;
        private boolean rippleFlag;
        private boolean stateless;
        private boolean dontApplyText;

        public Builder() {
        }

        public Builder deepCopy(boolean deepCopy) {
            this.deepCopyFlag = deepCopy;
            return this;
        }

        public Builder ripple(boolean rippleFlag) {
            this.rippleFlag = rippleFlag;
            return this;
        }

        public Builder stateless(boolean stateless) {
            this.stateless = stateless;
            return this;
        }

        public Builder dontApplyText(boolean dontApplyText) {
            this.dontApplyText = dontApplyText;
            return this;
        }

        public Option build() {
            return new Option(this);
        }
    }
}
