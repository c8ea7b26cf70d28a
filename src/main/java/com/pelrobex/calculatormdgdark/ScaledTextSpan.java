package com.pelrobex.calculatormdgdark;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Text size times sizeProportion, on the same baseline (as ExponentSpan without the shift). */
public class ScaledTextSpan extends MetricAffectingSpan {
    private final float sizeProportion;

    public ScaledTextSpan(float sizeProportion) {
        this.sizeProportion = sizeProportion;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setTextSize(tp.getTextSize() * sizeProportion);
    }
}
