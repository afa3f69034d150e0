/*
 * Fetches a JSON theme catalogue over HTTP on a background thread, or falls back to a copy cached
 * in the app cache directory. It parses the catalogue into ThemePojo items and reports the outcome
 * to a ThemeLoaderCallback on the main thread. All loading goes through one static instance, whose
 * executor and running flag are shared by load and cancel. Parsing also fills the static
 * _PACKAGENAME and _THEMEACTION fields that gotoLauncher reads. Other static helpers open store
 * listings, share the app, list bundled screenshot assets and copy the package name to the
 * clipboard.
 */
package com.elbelix.studio.extra;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.elbelix.studio.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeApiCall {


	private ExecutorService executorService;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean running = false;	
	
	/**
	 * The catalogue address can be overridden with the theme.url system property; otherwise the
	 * built-in default is used.
	 */
	private static final String _URL = System.getProperty("theme.url", "http://203.0.113.7/themes.json");

	private static ThemeApiCall _instance = new ThemeApiCall();
	/**
	 * Set only by parseTheme when the root has an "app" entry; null until then.
	 */
	public static  String _PACKAGENAME;
	public static  String _THEMEACTION;
	
	private ThemeApiCall() {
	}
	
	/**
	 * Any failure, including a missing connectivity service, is reported as no network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager 
		          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		} catch (Exception e) {
		}
		return false;
	}
	
	public static void cancelLoading() {
		_instance.cancel();
	}

	public static void loadOtherTheme(Context context, ThemeLoaderCallback callback) {
		_instance.load(context, callback);
	}
	
	private void cancel() {
		// Only acts while a load is marked running; shutdownNow interrupts the worker, and the
		// task checks that interrupt before firing a callback.
		if (running && executorService != null) {
			executorService.shutdownNow();
		}
	}
	
	private void load(final Context context, final ThemeLoaderCallback callback) {
		// Shutting down an earlier executor stops it taking new work but does not interrupt its
		// running task, which can still deliver its own callback.
		if (executorService != null && (running || !executorService.isShutdown())) {
			executorService.shutdown();
		}
		running = true;
		// Each load gets a fresh executor, so cancel reaches only the newest load.
		executorService = Executors.newSingleThreadExecutor();
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				String json = null;
				// The network is tried first, and each successful download overwrites the cache;
				// the cache is read only when there is no network or the download returned null.
				if (isNetworkAvailable(context)) {
					json = loadFromWeb(_URL);
					if(json != null){
						cacheThemesJson(context, json);
            		}
				}
				if(json == null)
				{
					json = readCacheThemesJson(context);
				}
				
				if (Thread.currentThread().isInterrupted()) {
					// cancelLoading() interrupted this load: neither callback fires.
				} else if (json == null) {
					showError(callback);
				}else{
					// Parsing runs on the worker thread and only delivery is posted to the main
					// looper; a null list means the JSON could not be parsed and leads to the
					// error callback.
					final List<ThemePojo> items = parseTheme(context, json);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (items == null) {
								callback.onThemeLoadError();
							} else {
								callback.onThemeLoadedSuccess(items);
							}
						}
					});
				}
				// Cleared on every path, including the interrupted one.
				running = false;
			}
		});
		// The worker thread ends once the submitted load is done.
		executorService.shutdown();
	}
	
	public void showError(final ThemeLoaderCallback callback) {
		// Posting to the main looper keeps the error callback on the UI thread even when called
		// from the worker.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onThemeLoadError();
			}
		});
	}
	
	public interface ThemeLoaderCallback {
		void onThemeLoadedSuccess(List<ThemePojo> items);
		void onThemeLoadError();
	}
	
	public static class ThemePojo {
		public String packageName = "";
		/**
		 * This creation-time default is overwritten by parseTheme, where optLong gives 0 if "time"
		 * is absent.
		 */
		public long time = System.currentTimeMillis();
		public String name = "";
		public String thumb = "";
		
	}

	

	/**
	 * Any failure returns null rather than a partial list, for example a missing "themes" array or
	 * bad Base64 in "app". Missing "pack", "title" or "thumb" values become empty strings.
	 */
	private List<ThemePojo> parseTheme(Context context, String json) {
		List<ThemePojo> retList = new ArrayList<ThemePojo>();
		try {
			JSONObject root = new JSONObject(json);
			// "app" holds a Base64-encoded JSON object with the launcher package and action
			if (root.has("app")) {
				String app = root.getString("app");
				String appJson = new String(Base64.decode(app, Base64.DEFAULT));
				
				JSONObject appInfo = new JSONObject(appJson);
				_PACKAGENAME = appInfo.getString("package");
				_THEMEACTION = appInfo.getString("action");
			}
				
			
			JSONArray themes = root.getJSONArray("themes");
			for (int i = 0; i < themes.length(); i++) {
				JSONObject jObject = themes.getJSONObject(i);
				ThemePojo theme = new ThemePojo();
				theme.packageName = jObject.optString("pack");
				theme.name = jObject.optString("title");
				theme.thumb = jObject.optString("thumb");
				theme.time = jObject.optLong("time");
				retList.add(theme);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Reversal puts the last catalogue entry first: [A, B, C] becomes [C, B, A].
		if (retList.size() > 1) {
			Collections.reverse(retList);
		}
		return retList;
	}
	
	/**
	 * A disabled app counts as not installed, and an unknown package throws inside the try, which
	 * also yields false.
	 */
	public static boolean isInstalled(Context context, String pack) {
		boolean is_installed = false;
		if (context == null || pack == null) {
			return is_installed;
		}
		try {
			PackageInfo package_info = context.getPackageManager()
					.getPackageInfo(pack, PackageManager.GET_META_DATA);
			if (package_info != null && package_info.applicationInfo != null
					&& package_info.applicationInfo.enabled) {
				is_installed = true;
			}
		} catch (Exception e) {
		}
		return is_installed;
	}
	
	/**
	 * Only an HTTP 200 response yields a body. Other statuses, I/O errors and timeouts of 100
	 * seconds each for connect and read return null. The connection is disconnected in every case.
	 */
	private String loadFromWeb(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-length", "0");
			conn.setUseCaches(true);
			conn.setAllowUserInteraction(false);
			conn.setConnectTimeout(100000);
			conn.setReadTimeout(100000);
			conn.connect();
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				StringBuffer buffer = new StringBuffer();
				BufferedReader bufferedReader = null;
				try {
					bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						// Lines are joined without separators, which still leaves the JSON
						// parseable.
						buffer.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally {
					if (bufferedReader != null) {
						try {
							bufferedReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	public static void gotoTheme(Activity activity, ThemePojo pojo) {
		if (pojo == null) {
			return;
		}
		try {
			// If no activity handles the market scheme, startActivity throws and the web listing
			// opens instead.
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pojo.packageName)));
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + pojo.packageName)));
		}
	}
	
	/**
	 * Does the same as the ThemePojo overload, but for a raw package name.
	 */
	public static void gotoTheme(Activity activity, String pack) {
		if (pack == null) {
			return;
		}
		try {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
		}
	}

	public static void gotoLauncher(Activity activity) {
		if (activity == null) {
			return;
		}
		try {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _PACKAGENAME)));
			// The clipboard is written only when the market intent started; the web fallback skips
			// it.
			writeTheme(activity);
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + _PACKAGENAME)));
		}
	}
	
	

	public static void shareTheme(Activity activity) {
		if (activity == null) {
			return;
		}
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT,
					activity.getString(R.string.sns_share_theme, activity.getPackageName()));
			activity.startActivity(Intent.createChooser(i, "Via"));
		} catch (Exception e) {
		}
	}

	public static List<String> getScreenShots(Context context) {
		return _instance.loadScreenShots(context);
	}

	private List<String> loadScreenShots(Context context) {
		try {
			// Names are relative to the assets "screen" folder. An empty folder or an IOException
			// gives an empty list, never null. Arrays.asList gives a fixed-size list, so callers
			// cannot add or remove entries.
			String screen[] = context.getAssets().list("screen");
			if(screen!=null && screen.length>0)
			{
				return Arrays.asList(screen);
			}else{
				return new ArrayList<String>();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return new ArrayList<String>();
	}

	private String readCacheThemesJson(Context context) {
		// This path must match the one in cacheThemesJson, since both read and write the same
		// file.
		File rootFile = new File(context.getCacheDir(),".theme");
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		
    	File file = new File(rootFile, ".themes.txt");
    	if (file.exists()) {
    		try {
				return readFromFile(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
	
    private void cacheThemesJson(Context context, String json) {
    	
    	File rootFile = new File(context.getCacheDir(),".theme");
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		
    	File file = new File(rootFile, ".themes.txt");
    	// A write failure is only logged, so loading still goes on with the downloaded JSON.
    	writeToFile(file, json);
    }

    private void writeToFile(File file, String data) {
        try (OutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    private String readFromFile(File file) throws IOException {
    	String data = null;
    	if (file.exists()) {
    		StringBuilder returnString = new StringBuilder();

    		BufferedReader reader = new BufferedReader(new FileReader(file));
    		String line = null;
    		while ((line = reader.readLine()) != null) {
    			returnString.append(line);
    			// Each line gains a trailing newline, unlike the joined web body; JSON parsing
    			// ignores the whitespace.
    			returnString.append('\n');
    		}
    		
    		reader.close();
    		
        	data = returnString.toString();
    			
    	}
    	return data;
    }
	
	public static void writeTheme(Context context) {
		try {
			ClipboardManager myClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Puts this app's package name on the clipboard under the label "package".
			ClipData myClip = ClipData.newPlainText("package", context.getPackageName());
			myClipboard.setPrimaryClip(myClip);
		} catch (Exception e) {
		}
	}
	
}
