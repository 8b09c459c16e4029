/*
 * Routes three runtime permissions for BaseActivity: camera, phone state and external storage
 * write, each with its own request code and one-permission array. Each WithCheck method runs the
 * guarded action at once when the permission is held. If the platform advises a rationale, it
 * hands the activity a request object; otherwise it asks the system directly. The answer comes
 * back through onRequestPermissionsResult, which the activity must call with the same request code
 * so the switch reaches the matching granted, denied or never-ask-again callback. The request
 * objects hold the activity weakly so a pending rationale does not keep it alive.
 */
package com.norbelia.android;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseActivityPermissionsDispatcher {
    /**
     * These request codes tie a system result back to its permission, so each must stay distinct.
     * Codes other than 0, 1 and 2 fall to the default case and are ignored.
     */
    private static final int REQUEST_SHOWCAMERA = 0;
    private static final int REQUEST_SHOWPHONESTATE = 1;
    private static final int REQUEST_SHOWSTORAGEWRITE = 2;
    private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA"};
    private static final String[] PERMISSION_SHOWPHONESTATE = new String[] {"android.permission.READ_PHONE_STATE"};
    private static final String[] PERMISSION_SHOWSTORAGEWRITE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private BaseActivityPermissionsDispatcher() {
    }

    /**
     * Trace of a first ask on API 23 or later: the permission is not held and no rationale applies
     * yet, so the system prompt opens with code 0. After a plain denial, the next call takes the
     * rationale branch instead.
     */
    static void showCameraWithCheck(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
            target.showCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
            target.showRationaleForCamera(new BaseActivityPermissionsDispatcher.ShowCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }
    }

    static void showPhoneStateWithCheck(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPHONESTATE)) {
            target.showPhoneState();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHONESTATE)) {
            target.showRationaleForPhoneState(new BaseActivityPermissionsDispatcher.ShowPhoneStatePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHONESTATE, REQUEST_SHOWPHONESTATE);
        }
    }

    static void showStorageWriteWithCheck(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWSTORAGEWRITE)) {
            target.showStorageWrite();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWSTORAGEWRITE)) {
            target.showRationaleForStorageWrite(new BaseActivityPermissionsDispatcher.ShowStorageWritePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWSTORAGEWRITE, REQUEST_SHOWSTORAGEWRITE);
        }
    }

    /**
     * grantResults belongs to the request named by requestCode, and each case checks only its own
     * permission array.
     */
    static void onRequestPermissionsResult(BaseActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWCAMERA:
                // For apps targeting below 23, a missing permission is found by a direct check and
                // reported as denied without reading grantResults. When the permission is held,
                // the normal verification below runs.
                if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
                    target.showDeniedForCamera();
                } else {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.showCamera();
                    } else {
                        // After a refusal, the absence of a rationale means the user chose not to
                        // be asked again, so the never-ask callback runs instead of the plain
                        // denied one.
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
                            target.showNeverAskForCamera();
                        } else {
                            target.showDeniedForCamera();
                        }
                    }
                }
                break;
            case REQUEST_SHOWPHONESTATE:
                if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPHONESTATE)) {
                    target.showDeniedForPhoneState();
                } else {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.showPhoneState();
                    } else {
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHONESTATE)) {
                            target.showNeverAskForPhoneState();
                        } else {
                            target.showDeniedForPhoneState();
                        }
                    }
                }
                break;
            case REQUEST_SHOWSTORAGEWRITE:
                if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWSTORAGEWRITE)) {
                    target.showDeniedForStorageWrite();
                } else {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.showStorageWrite();
                    } else {
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWSTORAGEWRITE)) {
                            target.showNeverAskForStorageWrite();
                        } else {
                            target.showDeniedForStorageWrite();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handed to the activity's camera rationale. proceed re-requests with REQUEST_SHOWCAMERA, so
     * the result lands in the first switch case.
     */
    private static final class ShowCameraPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a rationale left pending does not stop the activity from being collected.
         * Once it has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<BaseActivity> weakTarget;

        private ShowCameraPermissionRequest(BaseActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            BaseActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
            }

        }

        /**
         * Cancel reports a denial without asking the system, so showNeverAskForCamera cannot be
         * reached from here.
         */
        public void cancel() {
            BaseActivity target = this.weakTarget.get();
            if (target != null) {
                target.showDeniedForCamera();
            }

        }
    }

    /**
     * Same shape as the camera request, using the phone-state array and code 1.
     */
    private static final class ShowPhoneStatePermissionRequest implements PermissionRequest {
        private final WeakReference<BaseActivity> weakTarget;

        private ShowPhoneStatePermissionRequest(BaseActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            BaseActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHONESTATE, REQUEST_SHOWPHONESTATE);
            }

        }

        public void cancel() {
            BaseActivity target = this.weakTarget.get();
            if (target != null) {
                target.showDeniedForPhoneState();
            }

        }
    }

    /**
     * Same shape again for storage write, with code 2; cancel leads to showDeniedForStorageWrite.
     */
    private static final class ShowStorageWritePermissionRequest implements PermissionRequest {
        private final WeakReference<BaseActivity> weakTarget;

        private ShowStorageWritePermissionRequest(BaseActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            BaseActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWSTORAGEWRITE, REQUEST_SHOWSTORAGEWRITE);
            }

        }

        public void cancel() {
            BaseActivity target = this.weakTarget.get();
            if (target != null) {
                target.showDeniedForStorageWrite();
            }

        }
    }
}
