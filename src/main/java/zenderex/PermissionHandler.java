package zenderex;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

/**
 * A permission handler allows to execute an action once a given permission number has been granted by the user.
 */
public class PermissionHandler {
  protected Activity activity;
  
  protected HashMap<Integer, Runnable> continuationsByCode = new HashMap<Integer, Runnable>();
  
  public PermissionHandler(Activity a) {
    activity = a;
  }
  
  /** 
   * Asks the permission for a given app feature and executes an action if the feature is
   * allowed by the user.
   * 
   * Normal permissions like {@link android.Manifest.permission#INTERNET} and
   * {@link android.Manifest.permission#VIBRATE} are automatically granted when the user installs
   * the app, and therefore checkAndRun() directly runs the action. If the requested permission
   *  prompts the user (see https://developer.android.com/training/permissions/index.html),
   *   the action is triggered by a permission callback.
   *   
   * @param runnable to run if permission is granted
   * @param permissions to the required permission set
   */
  public void checkAndRun(Runnable runnable, String ... permissions) {
    boolean permissionMissing = false;

    int[] permissionStateByIndex = new int[permissions.length];
    for (int i=0; i<permissions.length; i++) {
      permissionStateByIndex[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
      permissionMissing = permissionMissing || (permissionStateByIndex[i] != PackageManager.PERMISSION_GRANTED);
    }

    if (!permissionMissing) {
      // Permission is already been granted
      runnable.run();
    } else {
      // For the code of the permission request, we use the lower 16 bits of the hash of the action runnable.
      // This way,
      // 1 - we have a uniques code for each separate requestPermission() call
      // 2 - this code identifies without ambiguity the action to execute (as we assume we never 
      //     request the same permission twice at the same time, there will always be a one to one
      //     mapping between the code and the runnable)
      final Integer permissionRequestCode = runnable.hashCode() & 0xffff;
      continuationsByCode.put(permissionRequestCode, runnable);
      ActivityCompat.requestPermissions(activity, permissions, permissionRequestCode);
    }
  }
  
  /**
   * Called when a request of permission is granted to the user by the app.
   * Resumes the execution of the action that has requested the permission.
   */
  public void onPermission(int permissionEventCode) {
    Runnable sequel = continuationsByCode.get(permissionEventCode);
    if (sequel != null) {
      continuationsByCode.remove(permissionEventCode);
      sequel.run();
    }
  }
  
  
}
