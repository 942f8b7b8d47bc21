/*
 * Downloads the update packages listed in a server JSON reply and moves them into the update
 * directory. updatePackage parses the list, then works on a background thread. There it downloads
 * each file to the temp directory and checks its MD5 against the hash embedded in its name. Only
 * if every file passes does it clear the update directory and copy the files over in ascending
 * version order, deleting each temp copy that copied. A failed check leaves the update directory
 * untouched; the temp files stay, and matching ones are reused on the next run instead of
 * downloaded again.
 */
package com.lanveria.application;

import com.lanveria.entity.common.utils.HttpUtils;
import com.lanveria.entity.common.utils.MD5Utils;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotUpdate {

	public static final String UMENG_DOWNLOAD_UPDATE_SUCCESS = "down_load_updates_success";
	

	public void updatePackage(String jsonRes) {
		System.out.println("updatePackage");
		System.out.println(jsonRes);
		
		try {
			final String tmpPath = AppActivity.sys_get_string("storage_temp");
			final String updatePath = AppActivity.sys_get_string("storage_update");
			// A null list (bad JSON) or an empty one starts no thread.
			final List<PackageConfig> packages = parsePackageConfig(jsonRes);
			if (packages != null && packages.size() > 0) {
				// Network and file work run off the calling thread, which reports only through
				// printed lines.
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<LocalPackageConfig> updateConfigs = downloadPackage(tmpPath, packages);
						if (!isDownloadFinish(updateConfigs)) {
							System.out.println("download failed");
						} else {
							// Old updates are cleared only after every new file has passed its MD5
							// check.
							deleteFiles(updatePath);
							System.out.println("download success");
							removePackages(updatePath, updateConfigs);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 利用冒泡排序按版本号升序排序
	 * @param configs 本地包配置列表
	 */	
	private void bubbleSort(List<LocalPackageConfig> configs){
		// Compares slot i with each later slot and swaps when slot i holds the higher version, so
		// after pass i that slot holds the smallest remaining version. For versions [3,1,2], i=0
		// gives [1,3,2] and i=1 gives [1,2,3]. The list is sorted in place, and lists of zero or
		// one item are left as they are.
		for(int i = 0;i < configs.size() - 1;i++){
			for(int j = (i+1);j < configs.size();j++){
				if(configs.get(i).getVersion()>configs.get(j).getVersion()){
					LocalPackageConfig config = configs.get(i);
					configs.set(i, configs.get(j));
					configs.set(j, config);
				}
			}
		}
	}

	private void removePackages(String updatePath, List<LocalPackageConfig> updateConfigs) {
		// Sorting reorders the caller's list in place before any copying.
		bubbleSort(updateConfigs);
		for (LocalPackageConfig config : updateConfigs) {
			// A temp file is deleted only after a successful copy; a failed copy leaves it for a
			// later attempt.
			if (copyFile(config.getPath(), updatePath + "/" + new File(config.getPath()).getName())) {
				new File(config.getPath()).delete();
			}
			System.out.println("copy and delete");
		}
	}

	private boolean isDownloadFinish(List<LocalPackageConfig> updateConfigs) {
		// An empty list counts as finished; the loop stops at the first file whose MD5 does not
		// match.
		boolean finished = true;
		for (LocalPackageConfig config : updateConfigs) {
			if (!checkUpdatePackageMd5(config.getPath())) {
				finished = false;
				break;
			}
		}
		return finished;
	}

	private List<LocalPackageConfig> downloadPackage(String tmpPath,
			List<PackageConfig> packages) {
		List<LocalPackageConfig> updatesName = new ArrayList<LocalPackageConfig>();
		try {
			for (PackageConfig config : packages) {
				// The local name is the URL's tail from its last '/' onward, placed under tmpPath.
				String filename = config.getUrl().substring(
						config.getUrl().lastIndexOf("/"));
				final String tempFilename = tmpPath + "/" + filename;
				// Each package is recorded before its download, so an entry exists even if the
				// download fails; isDownloadFinish then rejects that entry by its MD5.
				updatesName.add(new LocalPackageConfig(config.getVersion(), tempFilename));
				// An existing temp file is kept if its MD5 matches; otherwise it is fetched again.
				if (new File(tempFilename).exists()) {
					if (!checkUpdatePackageMd5(tempFilename)) {
						// 校验MD5出错，需要重下
						HttpUtils.downloadFile(tempFilename, config.getUrl());
					}
				} else {
					// 文件不存在，需要下载
					HttpUtils.downloadFile(tempFilename, config.getUrl());
				}
				System.out.println("downloading => " + tempFilename);

			}
			return updatesName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updatesName;
	}

	private List<PackageConfig> parsePackageConfig(String json) {
		try {
			List<PackageConfig> list = new ArrayList<PackageConfig>();
			JSONObject jsonObject = new JSONObject(json);
			// Expects a top-level "data" array; a missing key or any JSON error makes the method
			// return null. A missing version becomes 0 and a missing url becomes "".
			JSONArray jsonData = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonData.length(); i++) {
				JSONObject temp = (JSONObject) jsonData.get(i);
				PackageConfig config = new PackageConfig(temp
						.optInt("version"), temp.optString("url"));
				System.out.println("add package " + temp.optInt("version"));
				list.add(config);
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 文件名中最后一个"_"与最后一个"."之间的部分为期望的MD5，与文件实际MD5比较
	 */
	private boolean checkUpdatePackageMd5(String fullPath) {

		boolean result = false;
		try {
			if(fullPath != null){
				int islast = fullPath.lastIndexOf("_");
				int isPoint = fullPath.lastIndexOf(".");
				int leng = fullPath.length();
				// Both an '_' and a '.' must appear after the first character; without them the
				// name holds no hash and the check fails.
				if(!(islast > 0 && islast < leng && isPoint > 0 && isPoint < leng)){
					return result;
				}
				// For "/tmp/pkg_ab12cd.zip" the expected hash is "ab12cd", the text between the
				// last '_' and the last '.'. If the last '.' comes before the last '_', substring
				// throws and the outer catch returns false.
				String md5 = fullPath.substring(fullPath.lastIndexOf("_")+1, fullPath.lastIndexOf("."));
				System.out.println("filename md5:" + md5);
				String checkMd5;
				try {
					checkMd5 = MD5Utils
							.generateFileMD5(fullPath);
					System.out.println("check md5:" + checkMd5);
					// The comparison is case-sensitive, so the hash in the name must match the
					// MD5Utils output exactly.
					result = checkMd5.equals(md5);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void deleteFiles(String path) {
		File file = new File(path);
		// listFiles returns null when the path is not a directory or cannot be read, and then
		// nothing is deleted; only direct children are removed.
		File oldUpdates[] = file.listFiles();
		if (oldUpdates == null) {
			return;
		}
		for (File lastUpdate : oldUpdates) {
			System.out.println("delete => " + lastUpdate.getPath());
			lastUpdate.delete();
		}
	}
	
	/**
	 * Returns true only after the whole source has been written to newPath, replacing any file
	 * already there; a missing source or any exception returns false.
	 */
	public static boolean copyFile(String oldPath, String newPath) {   
        try {   
            int byteread = 0;   
            File oldfile = new File(oldPath);   
            if (oldfile.exists()) { // 文件存在时   
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件   
                FileOutputStream fs = new FileOutputStream(newPath);   
                // The finally block closes both streams even when a read or write throws.
                try {
                    byte[] buffer = new byte[1444];   
                    while ( (byteread = inStream.read(buffer)) != -1) {   
                        fs.write(buffer, 0, byteread);   
                    }   
                } finally {
                    inStream.close();
                    fs.close();
                }
                return true;
            }   
        }   
        catch (Exception e) {   
            e.printStackTrace();   
    
        }   
        return false;
    }  

	/**
	 * One entry from the server list: a version number and its download URL.
	 */
	public static class PackageConfig {
		private int version;
		private String url;

		public PackageConfig() {
		}

		public PackageConfig(int version, String url) {
			super();
			this.version = version;
			this.url = url;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}

	/**
	 * Pairs a package's version with the temp path it is downloaded to, so the files can be
	 * checked and then copied in version order.
	 */
	public static class LocalPackageConfig {
		private int version;
		private String path;

		public LocalPackageConfig() {
		}

		public LocalPackageConfig(int version, String path) {
			super();
			this.version = version;
			this.path = path;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}
}
