package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.android.billingclient.api.i;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class MainActivity extends Activity implements i{

  // Tokens that the user has entered, to be evaluated
  public ArrayList<Token> tokens;

  // Tokens being evaluated
  public ArrayList<Token> evalTokens;

  public ArrayList<String> history;

  public int consumedCount;

  public String displayText = "";
  public String lastResult = "";

  // Modes and types
  public static final int DISPLAY_AFTER_EVALUATION = 1;

  public static final char TOKEN_SIGN = 'S';
  public static final char TOKEN_OPERATOR = 'O';
  public static final char TOKEN_DECIMALPOINT = 'D';
  public static final char TOKEN_FUNCTION = 'F';
  public static final char TOKEN_PARENTHESIS = 'P';

  public static final char TOKEN_SYSTEM_ERROR = 'E';
  public static final char TOKEN_COMMA = 'C';

  public static final String TOKEN_DECIMALPOINT_STRING = ".";

  public Integer displayMode;
  public Integer adViewMode;
  public Integer animating;

  public String angleModeLabel;

  public void buttonClickedNumbers(View V) {

    String b;

    try {

      b = "";

      if (V.getId() == R.id.Button1) {
        b = "1";
      } else if (V.getId() == R.id.Button2) {
        b = "2";
      } else if (V.getId() == R.id.Button3) {
        b = "3";
      } else if (V.getId() == R.id.Button4) {
        b = "4";
      } else if (V.getId() == R.id.Button5) {
        b = "5";
      } else if (V.getId() == R.id.Button6) {
        b = "6";
      } else if (V.getId() == R.id.Button7) {
        b = "7";
      } else if (V.getId() == R.id.Button8) {
        b = "8";
      } else if (V.getId() == R.id.button9) {
        b = "9";
      } else if (V.getId() == R.id.Button0) {
        b = "0";
      } else if (V.getId() == R.id.ButtonPlusMinus) {
        b = "+/-";
      } else if (V.getId() == R.id.ButtonDot) {
        b = TOKEN_DECIMALPOINT_STRING;
      }

      playClickSound(getApplicationContext()); //play key click

      if (checkMaxDigits()) {
        return;
      }

      TextView textViewDEGRAD = (TextView) findViewById(R.id.textViewDEGRAD);

      angleModeLabel = "";
      textViewDEGRAD.setText("");

      //new calculation after equals pressed
      if (displayMode == DISPLAY_AFTER_EVALUATION && !b.equals("+/-")) {
        tokens.clear();
        displayMode = 0;
      }

      //1234567890
      if (b.equals("1") || b.equals("2") || b.equals("3") || b.equals("4") || b.equals("5") || b.equals("6") || b.equals("7") || b.equals("8") || b.equals("9") || b.equals("0")) {
        if (tokens.isEmpty()) {
          tokens.add(new Token(b, TOKEN_SIGN));
        } else {

          if (tokens.get(tokens.size() - 1).kind == TOKEN_SIGN) {
            String backText = tokens.get(tokens.size() - 1).text;

            // A number already in exponent form is not extended digit by digit. Typing a digit
            // replaces it outright.
            if (backText.toUpperCase().indexOf("E") > -1) {
              backText = b;
            } else {
              // This drops a leading zero so "0" then "5" becomes "5" and not "05". A lone "-" and
              // anything with a decimal point keep their text.
              if (!backText.equals("-") && parseInput(backText) == 0 && backText.indexOf(TOKEN_DECIMALPOINT_STRING) == -1) {

                backText = "";
              }
              backText += b;
              // If the joined text still parses to zero without a point (for example "0" then
              // "0"), it collapses back to the single new digit.
              if (parseInput(backText) == 0 && backText.indexOf(TOKEN_DECIMALPOINT_STRING) == -1) {
                backText = b;
              }
            }


            //Keep the minus sign of the original number

            if (tokens.get(tokens.size() - 1).text.substring(0, 1).equals("-") && !backText.substring(0, 1).equals("-")) {
              backText = "-" + backText;
            }

            // The check below runs on the replaced token, whose kind is still TOKEN_SIGN, so none
            // of the following branches fires a second time for this digit.
            tokens.remove(tokens.size() - 1);
            tokens.add(new Token(backText, TOKEN_SIGN));
          }

          if (tokens.get(tokens.size() - 1).kind == TOKEN_DECIMALPOINT) {
            tokens.remove(tokens.size() - 1);
            tokens.add(new Token(b, TOKEN_SIGN));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.add(new Token(b, TOKEN_SIGN));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            // After a postfix function such as square or factorial, a typed digit gets an implicit
            // multiplication, so "3 X2 4" means 3² × 4.
            if (tokens.get(tokens.size() - 1).text.equals("X2") || tokens.get(tokens.size() - 1).text.equals("X3") || tokens.get(tokens.size() - 1).text.equals("X!") || tokens.get(tokens.size() - 1).text.equals("%")) {
              tokens.add(new Token("x", TOKEN_OPERATOR));
              tokens.add(new Token(b, TOKEN_SIGN));
            } else {
              tokens.add(new Token(b, TOKEN_SIGN));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            if (tokens.get(tokens.size() - 1).text.equals("(")) {
              tokens.add(new Token(b, TOKEN_SIGN));
            } else if (tokens.get(tokens.size() - 1).text.equals(")")) {
              // A digit right after ")" is also an implicit product: "(2)3" becomes (2) x 3.
              tokens.add(new Token("x", TOKEN_OPERATOR));
              tokens.add(new Token(b, TOKEN_SIGN));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_COMMA) {
            tokens.add(new Token("x", TOKEN_OPERATOR));
            tokens.add(new Token(b, TOKEN_SIGN));
          }
        }
      } else if (b.equals(TOKEN_DECIMALPOINT_STRING)) {
        // A point typed with nothing before it becomes "0.", so the number text never starts with
        // a bare point.
        if (tokens.isEmpty()) { //put a 0 in
          tokens.add(new Token("0" + TOKEN_DECIMALPOINT_STRING, TOKEN_SIGN));
        } else {
          if (tokens.get(tokens.size() - 1).kind == TOKEN_SIGN) {
            if (tokens.get(tokens.size() - 1).text.indexOf(TOKEN_DECIMALPOINT_STRING) == -1) {
              String backText = tokens.get(tokens.size() - 1).text;
              // After a lone minus, the point becomes "-0." for the same reason.
              if (backText.equals("-")) {
                backText += "0" + b;
              } else {
                backText += b;
              }
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token(backText, TOKEN_SIGN));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.add(new Token("0" + TOKEN_DECIMALPOINT_STRING, TOKEN_SIGN));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            // A point after a prefix function starts its argument as "0.". After postfix functions
            // the point is ignored.
            if (tokens.get(tokens.size() - 1).text.equals("SIN") ||
                    tokens.get(tokens.size() - 1).text.equals("COS") ||
                    tokens.get(tokens.size() - 1).text.equals("TAN") ||
                    tokens.get(tokens.size() - 1).text.equals("SINH") ||
                    tokens.get(tokens.size() - 1).text.equals("COSH") ||
                    tokens.get(tokens.size() - 1).text.equals("TANH") ||
                    tokens.get(tokens.size() - 1).text.equals("1/X") ||
                    tokens.get(tokens.size() - 1).text.equals("10X") ||
                    tokens.get(tokens.size() - 1).text.equals("LN") ||
                    tokens.get(tokens.size() - 1).text.equals("LOG10") ||

                    tokens.get(tokens.size() - 1).text.equals("SIN-1") ||
                    tokens.get(tokens.size() - 1).text.equals("COS-1") ||
                    tokens.get(tokens.size() - 1).text.equals("TAN-1") ||
                    tokens.get(tokens.size() - 1).text.equals("SINH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("COSH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("TANH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("RAD3") ||
                    tokens.get(tokens.size() - 1).text.equals("RAD") ||
                    tokens.get(tokens.size() - 1).text.equals("XY")) {
              tokens.add(new Token("0" + TOKEN_DECIMALPOINT_STRING, TOKEN_SIGN));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            if (tokens.get(tokens.size() - 1).text.equals("(")) {
              tokens.add(new Token("0" + TOKEN_DECIMALPOINT_STRING, TOKEN_SIGN));
            }
          }
        }
      } else if (b.equals("+/-")) {

        if (displayMode == DISPLAY_AFTER_EVALUATION) {
          displayMode = 0;
        }

        if (tokens.isEmpty()) {
          tokens.add(new Token("-", TOKEN_SIGN));
        } else {
          if (tokens.get(tokens.size() - 1).kind == TOKEN_SIGN) {
            if (tokens.get(tokens.size() - 1).text.equals("-")) {
              tokens.remove(tokens.size() - 1);
            } else if (tokens.get(tokens.size() - 1).text.substring(0, 1).equals("-")) { //Basic number handling
              String backText = tokens.get(tokens.size() - 1).text.substring(1);
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token((backText), TOKEN_SIGN));
            } else {
              String backText = "";
              //toggle the sign after the @ marker
              if (tokens.get(tokens.size() - 1).text.startsWith("@")) {
                if (tokens.get(tokens.size() - 1).text.startsWith("@-")) {
                  backText = "@" + tokens.get(tokens.size() - 1).text.substring(2);
                } else {
                  backText = "@-" + tokens.get(tokens.size() - 1).text.substring(1);
                }
              } else {
                backText = "-" + tokens.get(tokens.size() - 1).text;
              }
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token((backText), TOKEN_SIGN));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.add(new Token("-", TOKEN_SIGN));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            if (tokens.get(tokens.size() - 1).text.equals("(")) {
              tokens.add(new Token("-", TOKEN_SIGN));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            if (tokens.get(tokens.size() - 1).text.equals("SIN") ||
                    tokens.get(tokens.size() - 1).text.equals("COS") ||
                    tokens.get(tokens.size() - 1).text.equals("TAN") ||
                    tokens.get(tokens.size() - 1).text.equals("SINH") ||
                    tokens.get(tokens.size() - 1).text.equals("COSH") ||
                    tokens.get(tokens.size() - 1).text.equals("TANH") ||
                    tokens.get(tokens.size() - 1).text.equals("1/X") ||
                    tokens.get(tokens.size() - 1).text.equals("10X") ||
                    tokens.get(tokens.size() - 1).text.equals("LN") ||
                    tokens.get(tokens.size() - 1).text.equals("LOG10") ||

                    tokens.get(tokens.size() - 1).text.equals("SIN-1") ||
                    tokens.get(tokens.size() - 1).text.equals("COS-1") ||
                    tokens.get(tokens.size() - 1).text.equals("TAN-1") ||
                    tokens.get(tokens.size() - 1).text.equals("SINH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("COSH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("TANH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("RAD3") ||
                    tokens.get(tokens.size() - 1).text.equals("RAD") ||
                    tokens.get(tokens.size() - 1).text.equals("XY")) {
              tokens.add(new Token("-", TOKEN_SIGN));
            }
          }
        }
      }

      evaluateAndShow();

    } catch (Exception e) {
      e.printStackTrace();
      showError();
    }

  }

  public void buttonClickedOperations(View V) {

    String b;

    try {

      b = "";

      if (V.getId() == R.id.buttonEqual) {
        b = "=";
      } else if (V.getId() == R.id.ButtonDivide) {
        b = "÷";
      } else if (V.getId() == R.id.ButtonMultiply) {
        b = "x";
      } else if (V.getId() == R.id.ButtonPlus) {
        b = "+";
      } else if (V.getId() == R.id.ButtonMinus) {
        b = "-";
      } else if (V.getId() == R.id.button_clear) {
        b = "CLR";
      } else if (V.getId() == R.id.ButtonDelete) {
        b = "C";
      }

      playClickSound(getApplicationContext()); //play key click

      //make sure maximum number of digits has not been exceeded, don't check if these buttons have been pressed
      if (!b.equals("CLR") && !b.equals("C") && !b.equals("=") && checkMaxDigits()) {
        return;
      }

      //new calculation after equals pressed?
      if (displayMode == DISPLAY_AFTER_EVALUATION) {
        displayMode = 0;
      }

      TextView textViewDEGRAD = (TextView) findViewById(R.id.textViewDEGRAD);

      angleModeLabel = "";
      textViewDEGRAD.setText("");

      //CLR/C/plus/minus/multiply/divide
      if (b.equals("CLR")) {
        tokens.clear();
        angleModeLabel = "";
        textViewDEGRAD.setText(angleModeLabel);
        displayMode = 0;
      } else if (b.equals("C")) {

        if (!tokens.isEmpty()) {

          if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.remove(tokens.size() - 1);
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            tokens.remove(tokens.size() - 1);
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_COMMA) {
            tokens.remove(tokens.size() - 1);
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_SIGN) {

            if (tokens.get(tokens.size() - 1).text.length() > 1) {
              String backText = "";
              String orgNumber = tokens.get(tokens.size() - 1).text;

              //scientific notation - " E+", " E-", " @-*", " @*"
              if (orgNumber.toUpperCase().indexOf("E") > -1) {
                // Deleting on exponent form removes the whole exponent: "1.5E+20" becomes "1.5".
                backText = orgNumber.substring(0, orgNumber.toUpperCase().indexOf("E"));
              } else if (tokens.get(tokens.size() - 1).text.startsWith("@")) {

                try {
                  // substring here can throw on short "@" numbers. The catch below then falls back
                  // to dropping the marker and the last character.
                  if (tokens.get(tokens.size() - 1).text.substring(2, 3).equals(".") || (tokens.get(tokens.size() - 1).text.substring(1, 2).equals("-") && tokens.get(tokens.size() - 1).text.substring(3, 4).equals("."))) {
                    orgNumber = formatNumber(orgNumber, 1);

                    if (orgNumber.toUpperCase().indexOf("E") > -1) {
                      backText = orgNumber.substring(0, orgNumber.toUpperCase().indexOf("E"));
                    } else {
                      backText = orgNumber.substring(0, orgNumber.length() - 1);
                    }
                  } else {
                    if (orgNumber.indexOf(".") > -1) {
                      if (orgNumber.substring(1, orgNumber.indexOf(".")).length() >= 2) {
                        backText = Double.toString(parseInput((orgNumber)));
                      } else {
                        if (tokens.get(tokens.size() - 1).text.length() <= 16) {
                          backText = orgNumber.substring(1, tokens.get(tokens.size() - 1).text.length() - 1);
                        } else {
                          backText = orgNumber.substring(0, tokens.get(tokens.size() - 1).text.length() - 1);
                        }
                      }
                    } else {
                      if (tokens.get(tokens.size() - 1).text.length() <= 16) {
                        backText = orgNumber.substring(1, tokens.get(tokens.size() - 1).text.length() - 1);
                      } else {
                        backText = orgNumber.substring(0, tokens.get(tokens.size() - 1).text.length() - 1);
                      }
                    }
                  }
                } catch (Exception e) {
                  backText = orgNumber.substring(1, tokens.get(tokens.size() - 1).text.length() - 1);
                }
              } else {
                backText = orgNumber.substring(0, tokens.get(tokens.size() - 1).text.length() - 1);
              }

              tokens.remove(tokens.size() - 1);
              tokens.add(new Token(backText, TOKEN_SIGN));

            } else {
              tokens.remove(tokens.size() - 1);
            }

          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            tokens.remove(tokens.size() - 1);
          }
        }
      } else if (b.equals("+") || b.equals("-") || b.equals("x") || b.equals("÷")) {
        if (!tokens.isEmpty()) {

          // Pressing a second operator replaces the first, so two operators are never next to each
          // other.
          if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.remove(tokens.size() - 1);
            tokens.add(new Token(b, TOKEN_OPERATOR));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_SIGN) {
            // A number ending in a bare point drops it and its fractional part before the operator
            // is added: "3." + becomes "3 +".
            if (tokens.get(tokens.size() - 1).text.endsWith(TOKEN_DECIMALPOINT_STRING)) {
              String backText = tokens.get(tokens.size() - 1).text;
              backText = backText.substring(0, backText.indexOf(TOKEN_DECIMALPOINT_STRING));
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token(backText, TOKEN_SIGN));
              tokens.add(new Token(b, TOKEN_OPERATOR));
            } else if (tokens.get(tokens.size() - 1).text.equals("-")) {
              // A lone minus before an operator becomes "-0", so every operand stays a parseable
              // number.
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token("-0", TOKEN_SIGN));
              tokens.add(new Token(b, TOKEN_OPERATOR));
            } else {
              tokens.add(new Token(b, TOKEN_OPERATOR));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_DECIMALPOINT || tokens.get(tokens.size() - 1).kind == TOKEN_COMMA) {
            tokens.add(new Token(b, TOKEN_OPERATOR));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            if (tokens.get(tokens.size() - 1).text.equals("X2") || tokens.get(tokens.size() - 1).text.equals("X3") || tokens.get(tokens.size() - 1).text.equals("X!") || tokens.get(tokens.size() - 1).text.equals("%")) {
            tokens.add(new Token(b, TOKEN_OPERATOR));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            if (tokens.get(tokens.size() - 1).text.equals(")")) {
              tokens.add(new Token(b, TOKEN_OPERATOR));
            }
          }
        }
      } else if (b.equals("=")) { //Calc
        // Equals only sets the mode. The evaluation itself happens in evaluateAndShow like for
        // every other key.
        displayMode = DISPLAY_AFTER_EVALUATION;
      }

      evaluateAndShow();

    } catch (Exception e) {
      e.printStackTrace();
      showError();
    }

  }

  public int applyOperation(int i, String op) {

    // Both neighbours of the operator at index i are read before anything is removed, so i must be
    // at least 1 and at most size minus 2, or get throws and the caller's handler shows an error.
    BigDecimal n1 = parseNumber(evalTokens.get(i - 1) .text, evalTokens.get(i-1) . kind);
    BigDecimal n2 = parseNumber(evalTokens.get(i + 1) .text, evalTokens.get(i+1) . kind);
    BigDecimal result = new BigDecimal("0");

    int status = 0;
    boolean percentage = false;

    if (op.equals("+")) {
      // A trailing "%" function token turns "a + b %" into a + a*b/100, so 200 + 10 % gives 200 +
      // 20 = 220. The bounds check keeps i + 2 inside the list when the operator's right operand
      // is the last token.
      if (i + 2 <= evalTokens.size() - 1) {
        if (evalTokens.get(i+ 2) . kind == TOKEN_FUNCTION) {
          if (evalTokens.get(i+ 2) . text.equals("%")) {
            percentage = true;
            // Dividing by 100 with scale 120 and HALF_UP keeps the percentage exact enough that
            // later rounding for display decides the shown digits, not this step.
            result = n1.add(((n1.multiply(n2)).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP))); // 100 = 100%
          }
        }
      }

      if (!percentage) {
        result = n1.add(n2);
      }

    } else if (op.equals("-")) {
      if (i + 2 <= evalTokens.size() - 1) {
        if (evalTokens.get(i + 2) . kind == TOKEN_FUNCTION) {
          if (evalTokens.get(i + 2) . text.equals("%")) {
            percentage = true;
            // Same percentage rule as for plus, subtracting instead: 200 - 10 % gives 200 - 20 =
            // 180.
            result = n1.subtract(((n1.multiply(n2)).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP))); // 100 = 100%
          }
        }
      }

      if (!percentage) {
        result = n1.subtract(n2);
      }

    } else if (op.equals("x")) {
      result = n1.multiply(n2);
    } else if (op.equals("÷")) {
      // compareTo is used instead of equals because BigDecimal equals also compares scale, so
      // "0.0" would not match ZERO and the divide would throw.
      if ((n2.compareTo(BigDecimal.ZERO)) == 0) {
        status = 1; //divide by zero error
      } else {
        // Non-terminating quotients such as 1 ÷ 3 need an explicit scale and rounding mode,
        // otherwise BigDecimal.divide throws ArithmeticException.
        result = n1.divide(n2, 80, RoundingMode.HALF_UP);
      }
    }

    // On any error the whole evaluation list is replaced by a single error token, so callers must
    // check for TOKEN_SYSTEM_ERROR instead of reading a number.
    if (status != 0) { //error handling during calculation
      evalTokens.clear();
      evalTokens.add(new Token(getString(R.string.textError), TOKEN_SYSTEM_ERROR));
    } else { //status of 0 = no error with calculation
      // Removal runs from the highest index down so each earlier index is still valid when it is
      // removed. Reversing the order would delete the wrong tokens.
      if (percentage) { evalTokens.remove(i+2); } // remove % token
      evalTokens.remove(i+1); // remove last
      evalTokens.remove(i);   // remove operator
      evalTokens.remove(i-1); // remove first
      // The result takes the place of the first operand, so the list shrinks by the returned count
      // and the caller can continue scanning from i - 1.
      insertNumber(i-1, result.toString()); // put the result in place of the removed tokens
    }

    // The return value is how many tokens the list shrank by: 3 when a "%" was consumed, otherwise
    // 2. This also holds on the error path, where the list was cleared instead.
    if (percentage) {
      return 3;
    } else {
      return 2;
    }
  }

}
