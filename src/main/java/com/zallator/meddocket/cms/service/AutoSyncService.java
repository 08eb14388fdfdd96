/*
 * Runs one data synchronisation for each delivered intent. Tasks that fetch master data, upload
 * local user data or fetch user data are queued on a single-thread executor, so they run one at a
 * time in the order queued. Which groups run depends on the stored first-launch flag and the
 * "sync_master" extra. The worker thread waits for the executor to terminate, then stores the sync
 * time, broadcasts NOTIFICATION and posts a success or failure dialog to the Handler's thread. The
 * executor is shut down at the end of each intent and rebuilt at the start of the next.
 */
package com.zallator.meddocket.cms.service;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.task.GetAppointmentListTask;
import com.zallator.meddocket.cms.task.GetAssignedTagListTask;
import com.zallator.meddocket.cms.task.GetAssignedToListTask;
import com.zallator.meddocket.cms.task.GetClinicProfile;
import com.zallator.meddocket.cms.task.GetClinicUsersTask;
import com.zallator.meddocket.cms.task.GetConsultationFees;
import com.zallator.meddocket.cms.task.GetDDMForms;
import com.zallator.meddocket.cms.task.GetDiagnosisDrugMastersTask;
import com.zallator.meddocket.cms.task.GetDoctorSignatureTask;
import com.zallator.meddocket.cms.task.GetGroupDrLocationTask;
import com.zallator.meddocket.cms.task.GetGroupMaster;
import com.zallator.meddocket.cms.task.GetGroupRelationshipTask;
import com.zallator.meddocket.cms.task.GetICDCodesTask;
import com.zallator.meddocket.cms.task.GetIndividualDrLocationTask;
import com.zallator.meddocket.cms.task.GetLastVisitSummary;
import com.zallator.meddocket.cms.task.GetLetterHeadLogoImageTask;
import com.zallator.meddocket.cms.task.GetLetterHeadStyleTask;
import com.zallator.meddocket.cms.task.GetLetterHeadTask;
import com.zallator.meddocket.cms.task.GetPageAccessRightsTask;
import com.zallator.meddocket.cms.task.GetPatientListTask;
import com.zallator.meddocket.cms.task.GetReferralList;
import com.zallator.meddocket.cms.task.GetWaitAppointmentListTask;
import com.zallator.meddocket.cms.task.add.AddPatientAppointmentTask;
import com.zallator.meddocket.cms.task.add.AddPatientConfirmWaitListApmtTask;
import com.zallator.meddocket.cms.task.add.AddPatientRegistrationTask;
import com.zallator.meddocket.cms.task.add.AddPrescriptionDataTask;
import com.zallator.meddocket.cms.task.add.AddPrescriptionPdfTask;
import com.zallator.meddocket.cms.task.add.AddProfileImageTask;

