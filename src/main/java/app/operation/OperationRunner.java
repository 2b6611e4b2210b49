/*
 * Runs a list of item operations on a worker thread and registers itself by task id, so permission
 * screens can find it through getRunner. Those screens call grantAccess, markReady or setUriResult
 * to release the latches it waits on. run first lets handleAllFiles settle the whole batch under
 * scoped storage; otherwise it processes items in order and retries an item once after the
 * accredit dialog when it reports NO_PERMISSION. Progress and the success list go to the Callback
 * on the main thread. markRunning makes work block at checkpoints until finish or cancel releases
 * it.
 */
package app.operation;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.prisario.file.dialog.ActivityScopeAccredit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import common.AppContext;
import common.CancelFlag;
import app.dialog2.DefaultDialogHelper;
import app.dialog2.DialogHelper;
import app.dialog2.UriProvider;
import appwall.listener.EventHandler;
import media.MediaUris;
import storage.PermissionChecker;
import storage.ScopedStorage;

public class OperationRunner implements Runnable {
    private static final String TAG = "robin_" + OperationRunner.class.getSimpleName();
    /**
     * Guarded by the class lock. Entries are put at the start of run and removed when run ends.
     */
    private static final SparseArray<OperationRunner> runners = new SparseArray<>(1);
    private final Handler handler;
    /**
     * Elapsed time cut to int; it keys the static registry and is passed to the permission screens
     * so they can call back into this runner.
     */
    private final int taskId;
    private final Context context;
    /**
     * True means work should block at its checkpoints; only finish and cancel clear it.
     */
    private final AtomicBoolean running;
    private final List<OperationItemHolder<? extends UriProvider>> operations;
    private EventHandler progressListener;
    /**
     * Gate awaited while running is set; awaitPending replaces it once it has been counted down,
     * so each pause gets a live latch.
     */
    private CountDownLatch pendingLatch;
    private DialogHelper progressReporter;
    private Callback callback;
    private boolean safMode = true;
    /**
     * Created lazily in awaitAccess and counted down by grantAccess.
     */
    private CountDownLatch accessLatch;
    /**
     * Created lazily in awaitUriGrant and counted down by setUriResult.
     */
    private CountDownLatch uriLatch;
    private CountDownLatch settingLatch;
    /**
     * Counted down once by markReady; while it is still open, process is called with retry true.
     */
    private final CountDownLatch readyLatch;
    private final CancelFlag cancelFlag;
    /**
     * Set while URIs are collected and overwritten by setUriResult; in the URI batch it decides
     * what counts as success.
     */
    private boolean hasUnresolved;
    private boolean manageMode;
    private boolean settingResult;

    public OperationRunner(Context context, List<OperationItemHolder<? extends UriProvider>> operations) {
        this.context = context;
        this.operations = operations;
        progressReporter = new DefaultDialogHelper();
        handler = new Handler(Looper.getMainLooper());
        taskId = (int) SystemClock.elapsedRealtime();
        cancelFlag = new CancelFlag();
        running = new AtomicBoolean(false);
        readyLatch = new CountDownLatch(1);
        pendingLatch =new CountDownLatch(1);
    }

    /**
     * Uses the same lock as awaitPending so a latch swap there cannot race with the release.
     */
    private void signalPending() {
        synchronized (this) {
            if (pendingLatch != null) pendingLatch.countDown();
        }
    }

