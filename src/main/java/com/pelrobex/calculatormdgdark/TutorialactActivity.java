/*
 * Runs a guided walkthrough over a mock calculator layout in six steps. The first window focus
 * starts it, and only in portrait; a landscape window ends it at once. Each press of OK moves the
 * step counter forward, and showCurrentStep calls the method for that step, which places a hand
 * image, draws a highlight border and shows that step's message. At steps 3 and 4 pulseHand and a
 * background fade restart each other through their end listeners, guarded by the step counter,
 * until the next step strips the listeners and cancels them. Ending the tutorial, or any
 * exception, writes "tutorialShowed" = "1" and leaves the screen.
 */
package com.pelrobex.calculatormdgdark;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class TutorialactActivity extends Activity {
    /**
     * Runs from 1 to 6; onOK is its only writer, and the end listeners read it to decide whether
     * their animation loop continues.
     */
    private int step = 1; // Текущий шаг обучения
    /**
     * Holds whatever hand animation is running now: the endless swing of steps 1 and 2 or the
     * single pulse of steps 3 and 4. Each step replaces it, and onCreate makes an empty set so the
     * first null checks pass.
     */
    private AnimatorSet handAnimator;
    private AnimatorSet fadeAnimator; // Анимация мигания

    /**
     * commit writes the flag synchronously, so it is saved before the screen closes. Calling
     * super.onBackPressed goes straight to the default handling without passing through this
     * class's override, which would write the same flag again.
     */
    private void finishTutorial() {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edt.putString("tutorialShowed", "1");
        edt.commit();
        super.onBackPressed();
    }


    // 2 - альбомная ориентация, 1 - портретная
    private Integer orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Orientation is judged from the display size rather than the configuration: for example 1080
     * by 1920 pixels is portrait, and a square display also counts as portrait.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        ((Button) findViewById(R.id.tutorialMessageButtonOK)).setText(android.R.string.yes);

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        orientation = (displayMetrics.widthPixels>displayMetrics.heightPixels)?Configuration.ORIENTATION_LANDSCAPE:Configuration.ORIENTATION_PORTRAIT;

        handAnimator = new AnimatorSet();
        fadeAnimator = new AnimatorSet();
    }

    /**
     * View sizes and screen positions are only ready once the window is shown, which is why the
     * step is laid out here. Focus can come back more than once, and each time the current step is
     * laid out and animated again from the start.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // Обучение запускается после того как окно полностью отображается
            try {
                if (orientation==Configuration.ORIENTATION_PORTRAIT) {
                    showCurrentStep();
                } else {
                    finishTutorial();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finishTutorial();
            }
        }
    }

    // Показать подсветку области
    private void highlightArea(int top, int left, int width, int height) {
        // The border is placed 2 pixels outside the target on every side: for top 100, left 20,
        // width 300 and height 80 it gets margins 98 and 18 and a size of 304 by 84. The
        // coordinates come from getLocationOnScreen and are used directly as margins in the parent
        // RelativeLayout.
        try {
            LinearLayout border = (LinearLayout) findViewById(R.id.tutorialBorder);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.topMargin = top - 2;
            params.leftMargin = left - 2;
            params.width = width + 4;
            params.height = height + 4;
            border.setLayoutParams(params);
            border.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Шаг 1: Анимация руки над основным полем
    private void startHandAnimation() {
        // Step 1 puts the hand at the vertical middle of the number field and 70 percent across
        // its width, then swings it left and back forever.
        try {
            ImageView hand = (ImageView) findViewById(R.id.tutorialHand);
            LinearLayout textView1 = (LinearLayout) findViewById(R.id.LinearLayoutTextView1T);

            // Установка начальной позиции руки
            int[] location = new int[2];
            textView1.getLocationOnScreen(location);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.topMargin = location[1] + textView1.getHeight() / 2;
            params.leftMargin = (int) (location[0] + textView1.getWidth() * .7f);
            hand.setLayoutParams(params);

            // Подсвечиваем область с цифрами
            highlightArea(location[1], location[0], textView1.getWidth(), textView1.getHeight());

            // Показываем сообщение
            showTutorialMessage();

            // Анимация движения руки
            ObjectAnimator handMove = ObjectAnimator.ofFloat(hand, View.TRANSLATION_X,
                    (textView1.getWidth() * -0.7f + hand.getWidth()/2));
            handMove.setDuration(800);

            // Бесконечное повторение
            handMove.setRepeatCount(ValueAnimator.INFINITE);

            // Зацикливание анимации: туда-обратно
            handMove.setRepeatMode(ValueAnimator.REVERSE);

            // Создаем объект для анимации показа и запускаем
            handAnimator = new AnimatorSet();
            handAnimator.play(handMove);

            handAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            handAnimator.start();

        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Шаг 2: Анимация руки над таблицей кнопок
    private void animateHandToTable() {
        // Step 2 repeats the step 1 swing over the button table. The previous swing is stopped
        // first so two endless animators never move the hand at once.
        try {
            if (handAnimator!=null) {
                handAnimator.end();
                handAnimator.cancel();
            }
            ImageView hand = (ImageView) findViewById(R.id.tutorialHand);
            hand.clearAnimation();
            TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1T);
            int[] location = new int[2];
            tableLayout.getLocationOnScreen(location);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.topMargin = location[1] + tableLayout.getHeight() / 2;
            // The new layout position replaces any translation left by the step 1 swing.
            params.leftMargin = (int) (location[0] + tableLayout.getWidth() * .7f);
            hand.setTranslationX(0);
            hand.setLayoutParams(params);

            highlightArea(location[1], location[0], tableLayout.getWidth(), tableLayout.getHeight());
            showTutorialMessage();

            ObjectAnimator handMove = ObjectAnimator.ofFloat(hand, View.TRANSLATION_X,
                    (tableLayout.getWidth() * -0.7f + hand.getWidth()/2));
            handMove.setDuration(800);
            handMove.setRepeatCount(ValueAnimator.INFINITE);
            handMove.setRepeatMode(ValueAnimator.REVERSE);

            handAnimator = new AnimatorSet();
            handAnimator.play(handMove);
            handAnimator.start();

        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }
    // Шаг 3: Рука в центре основного поля (LinearLayoutTextView1T)
    private void animateHandToCenter() {
        // Step 3 centers the hand on the number field, with no horizontal correction for the
        // hand's width, and starts the pulse, which then alternates with fadeOutTextBackground.
        try {
            // Listeners are removed first: ending the pulse or fade would otherwise start the
            // next one while this step starts its own.
            if (handAnimator!=null) {handAnimator.removeAllListeners(); handAnimator.end();}
            if (fadeAnimator!=null) {fadeAnimator.removeAllListeners(); fadeAnimator.cancel();}

            ImageView hand = (ImageView) findViewById(R.id.tutorialHand);

            // Scale is reset here because pulseHand sets a scale of 2 as soon as it starts, and an
            // interrupted pulse may leave any value between 1 and 2.
            hand.setScaleX(1f);
            hand.setScaleY(1f);

            // Установка начальной позиции руки (центр основного поля)
            LinearLayout mainDisplay = (LinearLayout) findViewById(R.id.LinearLayoutTextView1T);
            mainDisplay.setBackgroundColor(Color.TRANSPARENT);
            int[] location = new int[2];
            mainDisplay.getLocationOnScreen(location);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.topMargin = location[1] + mainDisplay.getHeight() / 2;
            params.leftMargin = location[0] + mainDisplay.getWidth() / 2;
            hand.setTranslationX(0);
            hand.setLayoutParams(params);


            // Подсвечиваем область видимости
            highlightArea(location[1], location[0], mainDisplay.getWidth(), mainDisplay.getHeight());


            // Показываем сообщение
            showTutorialMessage();

            // Анимация пульсации руки
            pulseHand();

        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Шаг 3: Анимация исчезновения фона основного поля
    private void fadeOutTextBackground() {
        // Gives the number field a dark gray background at full opacity, then animates the whole
        // view's alpha to 0 over 500 ms. The field stays fully transparent during the following
        // pulse until the next fade sets its alpha back to 1, so one loop lasts about 1300 ms. The
        // end listener restarts the pulse only while step is still 3.
        try {
            LinearLayout mainDisplay = (LinearLayout) findViewById(R.id.LinearLayoutTextView1T);

            // Устанавливаем цвет с небольшой яркостью для создания эффекта
            mainDisplay.setBackgroundColor(getResources().getColor(R.color.dkgray));
            mainDisplay.setAlpha(1.0f);

            // Анимация постепенного исчезновения цвета
            ObjectAnimator fade2 = ObjectAnimator.ofFloat(mainDisplay, View.ALPHA, 0f);
            fade2.setRepeatCount(0); // Без повторов
            fade2.setDuration(500);

            // Создаем объект для анимации мигания и запускаем
            fadeAnimator = new AnimatorSet();
            fadeAnimator.play(fade2);

            // Добавляем слушателя анимации
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Теперь запускаем анимацию мигания руки
                    if (step == 3) {
                        pulseHand();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            fadeAnimator.start();

        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Пульсация руки: уменьшение с двойного масштаба до обычного
    private void pulseHand() {
        // Sets the hand to double size and shrinks it to normal over 800 ms, once. When it ends,
        // both field backgrounds are cleared and, at step 3 or 4, that step's fade starts; at any
        // other step the loop stops here. It is stored in handAnimator so the next step can find
        // and cancel it.
        try {
            ImageView hand = (ImageView) findViewById(R.id.tutorialHand);
            hand.setScaleX(2.0f);
            hand.setScaleY(2.0f);

            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
            ObjectAnimator pulseAnim = ObjectAnimator.ofPropertyValuesHolder(hand, pvhScaleX, pvhScaleY);
            pulseAnim.setDuration(800);
            pulseAnim.setRepeatCount(0); // Без повторов

            handAnimator = new AnimatorSet();
            handAnimator.play(pulseAnim);

            handAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    LinearLayout mainDisplay = (LinearLayout) findViewById(R.id.LinearLayoutTextView1T);
                    mainDisplay.setBackgroundColor(Color.TRANSPARENT);
                    TextView operTextView = (TextView) findViewById(R.id.textViewOperT);
                    operTextView.setBackgroundColor(Color.TRANSPARENT);

                    if (step == 3) {
                        mainDisplay.setBackgroundColor(Color.TRANSPARENT);
                        fadeOutTextBackground();
                    } else if (step == 4) {
                        operTextView.setBackgroundColor(Color.TRANSPARENT);
                        fadeOutOperBackground();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            handAnimator.start();

        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Шаг 4: Перенос руки к полю операции (textViewOperT)
    private void animateHandToOper() {
        // Step 4 moves the hand to the operation field and starts the pulse and fade loop there.
        // The left margin centers the hand: for a field at x 600 that is 200 pixels wide and a
        // 100-pixel hand, the margin is 600 + 100 - 50 = 650.
        try {
            // Removing the listeners before cancelling breaks the step 3 pulse and fade loop,
            // which cancel would otherwise restart from onAnimationEnd.
            if (handAnimator != null) {
                handAnimator.removeAllListeners();
                handAnimator.cancel();  // Отменяем текущую анимацию руки
            }
            if (fadeAnimator != null) {
                fadeAnimator.removeAllListeners();
                fadeAnimator.cancel();  // Отменяем текущую анимацию мигания
            }

            // Находим основное поле и убираем фон
            LinearLayout mainDisplay = (LinearLayout) findViewById(R.id.LinearLayoutTextView1T);
            mainDisplay.setBackgroundColor(Color.TRANSPARENT);
            // A cancelled step 3 fade leaves the field part or wholly transparent.
            mainDisplay.setAlpha(1f);

            ImageView hand = (ImageView) findViewById(R.id.tutorialHand);
            hand.setScaleX(1f);
            hand.setScaleY(1f);

            TextView operTextView = (TextView) findViewById(R.id.textViewOperT);
            operTextView.setBackgroundColor(Color.TRANSPARENT);

            int[] location = new int[2];
            operTextView.getLocationOnScreen(location);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.topMargin = location[1] + operTextView.getHeight() / 2;
            params.leftMargin = location[0] + operTextView.getWidth() / 2 - hand.getWidth() / 2;
            hand.setTranslationX(0);
            hand.setLayoutParams(params);

            // Подсвечиваем область текущей операции
            highlightArea(location[1], location[0], operTextView.getWidth(), operTextView.getHeight());

            // Показываем сообщение
            showTutorialMessage();

            // Анимация мигания руки
            pulseHand();

        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Шаг 4: Анимация исчезновения фона поля операции
    private void fadeOutOperBackground() {
        // Same flash as fadeOutTextBackground but on the operation field: dark gray at full
        // opacity, alpha to 0 over 500 ms, then a new pulse only while step is 4.
        try {
            TextView operTextView = (TextView) findViewById(R.id.textViewOperT);

            // Устанавливаем цвет с небольшой яркостью для создания эффекта
            operTextView.setBackgroundColor(getResources().getColor(R.color.dkgray));
            operTextView.setAlpha(1.0f);

            // Анимация постепенного исчезновения цвета
            ObjectAnimator fade2 = ObjectAnimator.ofFloat(operTextView, View.ALPHA, 0f);
            fade2.setRepeatCount(0); // Без повторов
            fade2.setDuration(500);

            // Создаем объект для анимации мигания и запускаем
            fadeAnimator = new AnimatorSet();
            fadeAnimator.play(fade2);

            // Добавляем слушателя анимации
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Запускаем анимацию мигания руки на шаге 4
                    if (step == 4) {
                        pulseHand();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            fadeAnimator.start();

        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Шаг 5: Показать подсветку меню
    private void showMenuHighlight() {
        // Step 5 ends the step 4 loop, sets the operation field's opacity back to 1, since a fade
        // may have left it at or near 0, and hides the hand, which stays hidden for step 6. Only
        // the border and message remain, around the menu button.
        try {
            if (handAnimator != null) {
                handAnimator.removeAllListeners();
                handAnimator.cancel();  // Отменяем текущую анимацию руки
            }
            if (fadeAnimator != null) {
                fadeAnimator.removeAllListeners();
                fadeAnimator.cancel();  // Отменяем текущую анимацию мигания
            }

            // Убираем фон с основного поля и поля операции
            LinearLayout mainDisplay = (LinearLayout) findViewById(R.id.LinearLayoutTextView1T);
            mainDisplay.setBackgroundColor(Color.TRANSPARENT);
            TextView operTextView = (TextView) findViewById(R.id.textViewOperT);
            operTextView.setBackgroundColor(Color.TRANSPARENT);
            operTextView.setAlpha(1f);

            // Скрываем руку
            ImageView hand = (ImageView) findViewById(R.id.tutorialHand);
            hand.setVisibility(View.INVISIBLE);

            // Подсвечиваем кнопку меню
            TextView menuButton = (TextView) findViewById(R.id.buttonMenuT);
            int[] location = new int[2];
            menuButton.getLocationOnScreen(location);

            highlightArea(location[1], location[0], menuButton.getWidth(), menuButton.getHeight());

            // Показываем сообщение
            showTutorialMessage();
        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Шаг 6: Показать подсветку истории
    private void showHistoryHighlight() {
        // Step 6 only moves the border and message to the history button. The hand is already
        // hidden, and step 5 has already stopped both animators.
        try {
            // Подсвечиваем кнопку истории
            TextView historyButton = (TextView) findViewById(R.id.buttonHistoryT);
            int[] location = new int[2];
            historyButton.getLocationOnScreen(location);

            highlightArea(location[1], location[0], historyButton.getWidth(), historyButton.getHeight());

            // Показываем сообщение
            showTutorialMessage();

        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Показать сообщение
    private void showTutorialMessage() {
        // A step outside 1 to 6 leaves the previous text, and the message box is still made
        // visible.
        try {
            TextView messageText = (TextView) findViewById(R.id.tutorialMessageText);

            // Текст сообщения из строкового ресурса для текущего шага
            if (step == 1) {
                messageText.setText(getResources().getString(R.string.tutorialMessage1));
            } else if (step == 2) {
                messageText.setText(getResources().getString(R.string.tutorialMessage2));
            } else if (step == 3) {
                messageText.setText(getResources().getString(R.string.tutorialMessage3));
            } else if (step == 4) {
                messageText.setText(getResources().getString(R.string.tutorialMessage4));
            } else if (step == 5) {
                messageText.setText(getResources().getString(R.string.tutorialMessage5));
            } else if (step == 6) {
                messageText.setText(getResources().getString(R.string.tutorialMessage6));
            }

            LinearLayout tutorialMessage = (LinearLayout) findViewById(R.id.tutorialLinearMessage);
            tutorialMessage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Показать текущий шаг
    private void showCurrentStep() {
        // Every step from 1 to 6 has its own method here, and any other value ends the tutorial.
        // Each method catches its own exceptions and ends the tutorial, so this catch only covers
        // failures outside them.
        try {
            if (step == 1) {
                startHandAnimation();
            } else if (step == 2) {
                animateHandToTable();
            } else if (step == 3) {
                animateHandToCenter();
            } else if (step == 4) {
                animateHandToOper();
            } else if (step == 5) {
                showMenuHighlight();
            } else if (step == 6) {
                showHistoryHighlight();
            } else {
                finishTutorial();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    // Нажатие кнопки OK
    public void onOK(View v) {
        // Each press advances one step and lays it out at once. A press on step 6 ends the
        // tutorial instead of advancing.
        try {
            if (step == 1) {
                step = 2;
            } else if (step == 2) {
                step = 3;
            } else if (step == 3) {
                step = 4;
            } else if (step == 4) {
                step = 5;
            } else if (step == 5) {
                step = 6;
            } else {
                finishTutorial();
            }

            showCurrentStep();
        } catch (Exception e) {
            e.printStackTrace();
            finishTutorial();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the endless swing and the pulse and fade chain, which would otherwise keep running.
        if (handAnimator != null) {handAnimator.removeAllListeners(); handAnimator.cancel();}
        if (fadeAnimator != null) {fadeAnimator.removeAllListeners(); fadeAnimator.cancel();}
        super.onDestroy();
    }

    // Обработка нажатия кнопки назад - просто завершает обучение
    @Override
    public void onBackPressed() {
        // Leaving with the back button saves the same "tutorialShowed" flag as finishTutorial, so
        // skipping the tutorial also marks it as shown.
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edt.putString("tutorialShowed", "1");
        edt.commit();
        super.onBackPressed();
    }
}
