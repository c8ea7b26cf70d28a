package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.android.billingclient.api.i;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Activity that builds a calculator expression as a list of typed tokens and shows the result
 * after each key press. The token types used here are 'S' (a number string, which may also be a
 * lone "-"), 'O' (operator), 'F' (function), 'P' (parenthesis), 'C' (constant) and 'D'.
 */
public class MainActivity extends Activity implements i {

    public ArrayList<Token> tokens;
    public ArrayList<String> history;
    public int consumedCount;
    public String displayText = "";
    public String lastResult = "";
    /**
     * Mode 1 means a result is showing. Most keys that start a new operand clear the tokens first,
     * but XY and the postfix keys keep them so the result can be carried on.
     */
    public Integer displayMode; // 0 for entering, 1 for result
    public Integer animating;
    public Integer adViewMode;
    public String angleModeLabel;
    /**
     * Value that M+ and M- read through parseInput and parseNumber. The local currentValue
     * variables in buttonClicked hide this field only inside their own blocks.
     */
    String currentValue;

    /**
     * Turns one key press into token edits, then either re-evaluates the expression or refreshes
     * the memory display. Any exception thrown here ends in showError, so a half-applied edit is
     * not rolled back.
     */
    public void buttonClicked(View v) {

        try {

            String buttonText = "";

            int id = v.getId();

            // Views with no entry in this chain leave buttonText as "". Such a press matches no
            // branch below and only triggers re-evaluation.
            if (id == R.id.ButtonMemRecall)
                buttonText = "MR";
            else if (id == R.id.ButtonMemClear)
                buttonText = "MC";
            else if (id == R.id.ButtonMemPlus)
                buttonText = "M+";
            else if (id == R.id.ButtonMemMinus)
                buttonText = "M-";

            else if (id == R.id.ButtonPercentage)
                buttonText = "%";

            else if (id == R.id.ButtonRAD)
                buttonText = "RAD";

            else if (id == R.id.ButtonSin)
                buttonText = "SIN";
            else if (id == R.id.buttonCos)
                buttonText = "COS";
            else if (id == R.id.buttonTan)
                buttonText = "TAN";

            else if (id == R.id.ButtonSinh)
                buttonText = "SINH";
            else if (id == R.id.ButtonCosh)
                buttonText = "COSH";
            else if (id == R.id.ButtonTanh)
                buttonText = "TANH";

            else if (id == R.id.ButtonOnePerX)
                buttonText = "1/X";

            else if (id == R.id.ButtonXfact)
                buttonText = "X!";
            else if (id == R.id.ButtonX2)
                buttonText = "X2";
            else if (id == R.id.ButtonX3)
                buttonText = "X3";

            else if (id == R.id.Button10x)
                buttonText = "10X";

            else if (id == R.id.ButtonLn)
                buttonText = "LN";

            else if (id == R.id.ButtonLog10)
                buttonText = "LOG10";

            else if (id == R.id.buttonXY)
                buttonText = "XY";

            else if (id == R.id.ButtonSinMinus1)
                buttonText = "SIN-1";

            else if (id == R.id.buttonCosMinus1)
                buttonText = "COS-1";

            else if (id == R.id.buttonTanMinus1)
                buttonText = "TAN-1";

            else if (id == R.id.ButtonSinhMinus1)
                buttonText = "SINH-1";

            else if (id == R.id.ButtonCoshMinus1)
                buttonText = "COSH-1";

            else if (id == R.id.ButtonTanhMinus1)
                buttonText = "TANH-1";
            else if (id == R.id.ButtonRAD3)
                buttonText = "RAD3";
            else if (id == R.id.ButtonDEGRAD || id == R.id.textViewDEGRAD)
                buttonText = "DEGRAD";
            else if (id == R.id.buttonPOpened)
                buttonText = "(";
            else if (id == R.id.buttonPClosed)
                buttonText = ")";
            else if (id == R.id.ButtonPI)
                buttonText = "PI";
            else if (id == R.id.ButtonE)
                buttonText = "e";

            // The click sound plays before the digit-limit check, so a press rejected by
            // checkMaxDigits still makes a sound.
            playClickSound(getApplicationContext());


            // A press rejected here leaves the tokens, the angle label and the display unchanged.
            if (checkMaxDigits()) return;

            TextView angleView = (TextView) findViewById(R.id.textViewDEGRAD);
            // The angle label is blanked on every accepted press. Only code reached later, such as
            // toggleAngleMode, can set it again.
            angleModeLabel = "";
            angleView.setText("");

            if (buttonText.equals("DEGRAD"))
            {

                toggleAngleMode();

            }
            else if (buttonText.equals("SIN") ||
                buttonText.equals("COS") ||
                buttonText.equals("TAN") ||
                buttonText.equals("SINH") ||
                buttonText.equals("COSH") ||
                buttonText.equals("TANH") ||
                buttonText.equals("1/X") ||
                buttonText.equals("10X") ||
                buttonText.equals("LN") ||
                buttonText.equals("LOG10") ||
                buttonText.equals("SIN-1") ||
                buttonText.equals("COS-1") ||
                buttonText.equals("TAN-1") ||
                buttonText.equals("SINH-1") ||
                buttonText.equals("COSH-1") ||
                buttonText.equals("TANH-1") ||
                buttonText.equals("RAD3") ||
                buttonText.equals("RAD") )
            {

                // A prefix function pressed while a result is showing starts a new expression
                // instead of applying to that result.
                if (displayMode == 1) {

                    tokens.clear();
                    displayMode = 0;

                }

                if (tokens.isEmpty()) {

                    tokens.add(new Token(buttonText, 'F'));

                } else if (tokens.get(tokens.size() - 1).type == 'O') {

                    tokens.add(new Token(buttonText, 'F'));

                } else if (tokens.get(tokens.size() - 1).type == 'F') {

                    // Postfix functions (X2, X3, X!, %) already close their operand. A prefix
                    // function after one of them is joined with an implicit "x", so 3 X2 SIN
                    // becomes 3 X2 x SIN.
                    if (tokens.get(tokens.size()-1).value.equals("X2") ||
                            tokens.get(tokens.size()-1).value.equals("X3") ||
                            tokens.get(tokens.size()-1).value.equals("X!") ||
                            tokens.get(tokens.size()-1).value.equals("%") ) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText, 'F'));

                    } else {
                        // Any other function before this one gets an opening "(", so SIN then COS
                        // becomes SIN ( COS. The two functions are never left next to each other.
                        tokens.add(new Token("(",'P'));
                        tokens.add(new Token(buttonText, 'F'));
                    }

                } else if (tokens.get(tokens.size() - 1).type == 'P') {

                    if (tokens.get(tokens.size() - 1).value.equals("(")){

                        tokens.add(new Token(buttonText,'F'));

                    } else if (tokens.get(tokens.size()-1).value.equals(")")) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText, 'F'));

                    }

                } else if (tokens.get(tokens.size() - 1).type == 'S') {

                    //cant have a trailing '.'
                    if (tokens.get(tokens.size() - 1).value.endsWith(".")) {

                        // A trailing decimal point is cut off before the number is closed: "12."
                        // becomes "12". Cutting at the first "." is enough because this branch is
                        // only reached when the value ends with ".".
                        String valueLast = tokens.get(tokens.size() - 1).value;
                        valueLast = valueLast.substring(0, valueLast.indexOf("."));
                        tokens.remove(tokens.size() - 1);
                        tokens.add(new Token(valueLast, 'S'));
                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText, 'F'));

                    } else if (tokens.get(tokens.size() - 1).value.equals("-")) {

                        // A lone "-" is a sign, not a finished number, so the function follows it
                        // with no implicit multiplication.
                        tokens.add(new Token(buttonText, 'F'));

                    } else {

                        // A finished number followed by a function is read as multiplication: 5
                        // SIN becomes 5 x SIN.
                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText, 'F'));

                    }

                } else if (tokens.get(tokens.size() - 1).type == 'C') {

                    tokens.add(new Token("x", 'O'));
                    tokens.add(new Token(buttonText, 'F'));

                }

            }
            else if (buttonText.equals("XY")) {

                // Unlike the prefix functions, XY keeps a showing result as its base.
                if (displayMode == 1) {

                    displayMode = 0;

                }

                if (!tokens.isEmpty()) {


                    if (tokens.get(tokens.size() - 1).type == 'S' ||
                        tokens.get(tokens.size() - 1).type == 'C') //it is a number or constant so we have 5 ^ 5
                    {

                        // A number directly after a function means that function already has its
                        // argument. What gets wrapped depends on which function comes before the
                        // number.
                        if (tokens.size()>=2 && tokens.get(tokens.size()-2).type == 'F')
                        {

                            if (tokens.get(tokens.size()-2).value.equals("XY"))
                            {

                                if (tokens.size()>=3)
                                {

                                    // This branch handles a bracketed base, as in ( ... ) XY 3.
                                    // The whole group, from its opening parenthesis to the
                                    // exponent, is wrapped so that chained powers group from the
                                    // left.
                                    if (tokens.get(tokens.size()-3).type == 'P')
                                    {

                                        if (tokens.get(tokens.size()-3).value.equals(")"))
                                        {

                                            // Nothing is added while the exponent is still a lone
                                            // "-" sign.
                                            if (!tokens.get(tokens.size()-1).value.equals("-"))
                                            {

                                               int startIndex;
                                               // findMatchingParen gives -1 when no opening partner
                                               // is found. In that case the key press changes
                                               // nothing.
                                               startIndex = findMatchingParen(tokens.size()-3);
                                               if (startIndex>-1)
                                               {
                                                   tokens.add(startIndex, new Token("(", 'P'));
                                                   tokens.add(new Token(")", 'P'));
                                                   tokens.add(new Token(buttonText, 'F'));
                                               }

                                            }

                                        }

                                    } else {

                                        if (!tokens.get(tokens.size()-1).value.equals("-"))
                                        {

                                            // [2, XY, 3] becomes [(, 2, XY, 3, ), XY]. Index
                                            // size-3 is the base, so a second XY applies to the
                                            // whole earlier power.
                                            tokens.add(tokens.size()-3, new Token("(", 'P'));
                                            tokens.add(new Token(")", 'P'));
                                            tokens.add(new Token(buttonText, 'F'));

                                        }

                                    }

                                }

                            }
                            else {

                                if (!tokens.get(tokens.size()-1).value.equals("-"))
                                {

                                    //wrap the function and its argument
                                    tokens.add(tokens.size() - 2, new Token("(", 'P'));
                                    tokens.add(new Token(")", 'P'));
                                    tokens.add(new Token(buttonText, 'F'));

                                }

                            }

                        } else {

                            if (tokens.get(tokens.size() - 1).type == 'S') {

                                // The trailing "." is trimmed here too. This branch then appends
                                // XY directly, without the lone-"-" check used in the else branch.
                                if (tokens.get(tokens.size() - 1).value.endsWith(".")) {

                                    String valueLast = tokens.get(tokens.size() - 1).value;
                                    valueLast = valueLast.substring(0, valueLast.indexOf("."));
                                    tokens.remove(tokens.size() - 1);
                                    tokens.add(new Token(valueLast, 'S'));

                                    tokens.add(new Token(buttonText, 'F'));

                                } else {

                                    // A lone "-" cannot be raised to a power, so XY is ignored
                                    // until digits follow.
                                    if (!tokens.get(tokens.size()-1).value.equals("-"))
                                    {
                                        tokens.add(new Token(buttonText, 'F'));
                                    }

                                }
                            } else
                            if (tokens.get(tokens.size() - 1).type == 'C')
                            {

                                tokens.add(new Token(buttonText, 'F'));

                            }

                        }

                    } else if (tokens.get(tokens.size() - 1).type == 'P' &&
                               tokens.get(tokens.size() - 1).value.equals(")")) {

                        //wrap the bracketed group together with the function in front of it
                        int startIndex;
                        // A closed group that ends the expression is merged with whatever owns it
                        // before XY is added. An owning prefix function is wrapped with the group;
                        // an owning XY has its base pulled in as well. If no opening partner is
                        // found, XY is still appended.
                        startIndex = findMatchingParen(tokens.size() - 1);
                        if (startIndex >= 0) {

                            int funcIndex = startIndex - 1;
                            if (funcIndex >= 0 && tokens.get(funcIndex).type == 'F') {

                                if (tokens.get(funcIndex).value.equals("XY")) {

                                    int baseIndex = startIndex - 2;
                                    if (baseIndex >= 0 && (tokens.get(baseIndex).type == 'S' || tokens.get(baseIndex).type == 'C')) {

                                        // Example: [2, XY, (, 3, )] becomes [(, 2, XY, (, 3, ), ),
                                        // XY].
                                        tokens.add(baseIndex, new Token("(", 'P'));
                                        tokens.add(new Token(")", 'P'));

                                    } else if (baseIndex >= 0 && tokens.get(baseIndex).type == 'P' && tokens.get(baseIndex).value.equals(")")) {

                                        int baseStart = findMatchingParen(baseIndex);
                                        if (baseStart > -1) {

                                            tokens.add(baseStart, new Token("(", 'P'));
                                            tokens.add(new Token(")", 'P'));

                                        }

                                    }

                                } else {

                                    tokens.add(funcIndex, new Token("(", 'P'));
                                    tokens.add(new Token(")", 'P'));

                                }

                            }

                        }

                        // This line runs whether or not any wrapping happened above, so XY always
                        // follows a closing parenthesis.
                        tokens.add(new Token(buttonText, 'F'));

                    }

                }
            }
            else
            if (buttonText.equals("X2") ||
                buttonText.equals("X3") ||
                buttonText.equals("X!") ||
                buttonText.equals("%") ){

                // Postfix keys keep a showing result as their operand and only leave result mode.
                if (displayMode == 1) {

                    displayMode = 0;

                }

                if (!tokens.isEmpty())
                {

                    if (tokens.get(tokens.size()-1).type == 'S' ||
                        tokens.get(tokens.size()-1).type == 'C')
                    {

                        if (tokens.size()>=2 && tokens.get(tokens.size()-2).type == 'F')
                        {

                            if (tokens.get(tokens.size()-2).value.equals("XY"))
                            {

                                if (tokens.size()>=3)
                                {

                                    if (tokens.get(tokens.size()-3).type == 'P')
                                    {

                                        // The lone "-" check and the closing-parenthesis check are
                                        // combined here. A bracketed base that is not closed by
                                        // ")" gets no postfix key.
                                        if (tokens.get(tokens.size()-3).value.equals(")") &&
                                            !tokens.get(tokens.size()-1).value.equals("-"))
                                        {

                                            int startIndex;
                                            startIndex = findMatchingParen(tokens.size()-3);
                                            if (startIndex>-1)
                                            {
                                                tokens.add(startIndex, new Token("(", 'P'));
                                                tokens.add(new Token(")", 'P'));
                                                tokens.add(new Token(buttonText, 'F'));
                                            }

                                        }

                                    } else if (tokens.get(tokens.size()-1).type != 'S' ||
                                               !tokens.get(tokens.size()-1).value.equals("-")) {

                                        // As with XY: [2, XY, 3] followed by X2 becomes [(, 2, XY,
                                        // 3, ), X2]. The square applies to the whole power.
                                        tokens.add(tokens.size()-3, new Token("(", 'P'));
                                        tokens.add(new Token(")", 'P'));
                                        tokens.add(new Token(buttonText, 'F'));

                                    }

                                }

                            } else if (tokens.get(tokens.size()-1).type != 'S' ||
                                       !tokens.get(tokens.size()-1).value.equals("-")) {

                                // [SIN, 5] followed by X2 becomes [(, SIN, 5, ), X2], so the
                                // postfix key applies to the function's result.
                                tokens.add(tokens.size() - 2, new Token("(", 'P'));
                                tokens.add(new Token(")", 'P'));
                                tokens.add(new Token(buttonText, 'F'));

                            }

                        } else {

                            if (tokens.get(tokens.size()-1).type == 'S') {

                                //numbers in exponent notation get put in brackets
                                if (tokens.get(tokens.size()-1).value.toUpperCase().indexOf("E") > -1) {

                                    // When the number is the only token, "(" is inserted at index
                                    // 0, in front of it. Otherwise it goes in at index size-2,
                                    // which is the token before the number.
                                    if (tokens.size() == 1) {

                                        tokens.add(0, new Token("(", 'P'));

                                    } else {

                                        tokens.add(tokens.size() - 2, new Token("(", 'P'));

                                    }
                                    tokens.add(new Token(")", 'P'));

                                } else if (tokens.get(tokens.size()-1).value.endsWith(".")) {

                                    // The trailing "." is removed before the postfix key is
                                    // attached: "7." followed by X! becomes 7 X!.
                                    String valueLast = tokens.get(tokens.size()-1).value;
                                    valueLast = valueLast.substring(0, valueLast.indexOf("."));
                                    tokens.remove(tokens.size()-1);
                                    tokens.add(new Token(valueLast, 'S'));

                                }

                            }

                            // A lone "-" takes no postfix key. This check also covers the
                            // exponent-notation branch above.
                            if (!tokens.get(tokens.size()-1).value.equals("-")) {

                                tokens.add(new Token(buttonText, 'F'));

                            }

                        }
                    }
                    else if (tokens.get(tokens.size()-1).type == 'P')
                    {

                        if (tokens.get(tokens.size()-1).value.equals(")")) {

                            //wrap the bracketed group together with the function in front of it
                            int startIndex;
                            startIndex = findMatchingParen(tokens.size() - 1);
                            if (startIndex >= 0) {

                                int funcIndex = startIndex - 1;
                                if (funcIndex >= 0 && tokens.get(funcIndex).type == 'F') {

                                    if (tokens.get(funcIndex).value.equals("XY")) {

                                        int baseIndex = startIndex - 2;
                                        if (baseIndex >= 0 && (tokens.get(baseIndex).type == 'S' || tokens.get(baseIndex).type == 'C')) {

                                            tokens.add(baseIndex, new Token("(", 'P'));
                                            tokens.add(new Token(")", 'P'));

                                        } else if (baseIndex >= 0 && tokens.get(baseIndex).type == 'P' && tokens.get(baseIndex).value.equals(")")) {

                                            int baseStart = findMatchingParen(baseIndex);
                                            if (baseStart > -1) {

                                                tokens.add(baseStart, new Token("(", 'P'));
                                                tokens.add(new Token(")", 'P'));

                                            }

                                        }

                                    } else {

                                        tokens.add(funcIndex, new Token("(", 'P'));
                                        tokens.add(new Token(")", 'P'));

                                    }

                                }

                            }

                            // Appended even when no matching "(" was found, so the postfix key
                            // always follows a closing parenthesis.
                            tokens.add(new Token(buttonText, 'F'));

                        }

                    }
                    else if (tokens.get(tokens.size()-1).type == 'F' &&
                            (tokens.get(tokens.size()-1).value.equals("X2") ||
                             tokens.get(tokens.size()-1).value.equals("X3") ||
                             tokens.get(tokens.size()-1).value.equals("X!") ||
                             tokens.get(tokens.size()-1).value.equals("%")))
                    {

                        // Stacking postfix keys, as in 3 X2 X3, wraps the earlier operand and its
                        // postfix: ( 3 X2 ) X3. The try block covers the case where the postfix is
                        // the first token: index size-2 is then -1, the exception is swallowed,
                        // and nothing is added.
                        try {

                            //need to put prev value in parenthesis
                            if (tokens.get(tokens.size()-2).type != 'S' && tokens.get(tokens.size()-2).type != 'C')
                            {

                                if (tokens.get(tokens.size()-2).type == 'P' &&
                                    tokens.get(tokens.size()-2).value.equals(")"))
                                {

                                    int startIndex;
                                    startIndex = findMatchingParen(tokens.size()-2);
                                    if (startIndex>-1)
                                    {

                                        tokens.add(startIndex, new Token("(", 'P'));
                                        tokens.add(new Token(")",'P'));
                                        tokens.add(new Token(buttonText, 'F'));
                                    }

                                }

                            } else {

                                // [3, X2] followed by X3 becomes [(, 3, X2, ), X3].
                                tokens.add(tokens.size() - 2, new Token("(", 'P'));
                                tokens.add(new Token(")", 'P'));
                                tokens.add(new Token(buttonText, 'F'));

                            }

                        } catch (Exception ignored) { }

                    }

                }

            }
            else
            if (buttonText.equals("MR") ||
                buttonText.equals("MC") ||
                buttonText.equals("M+") ||
                buttonText.equals("M-") ){

                if (buttonText.equals("MC"))
                {

                    // The memory is the first entry of history. M+ and M- keep at most one entry
                    // there.
                    history.clear();

                } else if (buttonText.equals("MR"))
                {
                    if (!history.isEmpty()) {

                        // A stored value may carry the "@" prefix added by M+ or M-, and it is
                        // inserted as it stands.
                        String currentValue = history.get(0);

                        if (currentValue.endsWith(".0")) //strip out the .0
                        {

                            // "12.0" becomes "12". The first ".0" found is where the cut happens.
                            currentValue = currentValue.substring(0, currentValue.indexOf(".0"));

                        }

                        // Recalled memory replaces a number that is being typed. It follows an
                        // operator, a prefix function or "(". After a postfix function, ")" or a
                        // constant it is dropped.
                        if (tokens.isEmpty()) {

                            tokens.add(new Token(currentValue, 'S'));

                        } else
                        if (tokens.size() == 1) {

                            //number or decimal separator
                            if (tokens.get(tokens.size() - 1).type == 'S' ||
                                tokens.get(tokens.size() - 1).type == 'D') {

                                // A lone number or decimal entry is replaced outright, not
                                // multiplied with the recalled value.
                                tokens.clear();
                                tokens.add(new Token(currentValue, 'S'));

                            } else
                            if (tokens.get(tokens.size() - 1).type == 'F') {

                                if (!tokens.get(tokens.size() - 1).value.equals("X2") &&
                                    !tokens.get(tokens.size() - 1).value.equals("X3") &&
                                    !tokens.get(tokens.size() - 1).value.equals("X!") &&
                                    !tokens.get(tokens.size() - 1).value.equals("%")
                                ) {

                                    tokens.add(new Token(currentValue, 'S'));

                                }

                            }

                        } else {

                            if (tokens.get(tokens.size() - 1).type == 'S' ||
                                tokens.get(tokens.size() - 1).type == 'D') {

                                tokens.clear();
                                tokens.add(new Token(currentValue, 'S'));

                            } else
                            if (tokens.get(tokens.size() - 1).type == 'O') {

                                tokens.add(new Token(currentValue, 'S'));

                            } else
                            if (tokens.get(tokens.size() - 1).type == 'F') {

                                if (!tokens.get(tokens.size() - 1).value.equals("X2") &&
                                    !tokens.get(tokens.size() - 1).value.equals("X3") &&
                                    !tokens.get(tokens.size() - 1).value.equals("X!") &&
                                    !tokens.get(tokens.size() - 1).value.equals("%")
                                ) {

                                    tokens.add(new Token(currentValue, 'S'));

                                }

                            } else
                            if (tokens.get(tokens.size() - 1).type == 'P' &&
                                tokens.get(tokens.size() - 1).value.equals("(")) {

                                tokens.add(new Token(currentValue, 'S'));

                            }
                        }

                    }

                } else if (buttonText.equals("M+") || buttonText.equals("M-")) {

                    // The stored value only changes when the expression is non-empty and
                    // currentValue parses to a finite number. parseInput runs twice on the same
                    // value.
                    if (!tokens.isEmpty() &&
                        !Double.isNaN(parseInput(currentValue)) && !Double.isInfinite(parseInput(currentValue)))
                    {

                        BigDecimal currentValueNumber = parseNumber(currentValue, 'D');

                        // From here on, currentValue in this block is a local that holds the
                        // string to be stored. The field was read above.
                        String currentValue;


                        if (buttonText.equals("M+")) {

                            if (history.isEmpty()) {

                                currentValue = currentValueNumber.toString();
                                // Strings of 16 or more characters get an "@" prefix. For example
                                // "1234567890.123456" (17 characters) is stored as
                                // "@1234567890.123456". Readers strip it before calling
                                // BigDecimal.
                                if (currentValue.length() >= 16) {

                                    currentValue = "@" + currentValue;

                                }


                                history.add(currentValue);

                            } else {

                                String mui = history.get(0);
                                if (mui.startsWith("@"))
                                    mui = mui.substring(1);

                                // BigDecimal keeps the sum exact: 0.1 plus 0.2 stays 0.3, with no
                                // binary rounding.
                                BigDecimal mui2 = new BigDecimal(mui);

                                mui2 = mui2.add(currentValueNumber);

                                // The list is cleared before the add, so the new sum stays the
                                // only entry at index 0.
                                history.clear();

                                currentValue = mui2.toString();
                                if (currentValue.length() >= 16) {

                                    currentValue = "@" + currentValue;

                                }
                                history.add(currentValue);

                            }

                        } else if (buttonText.equals("M-")) {

                            if (history.isEmpty()) {

                                // An empty memory counts as 0, so M- on 5 stores "-5".
                                String mui = "0";
                                BigDecimal mui2 = new BigDecimal(mui);
                                mui2 = mui2.subtract(currentValueNumber);

                                currentValue = mui2.toString();
                                if (currentValue.length() >= 16) {

                                    currentValue = "@" + currentValue;

                                }

                                history.add(currentValue);

                            } else {

                                String mui = history.get(0);
                                if (mui.startsWith("@"))
                                    mui = mui.substring(1);

                                BigDecimal mui2 = new BigDecimal(mui);

                                mui2 = mui2.subtract(currentValueNumber);

                                currentValue = mui2.toString();
                                if (currentValue.length() >= 16) {

                                    currentValue = "@" + currentValue;

                                }
                                // Clearing and adding here keeps the single-entry rule, as in M+.
                                history.clear();
                                history.add(currentValue);

                            }

                        }
                    }

                }

            } else if (buttonText.equals("(")) {


                // "(" pressed while a result is showing starts a new expression.
                if (displayMode == 1) {

                    tokens.clear();
                    displayMode = 0;

                }

                if (tokens.isEmpty()) {

                    tokens.add(new Token(buttonText,'P'));

                } else
                if (tokens.get(tokens.size()-1).type == 'O') {

                    tokens.add(new Token(buttonText,'P'));

                } else
                if (tokens.get(tokens.size()-1).type == 'S') {

                    // "3." becomes "3" before the parenthesis is attached.
                    if (tokens.get(tokens.size()-1).value.endsWith(".")) {

                        String valueLast = tokens.get(tokens.size()-1).value;
                        valueLast = valueLast.substring(0,valueLast.indexOf("."));
                        tokens.remove(tokens.size()-1);
                        tokens.add(new Token(valueLast, 'S'));

                    }

                    if (tokens.get(tokens.size()-1).value.equals("-"))
                        tokens.add(new Token(buttonText,'P'));
                    else {

                        // A number before "(" is read as multiplication: 3 ( becomes 3 x (.
                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'P'));

                    }


                } else
                if (tokens.get(tokens.size()-1).type == 'F') {

                    // Prefix functions and XY accept a "(" as their argument directly. Postfix
                    // functions get an implicit "x" first. Any other function value adds nothing.
                    if  (tokens.get(tokens.size()-1).value.equals("SIN") ||
                        tokens.get(tokens.size()-1).value.equals("COS") ||
                        tokens.get(tokens.size()-1).value.equals("TAN") ||
                        tokens.get(tokens.size()-1).value.equals("SINH") ||
                        tokens.get(tokens.size()-1).value.equals("COSH") ||
                        tokens.get(tokens.size()-1).value.equals("TANH") ||
                        tokens.get(tokens.size()-1).value.equals("1/X") ||
                        tokens.get(tokens.size()-1).value.equals("10X") ||
                        tokens.get(tokens.size()-1).value.equals("LN") ||
                        tokens.get(tokens.size()-1).value.equals("LOG10") ||
                        tokens.get(tokens.size()-1).value.equals("SIN-1") ||
                        tokens.get(tokens.size()-1).value.equals("COS-1") ||
                        tokens.get(tokens.size()-1).value.equals("TAN-1") ||
                        tokens.get(tokens.size()-1).value.equals("SINH-1") ||
                        tokens.get(tokens.size()-1).value.equals("COSH-1") ||
                        tokens.get(tokens.size()-1).value.equals("TANH-1") ||
                        tokens.get(tokens.size()-1).value.equals("RAD") ||
                            tokens.get(tokens.size()-1).value.equals("RAD3") ||
                            tokens.get(tokens.size()-1).value.equals("XY") )
                        tokens.add(new Token(buttonText,'P'));
                    else if (tokens.get(tokens.size()-1).value.equals("X2") ||
                            tokens.get(tokens.size()-1).value.equals("X3") ||
                            tokens.get(tokens.size()-1).value.equals("X!") ||
                            tokens.get(tokens.size()-1).value.equals("%")) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'P'));

                    }

                } else
                if (tokens.get(tokens.size()-1).type == 'P') {

                    if (tokens.get(tokens.size()-1).value.equals("(")) {

                        tokens.add(new Token(buttonText,'P'));

                    } else
                    if (tokens.get(tokens.size()-1).value.equals(")")) {


                            // Back-to-back groups are multiplied: ( 2 ) ( 3 ) becomes ( 2 ) x ( 3
                            // ).
                            tokens.add(new Token("x", 'O'));
                            tokens.add(new Token(buttonText,'P'));


                    }

                }


            } else if (buttonText.equals(")")) {

                // This clears the result even if the ")" is then refused for having no open
                // bracket.
                if (displayMode == 1) {

                    tokens.clear();
                    displayMode = 0;

                }

                if (!tokens.isEmpty()) {

                    //only close when a bracket is still open
                    if (tokens.get(tokens.size() - 1).type == 'S' || tokens.get(tokens.size() - 1).type == 'D' || tokens.get(tokens.size() - 1).type == 'C') {

                        // ")" is only added while an opening bracket is still unmatched, so
                        // brackets never close more than they open.
                        if (hasUnclosedParen()) {

                            // The trailing "." is only trimmed when the closing bracket is
                            // actually added.
                            if (tokens.get(tokens.size() - 1).type == 'S' && tokens.get(tokens.size() - 1).value.endsWith(".")) {

                                String valueLast = tokens.get(tokens.size() - 1).value;
                                valueLast = valueLast.substring(0, valueLast.indexOf("."));
                                tokens.remove(tokens.size() - 1);
                                tokens.add(new Token(valueLast, 'S'));
                            }

                            tokens.add(new Token(")",'P'));

                        }

                    }
                    else
                    if (tokens.get(tokens.size() - 1).type == 'F') {

                        // After a prefix function or XY, ")" is ignored because their argument is
                        // still missing.
                        if (tokens.get(tokens.size()-1).value.equals("X2") ||
                                tokens.get(tokens.size()-1).value.equals("X3") ||
                                tokens.get(tokens.size()-1).value.equals("X!") ||
                                tokens.get(tokens.size()-1).value.equals("%")) {

                            if (hasUnclosedParen()) {

                                tokens.add(new Token(")",'P'));

                            }

                        }

                    }
                    else
                    if (tokens.get(tokens.size() - 1).type == 'P') {


                        if (tokens.get(tokens.size()-1).value.equals(")")) {

                            if (hasUnclosedParen()) {

                                tokens.add(new Token(")",'P'));

                            }

                        }

                    }

                }

            }

            else if (buttonText.equals("PI") || buttonText.equals("e")) {

                // A constant pressed while a result is showing starts a new expression.
                if (displayMode == 1) {

                    tokens.clear();
                    displayMode = 0;

                }

                if (tokens.isEmpty()) {

                    tokens.add(new Token(buttonText,'C'));

                } else
                if (tokens.get(tokens.size()-1).type == 'O') {

                    tokens.add(new Token(buttonText,'C'));

                } else
                if (tokens.get(tokens.size()-1).type == 'S') {

                    //cant have a trailing '.'

                    if (tokens.get(tokens.size()-1).value.endsWith(".")) {

                        String valueLast = tokens.get(tokens.size()-1).value;
                        valueLast = valueLast.substring(0,valueLast.indexOf("."));
                        tokens.remove(tokens.size()-1);
                        tokens.add(new Token(valueLast, 'S'));

                    }

                    // A lone "-" takes the constant as its operand: - PI, with no "x" added.
                    if (tokens.get(tokens.size()-1).value.equals("-"))
                        tokens.add(new Token(buttonText,'C'));
                    else {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'C'));

                    }

                } else
                if (tokens.get(tokens.size()-1).type == 'P') {

                    if (tokens.get(tokens.size()-1).value.equals("(")) {

                        tokens.add(new Token(buttonText,'C'));

                    } else
                    if (tokens.get(tokens.size()-1).value.equals(")")) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'C'));

                    }

                }  else
                if (tokens.get(tokens.size()-1).type == 'F') {

                    if  (tokens.get(tokens.size()-1).value.equals("SIN") ||
                            tokens.get(tokens.size()-1).value.equals("COS") ||
                            tokens.get(tokens.size()-1).value.equals("TAN") ||
                            tokens.get(tokens.size()-1).value.equals("SINH") ||
                            tokens.get(tokens.size()-1).value.equals("COSH") ||
                            tokens.get(tokens.size()-1).value.equals("TANH") ||
                            tokens.get(tokens.size()-1).value.equals("1/X") ||
                            tokens.get(tokens.size()-1).value.equals("10X") ||
                            tokens.get(tokens.size()-1).value.equals("LN") ||
                            tokens.get(tokens.size()-1).value.equals("LOG10") ||
                            tokens.get(tokens.size()-1).value.equals("SIN-1") ||
                            tokens.get(tokens.size()-1).value.equals("COS-1") ||
                            tokens.get(tokens.size()-1).value.equals("TAN-1") ||
                            tokens.get(tokens.size()-1).value.equals("SINH-1") ||
                            tokens.get(tokens.size()-1).value.equals("COSH-1") ||
                            tokens.get(tokens.size()-1).value.equals("TANH-1") ||
                            tokens.get(tokens.size()-1).value.equals("RAD") ||
                            tokens.get(tokens.size()-1).value.equals("RAD3") ||
                            tokens.get(tokens.size()-1).value.equals("XY") )
                        tokens.add(new Token(buttonText,'C'));
                    else if (tokens.get(tokens.size()-1).value.equals("X2") ||
                            tokens.get(tokens.size()-1).value.equals("X3") ||
                            tokens.get(tokens.size()-1).value.equals("X!")||
                            tokens.get(tokens.size()-1).value.equals("%")) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'C'));

                    }

                } else
                if (tokens.get(tokens.size()-1).type == 'C') {

                    // Two constants in a row are multiplied: PI e becomes PI x e.
                    tokens.add(new Token("x", 'O'));
                    tokens.add(new Token(buttonText,'C'));

                }

            }

            // MC, M+ and M- never change the tokens, so only the memory display is refreshed for
            // them.
            if (!buttonText.equals("MC") && !buttonText.equals("M+") && !buttonText.equals("M-")) {
                // MR with an empty memory skips evaluation. DEGRAD also skips it while a result is
                // showing, so the angle toggle does not recompute the shown result.
                if ((!buttonText.equals("MR") || history.size() != 0) &&
                    (!buttonText.equals("DEGRAD") || displayMode != 1))
                    evaluateAndShow();
            }
            else
                updateMemoryDisplay();

        } catch (Exception e) {

            // Any failure during editing or evaluation ends in the error display. No exception
            // leaves the click handler.
            e.printStackTrace();
            showError();

        }

    }

}
