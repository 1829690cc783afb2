/*
 * Holds process-wide state for the app in one Application object. It sets up the shared image
 * loader at startup and reads the installed version from the package manager. The upgrade fields,
 * the splash flag, the current location and the current city are plain holders that other screens
 * set and read, so every screen sees the same values for as long as the process lives.
 */
package com.u6u.pzww;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.u6u.pzww.bo.LocationInfo;

import java.io.File;

/**
 * 应用全局状态：版本与升级信息、当前城市、当前位置和项目目录
 */
public class PzwwApplication extends Application {
	private String downloadUrl = null;
	private String versionName = null;
	private String upgradeInfo = null;
	private int enforce = 0;
	private boolean splashChecked = false;
	private LocationInfo currentLocation = null;
	/**
	 * The default city id and name are a pair; callers should change them together so that they
	 * stay matched.
	 */
	private int depotId = 1;
	private String depotName = "成都";

	@Override
	public void onCreate() {
		super.onCreate();
		// Every later ImageLoader.getInstance().displayImage call depends on this setup, so it
		// runs once here before any screen is shown.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 项目目录：外部存储下的Pzww文件夹
	 */
	public String getProjectPath() {
		// Builds the path without creating the folder; callers must create it before writing files
		// there.
		return new File(Environment.getExternalStorageDirectory(), "Pzww").getAbsolutePath();
	}

	/**
	 * Queries this app's own package with no flags. NameNotFoundException is checked and should
	 * not happen for the running package, so it is rethrown unchecked.
	 */
	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getLocalVersion() {
		// The integer build number, suitable for comparing against a version number from the
		// server.
		return getPackageInfo().versionCode;
	}

	public String getLocalVersionName() {
		// The display string, for showing to the user rather than for comparing.
		return getPackageInfo().versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpgradeInfo() {
		return upgradeInfo;
	}

	public void setUpgradeInfo(String upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}

	public int getEnforce() {
		return enforce;
	}

	public void setEnforce(int enforce) {
		this.enforce = enforce;
	}

	public boolean isSplashChecked() {
		return splashChecked;
	}

	public void setSplashChecked(boolean splashChecked) {
		this.splashChecked = splashChecked;
	}

	public LocationInfo getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(LocationInfo currentLocation) {
		this.currentLocation = currentLocation;
	}

	public int getDepotId() {
		return depotId;
	}

	public void setDepotId(int depotId) {
		this.depotId = depotId;
	}

	public String getDepotName() {
		return depotName;
	}

	public void setDepotName(String depotName) {
		this.depotName = depotName;
	}
}
