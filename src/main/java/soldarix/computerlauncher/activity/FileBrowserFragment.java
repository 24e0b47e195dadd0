/*
 * Drives a desktop-style file window inside MainActivity. FolderLoadTask lists local folders and
 * calls back onFolderLoaded to refill currentItems behind fileListAdapter, while several layouts
 * (This PC, folder list, FTP server, FTP client, LAN) are swapped by visibility as the user moves
 * around. Copy, move, delete and recycle-bin actions gather the checked rows into selectedItems
 * and use that list up one file at a time; each FileCopyTask or FileDeleteTask reports to a
 * ResultCallback that posts the next step after 500 ms. Remote browsing runs FtpSession calls in
 * AsyncTasks whose results return on the main thread, and LAN hosts come from LanScanTask followed
 * by HostProbeTask. onCreateView must run first, because it sets activity, prefs, progressDialog,
 * the views and the adapters that every other method relies on.
 */
package soldarix.computerlauncher.activity;

import quarivia.FileCopyTask;
import quarivia.FileDeleteTask;
import quarivia.FileListAdapter;
import quarivia.FileSharer;
import quarivia.FolderListing;
import quarivia.FolderLoadTask;
import quarivia.FtpSession;
import quarivia.Action;
import quarivia.AppGroup;
import quarivia.CategoryGroup;
import quarivia.ExpandableAppAdapter;
import quarivia.ExpandableCategoryAdapter;
import quarivia.GridItem;
import quarivia.HostEntry;
import quarivia.HostProbeCallback;
import quarivia.HostProbeTask;
import quarivia.LanHostItem;
import quarivia.LanScanTask;
import quarivia.GroupChildItem;
import quarivia.PinnedFile;
import quarivia.RemoteEntry;
import quarivia.ResultCallback;
import quarivia.ShareServer;
import quarivia.ThisPcGridAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import soldarix.computerlauncher.FileExplorerApp;
import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.R;
import soldarix.computerlauncher.util.FileDialogs;
import soldarix.computerlauncher.util.FileManager;
import soldarix.computerlauncher.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Serves as the click listener for every toolbar and drive view wired in findViews, dispatched by
 * view id in onClick. It is also the item listener of the remote content list, where a row tap
 * leads to confirmDownload.
 */
@SuppressLint("WrongConstant")
public class FileBrowserFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String TAG = "FileBrowserFragment";
	public Activity activity;
	/**
	 * Static, so one list is shared by every instance; initQuickAccess replaces it with a new list
	 * on each setupListViews instead of appending to it.
	 */
	public static ArrayList<AppGroup> quickAccessGroups;
	public static ArrayList<GroupChildItem> quickLinkItems;
	public static ArrayList<CategoryGroup> networkGroups;
	public static ArrayList<GroupChildItem> networkItems;
	public TextView pathText;
	public FileListAdapter fileListAdapter;
	public File currentDir;
	protected Object selectionLock;
	/**
	 * Parallel to folderNames: onCreateView pairs index i of both arrays into one GridItem, so the
	 * two arrays must keep the same length and order.
	 */
	public static int[] folderIcons =
	{
			R.drawable.document_folder, R.drawable.download_folder, R.drawable.pictures_folder, R.drawable.videos_folder
	};
	public static String[] folderNames =
	{
			"Documents", "Downloads", "Pictures", "Videos"
	};
	public EditText                          addressBar;
	/**
	 * Replaced by a new FtpSession each time a LAN host is clicked; the AsyncTasks below use it
	 * from worker threads, and disconnectRemote uses it from its own thread.
	 */
	FtpSession                               ftpClient;
	String                                   remoteHost;
	/**
	 * Set true by HostItemClickListener. It switches ChangeDirTask, ListLoadTask, DownloadTask,
	 * ContentAdapter and confirmDownload between the LAN mode (a fixed list of shared paths) and
	 * plain directory browsing on the FTP server.
	 */
	boolean                                  connectedRemote;
	protected FileManager                    fileManager;
	public  TextView                         helpText;
	/**
	 * The server's working directory right after a plain-mode connect; ChangeDirTask compares its
	 * rebuilt path with this value to decide atRemoteRoot.
	 */
	String                                   remoteRootPath;
	HashMap<String, ArrayList<GroupChildItem>> quickLinkChildren;
	ExpandableAppAdapter quickLinkAdapter;
	HashMap<String, ArrayList<GroupChildItem>> networkChildren;
	ExpandableCategoryAdapter            networkAdapter;
	List<String>  lanChildNames;
	ExpandableListView    networkList;
	ProgressDialog        progressDialog;
	LinearLayout          lanLayout;
	ExpandableListView    quickLinkList;
	ArrayList<FileItem>   selectedItems;
	ThisPcGridAdapter     folderGridAdapter;
	ArrayList<GridItem>   folderItems;
	GridView              gridView;
	TextView              noFilesSharedText;
	/**
	 * The shared paths of the chosen LAN host: every comma-separated field of its hostEntries
	 * string after the first one.
	 */
	String[]              remotePaths;
	/**
	 * The whole comma split of the chosen host entry; element 0 is put in the address bar once the
	 * LAN connection succeeds.
	 */
	String[]              remotePathParts;
	private boolean restoreSelection;
	LinearLayout ftpClientLayout;
	LinearLayout ftpServerLayout;
	public static ShareServer      shareServer;
	File recycleBinDir;
	/**
	 * Filled by addHost during a LAN scan. The position of each entry equals its index field, and
	 * probeHosts pairs probe results with entries by that same position.
	 */
	private List<HostEntry>      discoveredHosts          = null;
	private LinearLayout         listLayout;
	private LinearLayout         toolbarLayout;
	private LinearLayout         toolbarLayoutB;
	private LinearLayout         thisPcLayout;
	private LinearLayout         drivesLayout;
	TextView                     titleText;
	ImageView                    titleImage;
	private File selectAfterLoad;
	SharedPreferences prefs;
	/**
	 * Three long-lived callbacks, so that each task in a chain can hand the same object to the
	 * next task it starts.
	 */
	ResultCallback<Void> deleteCallback       = new DeleteCallback();
	ResultCallback<Void> recycleBinCallback   = new RecycleBinCallback();
	ResultCallback<Void> copyCallback         = new CopyCompleteCallback();
	FileSharer         fileSharer;
	/**
	 * Set by the copy and cut buttons and cleared by paste, rename, properties and delete. At the
	 * end of onClick it decides which of the two toolbars stays visible.
	 */
	private Boolean  clipboardPending = false;
	List<String>     hostEntries;
	private boolean        listingFlag   = false;
	private List<LanHostItem> lanHosts = null;
	private LinearLayout dDriveLayout;
	/**
	 * Chooses in CopyNext between the move path (clipboard mode 1 plus a share toggle) and the
	 * copy path (mode 0), and picks the completion toast.
	 */
	Boolean isMove = false;
	Button startServerButton;
	boolean serverStopped = true;
	/**
	 * Set on a host click so that the first successful connect lists the files, shows the client
	 * layout and then clears itself.
	 */
	boolean pendingLanConnect;
	/**
	 * Counts consecutive failed connects: the first failure starts one more ConnectTask, and the
	 * second shows "Connection failed" and resets the count to 0.
	 */
	int     connectRetries = 0;
	private LanScanTask lanDiscoveryTask = null;
	private HostListAdapter hostListAdapter;
	private ProtocolType protocol      = ProtocolType.FTP;
	/**
	 * -1 means no download is waiting. Otherwise it holds the remote entry index that onConnected
	 * opens once a reconnect succeeds.
	 */
	int            pendingDownloadIndex = -1;
	TextView       ftpServerLink;
	/**
	 * Started by HostItemClickListener. It disconnects after 5 seconds unless confirmDownload or
	 * the upload button cancels it first.
	 */
	CountDownTimer connectTimer;
	String         currentRemotePath;
	/**
	 * Final, because ContentAdapter is built over this same list object. ListLoadTask clears and
	 * refills it on the main thread rather than replacing it.
	 */
	private final List<RemoteEntry> remoteEntries = new ArrayList<>();
	private ListView contentList;
	TextView driveDText;
	/**
	 * Set by onStart to the first /storage child that looks like removable storage; the D drive
	 * views load it, and stay empty if it is null.
	 */
	String externalStoragePath = null;
	/**
	 * The "/" split of the remote path opened last. Its length tells openRemoteEntry, the "../"
	 * ChangeDirTask and onDownloaded how many directory levels sit between the root and the file.
	 */
	String[] remotePathSegments;
	String[] lanHostNames;
	protected boolean   prefsChanged = false;
	/**
	 * Holds "paste" or "delete" while the SD card permission dialog is open; handlePendingAction
	 * runs the action and resets this to "".
	 */
	String pendingAction;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	boolean connected;
	/**
	 * Set by the "../" ChangeDirTask so that onDirChanged drops the LAN connection once the climb
	 * back to the root is done.
	 */
	boolean navigatingUp;
	private boolean atRemoteRoot;
	/**
	 * Created once in setupFileList and handed to fileListAdapter. onFolderLoaded clears and
	 * refills it in place so the adapter keeps seeing the same list.
	 */
	private List<FileItem> currentItems;
	private FileItem selectedItem;
	private FileExplorerApp app;
	/**
	 * When true, opening a file returns it as the activity result, and long clicks leave the
	 * selection untouched.
	 */
	private boolean pickMode = false;
	/**
	 * The file from the last accepted long click. The share, zip, unzip and rename actions operate
	 * on it.
	 */
	private File selectedFile;
	View         rootView;
	private Button     disconnectButton;
	private Button     uploadButton;
	private Button     getContentButton;
	private ListView   fileListView;
	/**
	 * Loaded from resources in onCreateView; onFolderLoaded overwrites element 0 with the name of
	 * the folder just listed.
	 */
	private CharSequence[] gotoLocations;

////////////////////////////////////////////////////////
// Helper Functions
////////////////////////////////////////////////////////

	private void initQuickAccess()
	{
		// Each entry pairs a label with a drawable; QuickLinkClickListener switches on these exact
		// labels, so renaming one here needs the same change there.
		quickAccessGroups = new ArrayList<>();
		quickAccessGroups.add(new AppGroup("", "Quick Access", activity.getResources().getDrawable(R.drawable.quick_acces)));
		quickLinkItems = new ArrayList<>();
		quickLinkItems.add(new GroupChildItem("Desktop", activity.getResources().getDrawable(R.drawable.desktop)));
		quickLinkItems.add(new GroupChildItem("Downloads", activity.getResources().getDrawable(R.drawable.downloaad)));
		quickLinkItems.add(new GroupChildItem("Documents", activity.getResources().getDrawable(R.drawable.documents)));
		quickLinkItems.add(new GroupChildItem("Pictures", activity.getResources().getDrawable(R.drawable.picture)));
	}

	private void initNetworkItems()
	{
		// The labels "FTP" and "LAN" are the cases LanChildClickListener switches on.
		networkGroups = new ArrayList<>();
		networkGroups.add(new CategoryGroup("Network", activity.getResources().getDrawable(R.drawable.network)));
		networkItems = new ArrayList<>();
		networkItems.add(new GroupChildItem("FTP", activity.getResources().getDrawable(R.drawable.ftp)));
		networkItems.add(new GroupChildItem("LAN", activity.getResources().getDrawable(R.drawable.lan)));
	}

	public int dpToPx(float dp)
	{
		// Multiplying by density gives pixels, and adding 0.5 before the int cast rounds to the
		// nearest pixel: 2 dp at density 1.75 is 3.5, plus 0.5 is 4.0, which gives 4.
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		return (int) ((dp * displayMetrics.density) + 0.5f);
	}

	private void initGroups()
	{
		// Both init calls must come first, because the maps below key each group's children by the
		// title of group 0 that those calls create.
		initQuickAccess();
		initNetworkItems();
		lanChildNames = new ArrayList<>();
		quickLinkChildren = new HashMap<>();
		// Each expandable list has exactly one group, so index 0 is the only key; the click
		// listeners look children up through the same group title.
		quickLinkChildren.put(quickAccessGroups.get(0).title.toString(), quickLinkItems);
		networkChildren = new HashMap<>();
		networkChildren.put(networkGroups.get(0).title.toString(), networkItems);
	}

	private void loadGotoLocations()
	{
		gotoLocations = getResources().getStringArray(R.array.goto_locations);
	}

	public synchronized FileManager getFileManager()
	{
		return fileManager;
	}

	private void setupListViews()
	{
		quickLinkList              = rootView.findViewById(R.id.quick_link_listview);
		networkList                = rootView.findViewById(R.id.network_listview);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		// width - (width - x) reduces to x, so the group indicator spans 2 dp to 30 dp from the
		// edge. Older releases take absolute left/right bounds, newer ones start/end bounds that
		// follow layout direction.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			quickLinkList.setIndicatorBounds(width - (width - dpToPx(2)), width - (width - dpToPx(30)));
			networkList.setIndicatorBounds(width - (width - dpToPx(2)), width - (width - dpToPx(30)));
		}
		else
		{
			quickLinkList.setIndicatorBoundsRelative(width - (width - dpToPx(2)), width - (width - dpToPx(30)));
			networkList.setIndicatorBoundsRelative(width - (width - dpToPx(2)), width - (width - dpToPx(30)));
		}
		// The adapters below receive the lists and maps built here, so initGroups must run before
		// they are constructed.
		initGroups();
		quickLinkAdapter = new ExpandableAppAdapter(activity, quickAccessGroups, quickLinkChildren);
		networkAdapter = new ExpandableCategoryAdapter(activity, networkGroups, networkChildren);
		quickLinkList.setAdapter(quickLinkAdapter);
		networkList.setAdapter(networkAdapter);
		quickLinkList.setOnChildClickListener(new QuickLinkClickListener());
		networkList.setOnChildClickListener(new LanChildClickListener());
	}

	private AdapterView.OnItemLongClickListener createItemLongClickListener()
	{
		// Returns a new listener object on each call.
		return new ItemLongClickListener();
	}

