package com.pelnotia.gamebox.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算，避免浮点误差
 */
public class MathUtils {

    public static double multiply(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    /**
     * value / divisor, rounded half up to 2 decimals, e.g. scale(1999, 100) gives 19.99 (fen to yuan).
     */
    public static double scale(double value, double divisor) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP).doubleValue();
    }
}
