package com.pelrobex.calculatormdgdark;

/** Text size times sizeProportion, on the same baseline: an ExponentSpan with no shift. */
public class ScaledTextSpan extends ExponentSpan {
    public ScaledTextSpan(float sizeProportion) {
        // A zero shift adds nothing to baselineShift, so only the size changes.
        super(sizeProportion, 0f);
    }
}