////////////////////////////////////////////////////////
// Create folder functions
////////////////////////////////////////////////////////

	private void showCreateFolderDialog()
	{
		// Shows a name prompt whose OK handler is attached after show, so a failed create or a
		// permission prompt can keep the dialog open.
		LayoutInflater li = activity.getLayoutInflater();
		View userInfo = li.inflate(R.layout.custom_alert_dialog_layout, null);

		// Build an alert dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
		alertDialogBuilder.setTitle(getString(R.string.create_folder));
		alertDialogBuilder.setCancelable(false);
		final EditText folderName = userInfo.findViewById(R.id.et_userName);
		folderName.setHint("Enter folder name");
		alertDialogBuilder.setView(userInfo);
		alertDialogBuilder.setPositiveButton(R.string.label_ok,
		                                     new DialogInterface.OnClickListener()
		                                     {
			                                     // Left empty on purpose: the real handler is
			                                     // attached to the button after show, which replaces
			                                     // the builder's default dismiss-on-click.
			                                     @Override public void onClick(DialogInterface dialog, int which)
			                                     {
			                                     }
		                                     });
		alertDialogBuilder.setNegativeButton(R.string.label_cancel,
		                                     new DialogInterface.OnClickListener()
		                                     {
			                                     @Override public void onClick(DialogInterface dialog, int which)
			                                     {
				                                     dialog.dismiss();
			                                     }
		                                     });

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		// The positive button handler is replaced after show so the dialog only closes when allowed
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				CharSequence name = folderName.getText();
				boolean isSuccess = false;
				// On devices with secondary storage, creating a folder needs either a current
				// folder that FileUtils.isInternalStorageFile accepts or a stored SD permission
				// flag. Without either, the permission dialog is shown and the name prompt stays
				// open.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FileUtils.hasSecondaryStorage(activity))
				{
					boolean isSecondaryStoragePath = FileUtils.isInternalStorageFile(activity, currentDir);
					boolean shouldShowRequestPermissionRationale = prefs.getBoolean(
							"isSDCardPermGranted", false);
					if (isSecondaryStoragePath || shouldShowRequestPermissionRationale)
					{
						// A folder under the first external storage path is created through
						// DocumentFile; any other folder goes through FileUtils.createDirectory.
						if (currentDir.getAbsolutePath().startsWith(
								FileUtils.getExternalStoragePaths(activity)[0]))
						{
							//does path contains path of secondary storage
							DocumentFile document = FileUtils.findDocumentFile(
									new File(currentDir.getAbsolutePath()),
									activity);
							// With no DocumentFile for the folder, isSuccess stays false: the
							// listing is not refreshed, but the media scan below still runs and
							// the dialog still closes.
							if (document != null)
								isSuccess = document.createDirectory(name.toString()).exists();
						}
						else
						{
							isSuccess = FileUtils.createDirectory(activity, currentDir.getAbsolutePath(), name);
						}
						if (isSuccess)
						{
							loadFolder(currentDir);
							// The 500 ms delay lets the listing settle before MainActivity's grid
							// recomputes whether the recycle bin is empty.
							thisPcLayout.postDelayed(new RefreshAfterCreate(), 500);
						}
						FileUtils.scanMediaFile(activity, new File(currentDir.getAbsolutePath() + File.separator + name.toString()));
					} else
					{
					   showPermissionDialog(new File(
							   FileUtils.getExternalStoragePaths(activity)[0]).getName());
						// Returning without dismiss leaves the name prompt on screen behind the
						// permission dialog.
						return;
					}
				}
				else
				{
					isSuccess = FileUtils.createDirectory(activity, currentDir.getAbsolutePath(), name);
					// A failed create returns without dismissing, so the user can correct the name
					// and press OK again.
					if (!isSuccess)
					{
						return;
					}
					loadFolder(currentDir);
					thisPcLayout.postDelayed(new Runnable()
					{
						@Override public void run()
						{
							((MainActivity) getActivity()).gridAdapter.recycleBinEmpty = ((MainActivity) getActivity()).isRecycleBinEmpty();
							((MainActivity) getActivity()).gridAdapter.notifyDataSetChanged();
							hideKeyboard();
						}
					}, 500);
					FileUtils.scanMediaFile(activity, new File(currentDir.getAbsolutePath() + File.separator + name.toString()));
				}
				// Reached after any attempt in the first branch and after success in the second.
				alertDialog.dismiss();
			}

			class RefreshAfterCreate implements Runnable
			{
				@Override public void run()
				{
					((MainActivity) getActivity()).gridAdapter.recycleBinEmpty = ((MainActivity) getActivity()).isRecycleBinEmpty();
					((MainActivity) getActivity()).gridAdapter.notifyDataSetChanged();
					hideKeyboard();
				}
			}
		});
		//dialog dismiss, revert back main activity
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			// Each dialog in this class re-applies MainActivity's window flags when it closes, as
			// the dialog may have changed the window state.
			@Override public void onDismiss(DialogInterface arg0)
			{
				((MainActivity) activity).applyWindowFlags();
			}
		});
	}

////////////////////////////////////////////////////////
// Intent Functions
////////////////////////////////////////////////////////

	private void relaunchWithFolder()
	{
		// Restarts the app's own launcher activity with CLEAR_TOP and the current folder path as
		// an extra. restoreCurrentDir looks up that same key in the fragment arguments. onResume
		// calls this after a theme or quick-actions preference change.
		Context context = activity.getBaseContext();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launch.putExtra("net.appositedesigns.fileexplorer.extra.FOLDER", currentDir.getAbsolutePath());
		startActivity(launch);
	}

	private void showLocationFromArguments()
	{
		// "name" selects which view the window opens on; "path" is read only by the default case.
		// A null name leaves the layout as inflated.
		String name = getArguments().getString("name");
		String path = getArguments().getString("path");
		if (name != null)
		{
			switch (name)
			{
				case "User":
					drivesLayout.setVisibility(View.GONE);
					titleImage.setImageDrawable(getResources().getDrawable(R.drawable.user_small));
					titleText.setText(name);
					break;
				case "This PC":
					drivesLayout.setVisibility(View.VISIBLE);
					break;
				case "Recycle Bin":
					listLayout.setVisibility(View.VISIBLE);
					thisPcLayout.setVisibility(View.GONE);
					// The bin is opened like any folder, through the normal asynchronous listing.
					loadFolder(FileUtils.getRecycleBinDirectory());
					titleImage.setImageDrawable(getResources().getDrawable(R.drawable.bin));
					titleText.setText(name);
					addressBar.setText("" + FileUtils.getRecycleBinDirectory());
					break;
				case "File Explorer":
					drivesLayout.setVisibility(View.GONE);
					titleImage.setImageDrawable(getResources().getDrawable(R.drawable.file_explorer_small));
					titleText.setText(name);
					break;
				case "Network":
					listLayout.setVisibility(View.GONE);
					ftpServerLayout.setVisibility(View.GONE);
					thisPcLayout.setVisibility(View.GONE);
					ftpClientLayout.setVisibility(View.GONE);
					lanLayout.setVisibility(View.VISIBLE);
					addressBar.setText("LAN");
					titleImage.setImageDrawable(getResources().getDrawable(R.drawable.lan));
					titleText.setText("LAN");
					// Opening the Network view starts a scan at once, and the scan shows the
					// "Searching Devices" spinner.
					startLanDiscovery();
					break;
				default:
					// Any other name is treated as a plain folder, and only when a path was also
					// given.
					if (path != null)
					{
						listLayout.setVisibility(View.VISIBLE);
						thisPcLayout.setVisibility(View.GONE);
						loadFolder(new File(path));
						titleImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_file_folder));
						titleText.setText(name);
						addressBar.setText(path);
					}
					break;
			}
		}
	}

	private void openFilePicker()
	{
		// Any MIME type with CATEGORY_OPENABLE; request code 0 routes the result to the upload
		// branch of onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*"); // intent type to filter application based on your requirement
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try
		{
			startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 0);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(activity, "Please install a File Manager", Toast.LENGTH_SHORT).show();
		}
	}

	private void refreshLayout()
	{
		// In LAN mode a new scan replaces the host list and the LAN view is shown; in plain mode
		// the window goes back to This PC.
		remoteEntries.clear();
		if (connectedRemote)
		{
			startLanDiscovery();
			lanLayout.setVisibility(View.VISIBLE);
			ftpClientLayout.setVisibility(View.GONE);
			return;
		}
		ftpClientLayout.setVisibility(View.GONE);
		thisPcLayout.setVisibility(View.VISIBLE);
	}

////////////////////////////////////////////////////////
// Client functions
////////////////////////////////////////////////////////

	private synchronized boolean checkConnection()
	{
		// Caches the answer in connected. Being synchronized, it shares the fragment's monitor
		// with getFileManager and onFolderLoaded.
		boolean con = ftpClient.client.isConnected();
		if (con)
		{
			Log.d(TAG, "con = true");
		}
		else
		{
			Log.d(TAG, "con = false");
		}
		connected = con;
		return connected;
	}

	private void resetHostLists()
	{
		// Fresh lists before every scan, so hosts from a previous scan do not stay listed.
		// probeHosts appends to lanHosts and hostEntries together, and HostItemClickListener reads
		// both at the same position.
		lanHosts = new ArrayList<>();
		discoveredHosts = new ArrayList<>();
		hostEntries = new ArrayList<>();
	}

	public static String getPathFromUri(final Context context, final Uri uri)
	{
		String result;
		if ("content".equalsIgnoreCase(uri.getScheme()))
		{
			try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"},null,null,null))
			{
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst())
				{
					result = cursor.getString(column_index);
					return result;
				}
			}
			catch (Exception e)
			{
			}
		}
		else if ("file".equalsIgnoreCase(uri.getScheme()))
		{
			result = uri.getPath();
			return result;
		}
		return null;
	}

////////////////////////////////////////////////////////
// Caretaking
////////////////////////////////////////////////////////

	private void restoreCurrentDir(Bundle savedInstanceState)
	{
		// The folder extra in the arguments wins; an existing directory there becomes currentDir.
		// Any other value leaves currentDir as it was and skips the saved state and the home
		// fallback.
		String dirPath = getArguments().getString("net.appositedesigns.fileexplorer.extra.FOLDER");
		if (dirPath != null)
		{
			File dir = new File(dirPath);
			if (dir.exists() && dir.isDirectory())
			{
				currentDir = dir;
			}
			return;
		}
		if (savedInstanceState != null)
		{
			if (savedInstanceState.getSerializable("current-dir") != null)
			{
				// onSaveInstanceState stores the path as a String, and toString rebuilds the File
				// from it.
				currentDir = new File(savedInstanceState.getSerializable("current-dir").toString());
				return;
			}
		}
		// Reached with no folder argument and no saved path.
		currentDir = getFileManager().getHomeDirectory();
	}

////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////

	class CopyCompleteCallback implements ResultCallback<Void>
	{

		/**
		 * Posts the next copy or move 500 ms after the current one finishes, so a multi-file paste
		 * runs as a chain of single-file FileCopyTasks into currentDir that ends when
		 * selectedItems is empty.
		 */
		@Override public Void onSuccess()
		{
			thisPcLayout.postDelayed(new CopyNext(), 500);
			fileListAdapter.selectionMode = false;
			return null;
		}

		/**
		 * Left empty, so a failed copy stops the chain and shows no completion toast.
		 */
		@Override public void onError(Throwable t)
		{
		}

		class CopyNext implements Runnable
		{

			@Override public void run()
			{
				// A null list means no selection was ever gathered, so there is nothing to
				// continue.
				if (selectedItems == null)
				{
					return;
				}
				// The empty list marks the end of the chain: the recycle-bin icon is refreshed, a
				// move also rebuilds the share server, and a toast is shown.
				if (selectedItems.size() == 0)
				{
					((MainActivity) getActivity()).gridAdapter.recycleBinEmpty = ((MainActivity) getActivity()).isRecycleBinEmpty();
					((MainActivity) getActivity()).gridAdapter.notifyDataSetChanged();
					if (isMove)
					{
						Toast.makeText(activity, getString(R.string.move_complete), Toast.LENGTH_SHORT).show();
						refreshSharedFiles();
						return;
					}
					Toast.makeText(activity, getString(R.string.copy_complete), Toast.LENGTH_SHORT).show();
					return;
				}
				File file = selectedItems.get(0).file();
				// Each item is removed before its task starts, so no file is copied twice even if
				// a callback fires again.
				selectedItems.remove(0);
				if (isMove)
				{
					// Moved files have their path passed to fileSharer.toggleShare before leaving
					// the folder, as the recycle-bin and cut paths also do.
					fileSharer.toggleShare(file.getPath());
					FileUtils.setClipboard(file, 1);
				}
				else
				{
					FileUtils.setClipboard(file, 0);
				}
				// The target is whatever currentDir is when this step runs, so browsing elsewhere
				// during a long chain changes where the later files land.
				new FileCopyTask(FileBrowserFragment.this, FileUtils.getClipboardMode(), copyCallback).execute(currentDir);
			}
		}
	}

