// Working replacement for RxPermissions (not served by any registry): requestEach emits one Permission
// per name, at once for a granted one, otherwise when Android answers the request made through a
// headless fragment of the activity; requestEachCombined emits one Permission for all of them.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> answers = new ArrayList<>();
            List<String> asked = new ArrayList<>();
            RxPermissionsFragment fragment = null;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    answers.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                // A permission revoked by policy is asked for here, where RxPermissions answers it
                // denied without asking.
                if (fragment == null) fragment = fragment();
                AsyncSubject<Permission> subject = fragment.waiting.get(permission);
                if (subject == null) {
                    subject = AsyncSubject.create();
                    fragment.waiting.put(permission, subject);
                    asked.add(permission);
                }
                answers.add(subject);
            }
            if (!asked.isEmpty()) fragment.request(asked.toArray(new String[0]));
            // Merge emits answers as they arrive, so granted names come first; RxPermissions
            // concatenates them in the order asked.
            return Observable.merge(answers);
        });
    }

    /** One Permission for all names: granted when every one is, rationale when any one needs it. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().toObservable().map(answers -> {
            StringBuilder names = new StringBuilder();
            boolean granted = true;
            boolean rationale = false;
            for (Permission answer : answers) {
                names.append(names.length() == 0 ? "" : ", ").append(answer.name);
                granted &= answer.granted;
                rationale |= answer.shouldShowRequestPermissionRationale;
            }
            return new Permission(names.toString(), granted, rationale);
        });
    }

    private RxPermissionsFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
