package permissions;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime ("dangerous") permissions a package's manifest requests: the ones the user is asked
 * for.
 */
public final class PermissionScanner {
	private PermissionScanner() {
	}

	public static List<String> getRuntimePermissions(PackageManager pm, String packageName) {
		List<String> result = new ArrayList<String>();
		try {
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			// Null when the package requests no permissions.
			if (info.requestedPermissions != null) {
				for (String permission : info.requestedPermissions) {
					try {
						// Each permission is looked up on its own, so one unknown permission
						// doesn't end the scan.
						PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
						// The mask keeps only the base level, so a dangerous permission with extra
						// flag bits still matches.
						if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
							result.add(permission);
						}
					} catch (PackageManager.NameNotFoundException e) {
						// a permission this system doesn't know
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no such package: nothing to ask for
		}
		// An empty list when the package is unknown or requests no runtime permissions.
		return result;
	}
}