////////////////////////////////////////////////////////
// Confirm paste
////////////////////////////////////////////////////////

	private void confirmPaste(final Boolean all)
	{
		// Asks for confirmation and then starts one FileCopyTask with the current clipboard into
		// currentDir; copyCallback continues with any files still waiting in selectedItems.
		String msg;

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
		// all is true when more selected files still wait in selectedItems; otherwise the message
		// names the single clipboard file.
		if (all)
		{
			msg = activity.getString(R.string.confirm_paste_all);
		}
		else
		{
			msg = activity.getString(R.string.confirm_paste_text, FileUtils.getClipboardFile().getName());
		}
		builder.setTitle(getString(R.string.confirm));
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				new FileCopyTask(FileBrowserFragment.this,
				                 FileUtils.getClipboardMode(),
				                 copyCallback).execute(currentDir);
			}
		});
		builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override public void onDismiss(DialogInterface dialogInterface)
			{
				((MainActivity) activity).applyWindowFlags();
			}
		});
	}

////////////////////////////////////////////////////////
// SDCARD Permission
////////////////////////////////////////////////////////

	private void showPermissionDialog(String s)
	{
		// Shows which storage root to pick, with s as its display name. OK calls
		// FileUtils.requestTreeAccess on Lollipop and later; the action that needed the permission
		// waits in pendingAction.
		LayoutInflater li = activity.getLayoutInflater();
		View userInfo = li.inflate(R.layout.custom_info_alert_dialog_layout, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
		ImageView image = userInfo.findViewById(R.id.iv_usernameInfo);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(userInfo);
		alertDialogBuilder.setTitle("Permission Required");
		alertDialogBuilder.setMessage("Please choose the root directory of " + s
		                                      + " to grant Computer launcher permission to complete this action");
		image.setImageResource(R.drawable.sd_card_image);
		alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					FileUtils.requestTreeAccess(activity);
				}
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override public void onDismiss(DialogInterface dialogInterface)
			{
				((MainActivity) activity).applyWindowFlags();
			}
		});
	}

////////////////////////////////////////////////////////
// Zip and Unzip
////////////////////////////////////////////////////////

	public static void zipFiles(String[] filesToZip, String zipFileName)
	{
		// Opening the output first means a path that cannot be created returns at once, with no
		// archive and no exception to the caller.
		ZipOutputStream targetZipFile;
		try
		{
			targetZipFile = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(zipFileName)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		try
		{
			int    byteReads;
			// Entry names drop everything up to the last "/" of the first input path, so the names
			// are right only when every input shares the first one's parent folder. Example:
			// {"/sdcard/Docs/a.txt", "/sdcard/Docs/sub"} cuts 13 characters and gives "a.txt",
			// "sub/" and then "sub/b.txt".
			byte[] data = new byte[2048];
			// A folder adds its children to the list. Each entry is named by its path below the
			// folder of the first file, so unzipFile restores the tree.
			List<String> paths = new ArrayList<>(Arrays.asList(filesToZip));
			// paths grows while it is walked, so each folder's children are visited later in the
			// same loop, in breadth-first order.
			for (int i = 0; i < paths.size(); i++)
			{
				String name = paths.get(i).substring(filesToZip[0].lastIndexOf("/") + 1);
				// listFiles returns null for a regular file, so only listable folders take this
				// branch.
				File[] children = new File(paths.get(i)).listFiles();
				if (children != null)
				{
					// A trailing "/" makes a folder entry, so empty folders survive in the
					// archive.
					targetZipFile.putNextEntry(new ZipEntry(name + "/"));
					for (File child : children)
						paths.add(child.getPath());
					continue;
				}
				try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(paths.get(i)), 2048))
				{
					ZipEntry entry = new ZipEntry(name);
					targetZipFile.putNextEntry(entry);
					// Copies in 2048-byte blocks until read returns -1 at end of file.
					while ((byteReads = origin.read(data, 0, 2048)) != -1)
					{
						targetZipFile.write(data, 0, byteReads);
					}
				}
			}
		}
		catch (Throwable e)
		{
			// A file that cannot be read leaves no partial archive behind.
			e.printStackTrace();
			// Any failure, including a folder input that could not be listed and then fails to
			// open as a file, deletes the archive.
			new File(zipFileName).delete();
		}
		finally
		{
			try
			{
				// The stream is closed in every case, after the delete when the archive was
				// removed.
				targetZipFile.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static boolean isWithinDirectory(File base, File candidate) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links before comparing. The separator is added
		// so that "/a/b" does not count "/a/bc" as inside. Example: base "/sdcard/out" and
		// candidate "/sdcard/out/../x" resolve to "/sdcard/x", which does not start with
		// "/sdcard/out/", so the result is false.
		String basePath = base.getCanonicalPath();
		String path = candidate.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

	public static void unzipFile(final File zipFile, final File targetDirectory) throws IOException
	{
		// Extracts every entry under targetDirectory, rejects any entry whose resolved path leaves
		// it, creates missing folders, and throws IOException on the first failure.
		ZipInputStream zis = new ZipInputStream(
				new BufferedInputStream(
						new FileInputStream(zipFile)));
		byte[] buffer = new byte[8192];
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null)
		{
			File file = new File(targetDirectory, ze.getName());
			// Catches names such as "../x" or absolute-looking paths before anything is written.
			if (!isWithinDirectory(targetDirectory, file))
			{
				zis.close();
				throw new IOException("Entry is outside of the target directory: " + ze.getName());
			}
			// A folder entry creates itself; a file entry creates its parent, so the archive may
			// list files without listing their folders.
			File dir = ze.isDirectory() ? file : file.getParentFile();
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new FileNotFoundException("Failed to ensure directory: " +
				                                        dir.getAbsolutePath());
			if (ze.isDirectory())
				continue;
			FileOutputStream fout = new FileOutputStream(file);
			try
			{
				int count;
				// read on the ZipInputStream returns -1 at the end of the current entry, not the
				// end of the archive, so each file gets only its own bytes.
				while ((count = zis.read(buffer)) != -1)
					fout.write(buffer, 0, count);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				fout.close();
				zis.close();
				throw e;
			}
			fout.close();
		}
		zis.close();
	}

////////////////////////////////////////////////////////
// Open file
////////////////////////////////////////////////////////

	private void openFile(File file)
	{
		// System files and folders are ignored; folders are opened by navigateTo through
		// loadFolder instead.
		if (FileUtils.isSystemFile(file) || file.isDirectory())
		{
			return;
		}
		if (pickMode)
		{
			returnFileResult(file);
			return;
		}
		openWithChooser(file);
	}

	private void openWithChooser(File file)
	{
		if (FileUtils.isImageFile(file)) {
			Intent intent = new Intent(activity, ImageViewerActivity.class);
			intent.putExtra("image_path", file.getAbsolutePath());
			startActivity(intent);
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mimeType == null)
		{
			mimeType = "*/*";
		}
		intent.setDataAndType(uri, mimeType);
		startActivity(Intent.createChooser(intent, getString(R.string.open_using)));
	}

	private void returnFileResult(File file)
	{
		// Puts the file URI on the intent from app.getIntent, sets it as the RESULT_OK result and
		// goes back to the main UI; the activity itself stays open.
		Intent intent = app.getIntent();
		intent.setData(Uri.fromFile(file));
		activity.setResult(Activity.RESULT_OK, intent);
		showMainUi();
	}

////////////////////////////////////////////////////////
// Preferences
////////////////////////////////////////////////////////

	class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		@Override public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
		{
			// Only "theme" and "useQuickActions" set the flag, and onResume answers it with
			// relaunchWithFolder.
			if ("theme".equals(key))
			{
				prefsChanged = true;
			}
			if ("useQuickActions".equals(key))
			{
				prefsChanged = true;
			}
		}
	}

	private void registerPrefListener()
	{
		// The listener is kept in a field, both because SharedPreferences keeps its listeners only
		// weakly and because onDestroy must unregister this same object.
		prefListener = new PreferenceChangeListener();
		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(getActivity());
		manager.registerOnSharedPreferenceChangeListener(prefListener);
	}

////////////////////////////////////////////////////////
// View finders
////////////////////////////////////////////////////////

	private void findViews()
	{
		// Needs rootView to be inflated already. It ends with showLocationFromArguments, which
		// uses the views found here, so that call has to stay at the end.
		thisPcLayout = rootView.findViewById(R.id.this_pc);
		listLayout = rootView.findViewById(R.id.listView_linear_layout);
		ftpServerLayout = rootView.findViewById(R.id.ftp_server_main_ll);
		ftpClientLayout = rootView.findViewById(R.id.ftp_client_display_ll);
		lanLayout = rootView.findViewById(R.id.lan_ll);
		toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
		toolbarLayoutB = rootView.findViewById(R.id.toolbar_layout_b);
		drivesLayout = rootView.findViewById(R.id.drivesLayout);
		rootView.findViewById(R.id.c_drive).setOnClickListener(this);
		dDriveLayout = rootView.findViewById(R.id.d_drive);
		dDriveLayout.setOnClickListener(this);
		addressBar = rootView.findViewById(R.id.address);
		addressBar.setOnClickListener(this);
		driveDText = rootView.findViewById(R.id.list_d_drive);
		driveDText.setOnClickListener(this);
		titleText = rootView.findViewById(R.id.Titlebar_name);
		titleImage = rootView.findViewById(R.id.Titlebar_image);
		ftpServerLink = rootView.findViewById(R.id.ftp_server_link);
		noFilesSharedText = rootView.findViewById(R.id.tv_noFilesShared);
		uploadButton = rootView.findViewById(R.id.upload);
		disconnectButton = rootView.findViewById(R.id.disconnect);
		getContentButton = rootView.findViewById(R.id.getContent);
		pathText = rootView.findViewById(R.id.txtPath);
		helpText = rootView.findViewById(R.id.helpText);
		startServerButton = rootView.findViewById(R.id.startServer);
		disconnectButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		getContentButton.setOnClickListener(this);
		// The remote buttons stay disabled until onConnected enables them after a successful
		// connect.
		disconnectButton.setEnabled(false);
		uploadButton.setEnabled(false);
		getContentButton.setEnabled(false);
		contentList = rootView.findViewById(R.id.contentList);
		contentList.setOnItemClickListener(this);
		rootView.findViewById(R.id.back_btn).setOnClickListener(this);
		rootView.findViewById(R.id.next_btn).setOnClickListener(this);
		rootView.findViewById(R.id.up_btn).setOnClickListener(this);
		rootView.findViewById(R.id.newfolder).setOnClickListener(this);
		rootView.findViewById(R.id.more).setOnClickListener(this);
		rootView.findViewById(R.id.copy_btn).setOnClickListener(this);
		rootView.findViewById(R.id.cut_btn).setOnClickListener(this);
		rootView.findViewById(R.id.paste_btn).setOnClickListener(this);
		rootView.findViewById(R.id.property_btn).setOnClickListener(this);
		rootView.findViewById(R.id.delete_btn).setOnClickListener(this);
		rootView.findViewById(R.id.rename_btn).setOnClickListener(this);
		rootView.findViewById(R.id.thisPc).setOnClickListener(this);
		rootView.findViewById(R.id.list_c_drive).setOnClickListener(this);
		startServerButton.setOnClickListener(this);
		rootView.findViewById(R.id.cross_btn).setOnClickListener(this);
		rootView.findViewById(R.id.max_btn).setOnClickListener(this);
		rootView.findViewById(R.id.min_btn).setOnClickListener(this);

		hideKeyboard();
		showLocationFromArguments();
	}

