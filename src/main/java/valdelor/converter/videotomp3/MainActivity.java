/*
 * Lets the user pick a video from the media store and choose an output folder, a codec (MP3, or
 * the ACC choice that gives AAC in ".m4a"), a bitrate and tag values. It then hands an ffmpeg
 * argument list to BaseWizard, which converts the video's audio track. Control flows from button
 * clicks through allButtonOnClick and its dialogs, which set the shared fields selectedCode,
 * selectedBitrate, title, artist and album and the texts of txtFileInfo and txtOutfileInfo. The
 * encode button reads all of these back through prepareCommand. The output folder is kept in the
 * default shared preferences under "outputDir". Around this the activity shows a banner and an
 * interstitial ad, and on back an exit dialog followed by a rate dialog.
 */
package valdelor.converter.videotomp3;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android_client.BaseWizard;
import com.netcompss.ffmpeg4android_client.FileUtils;
import com.netcompss.ffmpeg4android_client.Prefs;

import java.io.File;

/**
 * BaseWizard supplies the setters used before runTranscoing. The activity itself is the click
 * listener only for the four promo images; the other buttons use allButtonOnClick or their own
 * listeners.
 */
public class MainActivity extends BaseWizard implements OnClickListener {

	/**
	 * Filled only by the info dialog's OK. While still empty they reach the command as bare
	 * "title=", "artist=" and "album=" arguments.
	 */
	String album = "", artist = "", title = "";

	/**
	 * txtFileInfo and txtOutfileInfo hold state as well as display it: their texts are the input
	 * and output paths that prepareCommand puts into the command.
	 */
	private TextView txtFileInfo, txtFileDetail, txtOutfileInfo;
	TextView btnEncode, btnSelect, btnChange, btnCodec, btnBitrate, btnInfo;

	/**
	 * The index matches selectedCode: 0 takes the AAC branch of prepareCommand and the ".m4a"
	 * extension, and 1 takes the MP3 branch and ".mp3".
	 */
	private String[] codesList = { "ACC", "MP3" };

	/**
	 * Indexed like selectedBitrate. Only entry 0 is written to the button from this array, when a
	 * file is picked or ACC is chosen.
	 */
	private String[] bitRateList = { "245 kb/s (VBR)", "192 kb/s (VBR)",
			"128 kb/s (VBR)", "254 kb/s (CBR)", "192 kb/s (CBR)",
			"128 kb/s (CBR)" };

	/**
	 * Both go back to 0 whenever a new video is picked in onActivityResult.
	 */
	private int selectedCode = 0, selectedBitrate = 0;

	private InterstitialAd interstitialAd;
	private ImageView ivAds1, ivAds2, ivAds3, ivAds4;

	private AdView adView;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to run before any content view is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide Title Bar
		super.onCreate(savedInstanceState);

