/*
 * Runs recovery-mode jobs: creating a named backup, wiping the data, cache or dalvik partitions,
 * and installing zip files, plus clearing battery stats and rebooting. Each public entry point
 * takes a recovery key, "twrp", "cwr" or "cwr_unofficial", and sends the job to the matching back
 * end. "twrp" uses TwrpScriptBuilder, "cwr" uses the remote script builder from the bound
 * RomManagerService, and "cwr_unofficial" uses the local ScriptBuilder, which runs and reboots.
 * Most paths go through a confirmation dialog first. When "cwr" cannot be used, a retry dialog
 * offers to rerun the same call with "cwr_unofficial", and any other key shows an error dialog.
 */
package com.valdaza.apps.rom.installer.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Toast;

import app.dialog.AlertDialog;
import shell.RebootCommands;
import shell.DevicePaths;
import shell.ExternalStorage;
import shell.exec.Shell;
import app.root.aidl.RomManagerService;
import com.valdaza.apps.rom.installer.recovery.RecoveryScripts;
import com.valdaza.apps.rom.installer.recovery.RecoveryScripts.ScriptBuilder;
import com.valdaza.apps.rom.installer.recovery.twrp.TwrpScriptBuilder;
import com.valdaza.apps.rom.installer.util.RecoverySettings;
import com.valdaza.apps.rom.installer.util.RomUtils;
import com.jrummyapps.rominstaller.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Can be used as a process-wide singleton through getInstance, which also binds the remote
 * service, or built directly with a constructor, which binds nothing until bindRomManager is
 * called.
 */
@SuppressWarnings("deprecation")
public class RecoveryManager {

	/**
	 * The three flags arrive in the same order as the checkboxes in showOptionsDialog, so the
	 * indexes 0, 1 and 2 of its selection array become timestamp, wipeData and wipeDalvik.
	 */
	public static interface OptionsCallback {
		public void onOptionsChosen(boolean timestamp, boolean wipeData, boolean wipeDalvik);
		public void onCancel();
	}
	
	/**
	 * Receives the positive or negative button press from showConfirmDialog and showRetryDialog.
	 */
	public static interface ResultCallback {
		public void onConfirm();
		public abstract void onCancel();
	}
	
	public Context context;
	/**
	 * Dialog theme handed to every AlertDialog.Builder this class creates.
	 */
	private int theme;
	/**
	 * Holds the backup name typed in promptBackup; it is updated on each keystroke and read when
	 * the dialog's positive button is pressed.
	 */
	private String backupName;
	/**
	 * Label of the row last tapped in showRestoreMenu, or null if none has been tapped since the
	 * menu opened.
	 */
	private String selectedOption;
	/**
	 * Stays null until onServiceConnected runs, which happens after bindRomManager returns; until
	 * then every "cwr" path falls back to the retry dialog.
	 */
	public RomManagerService recoveryService;

	/**
	 * Supplies the backup folder, the currently chosen recovery key and the recovery picker
	 * dialog.
	 */
	public RecoverySettings storageHelper;

    /**
     * Volatile so the double-checked locking in getInstanceWithTheme never publishes a partly
     * built instance to another thread.
     */
    public static volatile RecoveryManager instance;
    
    /**
     * Unbinds the shared instance from the ROM Manager service, if an instance exists.
     */
    public static void destroy() {
    	// Clearing the field after unbinding makes the next getInstance call build and bind a
    	// fresh instance.
    	if (instance != null) {
    		instance.unbindRomManager();
    		instance = null;
    	}
    }
    
    /**
     * Returns the shared instance, creating it and binding to ROM Manager's service on first use.
     * 
     * @param context the context
     * @return the shared RecoveryManager instance
     */
    public static RecoveryManager getInstance(Context context) {
        return getInstanceWithTheme(context, AlertDialog.styleDefault);
    }
    