////////////////////////////////////////////////////////
// Remote FTP tasks
////////////////////////////////////////////////////////

	private class ChangeDirTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Runs on a worker thread. Plain mode changes directory once and works out whether it is
		 * back at the root; LAN mode either enters the file's folder or climbs back up one level
		 * at a time.
		 */
		@Override protected String doInBackground(String... params)
		{
			if (!connectedRemote)
			{
				ftpClient.changeDirectory(params[0]);
				currentRemotePath = ftpClient.currentPath();
				// The server may report a path ending in "name/.." pairs. Each ".." cancels itself
				// and one name, so "/pub/docs/.." splits into ["", "pub", "docs", ".."], keeps the
				// first 4 - 2 = 2 parts, and rebuilds "/pub".
				String[] currentRemotePathParts = currentRemotePath.split("/");
				int upCount = 0;
				for (String part : currentRemotePathParts)
				{
					if (part.equals(".."))
					{
						upCount++;
					}
				}
				// Rebuild the path without the trailing "name/.." pairs
				String path = "/";
				for (int i = 0; i < currentRemotePathParts.length - (upCount * 2); i++)
				{
					if (i != 0)
					{
						if (i == 1)
						{
							path = path + currentRemotePathParts[i];
						}
						else
						{
							path = path + "/" + currentRemotePathParts[i];
						}
					}
				}
				// The rebuilt path is used only for this root test; currentRemotePath keeps the
				// server's own form for display and listing.
				if (path.equals(remoteRootPath))
				{
					atRemoteRoot = true;
				}
				Log.i("Count of ..", upCount + "");
				Log.d(TAG, "ChangeDir");
			}
			else
			{
				if (params[0].equals("../"))
				{
					// Climbs one level per folder between the root and the file. For
					// "/storage/emulated/0/Download/a.txt" the split has 6 parts, so "../" is sent
					// 3 times, matching the three folders that openRemoteEntry entered.
					for (int i = 0; i < (remotePathSegments.length - 3); i++)
					{
						ftpClient.changeDirectory(params[0]);
					}
					navigatingUp = true;
				}
				else
				{
					ftpClient.changeDirectory(params[0]);
					navigatingUp = false;
				}
			}
			return "";
		}

		protected void onDirChanged(String status)
		{
			// Runs on the main thread: plain mode shows the new path and lists it, while LAN mode
			// ends the connection once a climb back up has finished.
			if (!connectedRemote)
			{
				pathText.setText("Path:" + currentRemotePath);
				new ListLoadTask().execute();
			}
			if (navigatingUp)
			{
				disconnectRemote();
				navigatingUp = false;
			}
		}

		@Override protected void onPostExecute(String result)
		{
			onDirChanged(result);
		}
	}

	/**
	 * Connects on a worker thread and reports "true", "false", or null on an exception;
	 * onConnected then handles success, retries and the layout change.
	 */
	private class ConnectTask extends AsyncTask<String, Integer, String>
	{
		ConnectTask(Context context)
		{
		}

		protected String connect(String... address)
		{
			String result = null;
			try
			{
				remoteHost = address[0];
				boolean success = ftpClient.connect(address[0], Integer.parseInt(address[1]));
				// Holds the worker for 20 × 88 ms, about 1.76 seconds, before the result is
				// reported; this task does not override onProgressUpdate.
				for (int i = 0; i < 20; i++)
				{
					int percentComplete = 5;
					publishProgress(percentComplete);
					try
					{
						Thread.sleep(88);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				if (success)
				{
					result = "true";
					Log.d("FileListFragment", "Connection Success");
					// Only plain mode records the starting directory as remoteRootPath for the
					// root test in ChangeDirTask.
					if (!connectedRemote)
					{
						currentRemotePath = ftpClient.currentPath();
						remoteRootPath = currentRemotePath;
					}
					// The feature queries only write to the log; their failure does not change the
					// result.
					try
					{
						if (ftpClient.client.features())
						{
							Log.d(TAG, ftpClient.client.getReplyString());
						}
						else
						{
							Log.e(TAG, "Could not query server features");
						}
						if (ftpClient.client.hasFeature("SIZE"))
						{
							Log.d(TAG, "The server supports SIZE feature.");
						}
						else
						{
							Log.e(TAG, "The server does not support SIZE feature.");
						}
						String auth = ftpClient.client.featureValue("AUTH");
						if (auth == null)
						{
							Log.e(TAG, "The server does not support this feature.");
						}
						else
						{
							Log.d(TAG, "Value of AUTH feature: " + auth);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					result = "false";
					Log.e("FileListFragment", "Connection failed: " + FtpSession.connectionMessage);
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG, ex.getMessage());
				result = null;
			}
			return result;
		}

		protected void onConnected(String result)
		{
			// A null result shows "ERROR" and then also takes the failure branch below, because
			// only "true" counts as success.
			progressDialog.hide();
			if (result == null)
			{
				Toast.makeText(activity, "ERROR", Toast.LENGTH_SHORT).show();
			}
			if ("true".equals(result))
			{
				connectRetries = 0;
				if (!connectedRemote)
				{
					Toast.makeText(activity, FtpSession.connectionMessage, Toast.LENGTH_SHORT).show();
				}
				disconnectButton.setEnabled(true);
				uploadButton.setEnabled(true);
				getContentButton.setEnabled(true);
				pathText.setText("Path:" + currentRemotePath);
				// Plain mode lists at once; the LAN case swaps to the client layout only on the
				// first connect after a host click.
				if (!connectedRemote)
				{
					new ListLoadTask().execute();
				}
				else if (pendingLanConnect)
				{
					new ListLoadTask().execute();
					ftpClientLayout.setVisibility(View.VISIBLE);
					lanLayout.setVisibility(View.GONE);
					pendingLanConnect = false;
					addressBar.setText(remotePathParts[0]);
				}
				// A file download was requested before connection - perform it
				if (connectedRemote && pendingDownloadIndex != -1)
				{
					openRemoteEntry(pendingDownloadIndex);
					pendingDownloadIndex = -1;
				}
				Log.d(TAG, "worksdir: " + currentRemotePath);
			}
			else
			{
				disconnectRemote();
				connectRetries++;
				// The retry passes MainActivity.ftpPort, which may differ from the port of the
				// first attempt (LAN connects use "12345").
				if (connectRetries < 2)
				{
					new ConnectTask(activity).execute(remoteHost, MainActivity.ftpPort);
				}
				if (connectRetries == 2)
				{
					Toast.makeText(activity, "Connection failed", Toast.LENGTH_SHORT).show();
					connectRetries = 0;
				}
			}
			// Window flags are re-applied 600 ms after the progress dialog hides, on success and
			// on failure.
			drivesLayout.postDelayed(new DismissRunnable(), 600);
		}

		@Override protected String doInBackground(String... params)
		{
			return connect(params);
		}

		@Override protected void onPostExecute(String result)
		{
			onConnected(result);
		}

		@Override protected void onPreExecute()
		{
			super.onPreExecute();
			String title = "Connecting";
			// A reconnect made to finish a download gets a matching title.
			if (pendingDownloadIndex != -1)
			{
				title = "Downloading File";
			}
			progressDialog.setTitle(title);
			progressDialog.show();
		}

		class DismissRunnable implements Runnable
		{
			@Override public void run()
			{
				((MainActivity) activity).applyWindowFlags();
			}
		}
	}

	private class DownloadTask extends AsyncTask<String, Void, Integer>
	{
		String remoteName;

		DownloadTask(Context context)
		{
		}

		/**
		 * Parameters are the remote file name and a local base path. The base path only enters the
		 * logged remoteWorksDir; the file always lands in "<app label>-downloads" under external
		 * storage.
		 */
		@Override protected Integer doInBackground(String... params)
		{
			int    result = 0;
			remoteName = params[0];
			String localPath = params[1];
			Log.d(TAG, "name: " + remoteName);
			Log.d(TAG, "path: " + localPath);
			System.out.println(remoteName);
			String remoteWorksDir;
			// remoteWorksDir is only printed; the download below uses the server's current
			// directory.
			if (connectedRemote)
			{
				remoteWorksDir = localPath + currentRemotePath;
			}
			else if (currentRemotePath.equals("/"))
			{
				remoteWorksDir = "";
			}
			else
			{
				remoteWorksDir = currentRemotePath;
			}
			System.out.println(remoteWorksDir);
			boolean         ok = false;
			try
			{
				boolean writeable = isExternalMounted();
				boolean readable = isExternalReadable();
				if (!writeable)
				{
					Log.e(TAG, "writeable is " + writeable);
				}
				if (!readable)
				{
					Log.e(TAG, "readable is " + readable);
				}
				File dir = new File(
						Environment.getExternalStorageDirectory(),
						getString(activity.getApplicationInfo().labelRes) + "-downloads");
				if (!dir.exists())
				{
					dir.mkdir();
				}
				// Passive mode and binary type are set before every transfer, so file bytes are
				// not converted in transit.
				ftpClient.client.setControlKeepAliveTimeout(300L);
				ftpClient.client.enterLocalPassiveMode();
				ftpClient.client.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.client.setBufferSize(4946176);
				// Set the path and filename to be used locally
				String    localFilePath = dir.getAbsolutePath() + "/" + remoteName;
				Log.d(TAG, "localFilePath: " + localFilePath);
				// A name such as "../x" resolves outside the download folder and is refused before
				// any file is created; the exception is caught below and the result stays 0.
				if (!isWithinDirectory(dir, new File(localFilePath)))
				{
					throw new IOException("File name is outside of the download directory: " + remoteName);
				}
				// Create the output file writer, closed however the download ends
				try (FileOutputStream out = new FileOutputStream(localFilePath))
				{
					// Download the remote file into the local file
					ok = ftpClient.client.retrieveFile(remoteName, out);
				}
				System.out.println("Replay from server: " + ftpClient.client.getReplyString());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// 1 means success and 0 any failure, including every caught exception.
			if (ok)
			{
				Log.d(TAG, "Download success");
				result = 1;
			}
			else
			{
				Log.e(TAG, "Download failed");
			}
			return result;
		}

		protected void onDownloaded(Integer result)
		{
			// A file that sat at the top level (a 3-part path) has no "../" task queued after it,
			// so the connection is dropped here instead.
			progressDialog.hide();
			String message;
			if (result == 1)
			{
				message = getString(R.string.Download_success);
			}
			else
			{
				message = getString(R.string.Download_failed);
			}
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			if (remotePathSegments.length == 3)
			{
				disconnectRemote();
			}
		}

		@Override protected void onPostExecute(Integer result)
		{
			onDownloaded(result);
		}

		@Override protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.setTitle("Downloading File");
			progressDialog.show();
		}
	}

	private class UploadTask extends AsyncTask<String, Void, String>
	{
		UploadTask(Context context)
		{
		}

		/**
		 * Uploads the chosen file under its own name into the server root "/", then returns the
		 * server's last reply text, which onUploaded shows as a toast.
		 */
		@Override protected String doInBackground(String... params)
		{
			String filePath  = params[0];
			Log.d(TAG, "path: " + filePath);
			Log.d(TAG, "name: " + params[1]);
			boolean ok       = false;
			File    toUpload = new File(filePath);
			try
			{
				ok = ftpClient.upload(toUpload.getAbsolutePath(), toUpload.getName(), "/", activity);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			String replyFromServer = ftpClient.client.getReplyString();
			Log.d(TAG, "Code: " + replyFromServer);
			if (ok)
			{
				Log.d(TAG, "Upload success");
			}
			else
			{
				Log.e(TAG, "Upload failed**");
			}
			return replyFromServer;
		}

		/**
		 * Re-lists after the upload, so the new file appears without a manual refresh.
		 */
		protected void onUploaded(String result)
		{
			progressDialog.hide();
			Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
			new ListLoadTask().execute();
		}

		@Override protected void onPostExecute(String result)
		{
			onUploaded(result);
		}

		@Override protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.setTitle("Uploading File");
			progressDialog.show();
		}
	}

	private enum ProtocolType
	{
		/**
		 * The only member, and the initial value of protocol.
		 */
		FTP
	}

	private static class HostViewHolder
	{
		/**
		 * Cached in each row's tag, so a recycled row skips findViewById.
		 */
		TextView text;
	}

	private class HostListAdapter extends BaseAdapter
	{
		/**
		 * Reads lanHosts directly instead of copying it; probeHosts calls notifyDataSetChanged
		 * after appending.
		 */
		HostListAdapter(Context context)
		{
		}

		@Override public int getCount()
		{
			// lanHosts is null before the first scan, so the list shows no rows.
			if (lanHosts == null)
			{
				return 0;
			}
			return lanHosts.size();
		}

		@Override public Object getItem(int i)
		{
			return lanHosts.get(i);
		}

		@Override public long getItemId(int i)
		{
			return 0;
		}

		@Override public View getView(int i, View v, ViewGroup parent)
		{
			HostViewHolder holder;
			if (v == null)
			{
				v = activity.getLayoutInflater().inflate(R.layout.host_list_items, null);
				holder = new HostViewHolder();
				holder.text = v.findViewById(R.id.list);
				v.setTag(holder);
			}
			else
			{
				holder = (HostViewHolder) v.getTag();
			}
			// Each row shows the probed name followed by the scanned address in parentheses.
			holder.text.setText(lanHosts.get(i).name + " (" + lanHosts.get(i).host.address + ")");
			return v;
		}
	}

	private class ListLoadTask extends AsyncTask<String, String, String>
	{
		/**
		 * Filled on the worker thread, and only copied into remoteEntries on the main thread in
		 * onLoaded.
		 */
		private final List<RemoteEntry> loaded = new ArrayList<>();

		@Override protected String doInBackground(String... params)
		{
			// remoteEntries is also the backing list of ContentAdapter. The entries are gathered
			// on the worker thread and replace it, with the new adapter, in onPostExecute.
			RemoteEntry content;
			if (connectedRemote)
			{
				// LAN mode builds one entry per shared path; the type and icon come from the path,
				// checked in order: image, ".apk" suffix, video, anything else.
				for (int i = 0; i < lanHostNames.length; i++)
				{
					if (FileUtils.isImageFile(new File(remotePaths[i])))
					{
						content = new RemoteEntry(lanHostNames[i], "picture", R.drawable.filetype_image);
					}
					else if (remotePaths[i].endsWith(".apk"))
					{
						content = new RemoteEntry(lanHostNames[i], "apk", R.drawable.filetype_apk);
					}
					else if (FileUtils.isVideoFile(activity, new File(remotePaths[i])))
					{
						content = new RemoteEntry(lanHostNames[i], "video", R.drawable.filetype_video);
					}
					else
					{
						content = new RemoteEntry(lanHostNames[i], "file", R.drawable.filetype_generic);
					}
					loaded.add(content);
				}
			}
			else
			{
				// Plain mode relies on listNames tagging each name. A "file:" prefix (5
				// characters) marks a file; any other entry is taken as a folder, its first 10
				// characters dropped and "/" appended.
				String[] names = ftpClient.listNames(currentRemotePath);
				int      i      = 0;
				for (String entry : names)
				{
					long   size   = 0;
					int    iconRes;
					String type;
					String name;
					if (entry.startsWith("file:"))
					{
						name = entry.substring(5);
						FTPFile ftpFile;
						try
						{
							// The size comes from an MLST query per file and stays 0 when the
							// query fails or returns null.
							ftpFile = ftpClient.client.mlistFile(currentRemotePath + "/" + name);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							ftpFile = null;
						}
						if (ftpFile != null)
						{
							size = ftpFile.getSize();
						}
						Log.d(TAG, "file: " + name);
						Log.d(TAG, "filesize: " + size);
						type = "file";
						iconRes = R.drawable.filetype_generic;
					}
					else
					{
						name = entry.substring(10) + "/";
						Log.d(TAG, "dir: " + name);
						type = "dir";
						iconRes = R.drawable.filetype_dir;
					}
					// i numbers the entries in listing order.
					content = new RemoteEntry(i, name, type, size, iconRes);
					loaded.add(content);
					i++;
				}
				Log.d(TAG, "*realcontents, length: " + loaded.size());
			}
			return null;
		}

		protected void onLoaded(String result)
		{
			super.onPostExecute(result);
			remoteEntries.clear();
			remoteEntries.addAll(loaded);
			// A new ContentAdapter over the same remoteEntries list redraws every row.
			contentList.setAdapter(new ContentAdapter());
			Toast.makeText(activity, "Updated", Toast.LENGTH_SHORT).show();
			// The empty-state message is decided by the length of remotePaths, not by the number
			// of loaded entries.
			if (remotePaths.length == 0)
			{
				noFilesSharedText.setVisibility(View.VISIBLE);
				contentList.setVisibility(View.GONE);
			}
			else
			{
				noFilesSharedText.setVisibility(View.GONE);
				contentList.setVisibility(View.VISIBLE);
			}
		}

		protected void showProgress(String... status)
		{
			super.onProgressUpdate(status);
		}

		@Override protected void onPostExecute(String result)
		{
			onLoaded(result);
		}

		@Override protected void onProgressUpdate(String... values)
		{
			showProgress(values);
		}
	}

////////////////////////////////////////////////////////
// Adapters and listeners
////////////////////////////////////////////////////////

	private class ContentAdapter extends ArrayAdapter<RemoteEntry>
	{
		ContentAdapter()
		{
			// Backed by remoteEntries itself, which is why that list is refilled in place rather
			// than replaced.
			super(activity, R.layout.item_view, remoteEntries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			if (convertView == null)
			{
				row = activity.getLayoutInflater().inflate(R.layout.item_view, parent, false);
			}
			else
			{
				row = convertView;
			}
			RemoteEntry e = remoteEntries.get(position);
			ImageView image = row.findViewById(R.id.item_icon);
			TextView name = row.findViewById(R.id.item_txtName);
			TextView size = row.findViewById(R.id.item_txtsize);
			// Sizes are shown only in plain mode; LAN entries carry no size.
			if (connectedRemote)
			{
				image.setImageResource(e.getIconRes());
				name.setText(e.getName());
			}
			else
			{
				image.setImageResource(e.getIconRes());
				name.setText(e.getName());
				size.setText(e.getSize() + "");
			}
			return row;
		}
	}

	class QuickLinkClickListener implements ExpandableListView.OnChildClickListener
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// The clicked label is found through the same group-title key that initGroups used.
			String text = quickLinkChildren.get(quickAccessGroups.get(groupPosition).title).get(childPosition).label;
			switch (text)
			{
				case "Desktop":
				{
					// Desktop leaves the window and shows MainActivity's main layout.
					showMainUi();
					break;
				}
				case "Downloads":
				{
					listLayout.setVisibility(View.VISIBLE);
					thisPcLayout.setVisibility(View.GONE);
					ftpServerLayout.setVisibility(View.GONE);
					ftpClientLayout.setVisibility(View.GONE);
					loadFolder(FileUtils.getDownloadsDirectory());
					titleImage.setImageDrawable(
							getResources().getDrawable(R.drawable.empty_file_folder));
					titleText.setText("Downloads");
					addressBar.setText(FileUtils.getDownloadsDirectory() + "");
					break;
				}
				case "Documents":
				{
					listLayout.setVisibility(View.VISIBLE);
					thisPcLayout.setVisibility(View.GONE);
					ftpServerLayout.setVisibility(View.GONE);
					ftpClientLayout.setVisibility(View.GONE);
					loadFolder(FileUtils.getDocumentsDirectory());
					titleImage.setImageDrawable(
							getResources().getDrawable(R.drawable.empty_file_folder));
					titleText.setText("Documents");
					addressBar.setText(FileUtils.getDocumentsDirectory() + "");
					break;
				}
				case "Pictures":
				{
					listLayout.setVisibility(View.VISIBLE);
					thisPcLayout.setVisibility(View.GONE);
					ftpServerLayout.setVisibility(View.GONE);
					ftpClientLayout.setVisibility(View.GONE);
					loadFolder(FileUtils.getPicturesDirectory());
					titleImage.setImageDrawable(
							getResources().getDrawable(R.drawable.empty_file_folder));
					titleText.setText("Pictures");
					addressBar.setText(FileUtils.getPicturesDirectory() + "");
					break;
				}
			}
			// Returning true marks the click as handled.
			return true;
		}
	}

	class LanChildClickListener implements ExpandableListView.OnChildClickListener
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// Same title-keyed lookup as the quick links, over the network group.
			String text = networkChildren.get(networkGroups.get(groupPosition).title).get(childPosition).label;
			switch (text)
			{
				case "FTP":
				{
					lanLayout.setVisibility(View.GONE);
					ftpServerLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
					thisPcLayout.setVisibility(View.GONE);
					addressBar.setText("FTP");
					titleImage.setImageDrawable(getResources().getDrawable(R.drawable.ftp));
					titleText.setText("FTP");
					break;
				}
				case "LAN":
				{
					listLayout.setVisibility(View.GONE);
					ftpServerLayout.setVisibility(View.GONE);
					thisPcLayout.setVisibility(View.GONE);
					ftpClientLayout.setVisibility(View.GONE);
					lanLayout.setVisibility(View.VISIBLE);
					addressBar.setText("LAN");
					titleImage.setImageDrawable(getResources().getDrawable(R.drawable.lan));
					titleText.setText("LAN");
					startLanDiscovery();
					break;
				}
			}
			return true;
		}
	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id)
		{
			//set selection mode
			fileListAdapter.selectionMode = true;
			if (!fileListView.isLongClickable())
			{
				return true;
			}
			// Returning false leaves the long click unhandled, so the view may fall back to a
			// normal click.
			if (pickMode)
			{
				return false;
			}
			view.setSelected(true);
			// selectedItem is stored before the lock and system-file checks, so it changes even
			// when the selection is refused.
			selectedItem = (FileItem) fileListAdapter.getItem(position);
			if (selectionLock != null)
			{
				return false;
			}
			if (FileUtils.isSystemFile(selectedItem.file()))
			{
				return false;
			}
			// Accepted long clicks record the file, show the main toolbar and mark the row
			// selected in the adapter.
			selectedFile = selectedItem.file();
			toolbarLayout.setVisibility(View.VISIBLE);
			toolbarLayoutB.setVisibility(View.GONE);
			FileItem currentFileItem = (FileItem) fileListAdapter.getItem(position);
			currentFileItem.setSelected(true);
			fileListAdapter.notifyDataSetChanged();
			return true;
		}
	}

	class HostItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
		{
			// Each host entry reads "name,path1,path2,...". For
			// "name,/sdcard/a.jpg,/sdcard/b.mp4", remotePaths gets the two paths and lanHostNames
			// gets "a.jpg" and "b.mp4".
			connectedRemote = true;
			pendingLanConnect = true;
			// A new session per host click, so the previous host's connection is not reused.
			ftpClient = new FtpSession();
			remotePathParts = hostEntries.get(pos).split(",");
			remotePaths = new String[remotePathParts.length - 1];
			lanHostNames = new String[remotePaths.length];
			for (int i = 0; i < remotePathParts.length - 1; i++)
			{
				remotePaths[i] = remotePathParts[i + 1];
				lanHostNames[i] = remotePaths[i].substring(remotePaths[i].lastIndexOf("/") + 1);
				Log.i("Path received " + i, remotePaths[i]);
			}
			// The LAN connection always uses port 12345, the same port passed to
			// startFtpServer in onCreateView.
			new ConnectTask(activity).execute(lanHosts.get(pos).host.address, "12345");
			// If nothing has cancelled the timer within 5 seconds, the connection is dropped.
			// confirmDownload cancels it before opening an entry.
			// Upload cancels it before opening the file picker.
			connectTimer = new CountDownTimer(5000, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
				}

				@Override
				public void onFinish()
				{
					disconnectRemote();
				}
			}.start();
		}
	}

	class RecycleBinCallback implements ResultCallback<Void>
	{
		@Override public Void onSuccess()
		{
			// Moves the selection into recycleBinDir one file at a time with clipboard mode 1,
			// each FileCopyTask reporting back here for the next file.
			thisPcLayout.postDelayed(new MoveNext(), 500);
			fileListAdapter.selectionMode = false;
			return null;
		}

		@Override public void onError(Throwable t)
		{
		}

		class MoveNext implements Runnable
		{
			@Override public void run()
			{
				if (selectedItems == null)
				{
					return;
				}

				// Once the list is empty the finish runs another 500 ms later.
				if (selectedItems.size() == 0)
				{
					thisPcLayout.postDelayed(new FinishMove(), 500);
					return;
				}
				File file = selectedItems.get(0).file();
				selectedItems.remove(0);
				fileSharer.toggleShare(file.getPath());

				// A folder named "Recycle Bin" is not moved into itself; calling onSuccess
				// directly skips it and posts the next file.
				if (file.getName().equals("Recycle Bin"))
				{
					recycleBinCallback.onSuccess();
					return;
				}
				FileUtils.setClipboard(file, 1);
				new FileCopyTask(FileBrowserFragment.this, FileUtils.getClipboardMode(), recycleBinCallback).execute(
						recycleBinDir);
			}

			class FinishMove implements Runnable
			{
				@Override public void run()
				{
					((MainActivity) getActivity()).gridAdapter.recycleBinEmpty = ((MainActivity) getActivity()).isRecycleBinEmpty();
					((MainActivity) getActivity()).gridAdapter.notifyDataSetChanged();
					// clipboardPending true suppresses the toast.
					if (!clipboardPending)
					{
						Toast.makeText(activity, "File(s) moved to Recycle Bin", Toast.LENGTH_SHORT).show();
					}
					refreshSharedFiles();
				}
			}
		}
	}

	class DeleteCallback implements ResultCallback<Void>
	{
		@Override public Void onSuccess()
		{
			// Deletes the remaining selection one file per FileDeleteTask. The first file goes
			// through deleteNextFile and FileDialogs, the rest continue straight from here.
			thisPcLayout.postDelayed(new FinishDelete(), 500);
			fileListAdapter.selectionMode = false;
			return null;
		}

		@Override public void onError(Throwable t)
		{
		}

		class FinishDelete implements Runnable
		{
			@Override public void run()
			{
				if (selectedItems.size() == 0)
				{
					((MainActivity) getActivity()).gridAdapter.recycleBinEmpty = ((MainActivity) getActivity()).isRecycleBinEmpty();
					((MainActivity) getActivity()).gridAdapter.notifyDataSetChanged();
					Toast.makeText(activity, "File(s) deleted", Toast.LENGTH_SHORT).show();
					return;
				}
				File file = selectedItems.get(0).file();
				selectedItems.remove(0);
				new FileDeleteTask(FileBrowserFragment.this, deleteCallback).execute(file);
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(final AdapterView<?> parent, View view, int position, long id)
		{
			// Taps on a folder open it; on a file they open it through navigateTo.
			if (fileListView.isClickable())
			{
				FileItem selectedItem = (FileItem) fileListView.getAdapter().getItem(position);
				File     selectedFile = selectedItem.file();
				navigateTo(selectedFile);
			}
		}
	}

	public void addHost(HostEntry host)
	{
		// Hosts are numbered in the order they are found, matching their list position.
		host.index = discoveredHosts.size();
		discoveredHosts.add(host);
	}

////////////////////////////////////////////////////////
// Show more option menu
////////////////////////////////////////////////////////

	public void showMorePopup(View view)
	{
		// One popup per press: each action dismisses it, and dismissing re-applies the window
		// flags after 600 ms.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View  popupView = inflater.inflate(R.layout.more_popup, null, false);
		// 160 dp converted to pixels for the current screen density.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
		final PopupWindow popup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_up_bg_drawable));

		popupView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (selectedFile != null)
				{
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(selectedFile));
					startActivity(Intent.createChooser(shareIntent, "Share!"));
				}
				else
					Toast.makeText(activity, "Please select a file to share", Toast.LENGTH_SHORT).show();
				popup.dismiss();
			}
		});

		popupView.findViewById(R.id.zip).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Compresses the long-clicked folder or file, then reloads currentDir so the
				// archive appears and leaves selection mode.
				if (selectedFile == null)
					Toast.makeText(activity, "Please select a folder to compress", Toast.LENGTH_SHORT).show();
				else if (selectedFile.isDirectory())
				{
					File[] files = selectedFile.listFiles();
					// listFiles is null for an unreadable folder, and then no archive is made.
					if (files != null)
					{
						List<String> fileList = new ArrayList<>();
						for (File file : files)
							fileList.add(file.toString());
						// A folder "/sdcard/Docs" becomes "/sdcard/Docs.zip" containing its direct
						// children and everything below them.
						zipFiles(fileList.toArray(new String[fileList.size()]), selectedFile.getPath() + ".zip");
					}
				}
				else if (selectedFile.isFile())
				{
					// The archive sits beside the file, named by the file name up to its first dot.
					// Example: "/sdcard/a.txt" gives "/sdcard/a.zip".
					zipFiles(new String[]{selectedFile.getPath()}, selectedFile.getParent() + "/" + selectedFile.getName().split("\\.")[0] + ".zip");
				}

				popup.dismiss();
				loadFolder(currentDir);
				fileListAdapter.selectionMode = false;
				fileListAdapter.notifyDataSetChanged();
			}
		});

		popupView.findViewById(R.id.unzip).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Extracts the long-clicked file into the current folder; any IOException from
				// unzipFile becomes a "Could not unzip" toast.
				if(selectedFile == null || currentDir == null)
					Toast.makeText(activity, "Please select a compressed file to unzip", Toast.LENGTH_SHORT).show();
				else
				{
					try
					{
						unzipFile(selectedFile,currentDir);
					} catch (IOException e)
					{
						e.printStackTrace();
						Toast.makeText(activity, "Could not unzip " + selectedFile.getName(), Toast.LENGTH_SHORT).show();
					}
				}

				popup.dismiss();
				loadFolder(currentDir);
				fileListAdapter.selectionMode = false;
				fileListAdapter.notifyDataSetChanged();
			}
		});

		popupView.findViewById(R.id.rl_createShortcut).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The shortcut needs a folder; an existing dock item with the same label that is
				// not removed stops with a toast.
				if (selectedItem == null || !selectedItem.file().isDirectory())
					Toast.makeText(activity, "Please select a folder to create shortcut", Toast.LENGTH_SHORT).show();

				else
				{
					if (((MainActivity) activity).dockItems == null)
						Toast.makeText(activity, "Please restart app and try again later", Toast.LENGTH_SHORT).show();
					else
					{
						// stays true while no empty shortcut slot is found
						boolean gridFull = true;
						for (int i = 0; i < ((MainActivity) activity).dockItems.size(); i++)
						{
							if (selectedItem.name().equals(((MainActivity) activity).dockItems.get(i).label) &&
									!((MainActivity) activity).dockItems.get(i).removed)
							{
								Toast.makeText(activity, "Shortcut is already present.!", Toast.LENGTH_SHORT).show();
								popup.dismiss();
								fileListAdapter.selectionMode = false;
								fileListAdapter.notifyDataSetChanged();
								return;
							}
							// A dock slot with an empty label counts as free.
							if (((MainActivity) activity).dockItems.get(i).label.isEmpty())
								gridFull = false;
						}
						if (gridFull)
							Toast.makeText(activity, "Shortcut limit reached.!\nRemove existing shortcuts", Toast.LENGTH_SHORT).show();
						else
						{
							((MainActivity) activity).placeInGrid(new GridItem(selectedItem.name(), false, R.drawable.dir_icon, selectedItem.file().getAbsolutePath(), false), 0);
							((MainActivity) activity).gridAdapter.notifyDataSetChanged();
							Toast.makeText(activity, "Shortcut created.!", Toast.LENGTH_SHORT).show();
						}
					}

					fileListAdapter.selectionMode = false;
					fileListAdapter.notifyDataSetChanged();
				}
				popup.dismiss();
			}
		});

		popupView.findViewById(R.id.network_share).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Shares every selected regular file and skips folders; each path goes through
				// toggleShare and then shareFile.
				collectSelected();
				if (selectedItems.size() != 0)
				{
					File file = null;
					for (int k = selectedItems.size(), i = 0; i < k; i++)
					{
						String filePath = selectedItems.get(i).file().toString();

						file = new File(filePath);
						if (file.isFile())
						{
							fileSharer.toggleShare(filePath);
							fileSharer.shareFile(selectedItems.get(i).name(), filePath);
						}

					}
					// With exactly one selection, the message checks that item, so one folder
					// alone gives the "cannot be shared" toast.
					if (selectedItems.size() != 1)
						Toast.makeText(activity, "Selected files shared on Network", Toast.LENGTH_SHORT).show();
					else if (file != null)
						if (file.isFile())
							Toast.makeText(activity, "Selected file shared on Network", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(activity, "Folder cannot be shared on Network", Toast.LENGTH_SHORT).show();
					// The share server is rebuilt so that it serves the new list.
					refreshSharedFiles();
				}
				else
				{
					Toast.makeText(activity, "Please select a file to share on network", Toast.LENGTH_SHORT).show();
				}
				fileListAdapter.selectionMode = false;
				fileListAdapter.notifyDataSetChanged();
				popup.dismiss();
			}
		});

		popupView.findViewById(R.id.network_unshare).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Clears all shares and replaces the server with one built from an empty path
				// list.
				fileSharer.unshareAll();
				shareServer.stop();
				shareServer = new ShareServer(activity, "");
				Toast.makeText(activity, "All files are unshared", Toast.LENGTH_SHORT).show();
				popup.dismiss();
			}
		});
		// Anchored to the top-right of the window, 40 dp down.
		popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, (int) FileUtils.dpToPx(40, getActivity()));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override public void onDismiss()
			{
				drivesLayout.postDelayed(new RestoreMainRunnable(), 600);
			}

			class RestoreMainRunnable implements Runnable
			{
				@Override public void run()
				{
					((MainActivity) activity).applyWindowFlags();
				}
			}
		});
	}

	void navigateTo(File file)
	{
		// The title and address are set before the system-file check, so a refused folder still
		// shows its path.
		if (file.isDirectory())
			titleText.setText("" + file.getName());
		addressBar.setText("" + file.getAbsolutePath());
		titleImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_file_folder));
		addressBar.setSelection(file.getAbsolutePath().length());
		if (FileUtils.isSystemFile(file))
		{
			new AlertDialog.Builder(activity)
					.setTitle(getString(
							R.string.access_denied))
					.setMessage(getString(R.string.cant_open_dir,
					                      file.getName()))
					.show();
			return;
		}
		// Folders load asynchronously; files open with openFile.
		if (file.isDirectory())
			loadFolder(file);
		else
			openFile(file);
	}

	// Listener for loadDirectory
	public synchronized void onFolderLoaded(File directory, FolderListing listing)
	{
		// Called back by FolderLoadTask on the main thread once a listing is ready. It makes the
		// folder current, refills the shared list in place and scrolls to the row requested
		// through listFolder.
		currentDir = directory;
		List<FileItem> fileItems = listing.getItems();
		listingFlag = listing.isFlagged();
		TextView emptyView = rootView.findViewById(android.R.id.empty);
		if (emptyView != null)
		{
			emptyView.setText(R.string.empty_folder);
		}
		currentItems.clear();
		currentItems.addAll(fileItems);
		fileListAdapter.notifyDataSetChanged();
		// Element 0 of gotoLocations names the current folder, or uses the filesystem label at the
		// root.
		if (FileUtils.isRootDirectory(currentDir))
		{
			gotoLocations[0] = getString(R.string.filesystem);
		}
		else
		{
			gotoLocations[0] = currentDir.getName();
		}

		// After navigateUp this scrolls to the folder just left; when it is not found (-1) the
		// scroll position stays. Without a request, the list scrolls to the top.
		if (selectAfterLoad != null && restoreSelection)
		{
			int position = currentItems
					.indexOf(new FileItem(selectAfterLoad.getAbsolutePath()));
			if (position >= 0)
			{
				fileListView.setSelection(position);
			}
		}
		else
		{
			fileListView.setSelection(0);
		}
	}

	public void listFolder(File folder, File selectFile)
	{
		// Non-folders and system folders are ignored, so currentDir does not change.
		if (!folder.isDirectory() || FileUtils.isSystemFile(folder))
		{
			return;
		}
		if (selectFile != null)
		{
			// Only the absolute path is kept; onFolderLoaded looks it up among the new items.
			selectAfterLoad = new File(selectFile.getAbsolutePath());
		}
		else
		{
			selectAfterLoad = null;
		}
		new FolderLoadTask(this, getActivity()).execute(folder);
	}

