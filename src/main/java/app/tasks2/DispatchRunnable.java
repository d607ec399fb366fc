/*
 * Runs one of many actions chosen by an integer kind fixed at construction, with two untyped
 * payloads that run() casts to whatever that kind expects. Kinds 0 and 2 to 19 hand the pair to a
 * static method on an imported class, and kind 1 delivers a typeface to a listener. Higher kinds
 * do app work: license errors, receipt refresh, delayed UI tasks, folder navigation, image
 * decoding, scrolling, backup restore, rewards and channel downloads. A caller must pair each kind
 * with payloads of the matching types, or run() throws ClassCastException.
 */
package app.tasks2;

import fonts.TypefaceListener;

import kotlin.jvm.functions.Function0;

import app.player.TaggedRunnable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.android.gms.internal.ads.wf;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiAudio;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.media.b70;
import com.inmobi.media.b8;
import com.inmobi.media.e9;
import com.inmobi.media.ie;
import com.inmobi.media.k6;
import com.inmobi.media.l6;
import com.inmobi.media.lt;
import com.inmobi.media.n8;
import com.inmobi.media.nf0;
import com.inmobi.media.oa0;
import com.inmobi.media.qe0;
import com.inmobi.media.r3_2;
import com.inmobi.media.rd0;
import com.inmobi.media.t5;
import com.inmobi.media.x90;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import license.LicenseClient;

import pe.allerix.iptv.LicenseActivityV100;
import pe.allerix.iptv.LocalFolderActivityV145;
import pe.allerix.iptv.LocalMediaActivity;
import pe.allerix.iptv.MainActivity;

import app.background.net.BackupManager;

import app.ui.ErrorMessageTask;
import app.ui.BackgroundTask2;
import app.ui.Channel;
import app.ui.DeferredUiTask;
import app.ui.DocumentEntry;
import app.ui.LocalMediaTask;

// Izvršava jednu od više radnji, ovisno o vrsti zadanoj u konstruktoru.
public final class DispatchRunnable implements Runnable {

    /**
     * The first payload; its type depends on kind, for example an activity, a view or a listener.
     */
    public final Object first;
    public final Object second;
    /**
     * Selects the branch in run(); values 0 to 28 have their own case and every other value,
     * negatives included, reaches the default branch.
     */
    public final int kind;

