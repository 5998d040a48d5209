// Working replacement for RxPermissions (not served by any registry): a headless fragment that asks
// Android for permissions and answers each waiting subject; a cancelled request (empty result, as
// Android gives while another request is open) answers not granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.subjects.AsyncSubject;

/**
 * Unlike RxPermissions' fragment, this one is not retained, so recreating the activity drops the
 * waiting subjects.
 */
public class RxPermissionsFragment extends Fragment {
    final Map<String, AsyncSubject<Permission>> waiting = new HashMap<>();
    private final Map<Integer, String[]> requests = new HashMap<>();
    private int nextCode;

    void request(String[] permissions) {
        // RxPermissions uses one fixed code; here codes cycle 1 to 65535.
        nextCode = nextCode % 0xffff + 1;
        requests.put(nextCode, permissions);
        requestPermissions(permissions, nextCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String[] asked = requests.remove(requestCode);
        if (asked == null) return;
        Set<String> granted = new HashSet<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
        }
        for (String permission : asked) {
            AsyncSubject<Permission> subject = waiting.remove(permission);
            if (subject == null) continue;
            subject.onNext(new Permission(permission, granted.contains(permission), shouldShowRequestPermissionRationale(permission)));
            subject.onComplete();
        }
    }
}
