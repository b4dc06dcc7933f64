/*
 * Runs the app's home screen: it sets up a custom action bar, a pager with a single HomeFragment
 * page, a navigation drawer, and banners for offline mode, disabled notifications and ad removal.
 * A local broadcast receiver registered in onCreate and unregistered in onDestroy reacts to
 * connectivity, worker and ads-free events, mostly by calling refreshFragments. That refresh works
 * because the adapter reports every page as POSITION_NONE, so notifyDataSetChanged makes the pager
 * drop and instantiate the page again. Startup dialogs run in a chain: first terms and privacy,
 * then the welcome dialog, then the Play review flow, which only runs when neither dialog appeared
 * and the app is online. A user with no Firebase session who is not a test user is signed out and
 * sent back to SplashActivity.
 */
package com.weldarel.examenescazador.UI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorExamenesExecutor;
import com.weldarel.examenescazador.Managers.tasks.ExamenesCazadorAnunciosPromocionesAsyncTask;
import com.weldarel.examenescazador.Managers.tasks.ExamenesCazadorAnunciosPromocionesAsyncTaskInterface;
import com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseAuthUtil;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.Managers.util.GooglePayUtil;
import com.weldarel.examenescazador.Managers.workers.ExamenesCazadorExamenesWorker;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Dialogs.BienvenidaDialog;
import com.weldarel.examenescazador.UI.Dialogs.BienvenidaDialogInterface;
import com.weldarel.examenescazador.UI.Dialogs.PrivacyTermsOfUseDialog;
import com.weldarel.examenescazador.UI.Dialogs.PrivacyTermsOfUseDialogInterface;
import com.weldarel.examenescazador.UI.Utils.TextoUtil;

import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