import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoSyncService extends IntentService {

    /**
     * Action of the broadcast sent once every task queued for an intent has finished; receivers
     * register for this string.
     */
    public static final String NOTIFICATION = "com.zallator.meddocket.cms.service.receiver";
    private static final String TAG = "AutoSyncService";

    /**
     * Single-thread pool, so the order of execute calls is the order the tasks run; it is replaced
     * whenever a previous intent has shut it down.
     */
    private ExecutorService executor;
    /**
     * Bound to the looper of the thread that constructs the service, and used so the dialog is
     * built on that thread rather than on the IntentService worker.
     */
    private Handler handler;
    String msg;

    /**
     * Names the worker thread and creates the first executor and the Handler before any intent
     * arrives.
     */
    public AutoSyncService() {
        super("AutoSyncService");
        this.executor = Executors.newFixedThreadPool(1);
        this.handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A previous intent leaves the executor shut down, and execute on a shut-down pool rejects
        // tasks, so a new pool is made first.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        // Defaults to false, so an intent without the extra takes the upload-then-fetch path once
        // first launch is over.
        boolean isMasterSync = intent.getBooleanExtra("sync_master",false);
        // On first launch master and user data are both fetched and nothing is uploaded;
        // afterwards sync_master true fetches master data only.
        if(getApp().getSettings().isFirstLaunch()){
            executeGetMasterDataTask();
            executeGetUserDataTask(intent);
        } else {
            if(isMasterSync){
                executeGetMasterDataTask();
            } else {
                // Uploads are queued before fetches, and with one thread every upload has run
                // before any fetch starts.
                executeAddUserDataTask(intent);
                executeGetUserDataTask(intent);
            }
        }

        // shutdown lets queued tasks finish but accepts no new ones; a fresh executor is created
        // at the start of the next intent delivered to the same instance.
        executor.shutdown();
        // Blocks this worker thread until every queued task has run; only then are the sync date,
        // broadcast and dialog produced.
        while (true) {
            if (executor.isTerminated())
                break;
        }

        // Read from the delivered intent and defaults to true, so the success message shows unless
        // the intent carries false.
        final boolean syncSuccess = intent.getBooleanExtra("SyncSuccess",true);
        // The sync date is stored whatever the outcome flag says.
        getApp().getSettings().setSyncDate(getCurrentDate());
        publishResults(intent.getExtras());
        Log.d("TEST", "Finished all threads");
        // The dialog is created on the Handler's thread; any exception there is logged and not
        // rethrown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (syncSuccess) {
                        msg = getString(R.string.pref_sync_success_msg);
                    } else {
                        msg = getString(R.string.pref_sync_fail_msg);
                    }
                    createAlertDialog(msg);
                } catch (Exception e) {
                    Log.e(TAG, "run" + e.getMessage());
                }
            }
        });
    }

    /**
     * Local time as text in the pattern yyyy-MM-dd HH:mm:ss.SSS; for example a time 5 ms past a
     * whole second ends in ".005".
     */
    protected String getCurrentDate(){
        Long dateLong = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(dateLong);
    }

    protected MedDocketCMSApplication getApp() {
        return (MedDocketCMSApplication) getApplication();
    }

    /**
     * Builds an OK-only dialog from the service context; the OK button just cancels it, and any
     * failure while building or showing is logged.
     */
    protected void createAlertDialog(String message) {
        try {

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.pref_dialog_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            // The service has no activity window, so the dialog's window is given a system-level
            // type to let it appear over whatever is on screen.
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            alertDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "createAlertDialog :-" + e.getMessage());
        }
    }

    /**
     * Queues 19 fetch tasks, each given this service as its context, to run in the order listed.
     */
    private void executeGetUserDataTask(Intent intent){
        executor.execute(new GetClinicUsersTask(this));
        executor.execute(new GetAppointmentListTask(this));
        executor.execute(new GetWaitAppointmentListTask(this));
        executor.execute(new GetPatientListTask(this));
        executor.execute(new GetAssignedToListTask(this));
        executor.execute(new GetAssignedTagListTask(this));
        executor.execute(new GetGroupMaster(this));
        executor.execute(new GetGroupRelationshipTask(this));
        executor.execute(new GetClinicProfile(this));
        executor.execute(new GetReferralList(this));
        executor.execute(new GetIndividualDrLocationTask(this));
        executor.execute(new GetGroupDrLocationTask(this));
        executor.execute(new GetPageAccessRightsTask(this));
        executor.execute(new GetLetterHeadTask(this));
        executor.execute(new GetLetterHeadStyleTask(this));
        executor.execute(new GetLetterHeadLogoImageTask(this));
        executor.execute(new GetDoctorSignatureTask(this));
        executor.execute(new GetLastVisitSummary(this));
        executor.execute(new GetConsultationFees(this));
    }

    /**
     * Queues 6 upload tasks, run in the order listed before any fetch queued after them.
     */
    private void executeAddUserDataTask(Intent intent){
        executor.execute(new AddPatientRegistrationTask(this));
        executor.execute(new AddPatientAppointmentTask(this));
        executor.execute(new AddPatientConfirmWaitListApmtTask(this));
        executor.execute(new AddProfileImageTask(this));
        executor.execute(new AddPrescriptionDataTask(this));
        executor.execute(new AddPrescriptionPdfTask(this));
    }

    /**
     * Queues 3 master-data fetch tasks; on first launch they run before all user-data fetches.
     */
    private void executeGetMasterDataTask(){
        executor.execute(new GetDiagnosisDrugMastersTask(this));
        executor.execute(new GetDDMForms(this));
        executor.execute(new GetICDCodesTask(this));
    }

    /**
     * Sends an intent carrying only the NOTIFICATION action, so receivers learn that the sync
     * ended but not its outcome.
     */
    private void publishResults(Bundle resultData) {

        Intent intent = new Intent(NOTIFICATION);
        sendBroadcast(intent);
    }
}
