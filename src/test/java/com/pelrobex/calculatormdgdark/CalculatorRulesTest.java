/*
 * Pins the calculator's arithmetic and display rules. Character-coded key sequences are fed to
 * MainActivity, and the display, result and memory lines are compared. start seeds preferences and
 * builds a fresh activity into field a, which every helper then reads. calc prefixes the clear
 * key, so each case starts from 0 inside one activity. Assertions read views right after
 * performClick, without idling the looper. The last two tests call parseInput, tokenize and
 * evaluateAndShow directly.
 */
package com.pelrobex.calculatormdgdark;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the calculator rests on: precedence, brackets, powers, signs, formats, memory, parsing. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorRulesTest {
    /**
     * Replaced by each start call; keys and the view readers act on the activity built last.
     */
    private MainActivity a;

    /** Starts MainActivity with tutorialShowed "1", animations off and the given pref pairs. */
    private MainActivity start(String... prefs) {
        // Preferences persist across start calls within one test, so a key set by an earlier start
        // still applies to a later one unless it is set again.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        e.putString("tutorialShowed", "1").putString("animationsonoff", "0");
        for (int i = 0; i < prefs.length; i += 2) e.putString(prefs[i], prefs[i + 1]);
        e.commit();
        return a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks one key per character: digits . + - * / = ( ) ^(xʸ) n(+/-) c(CLR) q(x²) !(x!) r(√) p(π) M(M+) N(M-) R(MR). */
    private MainActivity keys(String seq) {
        // An unmapped character throws from id, and keys after it are not pressed.
        for (char ch : seq.toCharArray()) a.findViewById(id(ch)).performClick();
        return a;
    }

    private static int id(char ch) {
        switch (ch) {
            case '0': return R.id.Button0; case '1': return R.id.Button1; case '2': return R.id.Button2;
            case '3': return R.id.Button3; case '4': return R.id.Button4; case '5': return R.id.Button5;
            case '6': return R.id.Button6; case '7': return R.id.Button7; case '8': return R.id.Button8;
            case '9': return R.id.button9; case '.': return R.id.ButtonDot; case '+': return R.id.ButtonPlus;
            case '-': return R.id.ButtonMinus; case '*': return R.id.ButtonMultiply; case '/': return R.id.ButtonDivide;
            case '=': return R.id.buttonEqual; case '(': return R.id.buttonPOpened; case ')': return R.id.buttonPClosed;
            case '^': return R.id.buttonXY; case 'n': return R.id.ButtonPlusMinus; case 'c': return R.id.button_clear;
            case 'q': return R.id.ButtonX2; case '!': return R.id.ButtonXfact; case 'r': return R.id.ButtonRAD; case 'p': return R.id.ButtonPI;
            case 'M': return R.id.ButtonMemPlus; case 'N': return R.id.ButtonMemMinus; case 'R': return R.id.ButtonMemRecall;
            default: throw new IllegalArgumentException("key " + ch);
        }
    }

    private String disp() { return text(R.id.textView1); }
    private String res() { return text(R.id.textViewOper); }
    private String mem() { return text(R.id.textView2); }
    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Starts afresh, clicks seq and returns the display. */
    private String calc(String seq) {
        // The c key resets the expression and result but not memory, so memory carries over
        // between cases in one test.
        keys("c" + seq);
        return disp();
    }

    @Test
    public void precedenceAndLeftToRightOrder() {
        start();
        assertEquals("3", calc("8-3-2="));
        assertEquals("4", calc("8/4*2="));
        assertEquals("2", calc("100/10/5="));
        assertEquals("-2", calc("1-2+3-4="));
        assertEquals("9", calc("6/2*3="));
        assertEquals("3", calc("8-3*2+1="));
        keys("c2+3*4-6/2");
        assertEquals("2 + 3 x 4 - 6 ÷ 2", disp());
        assertEquals("11", res());
        assertEquals("11", calc("2+3*4-6/2="));
        assertEquals("18", calc("2*3^2="));
        assertEquals("2", calc("10-2^3="));
        assertEquals("16", calc("2^3*2="));
        assertEquals("11", calc("2+3q="));
    }

    @Test
    public void bracketsCloseAtTheEndAndMultiplyImplicitly() {
        start();
        keys("((2+3*2");
        assertEquals("((2 + 3 x 2", disp());
        assertEquals("8", res());
        assertEquals("8", calc("((2+3*2="));
        assertEquals("14", calc("2*(3+4="));
        assertEquals("2 x (3)", calc("2(3)"));
        assertEquals("6", res());
        assertEquals("(1 + 2) x (3 + 4)", calc("(1+2)(3+4)"));
        assertEquals("21", res());
        assertEquals("(2) x 5", calc("(2)5"));
        assertEquals("10", res());
        assertEquals("6.283185307179586", calc("(2)p="));
        assertEquals("20", calc("(2+3)4="));
        assertEquals("6", calc("(2)r9="));
        assertEquals("18", calc("3q(2)="));
        assertEquals("2", calc("2)"));
        assertEquals("(2)", calc("(2))"));
        assertEquals("3", calc("(2))+1="));
    }

    @Test
    public void chainedPowersGroupFromTheLeft() {
        start();
        assertEquals("(2^3)^2", calc("2^3^2"));
        assertEquals("64", res());
        assertEquals("64", calc("2^3^2="));
        assertEquals("((2 + 3)^2)^2", calc("(2+3)^2^2"));
        assertEquals("625", res());
        assertEquals("(2^(1 + 1))^3", calc("2^(1+1)^3"));
        assertEquals("64", res());
        assertEquals("8", calc("2^(1+2)="));
        assertEquals("(2^3)2", calc("2^3q"));
        assertEquals("64", res());
    }

    @Test
    public void loneMinusIsASign() {
        start();
        assertEquals("-", calc("n"));
        assertEquals("", res());
        assertEquals("-", calc("n="));
        assertEquals("0", calc("nn"));
        assertEquals("-(2 + 3", calc("n(2+3"));
        assertEquals("-5", res());
        assertEquals("-3.141592653589793", calc("np="));
        assertEquals("-0 + ", calc("n+"));
        assertEquals("3", calc("n+3="));
        assertEquals("-0.5 x 2", calc("n.5*2"));
        assertEquals("-1", res());
        assertEquals("8", calc("5-n3="));
        assertEquals("0.125", calc("2^n3="));
        assertEquals("-15", calc("n5*3="));
    }

    @Test
    public void trailingOperatorsAreDroppedAtEquals() {
        start();
        keys("c5+");
        assertEquals("5 + ", disp());
        assertEquals("5", res());
        assertEquals("5", calc("5+="));
        assertEquals("5", calc("5*(="));
        assertEquals("5", calc("5+r="));
        assertEquals("2", calc("2^="));
        assertEquals("5", calc("5*n="));
        assertEquals("7", calc("3+4*(-="));
    }

    @Test
    public void exponentShownWithX10ByDefault() {
        start();
        keys("99999999*99999999");
        assertEquals("9.9999998x1015", res());
        keys("=M");
        assertEquals("9.9999998x1015", disp());
        assertEquals("M 9.9999998x1015", mem());
        keys("c1/3000000");
        assertEquals("3.333333333333x10-7", res());
        assertEquals("3.333333333333x10-7", calc("1/3000000="));
        assertEquals("99,999,980,000,001", calc("9999999*9999999="));
        assertEquals("0.0001", calc("1/10000="));
        assertEquals("1.0x10-5", calc("1/100000="));
    }

    @Test
    public void exponentShownWithEWhenChosen() {
        start("errorFormat", "1");
        keys("99999999*99999999");
        assertEquals("9.9999998E15", res());
        keys("=M");
        assertEquals("9.9999998E15", disp());
        assertEquals("M 9.9999998E15", mem());
        assertEquals("3.333333333333E-7", calc("1/3000000="));
        assertEquals("3.333333333333E-7 + 1", calc("1/3000000=+1"));
        assertEquals("1.0E-5", calc("1/100000="));
        assertEquals("99,999,980,000,001", calc("9999999*9999999="));
    }

    @Test
    public void numberFormatWithEachSeparatorSetting() {
        start("numberFormat", "0");
        assertEquals(".", text(R.id.ButtonDot));
        assertEquals("1,234,567.89", calc("1234567.89"));
        assertEquals("-123,456", calc("123456n"));
        assertEquals("-1,234", calc("1234n"));
        assertEquals("12.", calc("12."));
        assertEquals("1,235.5", calc("1234.5+1="));
        start("numberFormat", "1");
        assertEquals(",", text(R.id.ButtonDot));
        assertEquals("1.234.567,89", calc("1234567.89"));
        assertEquals("-123.456", calc("123456n"));
        assertEquals("12,", calc("12."));
        keys("c1234.5+1");
        assertEquals("1.234,5 + 1", disp());
        assertEquals("1.235,5", res());
        assertEquals("0,25", calc("1/4="));
        assertEquals("9,9999998x1015", calc("99999999*99999999="));
    }

    @Test
    public void decimalPlacesSetting() {
        start("decimalNumber", "0");
        keys("2/3");
        assertEquals("0.666666666666667", res());
        assertEquals("0.333333333333333", calc("1/3="));
        start("decimalNumber", "1");
        assertEquals("0.7", calc("2/3="));
        start("decimalNumber", "2");
        keys("2/3");
        assertEquals("0.67", res());
        keys("=");
        assertEquals("0.67", disp());
        assertEquals("2.5", calc("10/4="));
        assertEquals("1.23", calc("1.23456*1="));
        start("decimalNumber", "6", "numberFormat", "1");
        assertEquals("0,666667", calc("2/3="));
        assertEquals("1.234,333333", calc("3703/3="));
    }

    @Test
    public void memoryKeepsLongValuesExactly() {
        start();
        keys("1234567890.123456M");
        assertEquals("M 1,234,567,890.123456", mem());
        keys("c1234567890.123456M");
        assertEquals("M 2,469,135,780.246912", mem());
        keys("cR");
        assertEquals("2,469,135,780.246912", disp());
        assertEquals("2,469,135,780.246912", res());
        keys("n");
        assertEquals("-2,469,135,780.246912", disp());
        keys("n+1=");
        assertEquals("2,469,135,781.246912", disp());
        keys("cRN");
        assertEquals("M 0", mem());
        start();
        keys("1234567890.123456N");
        assertEquals("M -1,234,567,890.123456", mem());
        keys("cR+1=");
        assertEquals("-1,234,567,889.123456", disp());
        start();
        keys(".1Mc.2M");
        assertEquals("M 0.3", mem());
        keys("cR+0");
        assertEquals("0.3 + 0", disp());
        start();
        keys("2.5Mc2.5McR");
        assertEquals("5", disp());
        assertEquals("M 5", mem());
        start("numberFormat", "1");
        keys("1234567890.123456McR");
        assertEquals("M 1.234.567.890,123456", mem());
        assertEquals("1.234.567.890,123456", disp());
    }

    @Test
    public void numberInExponentFormIsBracketedBeforeAPostfixKey() {
        start();
        keys(".0000001McR");
        assertEquals("M 1.0x10-7", mem());
        keys("c2+Rq");
        assertEquals("2.00000000000001", res());
        keys("=");
        assertEquals("2.00000000000001", disp());
        keys("c1-R!=");
        assertEquals("0", disp());
    }

    @Test
    public void parseInputEdgeCases() {
        start();
        assertEquals(Double.valueOf(-0.0), a.parseInput("-"));
        assertEquals(Double.valueOf(0.0), a.parseInput("@"));
        assertEquals(Double.valueOf(-2.5), a.parseInput("@-2.5"));
        assertEquals(Double.valueOf(1234567890.123456), a.parseInput("@1234567890.123456"));
        assertEquals(Double.valueOf(1e-7), a.parseInput("1E-7"));
        assertEquals(Double.valueOf(12), a.parseInput("12."));
        assertEquals(Double.valueOf(-0.5), a.parseInput("-0.5"));
    }

    @Test
    public void tokenizeEdgeCases() {
        start();
        a.tokenize("S*12#O*+#S*3#");
        a.evaluateAndShow();
        assertEquals("12 + 3", disp());
        assertEquals("15", res());
        a.tokenize("S:2#O:x#S:4#trailing");
        a.evaluateAndShow();
        assertEquals("2 x 4", disp());
        assertEquals("8", res());
        a.tokenize("");
        a.evaluateAndShow();
        assertEquals("2 x 4", disp());
        a.tokenize("S*@1234567890.123456#O*-#S*0.123456#");
        a.evaluateAndShow();
        assertEquals("1,234,567,890.123456 - 0.123456", disp());
        assertEquals("1,234,567,890", res());
        a.tokenize("P*(#S*2#O*+#S*3#P*)#F*XY#S*2#");
        a.evaluateAndShow();
        assertEquals("(2 + 3)^2", disp());
        assertEquals("25", res());
        keys("=");
        assertEquals("25", disp());
    }
}
