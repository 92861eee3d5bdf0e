/*
 * Searches a directory tree for files whose names contain the typed text and lists the matches
 * live, sorted, in a ListView. Each text change cancels any running search and clears the list.
 * For queries of two or more characters it then starts one of two AsyncTasks: JavaSearchTask walks
 * the tree with File.listFiles when the search path is readable, and ShellSearchTask runs find
 * through su otherwise. Both tasks build FileEntry objects off the UI thread and publish them one
 * at a time. onProgressUpdate adds each one to the shared results list, re-sorts that list with
 * the current sorter and refreshes the adapter.
 */
package com.valdaza.file.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.file.manager.actions.menu.FileActionMenu;
import com.valdaza.file.manager.actions.menu.ScriptActionMenu;
import com.valdaza.file.manager.adapter.FileListAdapter;
import com.valdaza.file.manager.browser.FileEntry;
import com.valdaza.file.manager.sort.FileSorter;
import com.valdaza.file.manager.sort.FileSorter.SortMode;
import com.valdaza.file.manager.util.FileIcons;
import com.valdaza.file.manager.util.FileType;
import com.valdaza.file.manager.util.FileType.ArchiveType;
import com.valdaza.file.manager.util.FileUtils;

import app.dialog.AlertDialog;
import app.root.shell.ShellUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileSearch extends Activity implements TextWatcher,
		OnItemClickListener {
	/**
	 * Receives each matching file from searchDirectory; it is called on whichever thread runs the
	 * walk.
	 */
	public interface FileCallback {
		public void onFileFound(File file);
	}

	/**
	 * Compared against a task's status to decide whether that task still needs cancelling.
	 */
	private final static Status runningStatus = Status.RUNNING;

	private EditText searchInput;
	private ListView resultList;
	private TextView emptyView;

	/**
	 * List backing the adapter; it is changed only on the UI thread, by onProgressUpdate,
	 * onTextChanged and setSortMode.
	 */
	private List<FileEntry> results;
	private FileListAdapter adapter;
	private FileSorter sorter;
	private SortMode sortMode;

	private JavaSearchTask javaSearchTask;
	private ShellSearchTask shellSearchTask;
	/**
	 * Path of the helper binary ShellSearchTask uses to run find; it is resolved once in onCreate.
	 */
	private String binaryPath;
	private String searchPath;
	/**
	 * Set in onCreate when the app cannot read searchPath; it selects the root shell search
	 * instead of the Java walk.
	 */
	private boolean noReadAccess;

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Depth-first walk. Directories are recursed into but never matched themselves, and only
	 * non-directory entries whose lower-cased name contains the lower-cased query are reported.
	 * For example, the query "Rom" matches "my_rom.zip" but not a folder named "roms". A directory
	 * for which listFiles returns null is skipped without error.
	 */
	private void searchDirectory(final String searchPath, String query,
			FileCallback cb) {
		File dir = new File(searchPath);
		File[] files = dir.listFiles();
		query = query.toLowerCase();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					searchDirectory(file.getAbsolutePath(), query, cb);
				} else {
					String fileName = file.getName().toLowerCase();
					if (fileName.contains(query)) {
						cb.onFileFound(file);
					}
				}
			}
		}
	}

	/**
	 * Toggles between the empty-state text and the result list. When showing results, the views
	 * are touched only if the list was hidden, so repeated calls from every progress update change
	 * nothing further.
	 */
	private void showEmptyState(boolean empty) {
		if (empty) {
			emptyView.setVisibility(View.VISIBLE);
			if (resultList.getVisibility() != View.GONE) {
				resultList.setVisibility(View.GONE);
			}
		} else {
			if (resultList.getVisibility() != View.VISIBLE) {
				resultList.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void setLoading(boolean loading) {
		if (loading) {
			setProgressBarVisibility(true);
		} else {
			setProgressBarVisibility(false);
		}
	}

	/**
	 * A new FileSorter replaces the old one so that results still arriving from a running task are
	 * placed in the new order; the current list is re-sorted straight away.
	 */
	private void setSortMode(SortMode sortBy) {
		this.sortMode = sortBy;
		sorter = new FileSorter(sortBy, true);
		sorter.sort(results);
		adapter.notifyDataSetChanged();
	}

	/** Escapes text for use inside a double-quoted shell argument. */
	private static String escapeShellArg(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quote, dollar and backtick
		// are not escaped a second time. For example, a"b$c becomes a\"b\$c, which the shell reads
		// back literally inside double quotes.
		return text.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("$", "\\$").replace("`", "\\`");
	}

	/**
	 * Shows a {@link DialogInterface} containing all the options in a ListView
	 * for sorting files
	 */
	public void showSortDialog() {
		final Resources res = getResources();
		final String[] radioTitles = { res.getString(R.string.sort_name_asc),
				res.getString(R.string.sort_name_desc),
				res.getString(R.string.sort_size_asc),
				res.getString(R.string.sort_size_desc),
				res.getString(R.string.sort_date_asc),
				res.getString(R.string.sort_date_desc),
				res.getString(R.string.sort_type_asc),
				res.getString(R.string.sort_type_desc) };
		// Index of the current mode in radioTitles. Both switches must keep the same order as that
		// array; for example, DATE_DESC is entry 5 in each.
		int checked = -1;
		switch (sortMode) {
			case NAME_ASC:
				checked = 0;
				break;
			case NAME_DESC:
				checked = 1;
				break;
			case SIZE_ASC:
				checked = 2;
				break;
			case SIZE_DESC:
				checked = 3;
				break;
			case DATE_ASC:
				checked = 4;
				break;
			case DATE_DESC:
				checked = 5;
				break;
			case TYPE_ASC:
				checked = 6;
				break;
			case TYPE_DESC:
				checked = 7;
				break;
		}
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_sort).setTitle(R.string.sort_by)
				.setItems(radioTitles, checked,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								switch (which) {
									case 0:
										setSortMode(SortMode.NAME_ASC);
										break;
									case 1:
										setSortMode(SortMode.NAME_DESC);
										break;
									case 2:
										setSortMode(SortMode.SIZE_ASC);
										break;
									case 3:
										setSortMode(SortMode.SIZE_DESC);
										break;
									case 4:
										setSortMode(SortMode.DATE_ASC);
										break;
									case 5:
										setSortMode(SortMode.DATE_DESC);
										break;
									case 6:
										setSortMode(SortMode.TYPE_ASC);
										break;
									case 7:
										setSortMode(SortMode.TYPE_DESC);
										break;
								}
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bundle) {
		// Window features must be requested before the content view is set; these back the
		// progress indicator that setLoading toggles.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(bundle);
		setContentView(R.layout.file_search);
		// The directory to search comes from the launching intent's search_path extra.
		searchPath = getIntent().getStringExtra("search_path");
		searchInput = (EditText) findViewById(R.id.search_input);
		resultList = (ListView) findViewById(R.id.search_results);
		emptyView = (TextView) findViewById(R.id.search_empty);

		results = new ArrayList<FileEntry>();
		adapter = new FileListAdapter(this);
		sortMode = SortMode.NAME_ASC;
		sorter = new FileSorter(sortMode, true);
		binaryPath = ShellUtils.resolveBinaryPath("busybox");

		// The action bar subtitle shows the directory being searched.
		getActionBar().setSubtitle(searchPath);
		searchInput.addTextChangedListener(this);
		adapter.setItems(results);
		resultList.setAdapter(adapter);
		resultList.setFastScrollEnabled(true);

		// If no search path is specified then quit
		if (searchPath == null) {
			Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		// Checked once at start; an unreadable root sends every later search through
		// ShellSearchTask.
		noReadAccess = !((new File(searchPath)).canRead());
		resultList.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the sort entry handled in onOptionsItemSelected.
		menu.add(0, 1, 0, getString(R.string.sort_by)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Only tasks still in the RUNNING state are cancelled; cancel(true) also interrupts the
		// worker thread.
		super.onDestroy();
		Log.i("FileSearch", "onDestroy()");
		// Attempt to cancel Android search task if running
		if (javaSearchTask != null
				&& javaSearchTask.getStatus() == runningStatus) {
			javaSearchTask.cancel(true);
		}
		if (shellSearchTask != null
				&& shellSearchTask.getStatus() == runningStatus) {
			shellSearchTask.cancel(true);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked entry's archive type decides which action menu opens.
		FileEntry clicked = (FileEntry) adapter.getItems().get(position);

		// Scripts open their own action menu
		if (clicked.getArchiveType() == ArchiveType.SCRIPT) {
			new ScriptActionMenu(this, clicked).show();
		} else {
			new FileActionMenu(this).show(clicked);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case 1:
				showSortDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Any previous search is cancelled and its results cleared before a new one starts, so each
	 * query begins from an empty list. The clearing block runs only once a task has been created,
	 * that is, after the first search.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// If search task is already running kill it!
		if (javaSearchTask != null || shellSearchTask != null) {
			if (javaSearchTask != null
					&& javaSearchTask.getStatus() == runningStatus) {
				javaSearchTask.cancel(true);
			}
			if (shellSearchTask != null
					&& shellSearchTask.getStatus() == runningStatus) {
				shellSearchTask.cancel(true);
			}
			results.clear();
			adapter.notifyDataSetChanged();
			emptyView.setText(getString(R.string.search_prompt));
			showEmptyState(true);
		}
		String query = searchInput.getText().toString();
		// At least two characters are needed to search: "a" only shows the prompt, while "ab"
		// starts a task.
		if (query.length() > 1) {
			emptyView.setText(getString(R.string.searching));
			// Load search task in another thread
			if (noReadAccess) {
				shellSearchTask = new ShellSearchTask();
				shellSearchTask.execute(new String[] { query });
			} else {
				javaSearchTask = new JavaSearchTask();
				javaSearchTask.execute(new String[] { query });
			}
		} else {
			emptyView.setText(getString(R.string.search_prompt));
		}
	}

	/**
	 * Walks the tree with searchDirectory on the background thread and returns null; results reach
	 * the UI only through publishProgress.
	 */
	class JavaSearchTask extends AsyncTask<String, FileEntry, List<FileEntry>> {
		@Override
		protected List<FileEntry> doInBackground(String... query) {
			searchDirectory(searchPath, query[0], new FileCallback() {
				@Override
				public void onFileFound(File file) {
					FileEntry item = new FileEntry();
					String name = file.getName();
					String ext = FileUtils.getExtension(name);
					long size = file.length();
					long date = file.lastModified();
					String sizeStr = "";
					// A new formatter is built for each file and gives month name, day, year and
					// 12-hour time with an AM/PM marker.
					String dateStr = new SimpleDateFormat(
							"MMM dd, yyyy hh:mm:ss a").format(date);

					// Setup file size text
					sizeStr = Formatter.formatFileSize(getBaseContext(), size);

					item.setPath(file.getAbsolutePath());
					item.setName(name);
					item.setSize(size);
					item.setSizeText(sizeStr);
					item.setDate(dateStr);
					item.setLastModified(date);
					item.setArchiveType(FileType.getArchiveType(ext));
					item.setIcon(FileIcons.getIcon(getApplicationContext(),
							file));
					// Checked after each entry is built so that nothing more is published once the
					// task is cancelled; the walk itself keeps running until it completes.
					if (!isCancelled()) {
						publishProgress(item);
					}
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(List<FileEntry> files) {
			setLoading(false);
		}

		@Override
		protected void onCancelled() {
			// A newer search may already have replaced the field. Only the current task hides the
			// progress indicator, so an old task cancelled by onTextChanged does not hide the
			// indicator of the task that was just started.
			if (javaSearchTask == this) {
				setLoading(false);
			}
		}

		@Override
		protected void onProgressUpdate(FileEntry... item) {
			super.onProgressUpdate(item);
			showEmptyState(false);
			// Each item re-sorts the whole list so the displayed order matches the current sort
			// mode while results stream in.
			results.add(item[0]);
			sorter.sort(results);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			setLoading(true);
		}
	}

	/**
	 * Runs find as root for paths the app cannot read, and treats each output line as a file path.
	 */
	class ShellSearchTask extends AsyncTask<String, FileEntry, Void> {
		@Override
		protected Void doInBackground(String... query) {
			Process process = null;
			Runtime runtime = Runtime.getRuntime();

			try {
				// su is started and the command is written to its standard input.
				process = runtime.exec("su");
				DataOutputStream cmd = new DataOutputStream(
						process.getOutputStream());
				if (isCancelled()) {
					process.destroy();
					return null;
				}
				// exec replaces the shell with find, so the process ends when find ends and
				// readLine then reaches end of stream. Both path and query sit inside double
				// quotes after escaping. Using -iname with the query wrapped in * gives the same
				// case-insensitive substring match as the Java walk.
				cmd.writeBytes("exec " + binaryPath + " find \"" + escapeShellArg(searchPath)
						+ "\" -type f -iname \"" + "*" + escapeShellArg(query[0]) + "*"
						+ "\"\n");
				cmd.flush();
			} catch (Exception e) {
				Log.e("FileSearch", "Exception while trying to run command "
						+ e.getMessage());
				// On any failure while starting the command the process is dropped, and the null
				// check below skips the reading stage.
				if (process != null) {
					process.destroy();
				}
				process = null;
			}
			if (process != null) {
				try {
					// Output is read while find runs, so a full pipe can't stall it.
					DataInputStream procStream = new DataInputStream(
							process.getInputStream());
					try {
						String line;
						while ((line = procStream.readLine()) != null) {
							File file = new File(line);
							// Lines for which File.exists returns false are skipped.
							if (!file.exists()) {
								continue;
							}
							FileEntry item = new FileEntry();
							String name = file.getName();
							String ext = FileUtils.getExtension(name);
							long size = file.length();
							long date = file.lastModified();
							String sizeStr = "";
							String dateStr = new SimpleDateFormat(
									"MMM dd, yyyy hh:mm:ss a").format(date);

							// Setup file size text
							sizeStr = Formatter.formatFileSize(
									getBaseContext(), size);
							// Cancellation is checked once per line and ends the read loop; the
							// finally block still closes and destroys the process.
							if (isCancelled()) {
								break;
							}
							item.setPath(file.getAbsolutePath());
							item.setName(name);
							item.setSize(size);
							item.setSizeText(sizeStr);
							item.setDate(dateStr);
							item.setLastModified(date);
							item.setArchiveType(FileType.getArchiveType(ext));
							item.setIcon(FileIcons.getIcon(
									getApplicationContext(), file));
							if (!isCancelled()) {
								publishProgress(item);
							}
						}
						procStream.close();

					} catch (Exception e) {
						Log.e("FileSearch", e.getMessage());
					}
					// Waits for find to exit once its output has been drained.
					process.waitFor();
				} catch (InterruptedException ignore) {
					Log.e("FileSearch", "runWaitFor " + ignore.toString());
				} catch (NullPointerException e) {
					Log.e("FileSearch", "runWaitFor " + e.toString());
				} finally {
					try {
						process.getOutputStream().close();
						process.getInputStream().close();
					} catch (Exception ignore) {
					}
					// destroy runs on every path through this block, including after an exception
					// while reading.
					process.destroy();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			setLoading(false);
		}

		@Override
		protected void onCancelled() {
			// Same current-task guard as in JavaSearchTask.
			if (shellSearchTask == this) {
				setLoading(false);
			}
		}

		@Override
		protected void onProgressUpdate(FileEntry... item) {
			super.onProgressUpdate(item);
			showEmptyState(false);
			results.add(item[0]);
			sorter.sort(results);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			setLoading(true);
		}
	}
}
