package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements i {
	public ArrayList<Token> tokens;
	public ArrayList<Token> evalTokens;
	public int consumedCount;
	public String displayText = "";
	public String resultText = "";
	public NumberFormat numberFormat;
	public DecimalFormat decimalFormat;
	public Integer adViewMode;
	public Integer angleMode;
	public Integer soundEnabled;
	public Dialog dialog;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	private static SoundPool soundPool;
	public static int clickSoundId;

	/**
	 * Reduces evalTokens[start..end] in place, one step per call, then recurses until a single
	 * token remains. Operands are tokens of type 'S', 'D' or 'C'. Any exception, including an
	 * index past the shrinking list, replaces the whole list with one 'E' error token.
	 */
	public void reduceRange(int start, int end) {
		try {
			// An inverted range means a step removed more tokens than the range held, so the
			// result is reported as an error.
			if (start > end) {
				evalTokens.clear();
				evalTokens.add(new Token(getString(R.string.textError), 'E'));
				return;
			}

			// A single token is the finished result, so recursion stops here.
			if (evalTokens.size() == 1) {
				return;
			}

			// A one-token range cannot be reduced alone, so evaluation restarts over the whole
			// list.
			if (start == end) {
				if (start == 0) {
					if (evalTokens.size() == 1) {
						return;
					}

					reduceRange(0, evalTokens.size() - 1);
				} else {
					reduceRange(0, evalTokens.size() - 1);
				}
			} else {
				if (start >= end) {
					return;
				}

				int open = 0;
				int close = 0;
				int paren = 0;

				// Keeps the last '(' before the first ')', which gives the innermost pair. For "2
				// x ( 3 + ( 4 ) )", open=4 and paren=6. If no '(' comes first, open stays 0.
				for (int i = start; i <= end; i++) {
					if ((evalTokens.get(i).type == 'P')) {
						if (evalTokens.get(i).text.equals("(")) {
							if (i > open) {
								open = i;
							}
						} else {
							if (evalTokens.get(i).text.equals(")")) {
								paren = i;
								close = 1;

								break;
							}
						}
					}
				}

				// No ')' in range, so the range is treated as flat and reduced by precedence:
				// percent first, then prefix functions, then postfix X2/X3/X!, then x/÷, then +/-.
				if (close == 0) {
					this.consumedCount = 0;
					int recalc = 0;

					for (int i = start; i <= end; i++) {
						if (evalTokens.get(i).type == 'F') {
							if (evalTokens.get(i).text.equals("%")) {
								// A percent directly after the first operand divides that operand
								// by 100, to 120 decimal places.
								if (i - 1 == start) {
									if ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) {
										BigDecimal currValBigDec = parseNumber(evalTokens.get(i-1).text, evalTokens.get(i-1).type);
										BigDecimal hundred = new BigDecimal("100");
										currValBigDec = currValBigDec.divide(hundred, 120, RoundingMode.HALF_UP);
										// Remove the '%' first, at the higher index, so that i-1
										// still points at the operand.
										evalTokens.remove(i);
										evalTokens.remove(i-1);
										insertNumber(i-1, currValBigDec.toString());

										// The pair became one token, so the range end moves back
										// by one.
										this.consumedCount = 1;
										recalc = 1;

										break;
									}
								} else {
									// Otherwise percent only applies next to a multiply or divide,
									// as in "50 x 10 %" or "10 % x 50". A percent after + or - is
									// left alone here.
									if ((i - 2 >= start) && ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && (evalTokens.get(i-2).type == 'O') && ((evalTokens.get(i-2).text.equals("x")) || (evalTokens.get(i-2).text.equals("\u00F7")))) {
										BigDecimal currValBigDec = parseNumber(evalTokens.get(i - 1).text, evalTokens.get(i - 1).type);
										BigDecimal hundred = new BigDecimal("100");
										currValBigDec = currValBigDec.divide(hundred, 120, RoundingMode.HALF_UP);
										evalTokens.remove(i);
										evalTokens.remove(i-1);
										insertNumber(i-1, currValBigDec.toString());

										this.consumedCount = 1;
										recalc = 1;

										break;
									}

									if ((i + 1 <= end) && ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && (evalTokens.get(i+1).type == 'O') && ((evalTokens.get(i+1).text.equals("x")) || (evalTokens.get(i+1).text.equals("\u00F7")))) {
										BigDecimal currValBigDec = parseNumber(evalTokens.get(i - 1).text, evalTokens.get(i - 1).type);
										BigDecimal hundred = new BigDecimal("100");
										currValBigDec = currValBigDec.divide(hundred, 120, RoundingMode.HALF_UP);
										evalTokens.remove(i);
										evalTokens.remove(i-1);
										insertNumber(i-1, currValBigDec.toString());

										this.consumedCount = 1;
										recalc = 1;

										break;
									}
								}
							}
						}
					}

					if (recalc == 0) {
						// Uses i < end because a prefix function needs an operand at i+1. A
						// function with nothing after it is dropped.
						for (int i = start; i < end; i++) {
							if (evalTokens.get(i).type == 'F') {
								if (		(evalTokens.get(i).text.equals("SIN")) ||
										(evalTokens.get(i).text.equals("COS")) ||
										(evalTokens.get(i).text.equals("TAN")) ||
										(evalTokens.get(i).text.equals("SIN-1")) ||
										(evalTokens.get(i).text.equals("COS-1")) ||
										(evalTokens.get(i).text.equals("TAN-1")) ||
										(evalTokens.get(i).text.equals("SINH")) ||
										(evalTokens.get(i).text.equals("COSH")) ||
										(evalTokens.get(i).text.equals("TANH")) ||
										(evalTokens.get(i).text.equals("SINH-1")) ||
										(evalTokens.get(i).text.equals("COSH-1")) ||
										(evalTokens.get(i).text.equals("TANH-1")) ||
										(evalTokens.get(i).text.equals("RAD")) ||
										(evalTokens.get(i).text.equals("RAD3")) ||
										(evalTokens.get(i).text.equals("LN")) ||
										(evalTokens.get(i).text.equals("LOG10")) ||
										(evalTokens.get(i).text.equals("1/X")) ||
										(evalTokens.get(i).text.equals("10X"))) {
									if (i + 1 > end) {
										evalTokens.remove(i);

										break;
									}

									if ((evalTokens.get(i+1).type == 'S') || (evalTokens.get(i+1).type == 'D') || (evalTokens.get(i+1).type == 'C')) {
										// applyOperator returns how many tokens the step removed,
										// and the recursion shrinks end by that amount.
										this.consumedCount = applyOperator(i, evalTokens.get(i).text);
										recalc = 1;

										break;
									}
								} else {
									if (		(evalTokens.get(i).text.equals("X2")) ||
											(evalTokens.get(i).text.equals("X3")) ||
											(evalTokens.get(i).text.equals("X!"))) {
										// A postfix operator with no operand before it in the
										// range is dropped.
										if (i - 1 < start) {
											evalTokens.remove(i);

											break;
										}

										if ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) {
											this.consumedCount = applyOperator(i, evalTokens.get(i).text);
											recalc = 1;

											break;
										}
									} else {
										if (evalTokens.get(i).text.equals("XY")) {
											if ((i - 1 < start) || (i + 1 > end)) {
												evalTokens.remove(i);

												break;
											}

											if (((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && ((evalTokens.get(i+1).type == 'S') || (evalTokens.get(i+1).type == 'D') || (evalTokens.get(i+1).type == 'C'))) {
												this.consumedCount = applyOperator(i, evalTokens.get(i).text);
												recalc = 1;

												break;
											}
										}
									}
								}
							}
						}

						if (recalc == 0) {
							// Second pass over postfix operators up to and including end. The pass
							// above stops one short and would miss "5 X!" when the X! token is
							// last.
							for (int i = start; i <= end; i++) {
								if (evalTokens.get(i).type == 'F') {
									if (		(evalTokens.get(i).text.equals("X2")) ||
											(evalTokens.get(i).text.equals("X3")) ||
											(evalTokens.get(i).text.equals("X!"))) {
										if (i - 1 < start) {
											evalTokens.remove(i);

											break;
										}

										if ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) {
											this.consumedCount = applyOperator(i, evalTokens.get(i).text);
											recalc = 1;

											break;
										}
									}
								}
							}

							if (recalc == 0) {
								int best = 0;
								int mulDivIndex = 0;
								int firstAddSub = 0;

								// Finds the first x/÷. If there is none, it finds the leftmost
								// +/-. firstAddSub uses 0 to mean "not found", so a +/- at index 0
								// counts as unset.
								for (int i = start; i < end; i++) {
									if (evalTokens.get(i).type == 'O') {
										if (((evalTokens.get(i).text.equals("x")) || (evalTokens.get(i).text.equals("\u00F7")))) {
											mulDivIndex = i;
											best = 1;

											break;
										}

										if (((evalTokens.get(i).text.equals("+")) || (evalTokens.get(i).text.equals("-")))) {
											if ((i <= firstAddSub || firstAddSub == 0)) {
												firstAddSub = i;
											}
										}
									}
								}

								if (best != 0) {
									// Evaluates the leftmost x/÷ whose neighbours are both
									// operands. A trailing operator is dropped.
									for (int i = mulDivIndex; i < end; i++) {
										if (evalTokens.get(i).type == 'O') {
											if (((evalTokens.get(i).text.equals("x")) || (evalTokens.get(i).text.equals("\u00F7")))) {
												if (i + 1 > end) {
													evalTokens.remove(i);
													break;
												}

												if (i - 1 < start) {
													break;
												}

												if (((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && ((evalTokens.get(i+1).type == 'S') || (evalTokens.get(i+1).type == 'D') || (evalTokens.get(i+1).type == 'C'))) {
													this.consumedCount = applyOperation(i, evalTokens.get(i).text);
													// This branch recurses itself and then returns, so
													// the recursion at the end of this block runs only
													// after percent or function steps.
													reduceRange(start, end - this.consumedCount);
													break;
												}
											}
										}
									}
								} else {
									for (int i = firstAddSub; i < end; i++) {
										if (evalTokens.get(i).type == 'O') {
											if (((evalTokens.get(i).text.equals("+")) || (evalTokens.get(i).text.equals("-")))) {
												if (i + 1 > end) {
													evalTokens.remove(i);
													break;
												}

												if (i - 1 < start) {
													break;
												}

												if (((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && ((evalTokens.get(i+1).type == 'S') || (evalTokens.get(i+1).type == 'D') || (evalTokens.get(i+1).type == 'C'))) {
													// For "1 + 2 - 3" the '+' at index 1 is applied
													// first, which keeps left-to-right order.
													this.consumedCount = applyOperation(i, evalTokens.get(i).text);
													reduceRange(start, end - this.consumedCount);
													break;
												}
											}
										}
									}
								}

								return;
							}
						}
					}

					reduceRange(start, end - this.consumedCount);
				} else {
					// A pair that holds more than one token is reduced on its inner range first.
					if (open + 2 != paren) {
						reduceRange(open + 1, paren - 1);
					} else {
						if (evalTokens.get(open).type != 'P') {
							return;
						}

						// A pair around exactly one operand is unwrapped. Evaluation then restarts
						// from the whole list because the indexes have shifted.
						if ((evalTokens.get(open + 1).type == 'S') || (evalTokens.get(open + 1).type == 'D') || (evalTokens.get(open + 1).type == 'C')) {
							if (evalTokens.get(paren).type == 'P') {
								evalTokens.remove(paren);
								evalTokens.remove(open);

								reduceRange(0, evalTokens.size() - 1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			evalTokens.clear();
			evalTokens.add(new Token(getString(R.string.textError), 'E'));
		}
	}

	/**
	 * Inserts number as an 'S' token at index i. An empty string is checked as 0 and still
	 * inserted. A NaN or infinite value replaces the whole list with one 'E' token and skips the
	 * insert.
	 */
	public void insertNumber(int i, String number) {
		Double currVal = (double) 0;
		if (!number.equals("")) {
			currVal = parseInput(number);
		}

		if (Double.isNaN(currVal)) {
			evalTokens.clear();
			evalTokens.add(new Token(getString(R.string.textUndefined), 'E'));
		} else {
			if (Double.isInfinite(currVal)) {
				evalTokens.clear();
				evalTokens.add(new Token(getString(R.string.textInfinity), 'E'));
			} else {
				evalTokens.add(i, new Token(number, 'S'));
			}
		}
	}

    public void playClickSound(Context theContext) {
		try {
			// The sound pool is loaded on first use, so the first click pays the load cost.
			if (soundEnabled == 1) {
				if (soundPool == null) {
					loadSound(theContext);
				}
				soundPool.play(clickSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showRateDialog(SharedPreferences.Editor localEditor) {
		try {
			dialog = new Dialog(MainActivity.this);
			String appName = getString(R.string.app_name);
			dialog.setTitle(getString(R.string.msgRateRate) + " " + appName);

			LinearLayout ll = new LinearLayout(getApplicationContext());
			ll.setOrientation(LinearLayout.VERTICAL);

			TextView tv = new TextView(getApplicationContext());
			tv.setText(getString(R.string.msgRateEnjoy));
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setPadding(4, 0, 4, 10);
			ll.addView(tv);

			Button rateButton = new Button(getApplicationContext());
			rateButton.setText(getString(R.string.msgRateRate) + " " + appName);
			rateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Setting "dontshowagain" is committed before the store is opened, so the
					// choice is saved even if no store app can be launched.
					if (localEditor != null) {
						localEditor.putBoolean("dontshowagain", true);
						localEditor.commit();
					}

					try {
						// Tries the market: scheme first and falls back to the web store page. If
						// neither resolves, the dialog is simply dismissed.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
								"market://details?id=com.pelrobex.calculatormdgdark"));
						// FLAG_ACTIVITY_NEW_TASK is required because the start goes through the
						// application context, not the activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
					} catch (ActivityNotFoundException exception) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
									"https://play.google.com/store/apps/details?id=com.pelrobex.calculatormdgdark"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);
						} catch (ActivityNotFoundException exception1) {
						}
					}

					dialog.dismiss();
				}
			});
			ll.addView(rateButton);

			Button rateLaterButton = new Button(getApplicationContext());
			rateLaterButton.setText(getString(R.string.msgRateRemindLater));
			rateLaterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			ll.addView(rateLaterButton);

			Button rateNoButton = new Button(getApplicationContext());
			rateNoButton.setText(getString(R.string.msgRateNo));
			rateNoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (localEditor != null) {
						localEditor.putBoolean("dontshowagain", true);
						localEditor.commit();
					}

					dialog.dismiss();
				}
			});
			ll.addView(rateNoButton);

			dialog.setContentView(ll);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void a(g billingResult, List<h> purchases) {
		try {
			// Does nothing unless billingResult.a() is 0 and purchases is non-null.
			if (billingResult == null || billingResult.a() != 0 || purchases == null) {
				return;
			}

			for (h purchase : purchases) {
				// A "calcmdgdark_noads" purchase whose signature fails clears the no-ads state and
				// stops processing the rest of the list.
				if (purchase != null && "calcmdgdark_noads".equals(purchase.f())) {
					if (!verifySignature(purchase.b(), purchase.e())) {
						clearNoAds();
						return;
					}
				}
				handlePurchase(purchase);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits text in the form type char, one separator char, token text, '#'. For example
	 * "S:12#O:+#" gives ('S',"12") and ('O',"+"). Text after the last '#' is ignored, and empty
	 * input leaves both lists untouched.
	 */
	public void tokenize(String displayText) {
		try {
			if (displayText.length() < 1) {
				return;
			}

			tokens.clear();
			evalTokens.clear();

			int pos = -1;
			int currentPos = 0;
			while (currentPos != -1) {
				currentPos = displayText.indexOf("#", pos + 1);
				if (currentPos != -1) {
					// indexOf searches from pos+1, so currentPos is always greater than pos and
					// this check always passes.
					if (currentPos != pos) {
						tokens.add(new Token(displayText.substring(pos + 1 + 2, currentPos), displayText.charAt(pos + 1)));
						pos = currentPos;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showError();
		}
	}
}
