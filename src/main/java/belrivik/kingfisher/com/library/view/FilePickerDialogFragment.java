/*
 * Shows a dialog listing a folder's entries, starting at the external storage root, and steps into
 * subfolders when they are tapped. Each load goes through the permissions dispatcher, which calls
 * loadFolder or onPermissionDenied and gets the request answer from onRequestPermissionsResult.
 * loadFolder reuses the adapter and dialog built in onCreateDialog.
 */
package belrivik.kingfisher.com.library.view;

import android.app.*;
import android.os.*;
import android.widget.*;

import java.io.File;

public class FilePickerDialogFragment extends DialogFragment {
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;
    private File folder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String path = Environment.getExternalStorageDirectory().getPath();
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        dialog = new AlertDialog.Builder(getActivity()).setTitle(path).setAdapter(adapter, null).create();
        // The listener goes on the list itself because the builder was given a null listener.
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
            // The tapped name is resolved against the last loaded folder, and taps on plain files
            // are ignored.
            File file = new File(folder, adapter.getItem(position));
            if(file.isDirectory()) {
                FilePickerDialogFragmentPermissionsDispatcher.loadFolderWithCheck(this, file.getPath());
            }
        });
        FilePickerDialogFragmentPermissionsDispatcher.loadFolderWithCheck(this, path);
        return dialog;
    }

    void loadFolder(String path) {
        folder = new File(path);
        // File.list gives null for an unreadable or missing folder, which leaves the list empty.
        String[] names = folder.list();
        adapter.clear();
        if(names != null) {
            adapter.addAll(names);
        }
        dialog.setTitle(path);
    }

    void onPermissionDenied() {
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FilePickerDialogFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
