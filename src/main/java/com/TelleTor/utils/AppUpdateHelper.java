/*
 * Runs Google Play in-app updates in immediate mode for one activity. checkForUpdate asks Play for
 * update info and, once that task completes, starts an immediate flow if an update is available
 * and allowed. checkForDownloadedUpdate restarts a flow that the app had already triggered and
 * that is still in progress. Both flows answer through the activity result under
 * UPDATE_REQUEST_CODE, which the activity must pass on to onActivityResult.
 */
package com.TelleTor.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateHelper {
    private static final String TAG = AppUpdateHelper.class.getSimpleName();
    /**
     * Tags the update flow so onActivityResult can pick out its result among the activity's other
     * results.
     */
    public static final int UPDATE_REQUEST_CODE = 283;

    @NonNull
    private final Activity activity;

    @NonNull
    private final AppUpdateManager appUpdateManager;

    public AppUpdateHelper(@NonNull Activity activity) {
        this.activity = activity;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public void checkForUpdate() {

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // The complete listener also fires when the lookup fails; getResult then throws, and the
        // catch below absorbs it.
        appUpdateInfoTask.addOnCompleteListener(task -> startUpdateIfAvailable(appUpdateInfoTask, task));
    }

    private void startUpdateIfAvailable(Task<AppUpdateInfo> appUpdateInfoTask,
                                        Task<AppUpdateInfo> resultTask) {
        try {

            // An update that is available but not allowed as IMMEDIATE is ignored; no flexible
            // flow is tried.
            if (resultTask.getResult().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && resultTask.getResult().isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfoTask.getResult(), AppUpdateType.IMMEDIATE,
                        activity, UPDATE_REQUEST_CODE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void checkForDownloadedUpdate() {

        // Only a successful lookup reaches completeDownloadedUpdate; no failure listener is
        // attached, so a failed lookup does nothing.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(this::completeDownloadedUpdate);
    }


    private void completeDownloadedUpdate(AppUpdateInfo appUpdateInfo) {
        try {

            // Only an update that the app started and that is still in progress is resumed; a
            // newly available update is left to checkForUpdate.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity,
                        UPDATE_REQUEST_CODE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Only a non-OK result from this helper's own flow is logged; success and other request
        // codes pass through untouched.
        if (requestCode == UPDATE_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "Update flow failed! Result code: " + resultCode);
        }
    }
}