		// Prefs.transcodingIsRunning is a static flag shared with the transcoding side. While a
		// job runs, the activity closes without building its layout, so init never runs and every
		// view field stays null.
		if (Prefs.transcodingIsRunning == true) {
			Log.i("ffmpeg4android",
					"Currently transcoding is running, not running.");
			Toast.makeText(MainActivity.this,
					getString(R.string.trascoding_running_background_message),
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			setContentView(R.layout.activity_main);

			adView = (AdView) findViewById(R.id.adView);
			
			// The same AdRequest is used for the banner and for the interstitial.
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			 interstitialAd = new InterstitialAd(this);
			    interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			    // The interstitial is shown the moment it finishes loading, whatever screen state
			    // the user is in.
			    interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						interstitialAd.show();
					}
				});
			    interstitialAd.loadAd(adRequest);
			
			// init looks up views in the layout, so it has to come after setContentView.
			init();
		}

	}

	/**
	 * Finds the views and wires their listeners. When external storage is mounted, it also resets
	 * the output folder and attaches the encode handler; otherwise the activity closes.
	 */
	private void init() {

		// prefs is read later by the encode handler, onActivityResult and both codec choices to
		// rebuild paths.
		prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

		btnEncode = (TextView) findViewById(R.id.btn_encode);
		btnSelect = (TextView) findViewById(R.id.btn_input);
		btnChange = (TextView) findViewById(R.id.btn_output);
		btnCodec = (TextView) findViewById(R.id.btn_codec);
		btnBitrate = (TextView) findViewById(R.id.btn_bitrate);
		btnInfo = (TextView) findViewById(R.id.btn_info);

		// btnEncode is left out of this group; it gets its own listener below, and only when
		// storage is mounted.
		btnSelect.setOnClickListener(allButtonOnClick);
		btnChange.setOnClickListener(allButtonOnClick);
		btnCodec.setOnClickListener(allButtonOnClick);
		btnBitrate.setOnClickListener(allButtonOnClick);
		btnInfo.setOnClickListener(allButtonOnClick);

		txtFileInfo = (TextView) findViewById(R.id.tv_input_file_info);
		txtFileDetail = (TextView) findViewById(R.id.tv_input_file_detail);
		txtOutfileInfo = (TextView) findViewById(R.id.tv_output_file_info);
		
		
		ivAds1 = (ImageView) findViewById(R.id.ads_1);
		ivAds1.setOnClickListener(this);
		ivAds2 = (ImageView) findViewById(R.id.ads_2);
		ivAds2.setOnClickListener(this);
		ivAds3 = (ImageView) findViewById(R.id.ads_3);
		ivAds3.setOnClickListener(this);
		ivAds4 = (ImageView) findViewById(R.id.ads_4);
		ivAds4.setOnClickListener(this);

		// The output folder is placed under external storage, so without mounted media there is
		// nowhere to write and the activity finishes.
		Boolean isSDPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);

		if (!isSDPresent) {

			Toast.makeText(MainActivity.this, "Sorry, Sdcard unmount.",
					Toast.LENGTH_SHORT).show();

			finish();
		} else {

			// "outputDir" is overwritten on every onCreate. A folder chosen in the change dialog
			// therefore lasts only until the activity is created again.
			String root = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/mp3cutter";
			prefsEditor = PreferenceManager.getDefaultSharedPreferences(
					MainActivity.this).edit();
			prefsEditor.putString("outputDir", root);
			prefsEditor.commit();

			// When encode button click
			btnEncode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Encoding starts only when txtFileInfo no longer shows the select_video
					// prompt and the button label reads "Convert". Otherwise the toast below is
					// shown.
					if ((!txtFileInfo
							.getText()
							.equals(MainActivity.this.getResources().getString(
									R.string.select_video)))
							&& (btnEncode.getText().toString()
									.equals("Convert"))) {

						// Makes sure the folder exists and removes an earlier output file of the
						// same name before the job starts. Any exception here is swallowed, so a
						// failed mkdirs is not reported at this point.
						try {
							File outputDir = new File(prefs.getString("outputDir", ""));
							if (outputDir.isDirectory()) {
							} else {
								outputDir.mkdirs();
							}
							File outputFile = new File(txtOutfileInfo.getText()
									.toString());
							if (outputFile.isFile()) {						
								outputFile.delete();
							}
						} catch (Exception e) {
						}

						// prepareCommand reads the codec, bitrate, tag fields and both path texts
						// as they are at this moment.
						String[] complexCommand = prepareCommand();

						for (int i = 0; i < complexCommand.length; i++) {
							Log.v("complexCommand", complexCommand[i]);
						}

						// BaseWizard gets the arguments, the output path and all dialog and
						// notification texts first; runTranscoing comes last and starts the job.
						setCommandComplex(complexCommand);

						setOutputFilePath(txtOutfileInfo.getText().toString()
								.trim());
						setProgressDialogTitle("Transcoding...");
						setProgressDialogMessage("Depends on your video size, transcoding can take a few minutes");
						setNotificationIcon(R.drawable.ic_launcher);
						setNotificationMessage("Converter is running...");
						setNotificationTitle("Converter");
						setNotificationfinishedMessageTitle("Transcoding finished");
						setNotificationfinishedMessageDesc("Click to play");
						setNotificationStoppedMessage("Transcoding stopped");
						runTranscoing();

					} else {
						Toast.makeText(MainActivity.this,
								"Please select any video file.",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	/**
	 * Receives the result of the picker started with request code 1 in allButtonOnClick. Other
	 * codes, cancelled picks and null data are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			if (data != null) {

				// getRealPathFromURI also writes the duration into txtFileDetail. A null path
				// leaves every view unchanged.
				String inputFilePath = getRealPathFromURI(data.getData());
				if (inputFilePath == null) return;

				txtFileInfo.setText(inputFilePath);

				// Example: input "/sdcard/DCIM/clip.mp4" with outputDir "/sdcard/mp3cutter" gives
				// "/sdcard/mp3cutter/clip.m4a". The ".m4a" matches the codec reset just below.
				txtOutfileInfo
						.setText(prefs.getString("outputDir", "")
								+ "/"
								+ getFileWithoutExtension(getInputFileName())
								+ ".m4a");

				// The selection goes back to codec 0 and bitrate 0. The bitrate button's enabled
				// state is not changed here.
				selectedCode = 0;
				selectedBitrate = 0;

				btnCodec.setText(codesList[0]);
				btnBitrate.setText(bitRateList[0]);
				btnChange.setEnabled(true);
				btnCodec.setEnabled(true);
				btnEncode.setEnabled(true);
				btnInfo.setEnabled(true);

			}
		}
	}

	/**
	 * Queries the media store for the picked item and reads only its first row. It shows that
	 * row's duration in txtFileDetail and returns its DATA column as a file path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME };

		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		// An item that the media store does not resolve gives no path.
		if (cursor == null) return null;

		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column,
		// rather than returning -1.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		if (!cursor.moveToFirst()) return null;

		txtFileDetail.setText("Duration : "
				+ getFormattedDuration(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)))
				+ "\n");
		
		return cursor.getString(column_index);

	}

	/**
	 * Turns a millisecond string into "h:m:s" with no zero padding. Example: "3725000" gives
	 * n=3725, hours=1, minutes=125/60=2, seconds=3725-3720=5, so "1:2:5". Null or non-numeric
	 * input makes parseLong throw, and the input comes back unchanged.
	 */
	String getFormattedDuration(String dur) {
		try {
			long n = (Long.parseLong(dur) / 1000);
			long hours = n / 3600;
			long minutes = (n - (hours * 3600)) / 60;
			long seconds = n - ((hours * 3600) + (minutes * 60));
			dur = hours + ":" + minutes + ":" + seconds;
		} catch (Exception e) {

		}
		return dur;
	}

	/**
	 * Returns the text after the last "/" of the input path, so "/sdcard/DCIM/clip.mp4" gives
	 * "clip.mp4". A path with no "/" is returned whole.
	 */
	String getInputFileName() {
		String[] parts = txtFileInfo.getText().toString().split("\\/");

		return parts[parts.length - 1];
	}

	/**
	 * Keeps only the text before the last ".", so "a.b.mp4" becomes "a.b". A name that starts with
	 * "." and holds no other "." gives an empty string.
	 */
	String getFileWithoutExtension(String path) {
		Log.v("file", path);
		return path.replaceAll("\\.[^.]*$", "");
	}

	@SuppressLint("InflateParams")
	private void dirChangeDialog() {
		LayoutInflater li = (LayoutInflater) MainActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View row_dialog = li.inflate(R.layout.row_dialog, null);
		
		final EditText edtPath = (EditText) row_dialog.findViewById(R.id.editPath);
				
		edtPath.setText(prefs.getString("outputDir", ""));
		final TextView tvOk = (TextView) row_dialog.findViewById(R.id.dialog_positive);		
		TextView tvCancel = (TextView) row_dialog.findViewById(R.id.dialog_negative);
		
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setContentView(row_dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(row_dialog);
		
		tvOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The output path is rebuilt from the new folder plus the input file name,
					// with the extension of the chosen codec in place of its own.
					txtOutfileInfo.setText(edtPath.getText().toString() + "/"
							+ getFileWithoutExtension(getInputFileName())
							+ (selectedCode == 1 ? ".mp3" : ".m4a"));
					
					// The typed folder is neither checked nor created here; the encode handler
					// runs mkdirs on it later. Storing it means later codec choices rebuild paths
					// under this folder.
					prefsEditor.putString("outputDir", edtPath.getText().toString());
					prefsEditor.commit();	
					
					dialog.dismiss();
				}
			});
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Tells the five buttons apart by view id. Each branch builds a fresh dialog on every click,
	 * so no dialog state carries over between clicks.
	 */
	View.OnClickListener allButtonOnClick = new View.OnClickListener() {

		@Override
		@SuppressLint("InflateParams")
		public void onClick(View v) {

			if (v.getId() == btnSelect.getId()) { // Fill the Input File field

				// The chosen item comes back in onActivityResult under request code 1.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("video/*");
				startActivityForResult(intent, 1);
				
			} else if (v.getId() == btnChange.getId()) { // Fill the Output Dir
															// field

				dirChangeDialog();

			} else if (v.getId() == btnCodec.getId()) {

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.format_files,
						null);

				final TextView acc, mp3;

				acc = (TextView) popupView.findViewById(R.id.acc);
				mp3 = (TextView) popupView.findViewById(R.id.mp3);

				final Dialog dialog1 = new Dialog(MainActivity.this);
				dialog1.setContentView(popupView);
				dialog1.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				// The title divider is looked up by name among the platform resources and made
				// transparent, to match the transparent dialog background.
				int dividerId = dialog1.getContext().getResources()
						.getIdentifier("android:id/titleDivider", null, null);
				View divider = dialog1.getWindow().findViewById(dividerId);
				divider.setBackgroundColor(MainActivity.this.getResources()
						.getColor(android.R.color.transparent));

				acc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedCode = 0;
						// Choosing ACC sets selectedBitrate to -1 and disables the bitrate button,
						// because the AAC branch of prepareCommand ignores the bitrate. MP3 then
						// falls back to the first bitrate, which the button shows.
						selectedBitrate = -1;
						btnBitrate.setEnabled(false);
						btnBitrate.setText(bitRateList[0]);
						txtOutfileInfo.setText(prefs.getString("outputDir", "")
								+ "/"
								+ getFileWithoutExtension(getInputFileName())
								+ ".m4a");

						btnCodec.setText("ACC");
						dialog1.dismiss();
					}
				});

				// Only selectedCode and the extension change here; selectedBitrate keeps whatever
				// value it had before.
				mp3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedCode = 1;
						btnBitrate.setEnabled(true);
						txtOutfileInfo.setText(prefs.getString("outputDir", "")
								+ "/"
								+ getFileWithoutExtension(getInputFileName())
								+ ".mp3");

						btnCodec.setText("MP3");
						dialog1.dismiss();
					}
				});

				dialog1.show();

			} else if (v.getId() == btnBitrate.getId()) {

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.quality, null);

				final TextView q245vbr, q192vbr, q128vbr, q245cbr, q192cbr, q128cbr;

				q245vbr = (TextView) popupView.findViewById(R.id.q245vbr);
				q192vbr = (TextView) popupView.findViewById(R.id.q192vbr);
				q128vbr = (TextView) popupView.findViewById(R.id.q128vbr);
				q245cbr = (TextView) popupView.findViewById(R.id.q245cbr);
				q192cbr = (TextView) popupView.findViewById(R.id.q192cbr);
				q128cbr = (TextView) popupView.findViewById(R.id.q128cbr);

				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.setContentView(popupView);
				dialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				int dividerId = dialog.getContext().getResources()
						.getIdentifier("android:id/titleDivider", null, null);
				View divider = dialog.getWindow().findViewById(dividerId);
				divider.setBackgroundColor(MainActivity.this.getResources()
						.getColor(android.R.color.transparent));
				q245vbr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						selectedBitrate = 0;
						// The label text shown here does not have to match the value
						// prepareCommand uses. Index 0 is encoded as "-aq 0".
						btnBitrate.setText("254kb/s (VBR)");
						dialog.dismiss();
					}
				});
				q192vbr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						// In prepareCommand index 1 becomes "-aq 2".
						selectedBitrate = 1;
						btnBitrate.setText("192kb/s (VBR)");
						dialog.dismiss();
					}
				});
				q128vbr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						// Index 2 becomes "-aq 5".
						selectedBitrate = 2;
						btnBitrate.setText("128kb/s (VBR)");
						dialog.dismiss();
					}
				});
				q245cbr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					
						// Index 3 becomes "-ab 245k"; indexes 4 and 5 give "-ab 192k" and "-ab
						// 128k".
						selectedBitrate = 3;
						btnBitrate.setText("254kb/s (CBR)");
						dialog.dismiss();
					}
				});
				q192cbr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						selectedBitrate = 4;
						btnBitrate.setText("192kb/s (CBR)");
						dialog.dismiss();
					}
				});
				q128cbr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						selectedBitrate = 5;
						btnBitrate.setText("128kb/s (CBR)");
						dialog.dismiss();
					}
				});

			
				dialog.show();
	        
			} else if (v.getId() == btnInfo.getId()) {

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView1 = layoutInflater.inflate(
						R.layout.row_information, null);

				// The fields start empty on each opening and do not show tags entered earlier.
				final EditText edtAlbum, edtArtist, edtTitle;
				final TextView tvOk, tvCancel;

				edtAlbum = (EditText) popupView1.findViewById(R.id.edtAlbum);
				edtArtist = (EditText) popupView1.findViewById(R.id.edtArtist);
				edtTitle = (EditText) popupView1.findViewById(R.id.edtTitle);
				tvOk = (TextView) popupView1
						.findViewById(R.id.dialog_positive);
				tvCancel = (TextView) popupView1
						.findViewById(R.id.dialog_negative);

				final Dialog dialog1 = new Dialog(MainActivity.this);
				dialog1.setContentView(popupView1);
				dialog1.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				
				// The tags change only on OK; Cancel keeps the earlier values.
				tvOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						
						artist = edtArtist.getText().toString();
						album = edtAlbum.getText().toString();
						title = edtTitle.getText().toString();
			
						dialog1.dismiss();
					}
				});
				tvCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog1.dismiss();
					}
				});
				dialog1.show();
			}
		}
	};

	/**
	 * Builds the ffmpeg argument list from selectedCode and selectedBitrate. Indexes 0 to 2 use
	 * "-aq" with the LAME VBR qualities 0, 2 and 5 (about 245, 190 and 130 kb/s), and indexes 3
	 * to 5 use "-ab". Any other value, including the -1 set by the ACC choice, keeps the "-aq 0"
	 * default, which only matters when selectedCode is 1.
	 */
	String[] prepareCommand() {
		
		String[] complexCommand;

		// Only the value 1 selects MP3; 0, and anything else, builds the AAC command.
		if (selectedCode == 1) {

			// These defaults equal index 0, so any index outside 0 to 5 ends as "-aq 0".
			String quality = "0", bitrateOption = "-aq";

			if (selectedBitrate == 0) {
				bitrateOption = "-aq";
				quality = "0";
			} else if (selectedBitrate == 1) {
				bitrateOption = "-aq";
				quality = "2";
			} else if (selectedBitrate == 2) {
				bitrateOption = "-aq";
				quality = "5";
			} else if (selectedBitrate == 3) {
				bitrateOption = "-ab";
				quality = "245k";
			} else if (selectedBitrate == 4) {
				bitrateOption = "-ab";
				quality = "192k";
			} else if (selectedBitrate == 5) {
				bitrateOption = "-ab";
				quality = "128k";
			}

			// Each metadata value is passed as one argument. Empty title, artist or album strings
			// still produce a "-metadata" pair, such as title=, which leaves that tag out.
			complexCommand = new String[] { "ffmpeg", "-i",
					txtFileInfo.getText().toString(), "-f", "mp3",
					"-acodec", "libmp3lame", "-ar", "44100", bitrateOption,
					quality, "-metadata", "title=" + title,
					"-metadata", "artist=" + artist, "-metadata",
					"album=" + album,
					txtOutfileInfo.getText().toString() };
			
		} else {
			
			Log.v("test", "AAC");
			// Any selectedCode other than 1 takes this branch. It drops video with "-vn" and
			// encodes the audio as AAC, the codec that the ".m4a" output holds.
			complexCommand = new String[] { "ffmpeg", "-i",
					txtFileInfo.getText().toString(), "-vn", "-acodec", "aac",
					"-metadata", "title=" + title, "-metadata",
					"artist=" + artist, "-metadata",
					"album=" + album,
					txtOutfileInfo.getText().toString() };
		}	
		return complexCommand;	
	}
	
	/**
	 * Replaces the default back action with two dialogs. OK on the exit dialog opens a rate
	 * dialog, and both of its buttons finish the activity; the exit dialog's Cancel only closes
	 * that dialog.
	 */
	@Override
	public void onBackPressed() {
		
		FileUtils.showDialog(MainActivity.this,
				getString(R.string.app_name),
				getString(R.string.dialog_message_exit), "OK", "Cancel",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FileUtils.showDialog(
								MainActivity.this,
								"Rate",
								getString(R.string.dialog_message_rate),
								"Rate",
								"Cancel",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// If no app handles the market link, the error is logged
										// and the activity still finishes.
										try {

											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setData(Uri
													.parse("market://details?id="
															+ getPackageName()));
											startActivity(intent);

										} catch (ActivityNotFoundException e) {
											Log.e("Not Found",
													"Not found link rate app");
										}
										finish();
									}
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								}, false);

					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clicked view's tag is cast to the Dialog to dismiss, so
						// FileUtils.showDialog has to put that dialog in the tag.
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				}, false);
	}

	/**
	 * Handles the four promo images. Each tries the store app's market link first and falls back
	 * to the https page of the same listing when no app handles it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ads_1:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.example.promoone"));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.example.promoone")));
			}
			break;
		case R.id.ads_2:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.example.promotwo"));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.example.promotwo")));
			}
			break;
		case R.id.ads_3:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.example.promothree"));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.example.promothree")));
			}
			break;
		case R.id.ads_4:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.example.promofour"));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.example.promofour")));
			}
			break;

		default:
			break;
		}
	}
}