    /**
     * Nothing is checked here, so a wrong pairing of kind and payloads only fails later, when
     * run() casts them.
     */
    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Every case returns after its action, so exactly one branch runs per call.
        switch (this.kind) {
            case 0:
                InMobiBanner.a((InMobiBanner) this.first, (Function0) this.second);
                return;

            case 1:
                ((TypefaceListener) this.first).onTypefaceReady((Typeface) this.second);
                return;

            case 2:
                b70.d((b70) this.first, (String) this.second);
                return;

            case 3:
                e9.a((n8) this.first, (e9) this.second);
                return;

            case 4:
                ie.b((WindowInsets) this.first, (Context) this.second);
                return;

            case 5:
                ie.a((Integer) this.first, (Context) this.second);
                return;

            case 6:
                ie.a((LinkedHashMap) this.first, (Context) this.second);
                return;

            case 7:
                l6.a((l6) this.first, (InMobiAudio) this.second);
                return;

            case 8:
                lt.a((b8) this.first, (lt) this.second);
                return;

            case 9:
                nf0.a((nf0) this.first, (HashMap) this.second);
                return;

            case 10:
                nf0.a((nf0) this.first, (AdMetaInfo) this.second);
                return;

            case 11:
                nf0.a((nf0) this.first, (String) this.second);
                return;

            case 12:
                nf0.a((nf0) this.first, (InMobiAdRequestStatus) this.second);
                return;

            case 13:
                nf0.a((nf0) this.first, (k6) this.second);
                return;

            case 14:
                nf0.a((nf0) this.first, (qe0) this.second);
                return;

            case 15:
                r3_2.a((r3_2) this.first, (b70) this.second);
                return;

            case 16:
                r3_2.a((r3_2) this.first, (qe0) this.second);
                return;

            case 17:
                rd0.a((Intent) this.first, (Context) this.second);
                return;

            case 18:
                t5.a((Context) this.first, (t5) this.second);
                return;

            case 19:
                x90.a((oa0) this.first, (Bitmap) this.second);
                return;

            case 20:
                // Prikazuje poruku o grešci licence i ponovno omogućuje gumbe
                LicenseActivityV100 activity = (LicenseActivityV100) this.first;
                // When the activity is finishing nothing is shown and the buttons keep whatever
                // state they had.
                if (!activity.isFinishing()) {
                    // A null exception message becomes an empty string so the contains checks
                    // below cannot throw; an empty message falls through to the last, generic
                    // text.
                    String message = ((Exception) this.second).getMessage() == null ? "" : ((Exception) this.second).getMessage();
                    String text;
                    // The codes are tested in order and the first one found wins, so a message
                    // containing both KEY_INVALID and LICENSE_EXPIRED shows the invalid-key text.
                    if (message.contains("KEY_INVALID")) {
                        text = "Klju\u010d nije valjan. Provjerite unos.";
                    } else if (message.contains("KEY_ALREADY_ACTIVATED")) {
                        text = "Klju\u010d je vezan uz drugi ure\u0111aj. Vlasnik ga mo\u017ee premjestiti u panelu.";
                    } else if (message.contains("DEVICE_ID_UNAVAILABLE")) {
                        text = "Ovaj ure\u0111aj ne daje podr\u017eani ID ure\u0111aja. Obratite se vlasniku licence.";
                    } else if (message.contains("REINSTALL_RECOVERY_REQUIRED")) {
                        text = "Za ovu licencu potrebna je obnova u vlasni\u010dkom panelu.";
                    } else if (message.contains("LICENSE_EXPIRED")) {
                        text = "Licenca je istekla. Obratite se vlasniku.";
                    } else if (message.contains("LICENSE_UNAVAILABLE")) {
                        text = "Licenca je blokirana ili nedostupna. Obratite se vlasniku.";
                    } else {
                        // Any message that contains none of the known codes gets this generic
                        // retry text.
                        text = "Provjera nije dostupna. Poku\u0161ajte ponovno uz internet.";
                    }
                    activity.statusView.setText(text);
                    // Both buttons are enabled again so the user can retry after reading the
                    // message.
                    activity.activateButton.setEnabled(true);
                    activity.checkButton.setEnabled(true);
                }
                return;

				
			case 21: {
				LicenseClient licenseClient = (LicenseClient) this.first;

				// Any exception from refreshReceipt is dropped, and the finally block runs the
				// second payload whether the refresh succeeded or failed.
				try {
					licenseClient.refreshReceipt();
				} catch (Exception e) {
					// ignore
				} finally {
					((BackgroundTask2) this.second).run();
				}
				return;
			}
		
			
			case 22: {
			wf wrapper = (wf) this.first;
			// The delay comes from the first payload's b field and the handler from its c field.
			long delay = wrapper.b;

			Runnable r = (DeferredUiTask) this.second;
				// A positive delay posts the task to that handler; zero or a negative value runs
				// it at once on the calling thread.
				if (delay > 0) {
					((Handler) wrapper.c).postDelayed(r, delay);
				} else {
					r.run();
				}
				return;
			}
		
		case 23: {

			LocalFolderActivityV145 act = (LocalFolderActivityV145) this.first;
			DocumentEntry doc = (DocumentEntry) this.second;

			// Directory entries are opened in place; an entry with any other MIME type is handed
			// to the media viewer.
			if ("vnd.android.document/directory".equals(doc.mimeType)) {

				// The current folder id is pushed before being replaced, so back navigation can
				// pop it and return; the page index is reset so the new folder starts at its first
				// page.
				act.folderStack.push(act.documentId);

				act.documentId = doc.documentId;
				act.pageIndex = 0;

				act.showFolder();

			} else {

				// The child's URI is built from the folder's tree URI, and the read-permission
				// flag passes access to that URI on to the started activity.
				Uri mediaUri = DocumentsContract.buildDocumentUriUsingTree(
						act.treeUri,
						doc.documentId
				);

				act.startActivity(
						new Intent(act, LocalMediaActivity.class)
								.setData(mediaUri)
								.putExtra("name", doc.name)
								.putExtra("folder_tree", act.treeUri.toString())
								.putExtra("folder_id", act.documentId)
								.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
				);
			}

			return;
		}
			case 24: {
				LocalMediaActivity act = (LocalMediaActivity) this.first;
				ImageView targetView = (ImageView) this.second;

				try {
					// The image is decoded in two passes: the first reads only its size, the
					// second decodes it at a reduced scale.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;

					try (InputStream input =
								 act.getContentResolver().openInputStream(act.mediaUri)) {
						BitmapFactory.decodeStream(input, null, options);
					}

					// A zero or negative size means the bounds pass could not read the stream as
					// an image, so this aborts into the catch block.
					if (options.outWidth <= 0 || options.outHeight <= 0) {
						throw new IOException("Nepodržana slika");
					}

					options.inSampleSize = 1;

					// The sample size doubles until the longer side divided by it, with integer
					// division, is at most 1600; a 4000 by 3000 image tries 1, 2 and 4 (4000,
					// 2000, 1000) and is decoded at sample 4, about 1000 by 750.
					while (Math.max(options.outWidth, options.outHeight)
							/ options.inSampleSize > 1600) {
						options.inSampleSize *= 2;
					}

					options.inJustDecodeBounds = false;

					Bitmap bitmap;
					// The stream is opened a second time because the bounds pass has already
					// consumed the first one.
					try (InputStream input =
								 act.getContentResolver().openInputStream(act.mediaUri)) {
						bitmap = BitmapFactory.decodeStream(input, null, options);
					}

					if (bitmap == null) {
						throw new IOException("Slika se ne može dekodirati");
					}

					// The decoded bitmap goes to the UI thread together with the target view,
					// since views must be updated on that thread.
					act.runOnUiThread(
							new TaggedRunnable(20, act, bitmap, targetView)
					);

				} catch (Exception e) {
					// Any failure, including an unopenable URI, an unsupported image or a failed
					// decode, posts LocalMediaTask with 0 to the UI thread instead.
					act.runOnUiThread(
							new LocalMediaTask(act, 0)
					);
				}

				return;
			}

			
                    case 25: {
                View target = (View) this.first;
                ScrollView sv = (ScrollView) this.second;

                try {
                    // The rectangle starts in the target's own coordinates and is moved into the
                    // scroll view's coordinates. The request adds the target's own position again,
                    // so that position is taken off first.
                    // offsetDescendantRectToMyCoords throws when target is not a descendant, and
                    // that is swallowed here.
                    Rect r = new Rect(0, 0, target.getWidth(), target.getHeight());
                    sv.offsetDescendantRectToMyCoords(target, r);
                    r.offset(target.getScrollX() - target.getLeft(), target.getScrollY() - target.getTop());
                    // Passing false requests a smooth scroll rather than an immediate jump.
                    sv.requestChildRectangleOnScreen(target, r, false);
                } catch (Throwable ignored) {
                }

                return;
            }
			
			case 26: {
                MainActivity act = (MainActivity) this.first;
				Uri uri = (Uri) this.second;
                boolean zip = false;

                try {
                    // A null stream is treated as a missing backup and goes to the catch block.
                    try (InputStream input = act.getContentResolver().openInputStream(uri)) {
                        if (input == null) throw new IOException("Kopija nije dostupna");
                        // ZIP arhiva počinje s "PK"
                        zip = input.read() == 'P' && input.read() == 'K';
                    }

                    // The first two bytes decide the format: P then K selects the ZIP restore,
                    // anything else, including a file shorter than two bytes, is read as a
                    // settings backup.
                    if (zip) {
                        BackupManager.stageRestore(act, uri);
                        act.restoreApplied = true;
                    } else {
                        HashMap map = BackupManager.readSettingsBackup(act, uri);
                        // restoreApplied is set before the settings are written; if
                        // restoreSettings returns false the thrown IOException reaches the catch
                        // block, which sets it back to false.
                        act.restoreApplied = true;

                        if (!BackupManager.restoreSettings(act.prefs, map)) {
                            throw new IOException("Postavke nisu spremljene");
                        }
                    }

                    // Only a restore that got here without an exception posts the success task to
                    // the UI thread.
                    act.runOnUiThread(
							new BackgroundTask2(act, 16)
					);

                } catch (Exception e) {
                    act.restoreApplied = false;

                    // The caught exception is handed to the task posted on the UI thread.
                    act.runOnUiThread(
							new ErrorMessageTask(act, e, 0)
					);

                } finally {
                    // The in-progress flag is cleared on success and failure alike, so a later
                    // restore is not blocked.
                    act.restoreInProgress.set(false);
                }

                return;
            }
			
                        case 27: {
                MainActivity act = (MainActivity) this.first;
				Runnable postRewardTask = (Runnable) this.second;

                // The pending reward state is cleared before the activity check, so it is reset
                // even when the activity is gone and the task is skipped.
                act.rewardPending = false;
                act.pendingReward = null;

                if (act.isFinishing() || act.isDestroyed()) return;

                postRewardTask.run();
                return;
            }
			
						case 28: {
                MainActivity act = (MainActivity) this.first;
				ArrayList<Channel> channels = (ArrayList<Channel>) this.second;

                int size = channels.size();
                for (int i = 0; i < size; i++) {
                    Channel reward = channels.get(i);
                    try {
                        // All stop conditions are checked again before every channel, so
                        // cancelling, finishing, disabling downloads or usable space falling under
                        // 268435456 bytes (256 MiB) ends the loop before the next download;
                        // channels already done stay done.
                        if (act.isFinishing()
                                || act.isDestroyed()
                                || act.cancelled
                                || act.getFilesDir().getUsableSpace()
                                < 268435456L
                                || !act.downloadsEnabled) {
                            break;
                        }

                        // A Throwable from this download, or from the checks above, is swallowed
                        // and the loop moves on to the next channel.
                        act.downloadChannel(reward);

                    } catch (Throwable ignored) {
                    }
                }

                return;
            }
			
			default:
                Activity act = (MainActivity) this.first;
                AtomicBoolean active = (AtomicBoolean) this.second;

                // The run ends normally only while the flag is set and the activity is alive;
                // otherwise a CancellationException is thrown to the caller of run().
                if (!active.get() || act.isFinishing() || act.isDestroyed()) {
                    throw new CancellationException("Artwork view changed");
                }

                return;
			
		}
	}
}
