/*
 * Checks the two permission entry points against Robolectric's shadow activity.
 * PermissionRequestUtils is a shared instance: it asks the system only for missing permissions and
 * answers a callback either at once or once requestPermissionsResult is fed the outcome.
 * PermissionHelper is static: it checks grants and requests only what is missing, under a code the
 * caller gives. Grants are made on the shadow application, and each system request is read back
 * with getLastRequestedPermission.
 */
package com.rallabex.sdk.rest;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.rallabex.sdk.base.permission.PermissionHelper;
import com.rallabex.sdk.base.permission.PermissionRequestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own set-up activity.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void requestUtilsAnswersAtOnceOrAfterTheResult() {
        final List<String> answers = new ArrayList<>();
        PermissionRequestUtils.PermissionCallBack callBack = new PermissionRequestUtils.PermissionCallBack() {
            @Override
            public void allowPermission() {
                answers.add("allow");
            }

            @Override
            public void refusePermission(List<String> permissions) {
                answers.add("refuse " + permissions);
            }
        };
        PermissionRequestUtils utils = PermissionRequestUtils.getInstance();
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        utils.requestPermission(game, new String[]{CAMERA}, callBack);
        // CAMERA is already granted, so nothing reaches the system; the list checked below shows
        // the callback's allow was recorded at once.
        assertNull(shadowOf(game).getLastRequestedPermission());

        utils.requestPermission(game, new String[]{CAMERA, READ_PHONE_STATE}, callBack);
        // With CAMERA granted, only READ_PHONE_STATE goes to the system, under request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, request.requestedPermissions);
        utils.requestPermissionsResult(1, new String[]{READ_PHONE_STATE, CAMERA}, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        utils.requestPermissionsResult(1, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_GRANTED});
        utils.requestPermissionsResult(2, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_DENIED});
        // The list holds the immediate allow, then a refusal naming only the denied
        // READ_PHONE_STATE (the granted CAMERA in that result is left out), then one allow. The
        // three result calls add only two answers between them.
        assertEquals("[allow, refuse [android.permission.READ_PHONE_STATE], allow]", answers.toString());
    }

    @Test
    public void helperRequestsOnlyMissingPermissions() {
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionHelper.hasPermission(game, CAMERA));
        assertFalse(PermissionHelper.hasPermission(game, READ_PHONE_STATE));
        // CAMERA is already granted, so only READ_PHONE_STATE should be requested.
        PermissionHelper.requestPermission(game, PermissionHelper.REQUEST_READ_PHONE_STATE, CAMERA, READ_PHONE_STATE);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(PermissionHelper.REQUEST_READ_PHONE_STATE, request.requestCode);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, request.requestedPermissions);
    }
}
