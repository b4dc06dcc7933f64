/*
 * Runs one answering session for a whole exam or for a single topic (tema), using the exam, the
 * optional topic and the optional saved practice passed in as intent extras. onCreate shows a
 * loading dialog and starts a background executor that loads the questions and a practice record.
 * Its callback, run on the UI thread, sets the counters and resume flags and then calls
 * actionsOnCreate, which builds the question list and starts the clock. Each answer arrives as a
 * local broadcast that updates the hit and miss counters, stores the answer and the practice
 * progress, and scrolls to the next question. finishTest ends the session and opens the summary
 * screen; duracion, numeroAciertos and numeroFallos are shared by the timer, the receiver and the
 * save methods.
 */
package com.weldarel.examenescazador.UI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.PracticaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.PracticaPreguntaDbHelper;
import com.weldarel.examenescazador.Managers.Modelo.CustomExamenesCazadorException;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.Practica;
import com.weldarel.examenescazador.Managers.Modelo.PracticaPregunta;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.Managers.Modelo.Tema;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorGetPreguntasSavePracticasExecutor;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorGetPreguntasSavePracticasExecutorInterface;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.Managers.util.Toasty;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Adapters.PreguntasAdapter;
import com.weldarel.examenescazador.UI.Dialogs.CustomAlertDialog;
import com.weldarel.examenescazador.UI.Dialogs.CustomProgressDialog;
import com.weldarel.examenescazador.UI.Utils.AnuncioUtil;

import java.util.ArrayList;
import java.util.Date;

public class ResponderActivity extends BaseActivity {
    public static final int ACTIVITY_RESPONDER = 1;
    private static String TAG = "ResponderActivity";
    /**
     * Keys of the extras read in onCreate: the exam is required, while the topic and the practice
     * may be absent.
     */
    public static final String EXAMEN = "examen";
    public static final String TEMA = "tema";
    public static final String PRACTICA = "practica";
    /**
     * Broadcast action the receiver listens for; the receiver only handles it when PREGUNTA_ID,
     * NUMERO_RESPUESTA and NUMERO_RESPUESTA_CORRECTA are all present, and POSITION falls back to
     * 0.
     */
    public static final String ANSWERED_QUESTION = "answeredQuestion";
    public static final String POSITION = "position";
    public static final String PREGUNTA_ID = "preguntaId";
    public static final String NUMERO_RESPUESTA = "numeroRespuesta";
    public static final String NUMERO_RESPUESTA_CORRECTA = "numeroRespuestaCorrecta";

    private LocalBroadcastManager updateManager;
    private PracticaDbHelper practicaDbHelper;
    private PracticaPreguntaDbHelper practicaPreguntaDbHelper;

    private ArrayList<Pregunta> preguntas;
    private RecyclerView lvPreguntas;
    private PreguntasAdapter preguntasAdapter;
    private TextView txtContadorTiempo;
    private NestedScrollView nestedScrollView;
    private Button btnFinish;

    private Examen examen;
    private Tema tema;
    private Practica practica;
    /**
     * Row id returned by the executor; 0 means no stored practice, which disables every database
     * write in this class.
     */
    private long practicaId;
    /**
     * Elapsed practice time in milliseconds, recomputed on every timer tick. On a resumed practice
     * it includes the time from earlier sessions, and it is what gets saved and sent to the
     * summary.
     */
    private long duracion;
    /**
     * Duration stored in the practice when it was resumed; it stays fixed for the session so each
     * tick can add it back.
     */
    private long duracionCargada;
    /**
     * Set only when the executor hands back an existing practice; it selects the resume branches
     * when the time budget and the elapsed time are computed.
     */
    private boolean continuarPractica;
    /**
     * True when a resumed practice already has every question answered; together with
     * practicaTiempoAcabado it suppresses the timer and the back-confirmation.
     */
    private boolean practicaCompletada;
    private boolean practicaTiempoAcabado;
    private CountDownTimer countDownTimer;
    /**
     * Counters increment once per received answer broadcast and are seeded from the saved practice
     * when resuming.
     */
    private int numeroFallos;
    private int numeroAciertos;
    /**
     * Total questions of the session, taken from the topic, the exam or the saved practice; it
     * drives the all-answered check and the last-question scroll limit.
     */
    private int numeroPreguntas;
    private ProgressDialog loadingDialog;



