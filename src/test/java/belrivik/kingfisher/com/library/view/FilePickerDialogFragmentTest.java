/*
 * Robolectric tests that drive the picker through a granted permission, an unanswered request and
 * a denial. Each test builds one folder tree under external storage, shows the picker and reads
 * the list's items back as one sorted, space-joined string.
 */
package belrivik.kingfisher.com.library.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Environment;
import android.widget.ListView;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogFragmentTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "dir");
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FilePickerDialogFragment picker = new FilePickerDialogFragment();
    private ListView list;

    private void show() {
        new File(dir, "inner").mkdirs();
        // A sibling folder at the root checks that the first load lists the root and not dir.
        new File(dir.getParent(), "other").mkdir();
        picker.show(activity.getFragmentManager(), null);
        activity.getFragmentManager().executePendingTransactions();
        list = ((AlertDialog) picker.getDialog()).getListView();
    }

    private String names() {
        String[] names = new String[list.getCount()];
        for(int i = 0; i < names.length; i++) {
            names[i] = (String) list.getItemAtPosition(i);
        }
        // Sorting makes the result independent of the order File.list returns.
        Arrays.sort(names);
        return String.join(" ", names);
    }

    private void answer(int result) {
        picker.onRequestPermissionsResult(0, null, new int[] {result});
    }

    @Test
    public void grantedListsStorageAndTappedFolder() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        show();
        assertEquals("dir other", names());
        // The click position assumes the adapter keeps the order of the root's File.list.
        list.performItemClick(null, Arrays.asList(dir.getParentFile().list()).indexOf("dir"), 0);
        assertEquals("inner", names());
        assertEquals(dir.getPath(), shadowOf(picker.getDialog()).getTitle().toString());
    }

    @Test
    public void withoutPermissionRequestsThenLoadsLatestFolder() {
        show();
        assertEquals("", names());
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A second load while the first request is pending checks that the grant loads this newer
        // path, dir, rather than the root.
        FilePickerDialogFragmentPermissionsDispatcher.loadFolderWithCheck(picker, dir.getPath());
        answer(0);
        assertEquals("inner", names());
    }

    @Test
    public void deniedClosesPickerAndClearsRequest() {
        show();
        // A result of -1 (PERMISSION_DENIED) makes the dispatcher call onPermissionDenied, which
        // dismisses the dialog.
        answer(-1);
        assertFalse(list.isShown());
        // A later grant (0) loading nothing shows that the denial dropped the pending request.
        answer(0);
        assertEquals("", names());
    }
}