public class HomeActivity extends BaseActivity {
  public static final int DATA_GENERAL_FROM_NOTIFICACION_CODE = 544646457;
  /**
   * With a value of 2, the check in checkAndExecuteExamenesCazadorServicesOnCreate passes for
   * counts 0 and 1. onCreate resets the counter, so each activity instance runs the exams service
   * at most twice through that path.
   */
  private static final int NUMERO_MAXIMO_REINTENTOS_EXECUTE_EXAMENES_CAZADOR_SERVICES_ON_CREATE = 2;
  /**
   * Request code passed to requestPermissions in showNotificacionesDisableDialog and matched again
   * in onRequestPermissionsResult.
   */
  public static final int PERMISO_NOTIFICACIONES = 2324;
  public static final int ACTIVITY_ON_BOARDING_TIPS = 1;
  public static final int ACTIVITY_ACCOUNT_SYNC = 2;
  private final String TAG = "HomeActivity";
  private View customView;
  private TextView txtOffline;
  private TextView txtInactiveNotificaciones;
  private ProgressBar progressBar;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private AppCompatImageView imgDianary;
  /**
   * Set from the intent in onResume and cleared again before onResume returns.
   */
  private boolean pushNotificationOnIntent;
  private TabLayoutAdapter tabLayoutAdapter;
  /**
   * Points at the page-0 fragment. It is assigned by the adapter's instantiateItem through
   * setHomeFragmentOf and by refreshHomeFragment.
   */
  private Fragment homeFragment;
  private NavigationView navigationView;
  private ActionBarDrawerToggle actionBarDrawerToggle;
  private DrawerLayout drawerLayout;
  private LocalBroadcastManager updateManager;
  /**
   * Captured once in onCreate before setupNavigationView, so the drawer greeting reflects the time
   * the activity was created, not the time the drawer is opened.
   */
  private Date ahora;
  /**
   * Kept in a field so the positive-button handler can reach it through getBuilderFrom.
   */
  private AlertDialog.Builder builder;
  private DataManager dataManager;
  /**
   * Counts calls to executeExamenesCazadorServicesOnCreate. The increment happens before the work
   * is queued, so failed runs also use up attempts.
   */
  private int numeroIntentosExamenesCazadorServicesOnCreate;
  private ExamenesCazadorExamenesExecutor examenesCazadorExamenesExecutor;
  private float precioContribucion;
  private BadgeDrawable proximosEventosBadgeDrawable;
  @SuppressWarnings("CanBeFinal")
  private ProgressDialog dialog;
  /**
   * Routes each local broadcast by its action. Only the five actions added to the filter in
   * onCreate are delivered here, so getAction is never null at this point.
   */
  private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.weldarel.examenescazador.UI.OFFLINE_FALSE")) {
        controller.isServerUp();
      } else if (intent.getAction().equals("com.weldarel.examenescazador.UI.SERVER_UP_TRUE")) {
        controller.isModoOffline();
      } else if (intent.getAction().equals("ANUNCIOS_PROMOCIONES_WORKER_FINISHED")) {
        // A missing extra counts as failure, so the pages are only refreshed when the worker
        // reports success.
        boolean success = intent.getBooleanExtra("ANUNCIOS_PROMOCIONES_WORKER_SUCCESS", false);
        if (success) {
          refreshFragments();
        }
      } else if (intent.getAction().equals("EXAMENES_CAZADOR_EXAMENES_WORKER_FINISHED")) {
        refreshFragments();
      } else if (intent.getAction().equals("ADS_FREE_USER_UPDATE")) {
        // Updates the drawer title and purchase banner before the pages are refreshed.
        updateAdsFreeUi(HomeActivity.this);
        refreshFragments();
      }
    }
  };
  private boolean googlePayEnabled;
  private GooglePayUtil googlePayUtil;
  private TextView txtComprarQuitarPublicidad;
  private ExamenesCazadorAnunciosPromocionesAsyncTask examenesCazadorAnunciosPromocionesAsyncTask;

  public ActionBarDrawerToggle getActionBarDrawerToggle() {
    return actionBarDrawerToggle;
  }

  public TabLayout getTabLayout() {
    return this.tabLayout;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    // controller, activity, networkUtility and actionBar are not declared in this class, so they
    // are inherited fields. They are filled here, before any helper below reads them.
    controller = Controlador.getInstance();
    dataManager = controller.getDataManager();
    activity = this;
    networkUtility = controller.getNetworkUtility();//Obtenemos el NetworkUtility sobre el cual hacer las llamadas
    controller.setHomePageShowed(true);
    progressBar = findViewById(R.id.pb_home);
    // The spinner shown here stays up until onResume hides it at the end of its own run.
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
    txtOffline = findViewById(R.id.txt_offline);
    txtInactiveNotificaciones = findViewById(R.id.txt_no_notification);
    txtComprarQuitarPublicidad = findViewById(R.id.txt_comprar_quitar_publicidad);
    numeroIntentosExamenesCazadorServicesOnCreate = 0;
    //Mostramos el aviso offline si ya sabemos que estamos en modo offline.
    if (getIntent().getExtras() != null && getIntent().getBooleanExtra("modoOffline", false)) {
      // Removing the extra means later reads of this intent no longer see offline mode.
      getIntent().removeExtra("modoOffline");
      if (txtOffline != null) {
        txtOffline.setText(R.string.modo_offline_no_internet);
        txtOffline.setEnabled(false);
        txtOffline.setBackgroundResource(R.color.offline_background);
        txtOffline.setVisibility(View.VISIBLE);
      }
    }
    imgDianary = findViewById(R.id.imgDianary);
    // Opens the rating activity with a request code. onActivityResult below only forwards the
    // result to the superclass.
    imgDianary.setOnClickListener(new CustomSafeClickListener() {
      @Override
      public void performClick(View v) {
        Intent intent = new Intent(HomeActivity.this, PonerNotaActivity.class);
        startActivityForResult(intent, GlobalCustomUtil.ACTIVITY_PONER_NOTA);
      }
    });
    //Local broadcast receiver data setup
    updateManager = LocalBroadcastManager.getInstance(this);
    // The filter holds the same five actions that updateReceiver checks. Adding a new broadcast
    // needs both an addAction call here and a branch in the receiver.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.weldarel.examenescazador.UI.OFFLINE_FALSE");
    filter.addAction("com.weldarel.examenescazador.UI.SERVER_UP_TRUE");
    filter.addAction("ANUNCIOS_PROMOCIONES_WORKER_FINISHED");
    filter.addAction("EXAMENES_CAZADOR_EXAMENES_WORKER_FINISHED");
    filter.addAction("ADS_FREE_USER_UPDATE");
    updateManager.registerReceiver(updateReceiver, filter);
    // Must be set before setupNavigationView, which reads it to choose the greeting.
    ahora = new Date();
    // Main Action Bar view
    setupCustomView();
    if (actionBar != null) {
      actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_color)));
    }
    viewPager = findViewById(R.id.viewpager);
    tabLayout = findViewById(R.id.tab_layout);
    // Exactly one tab is added, so the adapter is created with a page count of 1 and only position
    // 0 (HomeFragment) is ever requested. The tab strip itself stays hidden.
    if (viewPager != null && tabLayout != null) {
      tabLayout.setVisibility(View.GONE);
      tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.home_pager_tab_mi_caza)));
      tabLayoutAdapter = new TabLayoutAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
      viewPager.setAdapter(tabLayoutAdapter);
      // Keeps the tab indicator in step with pager swipes. The second page listener and the tab
      // listener below have empty bodies.
      viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });
      tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
      });
    }
    setupNavigationView();
    // When notifications are off, the tappable banner opens the system settings and a dialog also
    // asks for the permission. onResume and onRequestPermissionsResult update the banner
    // afterwards.
    if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
      if (txtInactiveNotificaciones != null) {
        txtInactiveNotificaciones.setVisibility(View.VISIBLE);
        txtInactiveNotificaciones.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            goToEnableNotificaciones(HomeActivity.this);
          }
        });
      }
      showNotificacionesDisableDialog();
    }
    googlePayEnabled = true;
    googlePayUtil = new GooglePayUtil(this);
    // Dialog chain. If terms or privacy are not yet accepted, that dialog is shown, this returns
    // true, and both the welcome dialog and the review are skipped; the welcome dialog then
    // follows from the terms dialog's callback. If the terms are accepted but the welcome dialog
    // was never shown, it appears now and the review is skipped. The review only starts when both
    // are done and the app is online.
    boolean hayPrivacyTermsOfUseDialogMostrado = checkTermsOfUseAndPrivacyPolicy();
    if (!hayPrivacyTermsOfUseDialogMostrado) {
      boolean hayPrimeraEjecucionDialogMostrado = checkPrimeraEjecucionDialog();
      if (!hayPrimeraEjecucionDialogMostrado && !controller.isModoOffline()) {
        checkAndStartReviewManager();
      }
    }
    ExamenesCazadorFirebaseAuthUtil firebaseAuthUtil = ExamenesCazadorFirebaseAuthUtil.getInstance();
    // finish() does not return from onCreate, so the worker start below still runs for a user who
    // is sent back to the splash screen.
    if (firebaseAuthUtil.getFirebaseUser() == null && !dataManager.getTestUser(this)) {
      firebaseAuthUtil.signOut(this, false);
      Intent intent = new Intent(this, SplashActivity.class);
      // CLEAR_TOP with NEW_TASK removes activities above an existing SplashActivity in the back
      // stack, so the user lands on a single splash screen.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      finish();
    }
    if (!controller.isModoOffline()) {
      controller.getExamenesCazadorWorkerController().startManageAndRunWorkers(getApplicationContext(),controller, false);
    }
  }

  private void checkAndExecuteExamenesCazadorServicesOnCreate() {
    // The service only runs while the attempt count is under the limit and the controller reports
    // online mode.
    if (numeroIntentosExamenesCazadorServicesOnCreate < NUMERO_MAXIMO_REINTENTOS_EXECUTE_EXAMENES_CAZADOR_SERVICES_ON_CREATE && !controller.isModoOffline()) {
      executeExamenesCazadorServicesOnCreate();
    }
  }

  private void checkAndStartReviewManager() {
    // Flow: requestReviewFlow completes into onReviewFlowRequested, which launches the review UI
    // with the returned ReviewInfo and attaches HomeTaskCompleteListener to that second task.
    ReviewManager reviewManager = ReviewManagerFactory.create(this);
    if (reviewManager != null) {
      Task<ReviewInfo> request = reviewManager.requestReviewFlow();
      request.addOnCompleteListener(task -> onReviewFlowRequested(reviewManager, task));
    }
  }

  /**
   * Empty completion hook, reached from outside through onReviewFlowCompleted.
   */
  private static void onReviewRequestComplete(Task request) {
  }

  private void onReviewFlowRequested(ReviewManager reviewManager, Task request) {
    if (request.isSuccessful()) {
      ReviewInfo reviewInfo = (ReviewInfo) request.getResult();
      Task flow = reviewManager.launchReviewFlow(HomeActivity.this, reviewInfo);
      flow.addOnCompleteListener(new HomeTaskCompleteListener());
    } else {
      // A failed request without an exception is ignored. One that has an exception is recorded in
      // Crashlytics and the review is not shown.
      if (request.getException() != null) {
        FirebaseCrashlytics.getInstance().recordException(request.getException());
      }
    }
  }

  /**
   * Returns true only when the welcome dialog was shown by this call. The dialog cannot be
   * cancelled by a back press or an outside tap, so the user must finish it through its own
   * interface.
   */
  private boolean checkPrimeraEjecucionDialog() {
    boolean primeraEjecucionDialogoMostrado = dataManager.getPrimeraEjecucionDialogoMostrado(this);
    if (!primeraEjecucionDialogoMostrado) {
      Dialog primeraEjecucionDialog = new BienvenidaDialog(this, new BienvenidaDialogInterface() {
        @Override
        public void onBienvenidaDialogInterfaceFinished() {
        }
      });
      primeraEjecucionDialog.setCancelable(false);
      primeraEjecucionDialog.setCanceledOnTouchOutside(false);
      primeraEjecucionDialog.show();
    }
    return !primeraEjecucionDialogoMostrado;
  }

  private boolean checkTermsOfUseAndPrivacyPolicy() {
    // True when either the latest terms of use or the latest privacy policy is not accepted. The
    // same value decides whether the dialog is shown and what is returned.
    boolean termsOfUseDialogoShowed = !dataManager.getAcceptedLastTermsOfUse(this) || !dataManager.getAcceptedLastPrivacyPolicy(this);
    if (termsOfUseDialogoShowed) {
      PrivacyTermsOfUseDialog privacyTermsOfUseDialog = new PrivacyTermsOfUseDialog(this, new PrivacyTermsOfUseDialogInterface() {
        @Override
        public void onPrivacyTermsOfUseDialogInterfaceFinished() {
          // After terms and privacy are accepted, the welcome dialog check runs. Its result is not
          // used here, so the review flow does not start from this path.
          checkPrimeraEjecucionDialog();
        }
      });
      privacyTermsOfUseDialog.setCancelable(false);
      privacyTermsOfUseDialog.setCanceledOnTouchOutside(false);
      privacyTermsOfUseDialog.show();
    }
    return termsOfUseDialogoShowed;
  }

  private boolean checkPushNotificationOnIntent() {
    boolean pushNotificationOnIntent = false;
    // Returns true only when the intent carries a non-null, non-empty "activityId" string extra.
    if (getIntent().getExtras() != null) {
      String activityId = getIntent().getStringExtra("activityId");
      if (activityId != null && !activityId.equals("")) {
        pushNotificationOnIntent = true;
      }
    }
    return pushNotificationOnIntent;
  }

  private void executeExamenesCazadorServicesOnCreate() {
    numeroIntentosExamenesCazadorServicesOnCreate++;
    executeExamenesCazadorExamenesService();
  }

  private void executeExamenesCazadorAnunciosPromocionesService() {
    // A new task is built on every call, so the status check below sees a fresh task in PENDING
    // state and execute runs every time. On success, the callback refreshes the pages.
    examenesCazadorAnunciosPromocionesAsyncTask = new ExamenesCazadorAnunciosPromocionesAsyncTask(controller, HomeActivity.this, new ExamenesCazadorAnunciosPromocionesAsyncTaskInterface() {
      @Override
      public void onExamenesCazadorAnunciosPromocionesAsyncTaskCompleted(boolean success, Date fecha) {
        if (success) {
          refreshFragments();
        }
      }
    });
    if (examenesCazadorAnunciosPromocionesAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
      examenesCazadorAnunciosPromocionesAsyncTask.execute();
    }
  }

  private void executeExamenesCazadorExamenesService() {
    // Builds a one-off request, fetches its WorkInfo LiveData by id, queues it as unique work, and
    // observes it. The pages are refreshed only on success.
    WorkManager workManager = WorkManager.getInstance(activity);
    if (workManager != null) {
      OneTimeWorkRequest oneTimeWorkRequest = ExamenesCazadorExamenesWorker.getOneTimeWorkRequest(activity);
      if (oneTimeWorkRequest != null) {
        LiveData<WorkInfo> workInfoByIdLiveDataOriginal = workManager.getWorkInfoByIdLiveData(oneTimeWorkRequest.getId());
        if (workInfoByIdLiveDataOriginal != null) {
          // REPLACE cancels any earlier work queued under the same unique name, so only the newest
          // exams run stays active.
          workManager.beginUniqueWork("EXAMENES_CAZADOR_EXAMENES_WORKER", ExistingWorkPolicy.REPLACE, oneTimeWorkRequest).enqueue();
          Observer<WorkInfo> observer = new Observer<WorkInfo>() {
            @Override
            public void onChanged(@Nullable WorkInfo workInfo) {
              if (workInfo != null) {
                // The observer removes itself on the three terminal states, SUCCEEDED, FAILED and
                // CANCELLED. It stays attached through ENQUEUED, RUNNING and BLOCKED.
                switch (workInfo.getState()) {
                case ENQUEUED:
                  break;
                case RUNNING:
                  break;
                case SUCCEEDED:
                  workInfoByIdLiveDataOriginal.removeObserver(this);
                  refreshFragments();
                  break;
                case FAILED:
                  workInfoByIdLiveDataOriginal.removeObserver(this);
                  break;
                case BLOCKED:
                  break;
                case CANCELLED:
                  workInfoByIdLiveDataOriginal.removeObserver(this);
                  break;
                default:
                  break;
                }
              }
            }
          };
          // The observer is tied to this activity's lifecycle, so it stops receiving updates once
          // the activity is destroyed.
          workInfoByIdLiveDataOriginal.observe(HomeActivity.this, observer);
        }
      }
    }
  }

  // Runs the exams download again, whenever the last one was; the observer of
  // executeExamenesCazadorExamenesService refreshes the pages when it succeeds.
  public void updateExamenesFromService() {
    controller.setExamenesDownloadCompleted(false);
    // The stored last-sync time is set to the epoch before the worker is queued, so it no longer
    // holds the previous run's time.
    dataManager.setLastSyncExamenesCazador(this, new Date(0));
    executeExamenesCazadorExamenesService();
  }

  // Asks the user to rate the app and, on yes, opens its Play Store page.
  private void showRateNowDialog(Context context) {
    new AlertDialog.Builder(context)
        .setTitle(R.string.rate_now_title)
        .setMessage(R.string.rate_now_text)
        .setPositiveButton(R.string.rate_now_yes, (dialogInterface, which) -> GlobalCustomUtil.goToPlayStore(context, GlobalCustomUtil.UPDATE_WEB_URL))
        .setNegativeButton(R.string.rate_now_no, null)
        .show();
  }

  private void executeExamenesCazadorServicesOnResume() {

  }

  private void setupCustomView() {
    // The view is inflated without a parent, so ActionBar layout params are set by hand to make it
    // fill the bar and centre its content.
    if (actionBar != null) {
      LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      customView = layoutInflater.inflate(R.layout.main_action_bar, null);
      customView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setCustomView(customView);
      // After setCustomView, the view's parent is the toolbar. Its padding is cleared and its
      // content insets are set to 20 pixels on each side.
      if (customView != null && customView.getParent() != null) {
        Toolbar parent = (Toolbar)customView.getParent();
        if (parent != null) {
          parent.setPadding(0, 0, 0, 0);
          parent.setContentInsetsAbsolute(20,20);
        }
      }
    }
  }

  private void setupNavigationView() {
    int[] attrs = new int[]{ android.R.attr.actionBarSize };
    // A TypedArray from obtainStyledAttributes must be recycled once read.
    TypedArray values = getTheme().obtainStyledAttributes(attrs);
    @SuppressWarnings("unused") float mActionBarSize = values.getDimension(0, 0.0F);
    values.recycle();
    drawerLayout = findViewById(R.id.drawer_layout_main_activity);
    // The toggle listens to the drawer, and syncState aligns the hamburger icon with the drawer's
    // current state. onOptionsItemSelected passes home clicks to it.
    actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,R.string.open_action_bar, R.string.close_action_bar);
    drawerLayout.addDrawerListener(actionBarDrawerToggle);
    actionBarDrawerToggle.syncState();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);//para poder clicar sobre el icono
    navigationView = findViewById(R.id.navigation_menu);
    View headerView = navigationView.getHeaderView(0);
    TextView headerWelcomeUserName = headerView.findViewById(R.id.header_welcome_user_name);
    TextView headerEmail = headerView.findViewById(R.id.header_email);
    if (headerWelcomeUserName != null) {
      boolean morning = false;
      boolean afternoon = false;
      boolean night = false;
      if (ahora != null) {
        // The hour comes from parsing GlobalCustomUtil.HOUR_FORMAT applied to ahora. For example,
        // 9 gives the morning greeting, 12 to 17 give the afternoon greeting, and 18 or later
        // gives the evening greeting.
        int hourOfDay = Integer.parseInt(GlobalCustomUtil.HOUR_FORMAT.format(ahora));
        morning = hourOfDay < 12;
        afternoon = (hourOfDay >= 12 && hourOfDay < 18);
        night = hourOfDay >= 18;
      }
      if (morning) {
        headerWelcomeUserName.setText(getString(R.string.nav_header_title_good_morning));
      } else if (afternoon) {
        headerWelcomeUserName.setText(getString(R.string.nav_header_title_good_afternoon));
      } else if (night) {
        headerWelcomeUserName.setText(getString(R.string.nav_header_title_good_evening));
      } else {
        headerWelcomeUserName.setText(getString(R.string.nav_header_title_hi));
      }
    }
    if (headerEmail != null) {
      // The email row is shown only for a non-null address that passes TextoUtil.isEmailValid.
      // Otherwise it is hidden.
      if (dataManager.getEmailAddress(this) != null) {
        if (TextoUtil.isEmailValid(dataManager.getEmailAddress(this))) {
          headerEmail.setText(dataManager.getEmailAddress(this));
          headerEmail.setVisibility(View.VISIBLE);
        } else {
          headerEmail.setVisibility(View.GONE);
        }
      } else {
        headerEmail.setVisibility(View.GONE);
      }
    }
    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
      @SuppressWarnings("NullableProblems")
      @Override
      public boolean onNavigationItemSelected(MenuItem item) {
        // Each known item opens its screen or the rate dialog. For any item, including unknown
        // ids, the drawer closes and true marks the selection as handled.
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_settings) {
          intent = new Intent(HomeActivity.this, SettingsActivity.class);
          startActivity(intent);
        } else if (itemId == R.id.menu_about) {
          intent = new Intent(HomeActivity.this, AboutActivity.class);
          startActivity(intent);
        } else if (itemId == R.id.menu_rate) {
          showRateNowDialog(HomeActivity.this);
        } else if (itemId == R.id.menu_comprar) {
          intent = new Intent(HomeActivity.this, ContribucionActivity.class);
          // REORDER_TO_FRONT brings an existing ContribucionActivity forward instead of stacking a
          // new copy.
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivity(intent);
        } else if (itemId == R.id.menu_privacidad) {
          intent = new Intent(HomeActivity.this, PrivacidadActivity.class);
          startActivity(intent);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
      }
    });
  }

  private void showNotificacionesDisableDialog() {
    // The only button asks for POST_NOTIFICATIONS under PERMISO_NOTIFICACIONES, and
    // onRequestPermissionsResult handles the answer. The dialog cannot be cancelled, so that
    // button is the only way out.
    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
    builder.setTitle(R.string.modo_sin_notificaciones_title)
      .setMessage(R.string.modo_sin_notificaciones_text)
      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          String[] permissions = new String[]{
                  "android.permission.POST_NOTIFICATIONS"
          };
          ActivityCompat.requestPermissions(HomeActivity.this, permissions, PERMISO_NOTIFICACIONES);
          getBuilderFrom(HomeActivity.this).create().dismiss();
        }
      }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
  }

  private static void goToEnableNotificaciones(Context context) {
    // The action and extra strings are the platform's app-notification-settings action and package
    // extra, so this opens the system notification page for this app.
    Intent intent = new Intent();
    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
    context.startActivity(intent);
  }

  /**
   * Called from onResume and on the ADS_FREE_USER_UPDATE broadcast. Ads-free users get the donate
   * title and no banner; other users get the ads title and a visible banner. The banner's click
   * listener is set again on every call.
   */
  private void showQuitarPlublicidad() {
    if (dataManager == null) {
      return;
    }
    if (navigationView != null && navigationView.getMenu().findItem(R.id.menu_comprar) != null) {
      if (dataManager.isAdsFreeUser(HomeActivity.this)) {
        navigationView.getMenu().findItem(R.id.menu_comprar).setTitle(getString(R.string.menu_compra_donate));
      } else {
        navigationView.getMenu().findItem(R.id.menu_comprar).setTitle(getString(R.string.menu_compra_ads));
      }
    }

    if (txtComprarQuitarPublicidad != null) {
      if (!dataManager.isAdsFreeUser(HomeActivity.this)) {
        txtComprarQuitarPublicidad.setVisibility(View.VISIBLE);
      } else {
        txtComprarQuitarPublicidad.setVisibility(View.GONE);
      }
      txtComprarQuitarPublicidad.setOnClickListener(new CustomSafeClickListener() {
        @Override
        public void performClick(View v) {
          Intent intent;
          intent = new Intent(HomeActivity.this, ContribucionActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivity(intent);
        }
      });
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
    case PERMISO_NOTIFICACIONES: //User allowed or denied the notifications permission.
      boolean permissionNotificacionesGranted = GlobalCustomUtil.hasAllPermissionsGranted(permissions, grantResults);
      if (permissionNotificacionesGranted) {
        if (txtInactiveNotificaciones != null) {
          txtInactiveNotificaciones.setVisibility(View.GONE);
        }
      } else {
        if (txtInactiveNotificaciones != null) {
          txtInactiveNotificaciones.setVisibility(View.VISIBLE);
        }
      }
      break;
    default:
      break;
    }
  }

  @Override
  public final void onResume() {
    // The spinner is shown and hidden within this same call. The banner is recomputed here so that
    // a change made in system settings while the app was away is picked up.
    super.onResume();
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
    // Computed from the current intent, which onNewIntent keeps up to date, then reset to false
    // further down.
    pushNotificationOnIntent = checkPushNotificationOnIntent();//si hay algun parámetro válido en el intent(viene por una notificación push)
    if (dialog != null) {
      // dismiss is skipped while the activity is finishing.
      if (dialog.isShowing() && !isFinishing()) {
        dialog.dismiss();
      }
    }
    boolean permissionNotificacionesGranted;
    permissionNotificacionesGranted = NotificationManagerCompat.from(this).areNotificationsEnabled();
    if (txtInactiveNotificaciones != null) {
      if (!permissionNotificacionesGranted) {
        txtInactiveNotificaciones.setVisibility(View.VISIBLE);
      } else {
        txtInactiveNotificaciones.setVisibility(View.GONE);
      }
    }
    pushNotificationOnIntent = false;
    showQuitarPlublicidad();
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }

  public void refreshHomeFragment() {
    // For position 0, instantiateItem returns the fragment the adapter already holds. Detaching
    // and reattaching it in one synchronous commitNow rebuilds its view. This only happens while
    // the fragment is resumed.
    if (tabLayoutAdapter != null && viewPager != null) {
      Fragment frg1 = (Fragment) tabLayoutAdapter.instantiateItem(viewPager, 0);
      homeFragment = frg1;
      if (frg1 != null && frg1.isResumed()) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragmentTransaction != null) {
          fragmentTransaction.detach(frg1);
          fragmentTransaction.attach(frg1);
          fragmentTransaction.commitNow();
        }
      }
    }
  }

  public void refreshFragments() {
    // Because getItemPosition returns POSITION_NONE, this notification makes the pager drop and
    // instantiate its page again, which reattaches HomeFragment and rebuilds its view.
    if (viewPager != null && viewPager.getAdapter() != null) {
      if (viewPager.getAdapter() != null) {
        viewPager.getAdapter().notifyDataSetChanged();
      }
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    // Same dismissal as in onResume, so no dialog stays attached after the activity is stopped.
    if (dialog != null) {
      if (dialog.isShowing() && !isFinishing()) {
        dialog.dismiss();
      }
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate. Without it, the receiver would keep this activity
    // alive after it is destroyed.
    if (updateManager != null) {
      updateManager.unregisterReceiver(updateReceiver);
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
  }

  @Override
  public boolean onCreateOptionsMenu(@SuppressWarnings("NullableProblems") Menu menu) {
    // Adds no menu items. Returning true still lets onOptionsItemSelected receive the drawer
    // toggle's home clicks.
    return true;
  }

  @SuppressWarnings("NullableProblems")
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle consumes the home-icon click and opens or closes the drawer. Other items go to
    // the superclass.
    if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Static wrappers that give other classes access to this activity's private members and helpers.
   */
  public static void onReviewFlowCompleted(Task task) {
    onReviewRequestComplete(task);
  }

  public static void checkFirstRunDialog(HomeActivity homeActivity) {
    // Shows the welcome dialog when it was never shown and ignores the returned flag.
    homeActivity.checkPrimeraEjecucionDialog();
  }

  public static void openNotificationSettings(HomeActivity homeActivity) {
    goToEnableNotificaciones(homeActivity);
  }

  public static TabLayout getTabLayoutFrom(HomeActivity homeActivity) {
    return homeActivity.tabLayout;
  }

  public static ViewPager getViewPagerFrom(HomeActivity homeActivity) {
    return homeActivity.viewPager;
  }

  public static void setHomeFragmentOf(HomeActivity homeActivity, HomeFragment frg) {
    homeActivity.homeFragment = frg;
  }

  public static AlertDialog.Builder getBuilderFrom(HomeActivity homeActivity) {
    // Null until showNotificacionesDisableDialog has run on this instance.
    return homeActivity.builder;
  }

  public static void updateAdsFreeUi(HomeActivity homeActivity) {
    homeActivity.showQuitarPlublicidad();
  }

  public static void onReviewFlowRequested(HomeActivity homeActivity, ReviewManager reviewManager, Task request) {
    homeActivity.onReviewFlowRequested(reviewManager, request);
  }

  public static DrawerLayout getDrawerLayoutFrom(HomeActivity homeActivity) {
    return homeActivity.drawerLayout;
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
  }

  /**
   * Pager adapter whose page count is fixed at construction; onCreate passes the tab count, which
   * is 1.
   */
  public class TabLayoutAdapter extends FragmentPagerAdapter {
    public final int pageCount;

    public TabLayoutAdapter(Context context, FragmentManager fm, int pageCount) {
      // With this legacy behaviour, page visibility is signalled through setUserVisibleHint
      // instead of capping off-screen fragments at STARTED.
      super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
      this.pageCount = pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE for every object is what lets refreshFragments force the page to be rebuilt.
      return POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
      // Only position 0 has a page; any other position returns null.
      switch (position) {
      case 0:
        return new HomeFragment();
      default:
        return null;
      }
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The superclass reuses a fragment already held by the fragment manager for this position,
      // or gets a new one from getItem. Position 0 is then recorded as the activity's
      // homeFragment.
      Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
      // save the appropriate reference depending on position
      switch (position) {
      case 0:
        setHomeFragmentOf(HomeActivity.this, (HomeFragment) createdFragment);
        break;
      default:
        break;
      }
      return createdFragment;
    }

    @Override
    public int getCount() {
      return pageCount; //tamaño del ViewPager = numero de items del TabLayout
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // The title is always null. The pager is not linked to the tab layout through
      // setupWithViewPager, so the single tab keeps the text set in onCreate.
      Locale.getDefault();
      return null;
    }
  }
}