    /**
     * Must run only after the executor callback has set preguntas, practica and the resume flags,
     * because the adapter is built from preguntas and the timer length depends on
     * continuarPractica.
     */
    private void actionsOnCreate() {
        lvPreguntas = findViewById(R.id.lvRespuestas);
        lvPreguntas.setLayoutManager(new LinearLayoutManager(this));
        preguntasAdapter = new PreguntasAdapter(this, preguntas);
        lvPreguntas.setAdapter(preguntasAdapter);
        txtContadorTiempo = findViewById(R.id.txt_contador_tiempo);
        nestedScrollView = findViewById(R.id.scrollViewResponder);
        btnFinish = findViewById(R.id.finish_btn);
        // The finish button passes neither time-up nor confirmed, so finishTest asks for
        // confirmation unless every question is already answered.
        btnFinish.setOnClickListener(new CustomSafeClickListener(){
            @Override
            public void performClick(View v) {
                finishTest(false,false);
            }
        });

        // Time budget for the countdown. For an exam it is the exam minutes in milliseconds; for
        // example, 30 minutes gives 1,800,000. On resume the saved duration is subtracted, so
        // 1,800,000 − 600,000 leaves 1,200,000.
        final long tiempoTotal;
        if(tema == null){
            if(!continuarPractica) {
                tiempoTotal = (examen.getMinutos() * 60L) * 1000;
            } else {
                duracion = practica.getDuracion();
                duracionCargada = duracion;
                tiempoTotal = ((examen.getMinutos() * 60L) * 1000) - duracion;
            }
        } else {
            if(!continuarPractica) {
                // A topic has no exam limit, so it gets a fixed 24-hour window of 86,400,000 ms;
                // the clock is used only to measure elapsed time.
                tiempoTotal = 24 * 60 * 60 * 1000;
            } else {
                duracion = practica.getDuracion();
                duracionCargada = duracion;
                tiempoTotal = (24 * 60 * 60 * 1000) - duracion;
            }
        }

        // No clock runs for a practice that is already complete or whose exam time is used up. The
        // finish button still works, and duracion keeps its loaded value.
        if(!practicaCompletada && !practicaTiempoAcabado) {
            // Ticks once per second; onTick receives the milliseconds left out of tiempoTotal.
            countDownTimer = new CountDownTimer(tiempoTotal, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Exams show the remaining time counting down, while topics show the
                            // elapsed duracion counting up.
                            if (tema == null) {
                                // EXAMEN
                                txtContadorTiempo.setText(GlobalCustomUtil.getDuracionConSegundos(ResponderActivity.this, millisUntilFinished));
                                if (!continuarPractica) {
                                    // Fresh exam: elapsed time is the budget minus what is left.
                                    // For example, 1,800,000 − 1,750,000 gives 50,000.
                                    duracion = tiempoTotal - millisUntilFinished;
                                } else {
                                    // When resuming, the duration loaded at resume is added back
                                    // (not the one each answer stores). With 600,000 loaded,
                                    // tiempoTotal 1,200,000 and 1,100,000 left,
                                    // duracion = 600,000 + 1,200,000 - 1,100,000 = 700,000.
                                    duracion = (duracionCargada + tiempoTotal) - millisUntilFinished;
                                }
                            } else {
                                // TEMA
                                if (!continuarPractica) {
                                    duracion = tiempoTotal - millisUntilFinished;
                                } else {
                                    // Same resume rule as for exams. With 300,000 loaded, a budget
                                    // of 86,100,000 and 86,090,000 left, the result is 310,000.
                                    duracion = (duracionCargada + tiempoTotal) - millisUntilFinished;
                                }
                                // The topic display uses the elapsed duration, so a resumed topic
                                // continues from its saved time instead of starting at zero.
                                txtContadorTiempo.setText(GlobalCustomUtil.getDuracionConSegundos(ResponderActivity.this, duracion));
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           final CustomAlertDialog alertDialog = new CustomAlertDialog(ResponderActivity.this,
                                    getString(R.string.responder_timeup),
                                    R.drawable.prohibited,
                                    CustomAlertDialog.CABECERA_COLOR_PROHIBITED,
                                    true, false, false);

                            alertDialog.setBtnAceptarText(getString(R.string.dialog_aceptar));
                            alertDialog.setBotonAceptarListener(new CustomSafeClickListener() {
                                @Override
                                public void performClick(View v) {
                                    if(alertDialog!= null && alertDialog.isShowing() && !ResponderActivity.this.isFinishing()) {
                                        alertDialog.dismiss();
                                    }
                                    finishTest(true,false);
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            // If the window is already gone, show() throws BadTokenException; the
                            // session is then finished directly so the practice is still saved and
                            // the summary still opens.
                            try {
                                alertDialog.show();
                            } catch (WindowManager.BadTokenException e) {
                                finishTest(true,false);
                            }
                        }
                    });
                }
            }.start();
        }

        // Closes the loading dialog opened in onCreate once the list and the clock are ready.
        if(loadingDialog != null && loadingDialog.isShowing() && !ResponderActivity.this.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Finishes immediately when time is up, when the user has confirmed, or when answered
     * questions reach the total. For example, with 10 questions, 6 hits and 4 misses, 10 ≥ 10
     * finishes at once. Otherwise it shows a confirmation dialog whose accept button calls this
     * method again with confirmado true.
     */
    private void finishTest(boolean tiempoAgotado, boolean confirmado) {
        if(tiempoAgotado || confirmado || ((numeroAciertos + numeroFallos) >= numeroPreguntas)) {
            // Stops the clock so onFinish cannot show a time-up dialog or finish a second time
            // after the summary has opened.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // The progress dialog is optional: a BadTokenException is recorded to Crashlytics and
            // the finish continues without it.
            Dialog progressDialog = null;
            try {
                if (!isFinishing()) {
                    progressDialog = CustomProgressDialog.show(ResponderActivity.this, "", getResources().getString(R.string.dialog_cargando_general), true);
                }
            } catch (WindowManager.BadTokenException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Saves before the summary starts, so the stored practice holds the final duration and
            // counts.
            updatePracticaOnFinish();

            Intent resumenActivity = new Intent(this, ResumenActivity.class);
            resumenActivity.putExtra("examen", examen);
            resumenActivity.putExtra("tema", tema);
            resumenActivity.putExtra("duracion", duracion);
            resumenActivity.putExtra("numeroAciertos", numeroAciertos);
            resumenActivity.putExtra("numeroFallos", numeroFallos);
            resumenActivity.putExtra("preguntas", preguntas);
            // REORDER_TO_FRONT brings an existing summary instance in the task to the front
            // instead of stacking a new one.
            resumenActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(resumenActivity);

            if(progressDialog!= null && progressDialog.isShowing() && !ResponderActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }
        } else {
            // Not every question is answered and the user has not confirmed, so ask before ending;
            // cancel only closes the dialog and the session goes on.
            final CustomAlertDialog alertDialog = new CustomAlertDialog(ResponderActivity.this,
                    getString(R.string.responder_finish),
                    R.drawable.exclamation_w,
                    CustomAlertDialog.CABECERA_COLOR_MAIN,
                    true, true, false);

            alertDialog.setBtnAceptarText(getString(R.string.dialog_aceptar));
            alertDialog.setBtnCancelarText(getString(R.string.dialog_cancelar));
            alertDialog.setBotonAceptarListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    if(alertDialog!= null && alertDialog.isShowing() && !ResponderActivity.this.isFinishing()) {
                        alertDialog.dismiss();
                    }
                    finishTest(false,true);
                }
            });
            alertDialog.setBotonCancelarListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    if(alertDialog!= null && alertDialog.isShowing() && !ResponderActivity.this.isFinishing()) {
                        alertDialog.dismiss();
                    }
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            if (!ResponderActivity.this.isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Writes the current time as the end timestamp, plus duracion and both counters, into the
     * practice row. It does nothing without a helper, a practice or a nonzero id. It is used by
     * finishTest and by the back-confirmation.
     */
    private void updatePracticaOnFinish() {
        if(practicaDbHelper != null && practica != null && practicaId != 0) {
            practica.setFin(new Date().getTime());
            practica.setDuracion(duracion);
            practica.setNumeroAciertos(numeroAciertos);
            practica.setNumeroFallos(numeroFallos);
            practicaDbHelper.updatePractica(ResponderActivity.this, practica, practicaId);
        }
    }

    /**
     * Same writes as on finish, made after each stored answer so progress survives leaving the
     * screen; the end timestamp therefore moves forward with every answer.
     */
    private void updatePracticaOnRespuesta() {
        if(practicaDbHelper != null && practica != null && practicaId != 0) {
            practica.setFin(new Date().getTime());
            practica.setDuracion(duracion);
            practica.setNumeroAciertos(numeroAciertos);
            practica.setNumeroFallos(numeroFallos);
            practicaDbHelper.updatePractica(ResponderActivity.this, practica, practicaId);
        }
    }

    /**
     * Order matters: read the extras, leave if there is no exam, set the titles, register the
     * receiver, get the database helpers, then start the asynchronous load whose callback
     * continues the setup.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder);

        examen = (Examen) getIntent().getSerializableExtra(EXAMEN);
        tema = (Tema) getIntent().getSerializableExtra(TEMA);
        practica = (Practica) getIntent().getSerializableExtra(PRACTICA);
        // Without an exam nothing can be titled or timed; the return keeps the rest of onCreate
        // from running after finish().
        if(examen == null) {
            Toasty.error(this, getString(R.string.toast_load_examen_ko), Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Error al cargar el exámen, es NULL"));
            finish();
            return;
        }

        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();

        activity = this;
        // A topic session shows the topic title with exam and topic names; otherwise the exam
        // title with the exam name is shown. If the exam has no title, the titles are left
        // unchanged.
        if (examen != null && examen.getTitulo() != null && tema != null && tema.getNombre() != null) {
            applyTitle(getString(R.string.ResponderActivity_tema_title));
            applySubtitle(examen.getTitulo() + " - " + tema.getNombre());
        } else if (examen != null && examen.getTitulo() != null) {
            applyTitle(getString(R.string.ResponderActivity_examen_title));
            applySubtitle(examen.getTitulo());
        }

        // Registered here and unregistered in onDestroy; answers from the question list reach
        // updateReceiverAnsweredQuestions through this local manager.
        updateManager = LocalBroadcastManager.getInstance(this);
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(ANSWERED_QUESTION);
        updateManager.registerReceiver(updateReceiverAnsweredQuestions, updateFilter);

        practicaDbHelper = PracticaDbHelper.getInstance(this);
        practicaPreguntaDbHelper = PracticaPreguntaDbHelper.getInstance(this);

        // Stays visible until actionsOnCreate or one of the failure branches below dismisses it.
        loadingDialog = CustomProgressDialog.show(ResponderActivity.this, "", getResources().getString(R.string.dialog_cargando_general), true);
        new ExamenesCazadorGetPreguntasSavePracticasExecutor(controller, this, examen, tema, practica, new ExamenesCazadorGetPreguntasSavePracticasExecutorInterface() {
            @Override
            public void onExamenesCazadorGetPreguntasSavePracticasExecutorCompleted(boolean success, ArrayList<Pregunta> preguntasCargadas,
                                                                                    int numPreguntas, Practica practicaCargada, long practicaCargadaId) {
                // The executor callback may arrive off the main thread, so all state changes and
                // UI work are posted to the UI thread.
                ResponderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // New session: counters stay at 0, the total comes from the topic or
                            // the exam, and the practice created by the executor replaces the null
                            // one.
                            if (practica == null) {
                                if (tema != null) {
                                    numeroPreguntas = tema.getNumeroPreguntas();
                                } else {
                                    if (examen != null) {
                                        numeroPreguntas = examen.getNumeroPreguntasExamen();
                                    }
                                }

                                if (practicaCargada != null) {
                                    practica = practicaCargada;
                                }

                                preguntas = preguntasCargadas;
                                practicaId = practicaCargadaId;
                            } else {
                                // Resumed session: counters and total come from the saved
                                // practice, and continuarPractica switches the timer to its resume
                                // formulas.
                                practicaId = practicaCargadaId;
                                preguntas = preguntasCargadas;
                                numeroPreguntas = practica.getNumeroPreguntas();
                                numeroAciertos = practica.getNumeroAciertos();
                                numeroFallos = practica.getNumeroFallos();
                                continuarPractica = true;
                                // For example, 40 questions with 30 hits and 10 misses gives 40 ≤
                                // 40, so the practice counts as complete.
                                practicaCompletada = numeroPreguntas <= (numeroAciertos + numeroFallos);
                                if (tema == null) {
                                    // Only exams can time out. With a 30-minute exam, a saved
                                    // duration of 1,800,000 or more marks it as expired; for
                                    // topics the flag stays false.
                                    practicaTiempoAcabado = (examen.getMinutos() * 60L) * 1000 <= practica.getDuracion();
                                }
                            }

                            // Both a practice and a question list are required. Otherwise the
                            // loading dialog is closed, an error toast is shown, a Crashlytics
                            // message chosen by whether the practice or the questions were missing
                            // is recorded, and the screen closes.
                            if (practica != null && preguntas != null) {
                                actionsOnCreate();
                            } else {
                                if (loadingDialog != null && loadingDialog.isShowing() && !ResponderActivity.this.isFinishing()) {
                                    loadingDialog.dismiss();
                                }
                                if (tema != null) {
                                    Toasty.error(ResponderActivity.this, getString(R.string.toast_load_preguntas_tema_ko), Toast.LENGTH_LONG).show();
                                    if (practica != null) {
                                        FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Error al cargar las preguntas del tema. Las preguntas NULL"));
                                    } else {
                                        FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Error al cargar la práctica del tema. La práctica es NULL"));
                                    }
                                } else {
                                    Toasty.error(ResponderActivity.this, getString(R.string.toast_load_preguntas_examen_ko), Toast.LENGTH_LONG).show();
                                    if (practica != null) {
                                        FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Error al cargar las preguntas del exámen. Las preguntas NULL"));
                                    } else {
                                        FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Error al cargar la práctica del exámen. La práctica es NULL"));
                                    }
                                }
                                finish();
                            }
                        } else {
                            // The executor reported failure: close the loader, show the topic or
                            // exam error and close the screen.
                            if (loadingDialog != null && loadingDialog.isShowing() && !ResponderActivity.this.isFinishing()) {
                                loadingDialog.dismiss();
                            }
                            if (tema != null) {
                                Toasty.error(ResponderActivity.this, getString(R.string.toast_load_preguntas_tema_ko), Toast.LENGTH_LONG).show();
                                FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Error al cargar las preguntas del tema. Success es false"));
                            } else {
                                Toasty.error(ResponderActivity.this, getString(R.string.toast_load_preguntas_examen_ko), Toast.LENGTH_LONG).show();
                                FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Error al cargar las preguntas del exámen. Success es false"));
                            }
                            finish();
                        }
                    }
                });
            }
        }).execute();


        // Places the ad for this screen under the given placement name.
        AnuncioUtil.setAnuncio(controller, ResponderActivity.this, this, null, "examenes-cazador-responder");
    }

    /**
     * Handles each answered question sent by the question list. It updates the counters, stores
     * the answer in the practice-question row, saves practice progress, and scrolls to the next
     * question.
     */
    private BroadcastReceiver updateReceiverAnsweredQuestions = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ANSWERED_QUESTION)) {
                if(intent.hasExtra(PREGUNTA_ID) && intent.hasExtra(NUMERO_RESPUESTA) && intent.hasExtra(NUMERO_RESPUESTA_CORRECTA)) {
                    final int position = intent.getIntExtra(POSITION, 0);
                    long preguntaId = intent.getLongExtra(PREGUNTA_ID, 0);
                    int numeroRespuestaCorrecta = intent.getIntExtra(NUMERO_RESPUESTA_CORRECTA, 0);
                    int numeroRespuesta = intent.getIntExtra(NUMERO_RESPUESTA, 0);

                    // An answer is a hit only when a correct answer number is known (nonzero) and
                    // matches; a missing correct number (0) counts as a miss.
                    if(numeroRespuestaCorrecta != 0 && numeroRespuesta == numeroRespuestaCorrecta) {
                        numeroAciertos++;
                    } else {
                        numeroFallos++;
                    }

                    // The answer is stored only with real question and correct-answer numbers and
                    // a stored practice. The row is looked up by practice, exam, topic (0 for
                    // exams) and question id; if no row is found, neither the answer nor the
                    // practice progress is written.
                    if(preguntaId != 0 && numeroRespuestaCorrecta != 0) {
                        if (practica != null && practicaId != 0 && practicaPreguntaDbHelper != null && examen != null) {
                            PracticaPregunta practicaPregunta = practicaPreguntaDbHelper.getPracticaPregunta(ResponderActivity.this,
                                    practicaId,
                                    examen.getExamenId(),
                                    tema != null ? tema.getTemaId() : 0,
                                    preguntaId);
                            if (practicaPregunta != null) {
                                practicaPregunta.setRespuesta(numeroRespuesta);
                                practicaPregunta.setRespuestaCorrecta(numeroRespuestaCorrecta);
                                practicaPreguntaDbHelper.updatePracticaPregunta(ResponderActivity.this, practicaPregunta);
                                updatePracticaOnRespuesta();
                            }
                        }
                    }

                    // There is no scroll after the last question. For example, with 10 questions,
                    // position 9 fails 9 < 9.
                    if(lvPreguntas != null && nestedScrollView != null && position < (numeroPreguntas - 1)) {
                        // Posting defers the scroll until the list's pending layout has run, so
                        // child positions are current.
                        lvPreguntas.post(new Runnable() {
                            @Override
                            public void run() {
                                // Scroll to the next question inside the scroll container
                                float listY = lvPreguntas.getY();
                                View childView = lvPreguntas.getChildAt(position + 1);
                                float childViewY = childView.getY();
                                // The list's offset inside the scroll view plus the child's offset
                                // inside the list gives the target. For example, 200 + 1,500
                                // scrolls to 1,700 over 1,000 ms.
                                float yInScrollviewContainer = listY + childViewY;
                                nestedScrollView.smoothScrollTo(0, (int) yInScrollviewContainer, 1000);
                            }
                        });
                    }
                }
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(updateManager != null) {
            updateManager.unregisterReceiver(updateReceiverAnsweredQuestions);
        }
        // A left practice stays resumable: its clock must not time it out or open a summary.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * While a practice is active, leaving asks for confirmation; accepting saves the progress
     * through updatePracticaOnFinish before closing. A completed or time-expired practice goes
     * back directly without saving.
     */
    @Override
    public void onBackPressed() {
        if(!practicaCompletada && !practicaTiempoAcabado) {
            final CustomAlertDialog alertDialog = new CustomAlertDialog(ResponderActivity.this,
                    getString(R.string.responder_back),
                    R.drawable.exclamation_w,
                    CustomAlertDialog.CABECERA_COLOR_MAIN,
                    true, true, false);

            alertDialog.setBtnAceptarText(getString(R.string.dialog_aceptar));
            alertDialog.setBtnCancelarText(getString(R.string.dialog_cancelar));
            alertDialog.setBotonAceptarListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    if (alertDialog != null && alertDialog.isShowing() && !ResponderActivity.this.isFinishing()) {
                        alertDialog.dismiss();
                    }
                    updatePracticaOnFinish();
                    ResponderActivity.this.finish();
                }
            });
            alertDialog.setBotonCancelarListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    if (alertDialog != null && alertDialog.isShowing() && !ResponderActivity.this.isFinishing()) {
                        alertDialog.dismiss();
                    }
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            if (!ResponderActivity.this.isFinishing()) {
                alertDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }
}
