/*
 * Holds app-wide state: the managers for API calls, local data and workers, plus flags for offline
 * mode, server reachability, DNS use, account and download progress. One instance is created
 * lazily by getInstance and reused. getAnuncios links the parts: it reads the stored ads, sends
 * those with non-zero counters to the API, merges the reply into the cache and only then forwards
 * it to the caller. The connectivity checks combine the offline flag, the server flag and, in
 * offline mode, a live network probe.
 */
package com.weldarel.examenescazador;

import android.content.Context;
import android.widget.Toast;

import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.Callbacks.AnunciosCallback;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.Modelo.SessionObject;
import com.weldarel.examenescazador.Managers.util.Toasty;
import com.weldarel.examenescazador.Managers.workers.ExamenesCazadorWorkerController;
import com.weldarel.examenescazador.UI.Utils.NetworkUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class Controlador {
    private APIManager apiManager;
    private DataManager dataManager;
    /**
     * Built in the constructor around the same DataManager instance, so its writes land in the
     * store that dataManager reads.
     */
    public CacheUtils cacheUtils;

    private NetworkUtility networkUtility;

    private ExamenesCazadorWorkerController examenesCazadorWorkerController;

    /**
     * Read together with serverUp by isOnlineAndServerUp; when true, those checks run a network
     * probe before trusting serverUp.
     */
    private boolean modoOffline;
    /**
     * Turns true on the first setModoOffline call and stays true unless setModoOfflineSet clears
     * it, which tells a default false apart from one that was set.
     */
    private boolean modoOfflineSet=false;

    private boolean modoPowerSave;

    /**
     * Starts false, so isOnlineAndServerUp returns false until setServerUp(true) is called.
     */
    private boolean serverUp;

    /**
     * Marks whether setServerUp has run, since serverUp alone cannot tell an unset value from a
     * false one.
     */
    private boolean serverUpSet=false;

    private boolean accountActive;

    private boolean homePageShowed;

    private boolean startedExamenesCazadorWorker=false;

    /**
     * Null until setTimeZone is called; getTimeZone returns it as it is.
     */
    private TimeZone timeZone;

    private boolean examenesDownloadCompleted=false;

    private boolean isLastConnectionTimeout;

    /**
     * Example: modoOffline false and serverUp true returns true with no probe; modoOffline true
     * and serverUp true returns the probe's result; serverUp false always gives false, yet in
     * offline mode the probe still runs first because the operands are evaluated left to right.
     */
    public boolean isOnlineAndServerUp(Context context) {
        if((this.modoOffline == false && this.serverUp) ||
        (this.modoOffline && this.getNetworkUtility().isNetworkAvailableAndTryOnServer(context) && this.serverUp))
            return true;
        return false;
    }

    /**
     * Same result as the one-argument form; when it is false and messageInfo is true, a short
     * message is shown, using toast_offline or toast_server_down chosen by modoOffline alone.
     */
    public boolean isOnlineAndServerUp(Context context, boolean messageInfo) {
        if((this.modoOffline == false && this.serverUp) ||
                (this.modoOffline && this.getNetworkUtility().isNetworkAvailableAndTryOnServer(context) && this.serverUp))
            return true;
        if(this.modoOffline) {
            if(messageInfo)
                Toasty.noInternetConnection(context, R.string.toast_offline, Toast.LENGTH_SHORT).show();
        }
        else {
            if(messageInfo)
                Toasty.noInternetConnection(context, R.string.toast_server_down, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private boolean dnsGoogleUnknownHostException;

    private boolean dnsCloudflareUnknownHostException;

    private boolean usingDnsGoogle;

    private boolean usingDnsCloudflare;

    /**
     * Created on the first getInstance call and returned for every later one.
     */
    private static Controlador singleton = null;

    public static Controlador getInstance() {
        if(singleton == null)
            singleton = new Controlador();
        return singleton;
    }

    /**
     * Private so instances come only from getInstance; cacheUtils has to be built after
     * dataManager, because its constructor receives that field's current value.
     */
    private Controlador() {
        this.apiManager = new APIManager();
        this.dataManager = new DataManager();
        this.cacheUtils = new CacheUtils(this.dataManager);

        this.networkUtility = NetworkUtility.getInstance();

        this.examenesCazadorWorkerController = new ExamenesCazadorWorkerController();
    }

    public void getAnuncios(Context context, AnunciosCallback anunciosCallback) {
        // A null or empty stored list leaves anunciosSend empty, and the request is still made
        // with it.
        final List<AnuncioJSON> anuncios = this.dataManager.recuperarAnuncios(context);
        // Sólo se envían los anuncios con v_Seen o v_Click distinto de 0.
        final ArrayList<AnuncioJSON> anunciosSend = new ArrayList<>();
        if(anuncios != null && !anuncios.isEmpty()) {
            for(AnuncioJSON anuncioJSON : anuncios) {
                // Example: an ad with seen 0 and click 0 is left out; seen 0 and click 3 is sent.
                if(anuncioJSON.getVecesSeenExamenes() != 0 || anuncioJSON.getVecesClickExamenes() != 0)
                    anunciosSend.add(anuncioJSON);
            }
        }

        // Without a non-empty email nothing is sent and neither method of anunciosCallback is
        // called.
        final String thisemail = this.dataManager.getEmailAddress(context);
        if(thisemail != null && thisemail.length() > 0) {
            this.apiManager.getAnuncios(context, thisemail, anunciosSend, new AnunciosCallback() {
                @Override
                public void onAnunciosRecibidos(List<AnuncioJSON> results) {
                    // The cache is updated before the caller is told, and update writes merged
                    // values through the setters of the elements of results, so the caller
                    // receives the merged data.
                    cacheUtils.cacheAnuncios.update(context, results);
                    anunciosCallback.onAnunciosRecibidos(results);
                }

                @Override
                public void onError(Exception e) {
                    // On error the cache is not touched, so the stored ads stay as they were.
                    anunciosCallback.onError(e);
                }
            });
        }
    }

    public interface ControladorLoginCallback {
        void onLoginOk(SessionObject session);
        void onError(Exception e);
    }

    public APIManager getApiManager() {
        return apiManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ExamenesCazadorWorkerController getExamenesCazadorWorkerController() {
        return examenesCazadorWorkerController;
    }

    public NetworkUtility getNetworkUtility() {
        return networkUtility;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public boolean isAccountActive() {
        return accountActive;
    }

    public boolean isDnsCloudflareUnknownHostException() {
        return dnsCloudflareUnknownHostException;
    }

    public boolean isDnsGoogleUnknownHostException() {
        return dnsGoogleUnknownHostException;
    }

    public boolean isExamenesDownloadCompleted() {
        return examenesDownloadCompleted;
    }

    public boolean isHomePageShowed() {
        return homePageShowed;
    }

    public boolean isLastConnectionTimeout() {
        return isLastConnectionTimeout;
    }

    public boolean isModoOffline() {
        return modoOffline;
    }

    public boolean isModoOfflineSet() {
        return modoOfflineSet;
    }

    public boolean isModoPowerSave() {
        return modoPowerSave;
    }

    public boolean isServerUp() {
        return serverUp;
    }

    public boolean isServerUpSet() {
        return serverUpSet;
    }

    public boolean isStartedExamenesCazadorWorker() {
        return startedExamenesCazadorWorker;
    }

    public boolean isUsingDnsCloudflare() {
        return usingDnsCloudflare;
    }

    public boolean isUsingDnsGoogle() {
        return usingDnsGoogle;
    }

    public void setAccountActive(boolean accountActive) {
        this.accountActive = accountActive;
    }

    public void setApiManager(APIManager apiManager) {
        this.apiManager = apiManager;
    }

    public void setDataManager(DataManager dataManager) {
        // Replaces only this reference; cacheUtils keeps the DataManager it was built with.
        this.dataManager = dataManager;
    }

    public void setDnsCloudflareUnknownHostException(boolean dnsCloudflareUnknownHostException) {
        this.dnsCloudflareUnknownHostException = dnsCloudflareUnknownHostException;
    }

    public void setDnsGoogleUnknownHostException(boolean dnsGoogleUnknownHostException) {
        this.dnsGoogleUnknownHostException = dnsGoogleUnknownHostException;
    }

    public void setExamenesCazadorWorkerController(ExamenesCazadorWorkerController examenesCazadorWorkerController) {
        this.examenesCazadorWorkerController = examenesCazadorWorkerController;
    }

    public void setExamenesDownloadCompleted(boolean examenesDownloadCompleted) {
        this.examenesDownloadCompleted = examenesDownloadCompleted;
    }

    public void setHomePageShowed(boolean homePageShowed) {
        this.homePageShowed = homePageShowed;
    }

    public void setLastConnectionTimeout(boolean lastConnectionTimeout) {
        isLastConnectionTimeout = lastConnectionTimeout;
    }

    /**
     * Also marks the mode as set, so isModoOfflineSet turns true even when false is passed.
     */
    public void setModoOffline(boolean modoOffline) {
        this.modoOffline = modoOffline;
        this.modoOfflineSet = true;
    }

    /**
     * Lets callers clear or set the mark without changing modoOffline itself.
     */
    public void setModoOfflineSet(boolean modoOfflineSet) {
        this.modoOfflineSet = modoOfflineSet;
    }

    public void setModoPowerSave(boolean modoPowerSave) {
        this.modoPowerSave = modoPowerSave;
    }

    public void setNetworkUtility(NetworkUtility networkUtility) {
        this.networkUtility = networkUtility;
    }

    /**
     * Also marks the server state as set, whatever value is passed.
     */
    public void setServerUp(boolean serverUp) {
        this.serverUp = serverUp;
        this.serverUpSet = true;
    }

    public void setServerUpSet(boolean serverUpSet) {
        this.serverUpSet = serverUpSet;
    }

    public void setStartedExamenesCazadorWorker(boolean startedExamenesCazadorWorker) {
        this.startedExamenesCazadorWorker = startedExamenesCazadorWorker;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setUsingDnsCloudflare(boolean usingDnsCloudflare) {
        this.usingDnsCloudflare = usingDnsCloudflare;
    }

    public void setUsingDnsGoogle(boolean usingDnsGoogle) {
        this.usingDnsGoogle = usingDnsGoogle;
    }

    /**
     * Lists every field; the managers and the time zone print through their own toString.
     */
    @Override
    public String toString() {
        return "Controlador{" +
                "apiManager=" + apiManager +
                ", dataManager=" + dataManager +
                ", cacheUtils=" + cacheUtils +
                ", networkUtility=" + networkUtility +
                ", examenesCazadorWorkerController=" + examenesCazadorWorkerController +
                ", modoOffline=" + modoOffline +
                ", modoOfflineSet=" + modoOfflineSet +
                ", modoPowerSave=" + modoPowerSave +
                ", serverUp=" + serverUp +
                ", serverUpSet=" + serverUpSet +
                ", accountActive=" + accountActive +
                ", homePageShowed=" + homePageShowed +
                ", startedExamenesCazadorWorker=" + startedExamenesCazadorWorker +
                ", timeZone=" + timeZone +
                ", examenesDownloadCompleted=" + examenesDownloadCompleted +
                ", isLastConnectionTimeout=" + isLastConnectionTimeout +
                ", dnsCloudflareUnknownHostException=" + dnsCloudflareUnknownHostException +
                ", dnsGoogleUnknownHostException=" + dnsGoogleUnknownHostException +
                ", usingDnsCloudflare=" + usingDnsCloudflare +
                ", usingDnsGoogle=" + usingDnsGoogle +
                '}';
    }
}
