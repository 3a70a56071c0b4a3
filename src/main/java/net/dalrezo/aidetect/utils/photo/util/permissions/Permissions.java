/*
 * Requests runtime permissions for an Activity through a PermissionsFragment attached without a
 * container under the tag Permissions. The constructor finds or creates that fragment. request
 * answers granted or revoked permissions at once through the callback. It registers a
 * PermissionPublisher for each remaining permission and asks for all of them in one fragment
 * request. isMarshmallow always returns true, so the granted and revoked checks always go to the
 * fragment.
 */
package net.dalrezo.aidetect.utils.photo.util.permissions;

import android.app.Activity;
import android.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    PermissionsFragment mPermissionsFragment;
    static final String TAG = "Permissions";
    public Permissions(Activity activity) {
        mPermissionsFragment = getPermissionsFragment(activity);
    }

    /**
     * An existing fragment with the tag is reused, so several Permissions objects on one Activity
     * share it. executePendingTransactions applies the add immediately, so the fragment can be
     * found by tag as soon as this returns.
     */
    private PermissionsFragment getPermissionsFragment(Activity activity) {

        PermissionsFragment fragment = findPermissionsFragment(activity);

        if (fragment == null) {
            fragment = new PermissionsFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(fragment, TAG)
                    .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        return fragment;
    }

    private PermissionsFragment findPermissionsFragment(Activity activity) {
        return (PermissionsFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }

    private void requestPermissionsFromFragment(String[] permissions) {
        mPermissionsFragment.requestPermissions(permissions);
    }

    public boolean isGranted(String permission) {

        if (!isMarshmallow()) {
            return true;
        }
        return mPermissionsFragment.isGranted(permission);
    }

    public boolean isRevoked(String permission) {
        return isMarshmallow() && mPermissionsFragment.isRevoked(permission);
    }

    boolean isMarshmallow() {
        return true;
    }

    public void request(String permission, PermissionPublisher.CompletionCallback callback) {
        requestImplementation(new String[]{permission}, callback);
    }

    public void request(String[] permissions, PermissionPublisher.CompletionCallback callback) {
        requestImplementation(permissions, callback);
    }

    private void requestImplementation(String[] permissions, PermissionPublisher.CompletionCallback callback) {

        List<String> unknownPermissions = new ArrayList<>();
        for (String permission : permissions) {

            if (isGranted(permission)) {
                callback.handler(permission, true, false);
                continue;
            }

            // Revoked permissions are reported as denied without asking, with dontAsk false.
            if (isRevoked(permission)) {
                callback.handler(permission, false, false);
                continue;
            }

            // A permission that already has a pending publisher is skipped, so the first callback
            // stays registered and the permission isn't requested twice. This call's callback gets
            // no answer for it here.
            if (mPermissionsFragment.getSubjectByPermission(permission) == null) {
                unknownPermissions.add(permission);
                mPermissionsFragment.setSubjectForPermission(permission, new PermissionPublisher(permission, callback));
            }
        }

        // No request is made when every permission was answered at once or was already pending.
        if (!unknownPermissions.isEmpty()) {
            String[] unknownPermissionsArray = unknownPermissions.toArray(new String[0]);
            requestPermissionsFromFragment(unknownPermissionsArray);
        }

    }


}
