/*
 * Gates folder loading in the file picker fragment behind the read-external-storage runtime
 * permission. loadFolderWithCheck loads the path at once if the permission is held. Otherwise it
 * stores a pending request with the fragment and path, and asks the fragment to request the
 * permission. The fragment passes the outcome to onRequestPermissionsResult, which either grants
 * the pending request to load the stored path or reports denial.
 */
package belrivik.kingfisher.com.library.view;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class FilePickerDialogFragmentPermissionsDispatcher {
    private static final int REQUEST_LOADFOLDER = 0;
    private static final String[] PERMISSION_LOADFOLDER = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * One static slot shared by every fragment instance, so only one load can wait for a
     * permission result at a time.
     */
    private static GrantableRequest PENDING_LOADFOLDER;

    private FilePickerDialogFragmentPermissionsDispatcher() {
    }

    static void loadFolderWithCheck(FilePickerDialogFragment target, String path) {
        if(PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_LOADFOLDER)) {
            target.loadFolder(path);
        } else {
            // Replaces any earlier pending request, so after a grant only the most recent path is
            // loaded.
            PENDING_LOADFOLDER = new LoadFolderPermissionRequest(target, path);
            target.requestPermissions(PERMISSION_LOADFOLDER, REQUEST_LOADFOLDER);
        }

    }

    static void onRequestPermissionsResult(FilePickerDialogFragment target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_LOADFOLDER:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    if(PENDING_LOADFOLDER != null) {
                        PENDING_LOADFOLDER.grant();
                    }
                } else {
                    target.onPermissionDenied();
                }

                // Cleared after both grant and denial, so a repeated result with no new request
                // loads nothing.
                PENDING_LOADFOLDER = null;
            default:
        }
    }

    private static final class LoadFolderPermissionRequest implements GrantableRequest {
        /**
         * Held weakly so a pending request does not keep the fragment reachable, and each callback
         * returns quietly if it has been collected.
         */
        private final WeakReference<FilePickerDialogFragment> weakTarget;
        private final String path;

        private LoadFolderPermissionRequest(FilePickerDialogFragment target, String path) {
            this.weakTarget = new WeakReference<>(target);
            this.path = path;
        }

        public void proceed() {
            FilePickerDialogFragment target = this.weakTarget.get();
            if(target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_LOADFOLDER, REQUEST_LOADFOLDER);
        }

        public void cancel() {
            FilePickerDialogFragment target = this.weakTarget.get();
            if(target == null) {
                return;
            }
            target.onPermissionDenied();
        }

        @Override
        public void grant() {
            FilePickerDialogFragment target = this.weakTarget.get();
            if(target == null) {
                return;
            }
            target.loadFolder(this.path);
        }
    }
}