////////////////////////////////////////////////////////
// Show dialog box for confirm remote file download
////////////////////////////////////////////////////////

	public void confirmDownload(final String name, final int position)
	{
		// Confirms one remote entry. Plain mode enters folders or downloads files over the live
		// connection; LAN mode downloads through openRemoteEntry and reconnects first when the
		// link has dropped.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
		builder.setTitle("Confirm Download");
		builder.setMessage("Do you want to download " + name + " ?").setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener()
		       {
			       @Override
			       public void onClick(DialogInterface dialog, int id)
			       {
				       if (!connectedRemote)
				       {
					       // Plain mode acts only while the connection is up; otherwise the tap is
					       // ignored.
					       boolean conn = checkConnection();
					       // get Filename and its type simultaneously
					       RemoteEntry item = remoteEntries.get(position);
					       String name = item.getName();
					       String type = item.getType();
					       Log.d(TAG, type + ": " + name);
					       // test if connected:
					       if (conn)
					       {
						       if (type.equals("dir"))
						       {
							       atRemoteRoot = false;
							       new ChangeDirTask().execute(name);
						       }
						       else if (type.equals("file"))
						       {
							       new DownloadTask(activity).execute(name,
							                                          Environment
									                                          .getExternalStorageDirectory()
									                                          .getPath());
						       }
					       }
				       }
				       else
				       {
					       if (checkConnection())
					       {
						       // Cancelling the 5-second timer keeps the LAN connection open for
						       // the download.
						       if (connectTimer != null)
						       {
							       connectTimer.cancel();
							       connectTimer = null;
						       }
						       openRemoteEntry(position);
					       }
					       else
					       {
						       // Remembers the entry so that onConnected opens it after the
						       // reconnect.
						       pendingDownloadIndex = position;
						       new ConnectTask(activity).execute(remoteHost, "12345");
					       }
				       }
				       dialog.cancel();
			       }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener()
		       {
			       @Override
			       public void onClick(DialogInterface dialog, int id)
			       {
				       dialog.cancel();
			       }
		       });
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override public void onDismiss(DialogInterface dialogInterface)
			{
				((MainActivity) activity).applyWindowFlags();
			}
		});
	}

	public void openRemoteEntry(int pos)
	{
		// Works out the folder to enter from the shared path. "/storage/emulated/0/Download/a.txt"
		// splits into 6 parts; parts 2 to 4 give "/emulated/0/Download", and
		// "emulated/0/Download/" is sent to ChangeDirTask.
		currentRemotePath = remotePaths[pos];
		remotePathSegments = currentRemotePath.split("/");
		currentRemotePath = "";
		for (int i = 2; i < remotePathSegments.length - 1; i++)
		{
			currentRemotePath = currentRemotePath + "/" + remotePathSegments[i];
		}
		// A 3-part path such as "/storage/a.txt" leaves the folder empty, so the file is
		// downloaded where the session already is.
		if (remotePathSegments.length != 3)
		{
			new ChangeDirTask().execute(currentRemotePath.substring(1) + "/");
			new DownloadTask(activity).execute(lanHostNames[pos], Environment
					.getExternalStorageDirectory().getPath());
			// The AsyncTasks are queued one after another on the serial executor: change in,
			// download, then one "../" task, which climbs every extra level back to the root.
			new ChangeDirTask().execute("../");
		}
		else
		{
			new DownloadTask(activity).execute(lanHostNames[pos], Environment
					.getExternalStorageDirectory().getPath());
		}
	}

	public void setupFileList()
	{
		// The list and adapter must exist before any listing completes, since onFolderLoaded
		// writes into currentItems.
		currentItems = new ArrayList<>();
		fileListView = rootView.findViewById(R.id.listView);
		fileListAdapter = new FileListAdapter(activity, currentItems);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setTextFilterEnabled(true);
		fileListView.setOnItemClickListener(new ItemClickListener());
		fileListView.setOnItemLongClickListener(createItemLongClickListener());
		registerForContextMenu(fileListView);

	}

	public void showToast(int message)
	{
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

////////////////////////////////////////////////////////
// File Listing
////////////////////////////////////////////////////////

	public void loadFolder(File folder)
	{
		// Loads without a row to scroll to, so the list starts at the top.
		listFolder(folder, null);
	}

	public void showMainUi()
	{
		((MainActivity) activity).mainLayout.setVisibility(View.VISIBLE);
		((MainActivity) activity).expandedPanel.setVisibility(View.GONE);
	}

	public void hideKeyboard()
	{
		// Only acts when some view has focus, as its window token is needed to hide the keyboard.
		if (activity.getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void navigateUp()
	{
		// Passes the current folder as the row to scroll to in the parent's listing; at the root
		// nothing happens.
		if (!FileUtils.isRootDirectory(currentDir))
		{
			listFolder(currentDir.getParentFile(), currentDir);
		}
	}

	public void reloadFolder()
	{
		loadFolder(currentDir);
	}

	public void handlePendingAction()
	{
		// Meant to run after the permission grant. It returns early, keeping the action, when
		// there is nothing to paste or delete; otherwise it clears the action after running it.
		if (pendingAction == null || pendingAction.isEmpty())
		{
			return;
		}
		switch (pendingAction)
		{
			case "paste":
			{
				if (selectedItems == null)
				{
					return;
				}
				// true when files are still waiting, which picks the "paste all" message.
				confirmPaste(selectedItems.size() > 0);
				break;
			}
			case "delete":
			{
				if (selectedItems == null || selectedItems.isEmpty())
				{
					return;
				}
				moveSelectedToRecycleBin();
				break;
			}
		}
		pendingAction = "";
	}

	public void deleteSelected()
	{
		// Deletes permanently instead of moving to the bin; with nothing selected it only leaves
		// selection mode.
		collectSelected();
		if (selectedItems != null && !selectedItems.isEmpty())
		{
			deleteNextFile();
			return;
		}
		fileListAdapter.selectionMode = false;
		fileListAdapter.notifyDataSetChanged();
	}

	public void showThisPc()
	{
		// Sets only the labels and icon; the caller chooses which layouts are visible.
		addressBar.setText("This PC");
		titleText.setText("This PC");
		titleImage.setImageDrawable(getResources().getDrawable(R.drawable.pc));
	}

	public void collectSelected()
	{
		// A new list in adapter order on every call, holding only the rows marked selected.
		selectedItems = new ArrayList<>();
		for (int i = 0; i < fileListAdapter.getCount(); i++)
		{
			FileItem fileItem = (FileItem) fileListAdapter.getItem(i);
			if (fileItem.isSelected())
			{
				selectedItems.add(fileItem);
			}
		}
	}

	public void goBack()
	{
		// Steps back one layer: the FTP server and client views return to This PC, a folder goes
		// to its parent, and the root returns to the drives view.
		if (ftpServerLayout.getVisibility() == View.VISIBLE)
		{
			ftpServerLayout.setVisibility(View.GONE);
			thisPcLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			if (ftpClientLayout.getVisibility() == View.VISIBLE)
			{
				ftpClientLayout.setVisibility(View.GONE);
				thisPcLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				if (!FileUtils.isRootDirectory(currentDir))
				{
					// navigateUp loads asynchronously, so currentDir still names the folder being
					// left, and its parent supplies the new labels.
					navigateUp();
					addressBar.setText("" + currentDir.getParentFile());
					titleText.setText("" + currentDir.getParentFile().getName());
					if (currentDir.getParentFile().getName().equals("Recycle Bin"))
					{
						titleImage.setImageDrawable(getResources().getDrawable(R.drawable.bin));
					}
					else
					{
						titleImage.setImageDrawable(
								getResources().getDrawable(R.drawable.empty_file_folder));
					}
					return;
				}
				thisPcLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				if (drivesLayout.getVisibility() == View.GONE)
				{
					drivesLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		showThisPc();
	}

	public void deleteNextFile()
	{
		// Sends the first file to FileDialogs.deleteFiles with a flag telling whether more files
		// remain; deleteCallback carries on with the rest.
		if (selectedItems.size() != 0)
		{
			File file = selectedItems.get(0).file();
			selectedItems.remove(0);
			FileDialogs.deleteFiles(selectedItems.size() > 0, file, this, deleteCallback);
		}
	}

	public void moveSelectedToRecycleBin()
	{
		// The bin is the folder the explorer shows as Recycle Bin. The later checks in this class
		// recognise it by the folder name "Recycle Bin".
		recycleBinDir = FileUtils.getRecycleBinDirectory();
		if (selectedItems.size() != 0)
		{
			// The first file starts the chain; RecycleBinCallback's onSuccess moves the rest.
			File file = selectedItems.get(0).file();
			selectedItems.remove(0);
			fileSharer.toggleShare(file.getPath());
			if (file.getName().equals("Recycle Bin"))
			{
				recycleBinCallback.onSuccess();
				return;
			}
			FileUtils.setClipboard(file, 1);
			new FileCopyTask(FileBrowserFragment.this, FileUtils.getClipboardMode(),
			                 recycleBinCallback).execute(recycleBinDir);
		}
	}

	public void copySelectedNext()
	{
		// Puts only the first file on the clipboard, with a flag for whether more remain; after a
		// paste, CopyNext copies the rest into the paste target.
		if (selectedItems.size() != 0)
		{
			isMove = false;
			File file = selectedItems.get(0).file();
			selectedItems.remove(0);
			FileDialogs.copyFiles(selectedItems.size() > 0, file, activity);
			fileListAdapter.selectionMode = false;
			fileListAdapter.notifyDataSetChanged();
		}
	}

	public void cutSelectedNext()
	{
		// Same as copySelectedNext, but marks the chain as a move and toggles the first file's
		// share state.
		if (selectedItems.size() != 0)
		{
			isMove = true;
			File file = selectedItems.get(0).file();
			selectedItems.remove(0);
			fileSharer.toggleShare(file.getPath());
			FileDialogs.cutFiles(selectedItems.size() > 0, file, activity);
			fileListAdapter.selectionMode = false;
			fileListAdapter.notifyDataSetChanged();
		}
	}

	@Override public void onActivityResult(int requestType, int resultCode, Intent data)
	{
		// Code 11 opens the returned bookmark folder; code 0 comes from openFilePicker and uploads
		// the picked file.
		switch (requestType)
		{
			case 11:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					loadFolder(new File(data.getStringExtra("net.appositedesigns.fileexplorer.extra.SELECTED_BOOKMARK")));
				}
				break;
			}
			case 0:
				if (resultCode == Activity.RESULT_OK)
				{
					Uri fileUri = data.getData();
					Log.d(TAG, "File Uri: " + fileUri.toString());
					// The path is null, for example, when the provider has no "_data" column;
					// nothing is uploaded then.
					String  path     = getPathFromUri(activity, fileUri);
					// A null path shows a toast and nothing is uploaded.
					if (path == null)
					{
						Toast.makeText(activity, "This file cannot be uploaded", Toast.LENGTH_SHORT).show();
						break;
					}
					File    file     = new File(path);
					String  fileName = file.getName();
					System.out.println(file.exists());
					new UploadTask(activity).execute(path, fileName);
					Log.d(TAG, "File Path: " + path + ", name: " + fileName);
				}
				break;
		}
	}

	@Override public void onClick(View v)
	{
		File     file;
		// Every branch falls through to the toolbar update at the end, except the refused
		// recycle-bin delete, which returns early.
		switch (v.getId())
		{

			case R.id.address:
			{
				// The go-to-path dialog gets an empty Action, and the labels are reset to
				// currentDir right away, without waiting for the dialog.
				FileUtils.showGoToPathDialog(currentDir.getAbsolutePath(), this, new Action()
				{
					@Override
					public void execute()
					{
					}
				});
				addressBar.setText("" + currentDir.getAbsolutePath());
				titleText.setText("" + currentDir.getAbsolutePath());
				hideKeyboard();
				break;
			}
			case R.id.back_btn:
			{
				// At This PC there is no level above, so back does nothing.
				if (!addressBar.getText().toString().equals("This PC"))
				{
					goBack();
					break;
				}
				break;
			}
			case R.id.cross_btn:
			{
				showMainUi();
				// With recent apps on (the default), MainActivity refreshes its system items;
				// otherwise its folder button is hidden.
				if (prefs.getBoolean("isRecentAppsEnabled", true))
				{
					((MainActivity) getActivity()).refreshSystemItems();
				}
				else
				{
					((MainActivity) getActivity()).folderButton.setVisibility(View.GONE);
				}
				break;
			}
			case R.id.min_btn:
			{
				showMainUi();
				((MainActivity) getActivity()).folderButton.setBackgroundResource(
						R.drawable.folder_minimize);
				break;
			}
			case R.id.up_btn:
			{
				if (!addressBar.getText().toString().equals("This PC"))
				{
					goBack();
					break;
				}
				break;
			}
			case R.id.newfolder:
			{
				showCreateFolderDialog();
				break;
			}
			case R.id.disconnect:
			{
				// After disconnecting, LAN mode rescans and shows the LAN view; plain mode returns
				// to This PC.
				disconnectRemote();
				refreshLayout();
				addressBar.setText("LAN");
				atRemoteRoot = false;
				break;
			}
			case R.id.copy_btn:
			{
				collectSelected();
				if (selectedItems != null && selectedItems.size() > 0)
				{
					clipboardPending = true;
					copySelectedNext();
				}
				else
				{
					Toast.makeText(getActivity(), "Please select a file/folder to copy",
					               Toast.LENGTH_SHORT).show();
					fileListAdapter.selectionMode = false;
					fileListAdapter.notifyDataSetChanged();
				}
				break;
			}
			case R.id.cut_btn:
			{
				collectSelected();
				if (selectedItems != null && selectedItems.size() > 0)
				{
					clipboardPending = true;
					cutSelectedNext();
				}
				else
				{
					Toast.makeText(getActivity(), "Please select a file/folder to cut",
					               Toast.LENGTH_SHORT).show();
					fileListAdapter.selectionMode = false;
					fileListAdapter.notifyDataSetChanged();
				}
				break;
			}
			case R.id.paste_btn:
			{
				if (!clipboardPending)
				{
					Toast.makeText(getActivity(), "Please select a file/folder to paste",
					               Toast.LENGTH_SHORT).show();
					fileListAdapter.selectionMode = false;
					fileListAdapter.notifyDataSetChanged();
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FileUtils
						.hasSecondaryStorage(activity))
				{
					// && binds tighter than ||, so the permission dialog appears when nothing was
					// selected, or when the folder is outside internal storage and no SD
					// permission flag is stored.
					if (selectedItems == null || !FileUtils.isInternalStorageFile(activity, currentDir)
							&& !prefs.getBoolean("isSDCardPermGranted", false))
					{
						//open dialog box and ask user to grant permission
						showPermissionDialog(
								new File(FileUtils.getExternalStoragePaths(activity)[0]).getName());
						pendingAction = "paste";
					}
					else
					{
						confirmPaste(selectedItems.size() > 0);
					}
				}
				else if (selectedItems != null)
				{
					confirmPaste(selectedItems.size() > 0);
				}
				// Cleared on every path, so one paste uses up the pending clipboard.
				clipboardPending = false;
				break;
			}
			case R.id.rename_btn:
			{
				clipboardPending = false;
				fileListAdapter.selectionMode = false;
				fileListAdapter.notifyDataSetChanged();
				if (selectedFile != null)
				{
					FileDialogs.showRenameDialog(selectedFile, this, new ResultCallback<Void>() {
						@Override
						public Void onSuccess()
						{
							return null;
						}

						@Override
						public void onError(Throwable t)
						{
						}
					});
				}
				else
					Toast.makeText(getActivity(), "Please select a file/folder to rename",
						       Toast.LENGTH_SHORT).show();
				break;
			}
			case R.id.property_btn:
			{
				clipboardPending = false;
				FileDialogs.showProperties(selectedItem, activity);
				fileListAdapter.selectionMode = false;
				fileListAdapter.notifyDataSetChanged();
				break;
			}
			case R.id.delete_btn:
			{
				clipboardPending = false;
				// Inside the bin (its path contains "Recycle Bin") files are deleted permanently
				// instead of moved.
				if (currentDir.getAbsolutePath().contains("Recycle Bin"))
				{
					deleteSelected();
					break;
				}
				collectSelected();
				// Only a selection of exactly one item named "Recycle Bin" is refused; in a larger
				// selection MoveNext skips it.
				if (selectedItems.size() == 1 && selectedItems.get(0).name().equals("Recycle Bin"))
				{
					Toast.makeText(getActivity(), "Recycle Bin cannot be deleted", Toast.LENGTH_SHORT)
					     .show();
					return;
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FileUtils
						.hasSecondaryStorage(activity))
				{
					// Same precedence as paste, with an added need for at least one external
					// storage path before asking for permission.
					if ((selectedItems == null || selectedItems.isEmpty()
							|| !FileUtils.isInternalStorageFile(activity, currentDir)
							&& !prefs.getBoolean("isSDCardPermGranted", false))
							&& FileUtils.getExternalStoragePaths(activity).length > 0)
					{
						showPermissionDialog(new File(FileUtils.getExternalStoragePaths(activity)[0]).getName());
						pendingAction = "delete";
						fileListAdapter.selectionMode = false;
						fileListAdapter.notifyDataSetChanged();
						break;
					}
				} else if (selectedItems == null || selectedItems.isEmpty())
				{
					fileListAdapter.selectionMode = false;
					fileListAdapter.notifyDataSetChanged();
					break;
				}
				// Also reached when permission is fine but nothing is selected;
				// moveSelectedToRecycleBin then does nothing.
				moveSelectedToRecycleBin();
				break;
			}
			case R.id.more:
			{
				showMorePopup(v);
				break;
			}
			case R.id.d_drive:
			case R.id.list_d_drive:
			{
				// Without a detected card the labels switch anyway, and the list shows whatever
				// was loaded before.
				if (externalStoragePath != null)
				{
					file = new File(externalStoragePath);
					loadFolder(file);
				}
				thisPcLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				titleText.setText("Local Drive (D:)");
				addressBar.setText("Local Drive (D:)");
				titleImage.setImageDrawable(getResources().getDrawable(R.drawable.d_drive));
				break;
			}
			case R.id.thisPc:
			{
				listLayout.setVisibility(View.GONE);
				ftpServerLayout.setVisibility(View.GONE);
				ftpClientLayout.setVisibility(View.GONE);
				thisPcLayout.setVisibility(View.VISIBLE);
				if (drivesLayout.getVisibility() == View.GONE)
				{
					drivesLayout.setVisibility(View.VISIBLE);
				}
				showThisPc();
				// currentDir is reset to the home folder without loading it.
				currentDir = getFileManager().getHomeDirectory();
				break;
			}
			case R.id.c_drive:
			{
				loadFolder(getFileManager().getHomeDirectory());
				thisPcLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				titleText.setText("Local Drive (C:)");
				addressBar.setText("Local Drive (C:)");
				titleImage.setImageDrawable(getResources().getDrawable(R.drawable.c_drive));
				break;
			}
			case R.id.list_c_drive:
			{
				loadFolder(getFileManager().getHomeDirectory());
				thisPcLayout.setVisibility(View.GONE);
				ftpClientLayout.setVisibility(View.GONE);
				ftpServerLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				titleText.setText("Local Drive (C:)");
				addressBar.setText("Local Drive (C:)");
				titleImage.setImageDrawable(getResources().getDrawable(R.drawable.c_drive));
				break;
			}
			case R.id.startServer:
			{
				// Toggles the server. Stopping restarts it on 12345; starting
				// uses MainActivity.ftpPort and shows the URL.
				if (!serverStopped)
				{
					((MainActivity) activity).stopFtpServer();
					((MainActivity) activity).startFtpServer(12345);
					ftpServerLink.setText("Start server for file sharing");
					helpText.setVisibility(View.INVISIBLE);
					serverStopped = true;
					startServerButton.setText("Start");
				}
				else
				{
					ftpServerLink.setText(((MainActivity) activity).ftpUrl);
					((MainActivity) activity).stopFtpServer();
					((MainActivity) activity).startFtpServer(Integer.parseInt(MainActivity.ftpPort));
					helpText.setVisibility(View.VISIBLE);
					serverStopped = false;
					startServerButton.setText("Stop");
				}
				break;
			}
			case R.id.getContent:
			{
				if (checkConnection())
				{
					// Entry names are only logged before the list is reloaded.
					for (RemoteEntry remoteEntry : remoteEntries)
					{
						Log.d(TAG, remoteEntry.getName());
					}
					new ListLoadTask().execute();
				}
				break;
			}
			case R.id.upload:
			{
				if (checkConnection())
				{
					// The 5-second timer is cancelled so that the LAN connection outlives the file
					// picker.
					if (connectTimer != null)
					{
						connectTimer.cancel();
						connectTimer = null;
					}
					openFilePicker();
				}
				break;
			}
		}
		// toolbarLayout stays visible while clipboardPending is set, toolbarLayoutB otherwise.
		if (clipboardPending)
		{
			toolbarLayoutB.setVisibility(View.GONE);
			toolbarLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			toolbarLayoutB.setVisibility(View.VISIBLE);
			toolbarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Order matters: the file manager, the activity reference, the root view and the progress
		// dialog must exist before findViews, whose showLocationFromArguments may already load
		// folders or start a LAN scan.
		fileManager = new FileManager(getActivity());
		registerPrefListener();
		activity = getActivity();
		app = (FileExplorerApp) getActivity().getApplication();
		rootView = inflater.inflate(R.layout.drives_layout, null);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		progressDialog = new ProgressDialog(
				new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(" Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.setTitle("Connecting");
		loadGotoLocations();
		hostListAdapter = new HostListAdapter(activity);
		ListView lanListView = rootView.findViewById(R.id.lv_lan);
		lanListView.setAdapter(hostListAdapter);
		lanListView.setOnItemClickListener(new HostItemClickListener());
		findViews();
		// currentDir is decided after findViews, and this decides what the optional reload at the
		// end lists.
		restoreCurrentDir(savedInstanceState);
		fileSharer = new FileSharer();
		List<PinnedFile> sharedFileList = fileSharer.getSharedFiles();
		String           files          = "";
		// The saved shares are joined into a trailing-comma path list, so the share server starts
		// with them.
		for (int iter = 0; iter < sharedFileList.size(); iter++)
		{
			files = files + sharedFileList.get(iter).path + ",";
		}
		// After the share server, MainActivity's FTP server is started on 12345, the port that the
		// LAN connect and reconnect paths use.
		shareServer = new ShareServer(activity, files);
		((MainActivity) activity).startFtpServer(12345);
		folderItems = new ArrayList<>();
		// One This PC grid cell per entry in folderNames.
		for (int i = 0; i < folderNames.length; i++)
		{
			GridItem item = new GridItem(folderNames[i], folderIcons[i], "");
			folderItems.add(item);
		}
		folderGridAdapter = new ThisPcGridAdapter(this,
		                                          folderItems,
		                                          listLayout,
		                                          thisPcLayout,
		                                          titleImage,
		                                          addressBar,
		                                          titleText);
		gridView = rootView.findViewById(R.id.gridView);
		gridView.setAdapter(folderGridAdapter);
		setupFileList();
		setupListViews();
		// Both flags come from FileManager; the folder is reloaded only when it asks for that.
		restoreSelection = getFileManager().shouldRestoreSelection();
		if (getFileManager().shouldReload())
		{
			loadFolder(currentDir);
		}
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Unregisters the same listener object that registerPrefListener stored.
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		if (isAdded())
		{
			// A spinner still showing is cancelled so that it does not outlive the fragment.
			if (progressDialog != null)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.cancel();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Remote list rows lead to a confirmation before any download or folder change.
		confirmDownload(remoteEntries.get(position).getName(), position);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared before relaunching, so the relaunch happens once per change.
		if (prefsChanged)
		{
			prefsChanged = false;
			relaunchWithFolder();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (currentDir != null)
		{
			// Stored as a path String; restoreCurrentDir reads it back under the same key.
			outState.putSerializable("current-dir", currentDir.getAbsolutePath());
		}
	}

	@Override
	public void onStart()
	{
		boolean externalMounted = false;
		File    file            = new File("/storage");
		// The first /storage child that has an "Android" folder and whose path does not contain
		// "sdcard0" becomes the D drive; for example "/storage/card/Android" makes the D drive
		// "/storage/card". Only the first match is kept.
		File[]  fileList        = file.listFiles();
		if (fileList != null)
		{
			for (File storageDir : fileList)
			{
				Log.d("Files", "FileName:" + storageDir.getAbsolutePath());
				File    external       = new File(storageDir.getAbsolutePath() + "/Android");
				boolean isExternalPath = external.exists() && !storageDir.getAbsolutePath().contains(
						"sdcard0");
				if (isExternalPath)
				{
					externalStoragePath = storageDir.getAbsolutePath();
					externalMounted = true;
					break;
				}
			}
		}
		int visibility;
		if (externalMounted)
			visibility = View.VISIBLE;
		else
			visibility = View.GONE;
		// Both D drive views are hidden when no such folder exists.
		dDriveLayout.setVisibility(visibility);
		driveDText.setVisibility(visibility);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onStart();
	}

////////////////////////////////////////////////////////
// Network Sharing
////////////////////////////////////////////////////////

	public void refreshSharedFiles()
	{
		// Joins every shared path with a trailing comma, so two files "/a" and "/b" give "/a,/b,",
		// then stops the old server and starts a new one with that list.
		List<PinnedFile> sharedFileList = fileSharer.getSharedFiles();
		String           files          = "";
		for (int iterator = 0; iterator < sharedFileList.size(); iterator++)
		{
			files = files + sharedFileList.get(iterator).path + ",";
			Log.i("Path " + (iterator + 1), sharedFileList.get(iterator).path);
		}
		shareServer.stop();
		shareServer = new ShareServer(activity, files);
	}

	public boolean isExternalMounted()
	{
		// Writable only when the state is exactly MEDIA_MOUNTED.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean isExternalReadable()
	{
		String state = Environment.getExternalStorageState();
		// Read access also accepts a read-only mount.
		return Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	void disconnectRemote()
	{
		// Plain mode clears the remote list at once; LAN mode keeps it so that a tapped entry can
		// still trigger a reconnect and download.
		if (!connectedRemote)
		{
			remoteEntries.clear();
		}
		// Disconnecting does network I/O, so it runs on its own thread instead of the main thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ftpClient.disconnect();
				Log.d(TAG, "Disconnect");
			}
		}).start();
	}

	public void startLanDiscovery()
	{
		// Clears the previous results, shows a spinner, and scans the address range that
		// MainActivity supplies.
		resetHostLists();
		progressDialog.setTitle("Searching Devices");
		progressDialog.show();
		lanDiscoveryTask = new LanScanTask(this);
		lanDiscoveryTask.setRange(((MainActivity) activity).ownAddress, ((MainActivity) activity).firstAddress,
		                          ((MainActivity) activity).lastAddress);
		lanDiscoveryTask.execute();
	}

	public void stopDiscovering()
	{
		Log.e(TAG, "stopDiscovering()");
		// Cancels the scan, restores the window flags, and moves on to probing the hosts found so
		// far.
		lanDiscoveryTask.cancel(true);
		lanDiscoveryTask = null;
		((MainActivity) activity).applyWindowFlags();
		probeHosts();
	}

	public void probeHosts()
	{
		// Addresses are probed in discoveredHosts order, and each result is paired back with the
		// host at the same index.
		List<String> addressList = new ArrayList<>();
		for (int i = 0; i < discoveredHosts.size(); i++)
		{
			HostEntry host = discoveredHosts.get(i);
			addressList.add(host.address);
		}
		new HostProbeTask(addressList, new HostProbeCallback()
		{
			@Override
			public void onProbed(List<String> hostsFound)
			{
				// The spinner is closed only while the fragment is still attached.
				if (isAdded() && progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.cancel();
				}
				for (int index = 0; index < hostsFound.size(); index++)
				{
					// Results containing "IOException" mark hosts that could not be reached and
					// are skipped; the name shown is the first comma field of the result.
					if (!hostsFound.get(index).contains("IOException"))
					{
						try
						{
							hostEntries.add(hostsFound.get(index));
							lanHosts.add(
									new LanHostItem(discoveredHosts.get(index), hostsFound.get(index)
											.split(",")[0]));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				// An empty result shows a toast; the adapter is still notified so that the list
				// clears.
				if (lanHosts.size() == 0)
				{
					Toast.makeText(activity, "No network devices found", Toast.LENGTH_SHORT).show();
				}
				hostListAdapter.notifyDataSetChanged();
			}
		}).execute();
	}
}