    /**
     * Launches the all-files access request only while the latch is open, then blocks until
     * grantAccess; once granted, later calls return at once. An interrupt is printed and the wait
     * abandoned.
     */
    private void awaitAccess() {
        try {
            if (accessLatch == null) accessLatch = new CountDownLatch(1);
            if (accessLatch.getCount() > 0L) {
                ActivityScopeAccredit.requestManageStorage(context, taskId);
                accessLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call blocks. It posts the accredit dialog, waits for markReady and returns
     * true so the caller retries the item. After that the latch is at zero and it returns false,
     * so later NO_PERMISSION results stay final. It also returns false when interrupted.
     */
    private boolean awaitReady() {
        try {
            if (readyLatch.getCount() > 0L) {
                reportStart();
                readyLatch.await();
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty list sends no request and does not wait.
     */
    private void awaitUriGrant(List<Uri> uris) {
        try {
            if (uris != null && !uris.isEmpty()) {
                if (uriLatch == null) uriLatch = new CountDownLatch(1);
                if (uriLatch.getCount() > 0) {
                    ActivityScopeAccredit.requestUriAccess(context, taskId, uris);
                    uriLatch.await();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The latch is picked under the lock but awaited outside it, so cancel and finish can still
     * enter signalPending and release it. It returns at once when running was already cleared.
     */
    private void awaitPending() {
        try {
            CountDownLatch latch;
            synchronized (this) {
                if (!running.get()) return;
                latch = pendingLatch.getCount() > 0L ? pendingLatch : new CountDownLatch(1);
                pendingLatch = latch;
            }
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports every item as started and then as failed; used when all-files access is still
     * missing after the wait.
     */
    private void reportAll() {
        if (progressListener != null) {
            for (OperationItemHolder<? extends UriProvider> holder : operations) {
                progressListener.onStart(context, holder);
            }
            for (OperationItemHolder<? extends UriProvider> holder : operations) {
                progressListener.onResult(context, holder, false);
            }
        }
    }

    /**
     * Posted to the main thread; the count passed is the list size.
     */
    private void deliverResult(final List<OperationItemHolder<? extends UriProvider>> items) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onFinished(items, items.size());
            }
        });
    }

    public static OperationRunner getRunner(int taskId) {
        synchronized (OperationRunner.class) {
            return runners.get(taskId);
        }
    }

    /**
     * A null runner returns false, so the caller goes on. Otherwise it blocks while paused and
     * then reports whether the runner was cancelled.
     */
    public static boolean waitUntilStopped(OperationRunner runner) {
        if (runner != null) {
            runner.waitIfRunning();
            return runner.isStopped();
        }
        return false;
    }

    private void postProgress(final OperationItemHolder<? extends UriProvider> item, final int index, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onProgress(item, index, total);
            }
        });
    }

    /**
     * Returns true when it has handled the whole batch, so run must stop; it returns false to let
     * items be processed one by one. It only acts on Android R and later without legacy storage,
     * and the first operation's type stands for the whole list.
     */
    private boolean handleAllFiles(List<OperationItemHolder<? extends UriProvider>> success) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !ScopedStorage.isLegacyStorage()) {
            // All-files access is requested for file operations in manage mode, or for document
            // operations when SAF mode is off.
            if ((manageMode && !(operations.get(0) instanceof DocumentOperation)) ||
                    (!safMode && (operations.get(0) instanceof DocumentOperation))) {
                awaitAccess();
                // If access was granted, control falls through to return false and run processes
                // the items itself.
                if (!Environment.isExternalStorageManager()) {
                    reportAll();
                    deliverResult(new ArrayList<>());
                    return true;
                }
            } else if (safMode) {
                if (operations.get(0) instanceof DocumentOperation) {
                    hasUnresolved = false;
                    List<Uri> targetUris = new ArrayList<>();
                    for (OperationItemHolder<? extends UriProvider> holder : operations) {
                        // The item's own URI is preferred, then a media lookup by path.
                        Uri uri = holder.getItem().getUri(1);
                        if (uri == null) {
                            uri = MediaUris.getContentUri(AppContext.getInstance().getContext(), holder.getPath());
                            if (uri == null) {
                                // With no URI at all, the item goes to
                                // PermissionChecker.processFile: on failure it is left out of
                                // success, otherwise it marks the batch unresolved.
                                if (!PermissionChecker.processFile(holder.getPath(), this))
                                    continue;
                                hasUnresolved = true;
                            } else {
                                targetUris.add(uri);
                            }
                        } else {
                            targetUris.add(uri);
                        }
                        success.add(holder);
                    }
                    if (progressListener != null) {
                        for (OperationItemHolder<? extends UriProvider> holder : operations) {
                            progressListener.onStart(context, holder);
                        }
                    }
                    // Blocks until the URI grant screen calls setUriResult, which may overwrite
                    // hasUnresolved.
                    awaitUriGrant(targetUris);
                    if (progressListener != null) {
                        for (OperationItemHolder<? extends UriProvider> holder : success) {
                            progressListener.onResult(context, holder, hasUnresolved);
                        }
                    }
                    // Here hasUnresolved acts as the success flag: when true, the collected items
                    // are reported as succeeded and delivered; when false, an empty list goes to
                    // the callback.
                    deliverResult(!hasUnresolved ? new ArrayList<OperationItemHolder<? extends UriProvider>>() : success);
                    return true;
                }
                operations.get(0);
            }
        }
        return false;
    }

    /**
     * Shows an indeterminate progress dialog (-1 of -1) before opening the accredit dialog for
     * this task id.
     */
    private void reportStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressReporter != null) {
                    reportProgress(-1, -1);
                    progressReporter.openAccreditDialog(context, taskId);
                }
            }
        });
    }

    /**
     * The paused state is read on the main thread when the post runs, so updates posted during a
     * pause are dropped.
     */
    private void reportProgress(final int current, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressReporter != null && !running.get()) {
                    progressReporter.showProgressDialog(context, taskId, current, total);
                }
            }
        });
    }

    public void grantAccess() {
        if (accessLatch != null) accessLatch.countDown();
    }

    public void markReady() {
        if (readyLatch != null) readyLatch.countDown();
    }

    /**
     * The value is read by handleAllFiles right after awaitUriGrant returns.
     */
    public void setUriResult(boolean state) {
        hasUnresolved = state;
        if (uriLatch != null) uriLatch.countDown();
    }

    public void setSettingResult(boolean state) {
        settingResult = state;
        if (settingLatch != null) settingLatch.countDown();
    }

    /**
     * Clears the pause and sets the cancel flag before releasing waiters, so they see the
     * cancellation as soon as they wake.
     */
    public void cancel() {
        running.set(false);
        cancelFlag.cancel();
        signalPending();
    }

    public void waitIfRunning() {
        if (running.get()) awaitPending();
    }

    public boolean isStopped() {
        return cancelFlag != null && cancelFlag.isCancelled();
    }

    /**
     * Pauses work: later checkpoints block in awaitPending until finish or cancel.
     */
    public void markRunning() {
        running.set(true);
    }

    @Override
    public void run() {
        synchronized (OperationRunner.class) {
            runners.put(taskId, this);
        }

        int total = operations.size();
        List<OperationItemHolder<? extends UriProvider>> success = new ArrayList<>();
        // An empty list delivers an empty result at once.
        if (total <= 0) {
            deliverResult(success);
            synchronized (OperationRunner.class) {
                runners.remove(taskId);
            }
            return;
        }

        if (handleAllFiles(success)) {
            synchronized (OperationRunner.class) {
                runners.remove(taskId);
            }
            return;
        }

        int index = 0;
        int len = operations.size();
        reportProgress(index, len);

        while (index < total) {
            OperationItemHolder<? extends UriProvider> item = operations.get(index);
            // Cancellation is checked before each item; the remaining items are neither started
            // nor reported.
            if (cancelFlag.isCancelled()) break;

            waitIfRunning();
            if (progressListener != null) progressListener.onStart(context, item);
            // Retry stays true until markReady has been called, so an item's first NO_PERMISSION
            // becomes a request for access.
            int state = item.process(context, readyLatch.getCount() > 0L, this);
            boolean status = false;
            reportProgress(index, len);
            waitIfRunning();
            // Example: an SD card item without a tree URI returns NO_PERMISSION, awaitReady opens
            // the dialog and waits for markReady, then process runs with retry false, so a second
            // failure is FAILED. For later items awaitReady returns false and the code stands.
            if (OperationItemHolder.NO_PERMISSION == state && awaitReady()) {
                waitIfRunning();
                reportProgress(index, len);
                state = item.process(context, false, this);
            }
            status = (state == OperationItemHolder.SUCCESS);
            if (status) success.add(item);
            postProgress(item, index, total);
            if (progressListener != null) progressListener.onResult(context, item, status);
            index++;
        }

        // The final progress shows total of total even when cancellation ended the loop early.
        reportProgress(total, total);
        deliverResult(success);

        synchronized (OperationRunner.class) {
            runners.remove(taskId);
        }
    }

    /**
     * Releases a pause without cancelling, so blocked work continues.
     */
    public void finish() {
        running.set(false);
        signalPending();
    }

    public OperationRunner setListener(EventHandler handler) {
        this.progressListener = handler;
        return this;
    }

    public OperationRunner setManageMode(boolean mode) {
        this.manageMode = mode;
        return this;
    }

    public OperationRunner setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Both hooks are invoked on the main thread: onProgress once per processed item and onFinished
     * once with the success list.
     */
    public static abstract class Callback {

        public void onProgress(OperationItemHolder<? extends UriProvider> item, int current, int total) {}

        public abstract void onFinished(List<OperationItemHolder<? extends UriProvider>> items, int count);

    }
}
