/*
 * Calls the owning fragment's onPermissionsGranted callback when run; NetworkPermissionHandler
 * posts it 350 ms after a successful network check.
 */
package app.permission;

public final class DelayedStartRunnable implements Runnable {
    public final PermissionFragment owner;

    @Override
    public final void run() {
        this.owner.onPermissionsGranted.invoke();
    }

    public DelayedStartRunnable(PermissionFragment permissionFragment) {
        this.owner = permissionFragment;
    }
}
