package com.pelrobex.calculatormdgdark;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Superscript: text size times sizeProportion, baseline raised by shiftProportion of the
 * unscaled text's ascent.
 */
public class ExponentSpan extends MetricAffectingSpan {
    private final float sizeProportion, shiftProportion;

    public ExponentSpan(float sizeProportion, float shiftProportion) {
        this.sizeProportion = sizeProportion;
        this.shiftProportion = shiftProportion;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Drawing applies the same scale and shift as measuring, so the drawn text fits the width
        // laid out for it.
        updateMeasureState(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // ascent() is negative, so adding it moves the baseline up.
        tp.baselineShift += (int) (tp.ascent() * shiftProportion);
        // The shift is taken before resizing, so it uses the unscaled ascent; swapping these lines
        // shifts by the smaller text's ascent.
        tp.setTextSize(tp.getTextSize() * sizeProportion);
    }
}
