// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), written from the app's
// calls.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Asks the Activity for runtime permissions and reports each result as a {@link Permission}.
 * Permissions already held are reported at once; the others are requested through a headless
 * (android.app) Fragment, whose onRequestPermissionsResult delivers the user's answers on the
 * main thread. Below API 23 permissions are granted at install, so nothing is requested.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissionsRequest";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * On subscription, emits one Permission per name, in the given order, then completes.
     * Should be subscribed on the main thread.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                request(permissions, emitter);
            }
        });
    }

    private void request(String[] names, ObservableEmitter<Permission> emitter) {
        Permission[] results = new Permission[names.length];
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            boolean held = ContextCompat.checkSelfPermission(activity, names[i])
                    == PackageManager.PERMISSION_GRANTED;
            // Below API 23, RxPermissions reports every name as granted without checking. This
            // stub reports a name as denied when checkSelfPermission says it is not held.
            if (held) {
                results[i] = new Permission(names[i], true, false);
            } else if (Build.VERSION.SDK_INT < 23) {
                // Not declared in the manifest: cannot be granted at runtime.
                results[i] = new Permission(names[i], false, false);
            } else {
                // A permission revoked by device policy is still requested here, whereas
                // RxPermissions reports it as denied without asking.
                missing.add(names[i]);
            }
        }
        // An empty name list completes here without emitting anything, whereas RxPermissions
        // rejects it with IllegalArgumentException.
        if (missing.isEmpty()) {
            emitAll(results, emitter);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.setup(names, results, missing.toArray(new String[0]), emitter);
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    static void emitAll(Permission[] results, ObservableEmitter<Permission> emitter) {
        for (Permission permission : results) {
            if (emitter.isDisposed()) {
                return;
            }
            emitter.onNext(permission);
        }
        emitter.onComplete();
    }

    /** Headless fragment that asks once and removes itself when the answer arrives. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;

        private String[] names;
        private Permission[] results;
        private String[] missing;
        private ObservableEmitter<Permission> emitter;

        public RequestFragment() {
        }

        void setup(String[] names, Permission[] results, String[] missing,
                   ObservableEmitter<Permission> emitter) {
            this.names = names;
            this.results = results;
            this.missing = missing;
            this.emitter = emitter;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across configuration changes so the answer still reaches the subscriber.
            setRetainInstance(true);
            if (emitter == null) {
                // Recreated by the system without a subscriber (e.g. after process death).
                removeSelf();
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            for (int i = 0; i < names.length; i++) {
                if (results[i] != null) {
                    continue;
                }
                boolean granted = isGranted(names[i], permissions, grantResults);
                boolean rationale = !granted && getActivity() != null
                        && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        names[i]);
                results[i] = new Permission(names[i], granted, rationale);
            }
            ObservableEmitter<Permission> target = emitter;
            emitter = null;
            removeSelf();
            emitAll(results, target);
        }

        private static boolean isGranted(String name, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (name.equals(permissions[i])) {
                    return grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            // An interrupted request comes back with empty arrays: treat as denied.
            return false;
        }

        private void removeSelf() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