    /**
     * Returns the shared instance, creating it and binding to ROM Manager's service on first use.
     * 
     * @param context the context
     * @param theme the dialog theme
     * @return the shared RecoveryManager instance
     */
    public static RecoveryManager getInstanceWithTheme(Context context, int theme) {
    	// The unlocked check keeps later calls cheap, and the second check inside the lock stops
    	// two threads from each creating and binding an instance.
    	if (instance == null) {
            synchronized (RecoveryManager.class) {
            	if (instance == null) {
            		// The instance keeps the context and theme of the first caller only; arguments
            		// passed to later calls are ignored until destroy is called.
            		instance = new RecoveryManager(context, theme);
            		instance.bindRomManager();
        		}
    		}
        }
        return instance;
    }
    
    public RecoveryManager(Context context) {
    	this(context, AlertDialog.styleDefault);
    }
    
    public RecoveryManager(Context context, int theme) {
    	this.storageHelper = new RecoverySettings(context);
    	this.context = context;
    	this.theme = theme;
	}
    
	public void flashZip(String recovery, final String zip) {
		// The target is the zip name resolved inside the backup folder; the "cwr" and
		// "cwr_unofficial" branches use this full path, while "twrp" uses only the bare name.
		final File file = new File(storageHelper.getBackupFolder(), zip);
		
		// With no recovery key, the user picks one and the method runs again with that key, so the
		// branches below always see a non-null key.
		if (recovery == null) {
			storageHelper.showRecoveryPicker(new RecoverySettings.RecoveryPickListener() {
				@Override
				public void onRecoveryPicked(String recovery) {
					flashZip(recovery, zip);
				}
			}, -1);
			return;
		}
		
		if (recovery.equals("twrp")) {
			showConfirmDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					TwrpScriptBuilder script = new TwrpScriptBuilder(context);
					script.setName(zip).execute();
				}
				@Override public void onCancel() {}
			});
		} else if (recovery.equals("cwr")) {
			try {
				// The remote builder is used only when the service is both bound and ready. A
				// successful run returns early; a missing service, a service that is not ready, or
				// any exception falls through to the retry dialog.
				if (recoveryService != null && recoveryService.isReady()) {
					app.root.aidl.ScriptBuilder script = recoveryService.getScriptBuilder();
					script.backupWithPath(file.getPath());
					script.runScript();
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Confirming the retry reruns this method with the local "cwr_unofficial" back end and
			// the same zip name.
			showRetryDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					flashZip("cwr_unofficial", zip);
				}
				@Override public void onCancel() {}
			});
		} else if (recovery.equals("cwr_unofficial")) {
			showConfirmDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					new ScriptBuilder(context)
							.printHeader()
							.backupRom(file.getPath())
							.runAndReboot();
				}
				@Override public void onCancel() {}
			});

		} else {
			// Reached for any key other than the three handled ones.
			showError();
		}
	}

	public void showConfirmDialog(final ResultCallback callback) {
		// The dialog cannot be cancelled, so it closes only through one of its two buttons; a null
		// callback is allowed and makes both buttons just dismiss it.
		new AlertDialog.Builder(context, theme)
		.setCancelable(false)
		.setIcon(R.drawable.F)
		.setTitle(R.string.Y)
		.setIconColor(context.getResources().getColor(R.color.b))
		.setMessage(R.string.M)
		.setNegativeButton(R.string.r, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null) callback.onCancel();
			}
		})
		.setPositiveButton(R.string.w, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null) callback.onConfirm();
			}
		}).show();
	}

	/**
	 * If ROM Manager is installed and bound to this class, call this
	 * method to unbind it.
	 * 
	 */
	public void unbindRomManager() {
		try {
			// Context.unbindService throws IllegalArgumentException when the connection is not
			// bound; that exception is swallowed here, so calling this twice, or before binding,
			// has no effect.
			context.unbindService(serviceConnection);
		} catch (Exception e) {}
	}

	/**
	 * Connects to ROM Manager's API.
	 * 
	 */
	public void bindRomManager() {
		final Intent serviceIntent = new Intent("com.koushikdutta.rommanager.api.BIND");
		try {
			// Binding is asynchronous, so the recoveryService field is set later in
			// onServiceConnected and not by this call.
			context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.i("RomInstaller", "Connecting to ROM Manager failed! Is it installed and 4.5.0.0+?");
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        // Wraps the raw binder in the AIDL proxy that the "cwr" branches call through.
	        recoveryService = RomManagerService.Stub.asInterface(service);
	    }
	
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	// Only logs the disconnect; recoveryService keeps its current value.
	    	Log.d("RomInstaller", "onServiceDisconnected");
	    }
	};
	
	/**
	 * showRestoreMenu passes mountPoint as "data", "cache" or "dalvik"; only "dalvik" gets special
	 * handling in the "cwr" branch.
	 */
	public void restoreFromRecovery(String recovery, final String mountPoint) {
		if (recovery == null) {
			storageHelper.showRecoveryPicker(new RecoverySettings.RecoveryPickListener() {
				@Override
				public void onRecoveryPicked(String recovery) {
					restoreFromRecovery(recovery, mountPoint);
				}
			}, theme);
			return;
		}
		if (recovery.equals("twrp")) {
			showConfirmDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					TwrpScriptBuilder script = new TwrpScriptBuilder(context);
					script.formatPartition(mountPoint).execute();
				}
				@Override public void onCancel() {}
			});
		} else if (recovery.equals("cwr")) {
			try {
				if (recoveryService != null && recoveryService.isReady()) {
					app.root.aidl.ScriptBuilder script = recoveryService.getScriptBuilder();
					// The dalvik cache is not formatted like a partition:
					// RecoveryScripts.wipeDalvikCache runs first, then the remote script runs the
					// program at wipeDalvikScript's path.
					if (mountPoint.equals("dalvik")) {
						RecoveryScripts.wipeDalvikCache(context);
						script.runProgram(RecoveryScripts.wipeDalvikScript.getPath(), null);
					} else {
						script.format(mountPoint);
					}
					script.runScript();
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Same fallback as in flashZip: the wipe is retried through the local "cwr_unofficial"
			// builder.
			showRetryDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					restoreFromRecovery("cwr_unofficial", mountPoint);
				}
				@Override public void onCancel() {}
			});
		} else if (recovery.equals("cwr_unofficial")) {
			showConfirmDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					new ScriptBuilder(context)
							.printHeader()
							.formatPartition(mountPoint)
							.runAndReboot();
				}
				@Override public void onCancel() {}
			});
		} else {
			showError();
		}
	}

    public void backup(String recovery,
			final boolean timestamp, final boolean wipeData, final boolean wipeDalvik,
			String... files) {

		// The recovery key must not be null, because equals is called on it directly and this
		// method has no picker fallback.
		if (recovery.equals("twrp")) {
			showConfirmDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					TwrpScriptBuilder twrpScript = new TwrpScriptBuilder(context);
					if (timestamp) {
						// The pattern has 19 characters: a 4-digit year and five 2-digit fields
						// (month, day, hour, minute, second), each joined by a hyphen.
						String ts = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
						twrpScript.setName(ts);
					}
					if (wipeData) {
						// A data wipe also formats cache; this happens in all three back ends.
						twrpScript.formatData();
						twrpScript.formatCache();
					}
					if (wipeDalvik)
						twrpScript.wipeDalvikCache();

					// Each path is rewritten by RomUtils.replaceSdcardPath before it is queued.
					// Zips are installed in the given order, after any wipes.
					for (String file : files) {
						file = RomUtils.replaceSdcardPath(file);
						twrpScript.installZip(file);
					}
					twrpScript.execute();
				}
				@Override public void onCancel() {}
			});
		} else if (recovery.equals("cwr")) {
			try {
				if (recoveryService != null) {
					
					// If the service is bound but not ready, a single file is handed straight to
					// execute. With zero or several files this branch falls through to the retry
					// dialog.
					if (!recoveryService.isReady()) {
						if (files.length == 1) {
							String file = RomUtils.replaceSdcardPath(files[0]);
							recoveryService.execute(file);
							return;
						}
					} else {
						// A RemoteException inside this block only shows a toast and returns, so
						// it never reaches the retry dialog below.
						try {
							app.root.aidl.ScriptBuilder cwrScript
									= recoveryService.getScriptBuilder();
							if (timestamp)
								cwrScript.backup();
							if (wipeData) {
								cwrScript.format("/data");
								cwrScript.format("/cache");
							}
							if (wipeDalvik) {
								RecoveryScripts.wipeDalvikCache(context);
								cwrScript.runProgram(RecoveryScripts.wipeDalvikScript.getPath(), null);
							}
							for (String file : files) {
								file = RomUtils.replaceSdcardPath(file);
								cwrScript.installZip(file);
							}
							cwrScript.runScript();
						} catch (RemoteException e) {
							e.printStackTrace();
							Toast.makeText(context, "Failed connecting with ROM Manager", Toast.LENGTH_LONG).show();
						}
						return;
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Confirming reruns the same backup through "cwr_unofficial", keeping the flags and
			// file list.
			showRetryDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					backup("cwr_unofficial",
							timestamp, wipeData, wipeDalvik, files);
				}
				@Override public void onCancel() {}
			});
		} else if (recovery.equals("cwr_unofficial")) {
			showConfirmDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					ScriptBuilder checkScript = new ScriptBuilder(context);
					if (timestamp) {
						String ts = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
						// Here the timestamp names a full backup placed in the backup folder,
						// instead of naming the script as in the "twrp" branch.
						checkScript.backupRom(new File(storageHelper.getBackupFolder(), ts).getPath());
					}
					if (wipeData) {
						checkScript.formatData();
						checkScript.formatCache();
					}
					if (wipeDalvik)
						checkScript.wipeDalvikCache();

					for (String file : files) {
						file = RomUtils.replaceSdcardPath(file);
						checkScript.installZip(file);
					}
					checkScript.runAndReboot();
				}
				@Override public void onCancel() {}
			});
		} else {
			showError();
		}
	}
	
	public void restoreFiles(String recovery, final String... files) {
		if (recovery.equals("twrp")) {
			// Two dialogs run in sequence: the options dialog picks the flags, then the confirm
			// dialog starts the script. Cancelling either one ends the flow.
			showOptionsDialog(new OptionsCallback() {
				@Override
				public void onOptionsChosen(final boolean timestamp,
						final boolean wipeData, final boolean wipeDalvik) {
					showConfirmDialog(new ResultCallback() {
						@Override
						public void onConfirm() {
							TwrpScriptBuilder twrpScript = new TwrpScriptBuilder(context);
							if (timestamp) {
								String ts = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
								twrpScript.setName(ts);
							}
							if (wipeData) {
								twrpScript.formatData();
								twrpScript.formatCache();
							}
							if (wipeDalvik)
								twrpScript.wipeDalvikCache();

							for (String file : files) {
								file = RomUtils.replaceSdcardPath(file);
								twrpScript.installZip(file);
							}
							twrpScript.execute();
						}
						@Override public void onCancel() {}
					});
				}
				@Override public void onCancel() {}
			});
		} else if (recovery.equals("cwr")) {
			try {
				if (recoveryService != null) {

					// Same rule as in backup: when the service is not ready, only a single file
					// can be sent through execute.
					if (!recoveryService.isReady()) {
						if (files.length == 1) {
							String file = RomUtils.replaceSdcardPath(files[0]);
							recoveryService.execute(file);
							return;
						}
					} else {

						// When the service is ready, the options are asked for but no confirmation
						// dialog follows; choosing the options runs the remote script straight
						// away.
						showOptionsDialog(new OptionsCallback() {
							@Override
							public void onOptionsChosen(boolean timestamp,
									boolean wipeData,
									boolean wipeDalvik) {
								try {
									app.root.aidl.ScriptBuilder cwrScript
											= recoveryService.getScriptBuilder();
									if (timestamp)
										cwrScript.backup();
									if (wipeData) {
										cwrScript.format("/data");
										cwrScript.format("/cache");
									}
									if (wipeDalvik) {
										RecoveryScripts.wipeDalvikCache(context);
										cwrScript.runProgram(RecoveryScripts.wipeDalvikScript.getPath(), null);
									}
									for (String file : files) {
										file = RomUtils.replaceSdcardPath(file);
										cwrScript.installZip(file);
									}
									cwrScript.runScript();
								} catch (RemoteException e) {
									e.printStackTrace();
									Toast.makeText(context, "Failed connecting with ROM Manager", Toast.LENGTH_LONG).show();
								}
							}
							@Override public void onCancel() {}
						});
						// Returns as soon as the dialog is shown; the script is built later,
						// inside the callback, if the user confirms.
						return;
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			showRetryDialog(new ResultCallback() {
				@Override
				public void onConfirm() {
					restoreFiles("cwr_unofficial", files);
				}
				@Override public void onCancel() {}
			});
		} else if (recovery.equals("cwr_unofficial")) {
			// Follows the same options-then-confirm order as "twrp", but ends with runAndReboot
			// from the local builder.
			showOptionsDialog(new OptionsCallback() {
				@Override
				public void onOptionsChosen(final boolean timestamp,
						final boolean wipeData, final boolean wipeDalvik) {

					showConfirmDialog(new ResultCallback() {
						@Override
						public void onConfirm() {
							ScriptBuilder checkScript = new ScriptBuilder(context);
							if (timestamp) {
								String ts = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
								checkScript.backupRom(new File(storageHelper.getBackupFolder(), ts).getPath());
							}
							if (wipeData) {
								checkScript.formatData();
								checkScript.formatCache();
							}
							if (wipeDalvik)
								checkScript.wipeDalvikCache();

							for (String file : files) {
								file = RomUtils.replaceSdcardPath(file);
								checkScript.installZip(file);
							}
							checkScript.runAndReboot();
						}
						@Override public void onCancel() {}
					});
				}
				@Override public void onCancel() {}
			});
		} else {
			showError();
		}
	}
	
	/**
	 * Has a single dismiss button and is not cancellable; it is shown for unrecognised recovery
	 * keys.
	 */
	public void showError() {
		new AlertDialog.Builder(context, theme)
		.setCancelable(false)
		.setIcon(R.drawable.D)
		.setTitle(R.string.Z)
		.setMessage(R.string.Q)
		.setPositiveButton(R.string.w, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	public void promptBackup() {
		// The input box is prefilled with the current timestamp, so the backup keeps that name
		// unless the user edits it.
		backupName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
    	new AlertDialog.Builder(context, theme)
    	.setCanceledOnTouchOutside(true)
    	.setCancelable(false)
    	.setIcon(R.drawable.u)
    	.setIconColor(context.getResources().getColor(R.color.b))
    	.setTitle(R.string.f)
    	.setMessage(R.string.N)
    	.setInput(backupName, backupName, new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Saves the text on each change, so backupName holds the full current text when
				// the positive button is pressed.
				backupName = s.toString();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		})
		.setNegativeButton(R.string.r, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.w, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// If no recovery has been chosen yet, flashZip opens the picker before it creates
				// the backup.
				flashZip(storageHelper.getCurrentRecovery(), backupName);
			}
		}).show();
    }
	
	public void showRetryDialog(final ResultCallback callback) {
		// Not cancellable, neither by touching outside nor with back, so the user must choose
		// retry or cancel.
		new AlertDialog.Builder(context, theme)
		.setCanceledOnTouchOutside(false)
		.setCancelable(false)
		.setIcon(R.drawable.T)
		.setTitle(R.string.Z)
		.setMessage(R.string.S)
		.setNegativeButton(R.string.r, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null) callback.onCancel();
			}
		})
		.setPositiveButton(R.string.D, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null) callback.onConfirm();
			}
		}).show();
	}

	public void showOptionsDialog(final OptionsCallback callback) {
		// By default only index 2 is checked, so confirming without changes gives timestamp=false,
		// wipeData=false, wipeDalvik=true.
		final boolean[] selected = new boolean[] { false, false, true };
		final String[] items = new String[] {
				context.getString(R.string.q),
				context.getString(R.string.F),
				context.getString(R.string.E),
		};
		new AlertDialog.Builder(context, theme)
		.setCancelable(false)
		.setIcon(R.drawable.r)
		.setIconColor(context.getResources().getColor(R.color.b))
		.setTitle(R.string.d0)
		.setItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// The array is updated in place as boxes are toggled, and the positive button
				// reads it when pressed.
				selected[which] = isChecked;
			}
		})
		.setNegativeButton(R.string.r, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null) callback.onCancel();
			}
		})
		.setPositiveButton(R.string.w, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null)
					callback.onOptionsChosen(selected[0], selected[1], selected[2]);
			}
		}).show();
	}
	
	public void showRestoreMenu() {
    	// Reset on each opening so a choice from an earlier menu cannot carry over.
    	selectedOption = null;
    	final String[] items = new String[] {
    			context.getString(R.string.wipe_data),
    			context.getString(R.string.wipe_cache),
    			context.getString(R.string.wipe_dalvik_cache),
    			context.getString(R.string.wipe_battery_stats)
    	};
    	new AlertDialog.Builder(context, theme)
		.setCanceledOnTouchOutside(true)
    	.setCancelable(true)
    	.setIcon(R.drawable.N)
    	.setTitle(R.string.k)
    	.setItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedOption = items[which];
			}
		})
		.setNegativeButton(R.string.r, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.w, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Nothing happens until a row has been tapped.
				if (selectedOption != null) {
					dialog.dismiss();
					// The choice is matched by comparing label strings. The first three rows map
					// to the mount-point keys "data", "cache" and "dalvik"; the fourth row clears
					// battery stats instead.
					if (selectedOption.equals(items[0])) {
						restoreFromRecovery(storageHelper.getCurrentRecovery(),
								"data");
					} else if (selectedOption.equals(items[1])) {
						restoreFromRecovery(storageHelper.getCurrentRecovery(),
								"cache");
					} else if (selectedOption.equals(items[2])) {
						restoreFromRecovery(storageHelper.getCurrentRecovery(),
								"dalvik");
					} else if (selectedOption.equals(items[3])) {
						clearBatteryStats();
					}
				}
			}
		}).show();
    }

    public void clearBatteryStats() {
    	// The Handler binds to the calling thread's Looper, so this method must be called from a
    	// thread that has one, such as the main thread; otherwise the constructor throws.
    	final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				// Gives the worker thread its own Looper.
				Looper.prepare();
				// Removes the battery stats file on the worker thread so the shell command does
				// not block the caller.
				Shell.Result result = ExternalStorage.run("rm " + DevicePaths.of("/data/system/batterystats.bin"));
				// Posting through the handler moves the result back to the calling thread before
				// any dialog or toast is shown.
				handler.post(new Runnable() {
					public void run() {
						if (result.isSuccess()) {
							new AlertDialog.Builder(context, theme)
							.setCancelable(true)
							.setIcon(R.drawable.L)
							.setTitle(R.string.b0)
							.setMessage(R.string.i1)
							.setNegativeButton(R.string.s, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(R.string.y, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// RebootCommands.execute returns false when the reboot could
									// not be started, and the toast reports that.
									if (!RebootCommands.execute(RebootCommands.RebootType.Reboot)) {
										Toast.makeText(context, R.string.h1, Toast.LENGTH_LONG).show();
									}
								}
							}).show();
						} else {
							Toast.makeText(context,
									R.string.g1,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}
}
