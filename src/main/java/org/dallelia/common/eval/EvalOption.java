package org.dallelia.common.eval;

import java.math.RoundingMode;

/**
 * Options of an evaluation. The rounding mode only affects BigDecimal division.
 */
public final class EvalOption {

    /**
     * DefaultEvalEngine evaluates with this option on every call, so its BigDecimal divisions
     * always round HALF_UP.
     */
    public static final EvalOption DEFAULT = new EvalOption(RoundingMode.HALF_UP);

    private final RoundingMode roundingMode;

    public EvalOption(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }
}
